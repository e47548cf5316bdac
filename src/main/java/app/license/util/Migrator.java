package app.license.util;

import android.os.Build;

import androidx.annotation.NonNull;

import app.core.SafeLog;

import com.google.gson.JsonParseException;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.lanretro.crypto.t8.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public final class Migrator {
    private static final String TAG = "Migrator";
    private static final String KEY_CONTENT = "ED00A8E9-3108-4D6B-B4BB-5222C1BF7312";
    private static final String KEY_NAME = "90859C0F-1C33-4501-A0C9-47FED9405C12";
    private static final String KEY_CHECKSUM = "730B7791-6830-47B3-B74E-B1AE510BD2E8";

    public final AesObfuscator createObfuscator() {

        // The key has the form manufacturer_model, for example "maker_model".
        String key = Build.MANUFACTURER + "_" + Build.MODEL;
        return new AesObfuscator("com.lanretro.drm.malt", key);
    }

    public String unobfuscate2(@NonNull byte[] data) {

        SafeLog.debug(TAG, "getFileDataFromFileContent() unobfuscate buffer of size: " + data.length);
        Record record = null;
        try {
            AesObfuscator obfuscator = createObfuscator();
            String content = obfuscator.decrypt(data);
            GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            Record ret = builder.create().fromJson(content, Record.class);
            record = ret;
        } catch (JsonParseException jse) {
            SafeLog.error(TAG, "getFileDataFromFileContent() exception occurred : " + jse.getMessage());
        } catch (GeneralSecurityException e) {
            SafeLog.error(TAG, "getFileDataFromFileContent() exception occurred : " + e.getMessage());
        }

        // A missing content field yields null even if the JSON parsed.
        if (record == null || record.content == null) {
            SafeLog.debug(TAG, "unobfuscate() returned null data from getFileDataFromFileContent()");
            return null;
        } else {
            SafeLog.debug(TAG, "unobfuscate() read successfully");
            try {
                byte[] bytes = record.content.getBytes("UTF-8");
                bytes = Base64.b64dec(bytes);
                // The decoded bytes are turned into text with the platform's default charset.
                return new String(bytes);
            } catch (UnsupportedEncodingException e) {
                SafeLog.error(TAG, "unobfuscate: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * JSON shape of a decrypted record; only content is read in this class.
     */
    public static final class Record {
        @SerializedName(KEY_NAME)
        public String name;
        @SerializedName(KEY_CONTENT)
        public String content;
        @SerializedName(KEY_CHECKSUM)
        public String checksum;
    }
}
