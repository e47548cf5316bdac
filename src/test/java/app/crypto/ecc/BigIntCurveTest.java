package app.crypto.ecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.crypto.ecc.point.EcPoint;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

import org.junit.Test;

public class BigIntCurveTest {

    @Test
    public void multiplesOfTheGeneratorAreJavaSecurityPublicPointsOnP384() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp384r1"));
        KeyPair pair = generator.generateKeyPair();
        BigInteger d = ((ECPrivateKey) pair.getPrivate()).getS();
        ECPoint w = ((ECPublicKey) pair.getPublic()).getW();
        ECParameterSpec spec = ((ECPublicKey) pair.getPublic()).getParams();

        BigIntCurve curve = new BigIntCurve();
        assertTrue(init(curve, spec, w.getAffineX(), w.getAffineY()));
        // d * G by double-and-add, as LicenseUtil combines its multiples
        EcPoint point = curve.getInfinity();
        for (int bit = d.bitLength() - 1; bit >= 0; bit--) {
            point = point.twice();
            if (d.testBit(bit)) {
                point = point.add(curve.generator);
            }
        }
        assertEquals(w.getAffineX(), point.x.toBigInteger());
        // a public key that is not on the curve is refused
        assertFalse(init(new BigIntCurve(), spec, w.getAffineX(), w.getAffineY().add(BigInteger.ONE)));
    }

    private static boolean init(BigIntCurve curve, ECParameterSpec spec, BigInteger x, BigInteger y) {
        return curve.init(((ECFieldFp) spec.getCurve().getField()).getP().toString(16),
                spec.getCurve().getA().toString(16), spec.getCurve().getB().toString(16),
                spec.getOrder().toString(16), spec.getGenerator().getAffineX().toString(16),
                spec.getGenerator().getAffineY().toString(16), hex(x) + hex(y));
    }

    private static String hex(BigInteger value) {
        return String.format("%96s", value.toString(16)).replace(' ', '0');
    }
}
