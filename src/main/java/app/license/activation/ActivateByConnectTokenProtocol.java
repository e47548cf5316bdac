/*
 * Sends an activation request that carries a connect token and checks the signed reply. It follows
 * the same flow as the account-based request, with a different template and the token placed
 * before the & in the tail. The constructor supplies context, machineId and token, so perform can
 * run right after construction. perform builds the request, BaseProtocol.sendHttpRequest sends it
 * and parses the reply into Response, and the checks below then pick the final code. A reply is
 * accepted only if its code is 0, its status is 0 or 1, its signature verifies, it has a structure
 * and it echoes s.
 */
package app.license.activation;

import android.content.Context;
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

public class ActivateByConnectTokenProtocol extends BaseProtocol {
    /**
     * Final and set only in the constructor. A null token would appear as null text in the tail,
     * since StringBuffer.append writes null values that way.
     */
    public final String connectToken;
    /**
     * Created once per instance. perform reinitialises it, so repeated perform calls over several
     * servers do not carry elements over from the previous attempt.
     */
    public final T8 request = new T8();

    public ActivateByConnectTokenProtocol(final Context context, final String machineId, final String connectToken) {
        super(machineId);
        // This init is repeated at the start of perform, so the request is reset both on
        // construction and on each send.
        request.init();
        // context must be set before perform, because getLocale, getAndroidIdHash and
        // verifySignature all read it.
        this.context = context;
        this.connectToken = connectToken;
    }

    @Override
    public void addHeaders(ArrayList<Header> headers, Response response) {
        // The base method resets the code to 0 and adds User-Agent. The machine id header is added
        // only when that leaves the code at 0.
        super.addHeaders(headers, response);
        
        if (0 == response.getCode()) {
            if (null == machineId) {
                SafeLog.error("ActivateByConnectTokenProto", "null mid");
                // Code 7 here makes sendHttpRequest log addHttpHeader failed and return before
                // connecting, so perform then returns early with code 7.
                response.setCode(7);
                return;
            }

            headers.add(new BasicHeader("X-Symc-Machine-Id", machineId));
        }
    }

    @Override
    public void perform(String serverAddress, Response response) {
        request.init();
        // s is later compared with the reply's s; r is only sent. Both are drawn from SecureRandom
        // in 0 to 0xFFFFFFE.
        request.setElement(T8.Element.s, random.nextInt(0xFFFFFFF));
        request.setElement(T8.Element.r, random.nextInt(0xFFFFFFF));

        request.setElement(T8.Element.pid, Base16.btoi(LicenseManager.instance.config.productId));

        // The language is upper-cased with Locale.US, so a Turkish default locale cannot change
        // how letters like i are upper-cased.
        request.setElement(T8.Element.e, Base64.btoi(getLocale().getLanguage().toUpperCase(Locale.US)));

        request.setElement(T8.Element.m, LicenseUtil.parseLeadingInt(LicenseManager.instance.config.skuM));

        request.setElement(T8.Element.v, LicenseUtil.parseSuffixInt(LicenseManager.instance.config.skuM));
        request.setElement(T8.Element.sid, Base16.btoi(LicenseManager.instance.config.skuX));
        request.setElement(T8.Element.vid, Base16.btoi(LicenseManager.instance.config.vendorId));

        String requestData = null;

        // The do-while(false) lets each failed check break out with requestData still null. The
        // isEmpty test below then skips sending.
        do {
            if (null == machineId) {
                SafeLog.error("ActivateByConnectTokenProto", "null mid");
                response.setCode(7);
                break;
            }

            setEndpointId(request, machineId);

            String androidIdHash = LicenseUtil.getAndroidIdHash(context);
            if (null == androidIdHash) {
                SafeLog.error("ActivateByConnectTokenProto", "null android id hash");
                response.setCode(8);
                break;
            }

            // The tail is the token, an &, then the hash. For example, token t1 and hash ab12 give
            // t1&ab12.
            String str = new StringBuffer().append(connectToken).append("&").append(androidIdHash).toString();
            request.setBytes(T8.Element.tail, str.getBytes(), str.getBytes().length);

            // c is set to 0 just before encoding, after every other element is in place.
            request.setElement(T8.Element.c, 0);

            StringBuffer reqBuf = new StringBuffer();
            // The encoded string becomes the path after serverAddress, so serverAddress must end
            // where this path can follow directly.
            String serverData = request.encode("/228228131/$6-s~5-r/^3C^3-P/~1-e~5-m~1-v/~3-S^3-V/~5-g~5-u~5-x~5-y@6-c/",
                    T8.ChkAlgorithm.CRC32);
            reqBuf.append(serverData);
            appendDeviceInfo(reqBuf);

            // Called with the template's label after encoding. The code goes on to build
            // requestData whatever this does, unless it throws.
            LicenseUtil.checkElements("ACTIVATE_BY_TOKEN_2013_228228131_TEMPLATE", request);

            requestData = reqBuf.toString();
        } while (false);

        if (TextUtils.isEmpty(requestData)) {
            SafeLog.error("ActivateByConnectTokenProto", "request is empty. this is bad.");
            return;
        }

        // send http request
        sendHttpRequest(serverAddress + requestData, response);

        // The code from sendHttpRequest is kept as is, so requestFromServers can tell I/O failure
        // (4) apart from other failures.
        if (0 != response.getCode()) {
            SafeLog.debug("ActivateByConnectTokenProto",
                    StringHelpers.newBuilderFromString("returnCode=").append(response.getCode()).toString());
            return;
        }

        // Statuses 0 and 1 go on to verification. Any other status returns with code 0 and leaves
        // that status in response.
        if ((0 != response.getStatus()) && (1 != response.getStatus())) {
            SafeLog.debug("ActivateByConnectTokenProto",
                    StringHelpers.newBuilderFromString("status=").append(response.getStatus()).toString());
            return;
        }

        // The signature is checked before the response structure is read, so an unverified d never
        // reaches response.setTimestamp.
        if (!verifySignature(response)) {
            SafeLog.error("ActivateByConnectTokenProto", "invalid signed structure");
            response.setCode(5);
            return;
        }

        T8 resp = response.getT8();
        // A reply with no parsed structure counts as invalid, like a bad signature.
        if (null == resp) {
            SafeLog.debug("ActivateByConnectTokenProto", "n2o not available)");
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

        // The reply's elements are read under the activate name, and d becomes the timestamp.
        response.readElements("activate", resp);
        response.setTimestamp(resp.getElement(T8.Element.d));
    }
}
