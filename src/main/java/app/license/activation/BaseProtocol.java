/*
 * Holds what every activation request shares: the HTTP exchange, the loop over servers, the device
 * info query string, endpoint id encoding and reply signature checks. requestFromServers reads a
 * comma-separated server list and calls the subclass's perform for each server. perform builds its
 * request, calls sendHttpRequest, and then calls verifySignature. sendHttpRequest calls the
 * overridable addHeaders, and reports its outcome only through Response's code: 0 for success, 3
 * for a bad URL, 4 for an I/O error and 5 for a bad status or parse. context must be set before
 * any of this runs, because the locale, the android id hash and signature checks all read it.
 */
package app.license.activation;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import app.core.SafeLog;
import app.license.util.LicenseUtil;
import app.text.StringHelpers;

import com.lanretro.crypto.t8.T8;
import com.lanretro.drm.malt.license.LicenseManager;
import com.lanretro.drm.malt.protocol.Response;
import com.lanretro.propertymanager.PropertyManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class BaseProtocol {
    /**
     * Read by getLocale, verifySignature and the subclasses' getAndroidIdHash calls. A null
     * context makes those calls throw.
     */
    public Context context;
    /**
     * Shared by each perform call for the s and r values.
     */
    public final SecureRandom random = new SecureRandom();
    /**
     * Either a UUID string or an encoded string that setEndpointId accepts. Null makes the
     * activation requests set code 7.
     */
    public String machineId;
    /**
     * Set by requestFromServers before each perform (0, 1 or 2) and read by subclasses such as the
     * key-based activation request.
     */
    public int serverState = 0;
    /**
     * Assigned inside synchronized(this) in sendHttpRequest. Its most recent value is the one
     * disconnected in the finally block.
     */
    public HttpURLConnection connection = null;

    public BaseProtocol(String mId) {
        machineId = mId;
    }

    public void addHeaders(ArrayList<Header> headers, Response response) {
        // Resets the code to 0 so that overrides can test it and set their own failure code.
        // sendHttpRequest aborts if the code is not 0 afterwards.
        response.setCode(0);
        headers.add(new BasicHeader("User-Agent", new PropertyManager().getUserAgent()));
    }

    public abstract void perform(String serverAddress, Response response);

    /**
     * Appends the query string ?MFN=..&MFM=..&OLA=..&OLO=..&NAM=.. to reqBuf. Each pair is left
     * out when its encoding or locale lookup throws.
     */
    public void appendDeviceInfo(StringBuffer reqBuf) {
        // Handset manufacturer 
        SafeLog.debug("Protocol", StringHelpers.newBuilderFromString("MANUFACTURER=").append(Build.MANUFACTURER).toString());
        // Trimmed before encoding, so " Foo " and "Foo" give the same MFN. Foo encodes as Rm9v.
        final String manufacturerTrimmed = Build.MANUFACTURER.trim();
        StringHelpers.logDebugMessage("manufacturerTrimmed=", manufacturerTrimmed, "Protocol");
        try {
            final byte[] bytes = manufacturerTrimmed.getBytes("UTF-8");
            // NO_WRAP keeps the Base64 text on one line, so no line break ends up in the URL.
            final String base64Encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
            SafeLog.debug("Protocol", "MFN=" + base64Encoded);
            reqBuf.append("?MFN=");
            reqBuf.append(base64Encoded);
        } catch (UnsupportedEncodingException ex) {
            SafeLog.error("Protocol",
                    StringHelpers.newBuilderFromString("UnsupportedEncodingException MFN: ").append(ex.toString()).toString());
        }

        // Handset model
        SafeLog.debug("Protocol", StringHelpers.newBuilderFromString("MODEL=").append(Build.MODEL).toString());
        final String modelTrimmed = Build.MODEL.trim();
        StringHelpers.logDebugMessage("modelTrimmed=", modelTrimmed, "Protocol");
        try {
            final byte[] bytes = modelTrimmed.getBytes("UTF-8");
            final String base64Encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
            SafeLog.debug("Protocol", "MFM=" + base64Encoded);
            reqBuf.append("&MFM=");
            reqBuf.append(base64Encoded);
        } catch (UnsupportedEncodingException ex) {
            SafeLog.error("Protocol",
                    StringHelpers.newBuilderFromString("UnsupportedEncodingException MFN: ").append(ex.toString()).toString());
        }

        // OS language
        try {
            // getISO3Language throws MissingResourceException when the locale has no three-letter
            // code. In that case OLA is left out.
            final String tmp = getLocale().getISO3Language().toUpperCase(Locale.US);
            SafeLog.debug("Protocol", "ISO3Language=" + tmp);
            reqBuf.append("&OLA=");
            reqBuf.append(tmp);
        } catch (MissingResourceException ex) {
            SafeLog.error("Protocol",
                    StringHelpers.newBuilderFromString("MissingResourceException OLA: ").append(ex.toString()).toString());
        }

        // OS Country
        try {
            final String tmp = getLocale().getISO3Country().toUpperCase(Locale.US);
            SafeLog.debug("Protocol", "ISO3COUNTRY=" + tmp);
            reqBuf.append("&OLO=");
            reqBuf.append(tmp);
        } catch (MissingResourceException ex) {
            SafeLog.error("Protocol",
                    StringHelpers.newBuilderFromString("MissingResourceException OLO: ").append(ex.toString()).toString());
        }

        // Device name: manufacturer_model
        try {
            // Joins the trimmed values with an underscore, so manufacturer Foo and model Bar give
            // Foo_Bar before Base64.
            final String str = manufacturerTrimmed + "_" + modelTrimmed;
            final byte[] bytes = str.getBytes("UTF-8");
            final String base64Encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
            SafeLog.debug("Protocol", "NAM=" + base64Encoded);
            reqBuf.append("&NAM=");
            reqBuf.append(base64Encoded);
        } catch (UnsupportedEncodingException ex) {
            SafeLog.debug("Protocol", StringHelpers.newBuilderFromString("UnsupportedEncodingException NAM: ").append(ex.toString())
                    .toString());
        }
    }

    public Response requestFromServers() {
        Response response = new Response();
        // The response starts at code 3, but it is cleared before each perform, so the code comes
        // from the last server tried.
        response.setCode(3);

        String servers = new PropertyManager().getProperties().getProperty("sas.servers");
        // The property must be present, or trim() throws. Items are split on commas and not
        // trimmed, so any spaces after a comma stay in the server string.
        String[] serverArray = servers.trim().split(",");

        SafeLog.debug("Protocol", StringHelpers.newBuilderFromString("servers=").append(Arrays.toString(serverArray)).toString());
        serverState = 0;
        for (String server : serverArray) {
            // Clearing gives every server a fresh Response, so a failed attempt leaves nothing
            // behind for the next one.
            response.clear();
            perform(server, response);
            // Code 2 stops the loop at once and is returned to the caller.
            if (2 == response.getCode()) {
                break;
            }
            // An I/O failure (code 4) moves on to the next server with serverState 1. If every
            // server fails this way, the last code 4 is returned.
            if (4 == response.getCode()) {
                serverState = 1;
                continue;
            }

            // Any other nonzero code, such as 5 or 7, stops the loop without trying the remaining
            // servers.
            if (0 != response.getCode()) {
                StringHelpers.logDebugMessage("invalid or no response from ", server, "Protocol");
                break;
            }

            // On success the loop goes on to the next server only if FO is present and not 0. It
            // then sets serverState to 2 for that next request.
            final long fo = response.getLongValue("FO");
            // do not have FO parameter or no additional server
            if ((-1 == fo) || (0 == fo)) {
                break;
            }

            serverState = 2;
        }

        return response;
    }

    public void sendHttpRequest(String urlString, Response response) {
        StringHelpers.logDebugMessage("url=", urlString, "Protocol");

        URL url = null;
        try {
            // serverAddress plus the encoded request and the query string must form a valid URL.
            // If not, the code is 3 and nothing is sent.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            SafeLog.error("Protocol", "Unable to parse URL " + urlString);
            response.setCode(3);
            return;
        }

        synchronized (this) {
        }

        ArrayList<Header> requestHeaders = new ArrayList<Header>();
        // Headers are built after the URL is checked and before any connection is opened. A
        // nonzero code from the override stops the request here.
        addHeaders(requestHeaders, response);
        if (0 != response.getCode()) {
            SafeLog.error("Protocol", "addHttpHeader failed");
            return;
        }

        try {
            synchronized (this) {
                connection = (HttpURLConnection) url.openConnection();
            }

            // Connect and read each time out after 30000 ms. A timeout is an IOException, so it
            // ends as code 4.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);

            for (Header header : requestHeaders) {
                connection.addRequestProperty(header.getName(), header.getValue());
                SafeLog.debug("Protocol", "add Http header " + header.getName() + " = " + header.getValue());
            }
            connection.connect();

            int status = connection.getResponseCode();
            // Code 5 is set before the status is checked. A non-200 status or a failed
            // parseConnection returns with 5, and only full success reaches the setCode(0) at the
            // end.
            response.setCode(5);
            if (200 == status) {
                if (!response.parseConnection(connection)) {
                    SafeLog.error("Protocol", "Response.parse failed");
                    return;
                }
            } else {
                SafeLog.error("Protocol", "http response status invalid " + status);
                return;
            }
        } catch (IOException ex) {
            SafeLog.error("Protocol", "Exception during connection: " + ex.toString());
            synchronized (this) {
            }
            // An I/O error anywhere in the exchange becomes code 4, which requestFromServers
            // treats as a cue to try the next server.
            response.setCode(4);
            return;
        } finally {
            // Runs on each return inside the try, including the code 5 and code 4 paths, and
            // disconnects the connection the field holds.
            if (null != connection) {
                connection.disconnect();
            }
        }

        response.setCode(0);
        SafeLog.debug("Protocol", "response received");
    }

    public Locale getLocale() {
        // Reads the locale from context's resource configuration, not Locale.getDefault().
        Locale locale = context.getResources().getConfiguration().locale;
        return locale;
    }

    public void setEndpointId(T8 t8, String endpointId) {
        try {
            // UUID format
            UUID u = UUID.fromString(endpointId);
            // Splits the 128-bit UUID into four 32-bit parts. For example,
            // 00000001-0002-0003-0004-000000000005 gives g=0x1, u=0x20003, x=0x40000 and y=0x5.
            t8.setElement(T8.Element.g, (int) ((u.getMostSignificantBits() >> 32) & 0xFFFFFFFFL));
            t8.setElement(T8.Element.u, (int) ((u.getMostSignificantBits()) & 0xFFFFFFFFL));
            t8.setElement(T8.Element.x, (int) ((u.getLeastSignificantBits() >> 32) & 0xFFFFFFFFL));
            t8.setElement(T8.Element.y, (int) ((u.getLeastSignificantBits()) & 0xFFFFFFFFL));
            SafeLog.debug("LicenseUtil", "Endpoint ID is in UUID form");
        } catch (IllegalArgumentException e) {
            // T8-encoded form, in the order g-u-x-y
            T8 source = new T8();
            source.init();
            // Reached for any string UUID.fromString rejects. If the decode fails, g, u, x and y
            // in t8 keep their earlier values, and the T8-form message below is logged either way.
            boolean result = source.decode("%7g%7u%7x%7y", endpointId.getBytes());
            if (!result) {
                SafeLog.debug("LicenseUtil", "Endpoint ID is supposed to be T8 form but it is not");
            } else {
                t8.setElement(T8.Element.g, source.getElement(T8.Element.g));
                t8.setElement(T8.Element.u, source.getElement(T8.Element.u));
                t8.setElement(T8.Element.x, source.getElement(T8.Element.x));
                t8.setElement(T8.Element.y, source.getElement(T8.Element.y));
            }
            SafeLog.debug("LicenseUtil", "Endpoint ID is in T8 form");
        } 
    }

    public boolean verifySignature(Response response) {
        // verify response signature
        String signature = response.getValue2("SIGNATURE");
        // A missing or empty SIGNATURE fails verification at once.
        if (TextUtils.isEmpty(signature)) {
            return false;
        }
        SafeLog.debug("Protocol", "SIGNATURE=" + signature);

        // The signed text is the android id hash, then vendorId, productId, skuX, eight zeros and
        // the hex of the expiry value. The order must stay the same for the signature to match.
        StringBuffer toVerify = new StringBuffer();

        String androidIdHash = LicenseUtil.getAndroidIdHash(context);
        if (null == androidIdHash) {
            SafeLog.error("Protocol", "null android id hash");
            return false;
        }
        //android id hash
        toVerify.append(androidIdHash);

        //vid
        toVerify.append(LicenseManager.instance.config.vendorId);

        //pid
        toVerify.append(LicenseManager.instance.config.productId);

        //sid
        toVerify.append(LicenseManager.instance.config.skuX);

        toVerify.append("00000000");

        // N2OV5 is used first, with DAYS as the fallback. If both are empty, nothing is appended
        // after the zeros.
        String expiration = response.getValue2("N2OV5");
        if (TextUtils.isEmpty(expiration)) {
            expiration = response.getValue2("DAYS");
        }
        if (!TextUtils.isEmpty(expiration)) {
            // hex format
            toVerify.append(LicenseUtil.toHex(expiration.getBytes()));
        }

        String toVerifyStr = toVerify.toString();
        String key = LicenseManager.instance.config.sasPublicKey;
        // Checked against the config's public key over the default-charset bytes of the joined
        // string. The result is the return value.
        boolean ok = LicenseUtil.verifySignature(toVerifyStr.getBytes(), signature, key);
        if (!ok) {
            return false;
        }
        SafeLog.debug("Protocol", "signed structure signature verification succeeded");
        return true;
    }

}
