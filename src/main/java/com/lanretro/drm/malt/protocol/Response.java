/*
 * Holds one license-server reply: a header map, a name/value body map, a result code and a
 * timestamp. parseConnection fills the headers and checks the Server header against a T8 pattern.
 * It then reads the body as UTF-8, splits it into name=value pairs and verifies the X-Sig header
 * over that body with the configured public key. It returns true only when every step passes.
 * Accessors read from values, and getT8 decodes the N2OV5 entry and requires a CRC32 check. Body
 * pairs are stored before the signature check, so a false result can still leave values filled.
 */
package com.lanretro.drm.malt.protocol;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lanretro.crypto.t8.T8;
import com.lanretro.drm.malt.license.LicenseManager;

import app.core.SafeLog;
import app.license.util.LicenseUtil;
import app.text.StringHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Response {

    /**
     * SAS flag bits
     */
    public enum SasFlags {
        /**
         * Each flag is a distinct single bit, so one flags word can hold any mix; AUTO_RENEW with
         * REGISTERED is 0x05.
         */
        AUTO_RENEW(0x01),
        AUTO_UPGRADE(0x02),
        REGISTERED(0x04),
        PAY_FAIL(0x08),
        OOTW(0x10),
        OOTW_OPTIN(0x20),
        CCAUTH_FAIL(0x40),
        SUPPRESS_SUB_ALERTS(0x80),
        SUPPRESS_SUBEXPIRE_GRACE(0x100),
        EXTERNAL_AR(0x200),
        DISABLE_VALIDITY_EXPIRE_GRACE(0x400);

        private long value;

        private SasFlags(long v) {
            this.value = v;
        }

        public long getValue() {
            return value;
        }
    }

    private static final String X_SIG = "X-Sig";
    private static final String TAG = "Response";
    /**
     * These pattern strings are passed as the first argument to T8.decode: the first for the N2OV5
     * body value, the second for the Server header.
     */
    private static final String T8_HDR_MSG = "^6-r~3C&4-V~5-s^6-k~5-d^3-P~2-S%3-b%3-e~5-n~5-l";
    private static final String T8_HDR_SAS =  "~2-S.~5-r~3C";
    /**
     * HTTP header fields
     */
    @SerializedName("E0DAFDD3-6F2B-4F59-9AFE-3B4F6F5E2FFE")
    private HashMap<String, String> headers = new HashMap<>();
    /**
     * data values
     */
    @SerializedName("2B8C83A6-8FB0-489B-901C-AC590DD25C6A")
    private HashMap<String, String> values = new HashMap<>();
    /**
     * result code
     */
    @SerializedName("6CD0CAC4-9C65-43BC-AEC3-02CE41F79A0E")
    private int code = 1;
    /**
     * Has no initializer, so it stays 0 until setTimestamp or the copy constructor sets it.
     */
    @SerializedName("CFE6C5E1-C64D-41D7-A478-40801ECE969D")
    private long timestamp;

    public Response() {
    }

    /**
     * New HashMaps keep later puts on either copy from affecting the other; keys and values are
     * immutable Strings, so copying the maps is enough.
     */
    public Response(Response response) {
        headers = new HashMap<>(response.headers);
        values = new HashMap<>(response.values);
        code = response.code;
        timestamp = response.timestamp;
    }

    /**
     * Only the k and d elements are logged; the other getElement results are discarded, and str is
     * only written to the debug log.
     */
    public void readElements(String str, T8 t8) {
        StringHelpers.logDebugMessage("n2o=",str,TAG);
        t8.getElement(T8.Element.vid);
        t8.getElement(T8.Element.pid);
        t8.getElement(T8.Element.sid);
        SafeLog.debug(TAG, new StringBuilder().append("SAS Flags=").append(t8.getElement(T8.Element.k)).toString()); // flags
        t8.getElement(T8.Element.b);
        SafeLog.debug(TAG, new StringBuilder().append("Subscription Days Remaining=").append(t8.getElement(T8.Element.d)).toString());
        t8.getElement(T8.Element.l);
        t8.getElement(T8.Element.e);
        t8.getElement(T8.Element.n);
    }

    public HashMap<String, String> getValues() {
        return values;
    }

    public String getValue2(String str) {
        return values.get(str);
    }

    /**
     * Returns -1 when the key is absent or the text is not a valid int. Parsing goes through
     * Integer.parseInt, so "3000000000" also gives -1 even though the return type is long.
     */
    public long getLongValue(String key) {
        String value = values.get(key);
        int result;
        if (value == null) {
            return -1;
        }
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            SafeLog.error(TAG, new StringBuilder().append("NumberFormatException: getDataValueAsLong name=").append(key).append(" value=").append(value).toString());
            return -1;
        }
        return (long) result;
    }

    /**
     * returns T8 object
     *
     * @return a T8 for success or null for failure
     */
    public T8 getT8() {
        // Null covers three cases: no N2OV5 entry, a failed decode, or a failed CRC32 check.
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        String value = values.get("N2OV5");
        if (value == null) {
            return null;
        }
        T8 t8 = new T8();
        boolean success = t8.decode(T8_HDR_MSG, value.getBytes());
        if (success && t8.check(T8.ChkAlgorithm.CRC32)) {
            return t8;
        }
        return null;
    }

    /**
     * returns the result code
     */
    public int getCode() {
        return code;
    }

    /**
     * returns the specific response code
     */
    public int getStatus() {
        // -1 means STATUS was absent or not numeric, per getLongValue.
        return (int) getLongValue("STATUS");
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean parseConnection(HttpURLConnection httpURLConnection) {
        if (httpURLConnection == null) {
            // A null connection is rejected outright instead of being treated as a failed parse.
            throw new IllegalArgumentException();
        }
        // HttpURLConnection reports the status line under a null key, which is skipped. Only the
        // last value of a repeated header is kept. Keys go into a case-sensitive HashMap, so the
        // later "Server" and "X-Sig" lookups need that exact case.
        Iterator it = httpURLConnection.getHeaderFields().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey() != null) {
                List list = (List) entry.getValue();
                if (!(list == null || list.isEmpty())) {
                    String headerValue = (String) list.get(list.size() - 1);
                    SafeLog.info(TAG, new StringBuilder().append("Response Header: ").append((String) entry.getKey()).append("=").append(headerValue).toString());
                    headers.put((String) entry.getKey(), headerValue);
                }
            }
        }
        boolean isValid = true;
        String server = headers.get("Server");
        if (server == null) {
            SafeLog.error(TAG, "server header not found");
            isValid = false;
        } else {
            SafeLog.debug(TAG, new StringBuilder().append("server header: ").append(server).toString());
            // A missing Server header or one that fails to decode returns false before the body is
            // read at all.
            isValid = new T8().decode(T8_HDR_SAS, server.getBytes());
        }
        if (!isValid) {
            SafeLog.error(TAG, "Sas server header verification failed");
            return false;
        }

        // read response
        String response;
        InputStream inputStream = null;
        try {
            // Reads in 1 KB chunks until read returns -1 and decodes only once at the end, so a
            // multi-byte UTF-8 character split across chunks still decodes whole.
            inputStream = httpURLConnection.getInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            response = new String(byteArrayOutputStream.toByteArray(), Charset.forName("UTF-8"));
        } catch (IOException e) {
            SafeLog.debug("LicenseUtil", "Exception while retrieving connection object " + e.getMessage());
            response = null;
        } finally {
            if (inputStream !=null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {}
            }
        }

        // An IOException while reading leaves response null and ends the parse with false; the
        // finally block above has already closed the stream.
        if (response == null) {
            SafeLog.debug(TAG, "Unable to parse response");
            return false;
        }

        // save name=value pairs separated by ';'
        StringTokenizer tokenizer = new StringTokenizer(response, ";");
        // Splits on the first '=' only, so "K=a=b" stores "a=b". Given "A=1; B = x ;=z;C", it
        // stores A as "1" and B as "x"; "=z" is skipped for its empty name and "C" for having no
        // '='. A repeated name overwrites the earlier value.
        while (tokenizer.hasMoreElements()) {
            String nameValue = tokenizer.nextToken();
            int equals = nameValue.indexOf('=');
            if (-1 != equals) {
                String name = nameValue.substring(0, equals).trim();
                if (name.length() != 0) {
                    String value = nameValue.substring(equals + 1, nameValue.length()).trim();
                    values.put(name, value);
                    SafeLog.debug(TAG, new StringBuilder().append("name=").append(name).append(" value=").append(value).toString());
                }
            }
        }

        // verify X-Sig
        boolean verify = true;
        // A missing or empty X-Sig fails verification. The signature is checked against the
        // decoded body re-encoded with getBytes, not the raw bytes that were read.
        String xsig = headers.get(X_SIG);
        if (TextUtils.isEmpty(xsig)) {
            SafeLog.error(TAG, "x-sig not found");
            verify = false;
        } else {
            StringHelpers.logDebugMessage("X-Sig=",xsig,TAG);
            String publicKey = LicenseManager.instance.config.sasPublicKey;
            if (!LicenseUtil.verifySignature(response.getBytes(), xsig, publicKey)) {
                SafeLog.error(TAG, "x-sig verification failed");
                verify = false;
            } else {
                SafeLog.debug(TAG, "x-sig verified successfully");
            }
        }
        if (!verify) {
            SafeLog.error(TAG, "response signature verification failed");
            return false;
        }

        return true;
    }

    /**
     * Restores the fresh-object code of 1 but leaves timestamp as it was.
     */
    public void clear() {
        headers.clear();
        values.clear();
        code = 1;
    }

    public void setCode(int code1) {
        code = code1;
    }

    /**
     * Widens the int argument to the long field.
     */
    public void setTimestamp(int time) {
        timestamp = (long) time;
    }

}
