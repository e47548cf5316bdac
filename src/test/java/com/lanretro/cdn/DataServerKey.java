package com.lanretro.cdn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/** The data server stand-in's own signing key (test data); its public half ships as nlt_public.pem. */
public final class DataServerKey {
    public static PrivateKey get() throws Exception {
        try (InputStream pem = DataServerKey.class.getResourceAsStream("/nlt_private.pem")) {
            String body = new String(pem.readAllBytes(), StandardCharsets.US_ASCII)
                    .replace("-----BEGIN PRIVATE KEY-----", "").replace("-----END PRIVATE KEY-----", "").replace("\n", "");
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
        }
    }
}
