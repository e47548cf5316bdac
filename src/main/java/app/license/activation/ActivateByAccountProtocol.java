/*
 * Builds an activation request from an account name, sends it, and checks the signed reply. The
 * caller sets request, account, context and machineId first, because the protected constructor
 * leaves machineId null. perform fills request's elements from fresh random values, the
 * LicenseManager config and the locale. It then puts the account and android id hash in the tail,
 * encodes it, and adds BaseProtocol's device info before sending. A reply is accepted only if its
 * code is 0, its status is 0 or 1, its signature verifies, it has a structure and it echoes s.
 */
package app.license.activation;

import android.text.TextUtils;

import app.core.SafeLog;
import app.license.util.LicenseUtil;
import app.text.StringHelpers;

import com.lanretro.crypto.t8.Base16;
import com.lanretro.crypto.t8.Base64;
import com.lanretro.crypto.t8.T8;
import com.lanretro.drm.malt.license.LicenseManager;
import com.lanretro.drm.malt.protocol.Response;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class ActivateByAccountProtocol extends BaseProtocol {
    /**
     * Must be non-null before perform. perform calls init() on it every time, so each call starts
     * from a freshly initialised structure.
     */
    public T8 request;
    /**
     * Goes before the & in the tail string. The whole tail is turned into bytes with the platform
     * default charset.
     */
    public String account;

    @Override
    public void addHeaders(ArrayList<Header> headers, Response response) {
        // super sets the code to 0 and adds User-Agent, so the test below passes unless that
        // changes. Setting 7 here makes sendHttpRequest return before any connection is opened.
        super.addHeaders(headers, response);

        if (0 == response.getCode()) {
            if (null == machineId) {
                SafeLog.error("ActivateByAccountProto", "null mid");
                response.setCode(7);
                return;
            }

            headers.add(new BasicHeader("X-Symc-Machine-Id", machineId));
        }
    }

    @Override
    public void perform(String serverAddress, Response response) {
        request.init();
        // Each of s and r gets a value from 0 to 0xFFFFFFE. s stays in request so the reply can be
        // compared with it at the end.
        request.setElement(T8.Element.s, random.nextInt(0xFFFFFFF));
        request.setElement(T8.Element.r, random.nextInt(0xFFFFFFF));

        // pid, sid and vid come from config strings through Base16.btoi. A config change alters
        // these elements on the next perform.
        request.setElement(T8.Element.pid, Base16.btoi(LicenseManager.instance.config.productId));

        // Only the language part of the locale is used, upper-cased with Locale.US, so en gives EN
        // whatever the default locale is.
        request.setElement(T8.Element.e, Base64.btoi(getLocale().getLanguage().toUpperCase(Locale.US)));

        // m and v are two separate ints read from the same skuM string by the two LicenseUtil
        // parsers.
        request.setElement(T8.Element.m, LicenseUtil.parseLeadingInt(LicenseManager.instance.config.skuM));

        request.setElement(T8.Element.v, LicenseUtil.parseSuffixInt(LicenseManager.instance.config.skuM));
        request.setElement(T8.Element.sid, Base16.btoi(LicenseManager.instance.config.skuX));
        request.setElement(T8.Element.vid, Base16.btoi(LicenseManager.instance.config.vendorId));

        String requestData = null;

        // Each check below breaks out of the loop with requestData still null. The isEmpty test
        // after the loop then returns without sending anything, and the code set by setCode() is kept.
        do {
            if (null == machineId) {
                SafeLog.error("ActivateByAccountProto", "null mid");
                response.setCode(7);
                break;
            }

            // Fills g, u, x and y from machineId, which may be in UUID form or the encoded form
            // that setEndpointId accepts.
            setEndpointId(request, machineId);

            String androidIdHash = LicenseUtil.getAndroidIdHash(context);
            if (null == androidIdHash) {
                SafeLog.error("ActivateByAccountProto", "null android id hash");
                response.setCode(8);
                break;
            }

            // The tail has the form account&hash, so account user and hash ab12 give user&ab12.
            String str = new StringBuffer().append(account).append("&").append(androidIdHash).toString();
            request.setBytes(T8.Element.tail, str.getBytes(), str.getBytes().length);

            request.setElement(T8.Element.c, 0);

            StringBuffer reqBuf = new StringBuffer();
            // The returned string is the path that serverAddress is prefixed to. The template
            // picks which elements go in and in what layout, and CRC32 is the check algorithm.
            String serverData = request.encode("/228292212/$6-s~5-r/^3C^3-P/~1-e~5-m~1-v/~3-S^3-V/~5-g~5-u~5-x~5-y@6-c/", T8.ChkAlgorithm.CRC32);
            reqBuf.append(serverData);
            // Adds the query string, starting with ?MFN=, directly after the encoded part.
            appendDeviceInfo(reqBuf);

            // The request is built the same way whatever checkElements does, unless it throws.
            LicenseUtil.checkElements("ACTIVATE_BY_ACCOUNT_2012_228292212_TEMPLATE", request);

            requestData = reqBuf.toString();
        } while (false);

        if (TextUtils.isEmpty(requestData)) {
            SafeLog.error("ActivateByAccountProto", "request is empty. this is bad.");
            return;
        }

        // send http request
        sendHttpRequest(serverAddress + requestData, response);

        // A nonzero code set in sendHttpRequest is handed back unchanged: 3 for a bad URL, 4 for
        // an I/O failure, 5 for a bad status or parse, 7 from addHeaders. requestFromServers
        // decides on retries from it.
        if (0 != response.getCode()) {
            SafeLog.debug("ActivateByAccountProto", StringHelpers.newBuilderFromString("returnCode=").append(response.getCode()).toString());
            return;
        }

        // Any status other than 0 or 1 returns with the code still 0, so the caller reads the
        // status, not an error code.
        if ((0 != response.getStatus()) && (1 != response.getStatus())) {
            SafeLog.debug("ActivateByAccountProto", StringHelpers.newBuilderFromString("status=").append(response.getStatus()).toString());
            return;
        }

        if (!verifySignature(response)) {
            SafeLog.error("ActivateByAccountProto", "invalid signed structure");
            response.setCode(5);
            return;
        }

        T8 resp = response.getT8();
        if (null == resp) {
            SafeLog.debug("ActivateByAccountProto", "n2o not available)");
            response.setCode(5);
            return;
        }

        // the response must echo the random value sent in the request
        if (resp.getElement(T8.Element.s) != request.getElement(T8.Element.s)) {
            resp.getElement(T8.Element.s);
            request.getElement(T8.Element.s);
            response.setCode(5);
            return;
        }

        // Elements are read, and d becomes the timestamp, only after every check above has passed.
        response.readElements("activate", resp);
        response.setTimestamp(resp.getElement(T8.Element.d));
    }

    /**
     * machineId starts null, so unless a caller assigns it, perform sets code 7 and sends nothing.
     */
    protected ActivateByAccountProtocol() {
        super(null);
    }
}
