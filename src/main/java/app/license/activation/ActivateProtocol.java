/*
 * Builds a key-based activation request, sends it, and checks the signed reply. Beyond the
 * elements the other activation requests fill, it also sets a, p and h, and z from serverState,
 * which requestFromServers updates between servers. The tail joins a key derived from key and two
 * config templates, the stored seat key when the stored activation key matches, and the android id
 * hash. The caller must set request, key, context and machineId first. Reply checks match the
 * other activation requests: code 0, status 0 or 1, a valid signature, a structure, and an echoed
 * s.
 */
package app.license.activation;

import android.text.TextUtils;

import app.core.SafeLog;
import app.license.util.LicenseUtil;
import app.text.StringHelpers;

import com.lanretro.crypto.t8.Base16;
import com.lanretro.crypto.t8.Base64;
import com.lanretro.crypto.t8.T8;
import com.lanretro.drm.malt.license.LicenseInfo;
import com.lanretro.drm.malt.license.LicenseManager;
import com.lanretro.drm.malt.protocol.Response;

import java.util.Locale;

public class ActivateProtocol extends BaseProtocol {

    /**
     * Must be non-null before perform, which calls init() on it and refills it each time.
     */
    public T8 request;
    /**
     * Must be non-null when perform reaches the tail step, since equalsIgnoreCase is called on it.
     * It also feeds the derived activation key.
     */
    public String key;
    
    @Override
    public void perform(String serverAddress, Response response) {
        request.init();
        request.setElement(T8.Element.s, random.nextInt(0xFFFFFFF));
        request.setElement(T8.Element.r, random.nextInt(0xFFFFFFF));

        request.setElement(T8.Element.a, 1);
        // serverState is 0 for the first server. requestFromServers sets it to 1 after an I/O
        // failure (code 4) and to 2 after a reply with a nonzero FO, so later servers see how
        // earlier ones answered.
        request.setElement(T8.Element.z, serverState);
        request.setElement(T8.Element.pid, Base16.btoi(LicenseManager.instance.config.productId));
        // a is fixed at 1, and p and h at 0 (h a few lines below). These are the extra elements in
        // this request's template.
        request.setElement(T8.Element.p, 0);
        request.setElement(T8.Element.e, Base64.btoi(getLocale().getLanguage().toUpperCase(Locale.US)));

        request.setElement(T8.Element.m, LicenseUtil.parseLeadingInt(LicenseManager.instance.config.skuM));

        request.setElement(T8.Element.v, LicenseUtil.parseSuffixInt(LicenseManager.instance.config.skuM));
        request.setElement(T8.Element.sid, Base16.btoi(LicenseManager.instance.config.skuX));
        request.setElement(T8.Element.vid, Base16.btoi(LicenseManager.instance.config.vendorId));
        request.setElement(T8.Element.h, 0);

        String requestData = null;

        do {
            if (null == machineId) {
                SafeLog.error("ActivateProtocol", "null mid");
                response.setCode(7);
                break;
            }

            setEndpointId(request, machineId);

            String androidIdHash = LicenseUtil.getAndroidIdHash(context);
            if (null == androidIdHash) {
                SafeLog.error("ActivateProtocol", "null android id hash");
                response.setCode(8);
                break;
            }

            StringBuffer s = new StringBuffer();
            final String pid = LicenseManager.instance.config.templateBase;
            final String sku = LicenseManager.instance.config.templateInput;
            final String emSerialNumber = key;
            String drmActivationKey = null;
            // The derived key is built only when templateBase, templateInput and key are all
            // non-empty. Otherwise it stays null.
            if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(sku) && !TextUtils.isEmpty(emSerialNumber)) {
                // The first character of key replaces the first character of templateInput. For
                // example, key K9 and templateInput #abc give Kabc, which is then used as the
                // template for decoding key.
                drmActivationKey = emSerialNumber.substring(0, 1) + sku.substring(1);
                // verify and generate drm activation key.
                T8 t8 = new T8();
                // If key decodes under that template, the decoded elements are re-encoded with
                // templateBase and CRC32. If not, the derived key becomes null.
                if (t8.decode(drmActivationKey, emSerialNumber.getBytes())) {
                    drmActivationKey = t8.encode(pid, T8.ChkAlgorithm.CRC32);
                } else {
                    drmActivationKey = null;
                }
            }
            // A null derived key is written by StringBuffer.append as the four characters null, so
            // the tail always has three parts.
            s.append(drmActivationKey);

            s.append("&");
            LicenseInfo licenseInfo = LicenseManager.instance.getLicenseInfo();
            // The stored license's seat key is included only when the key matches its activation
            // key, ignoring case. Otherwise the field between the two "&" is left empty.
            if (key.equalsIgnoreCase(licenseInfo.getActivationKey())) {
                s.append(licenseInfo.getSeatKey());
            }
            // The finished tail is derived&seat&hash; with no seat key it is derived&&hash.
            String str = s.append("&").append(androidIdHash).toString();
            request.setBytes(T8.Element.tail, str.getBytes(), str.getBytes().length);

            request.setElement(T8.Element.c, 0);

            StringBuffer reqBuf = new StringBuffer();
            // Unlike the other activation templates, this one also places a, z, p and h. The
            // encoded string becomes the path after serverAddress.
            String serverData = request.encode("/8800122/$6-s~5-r/~1-a/#0-z/^3C^3-P~5-p/~1-e~5-m~1-v/~3-S^3-V/@0h~5-g~5-u~5-x~5-y@6-c/",
                    T8.ChkAlgorithm.CRC32);
            reqBuf.append(serverData);
            appendDeviceInfo(reqBuf);

            // Called with this template's label after encoding. requestData is built whatever this
            // does, unless it throws.
            LicenseUtil.checkElements("ACTIVATE_2012_8800122_TEMPLATE", request);

            requestData = reqBuf.toString();
        } while (false);

        if (TextUtils.isEmpty(requestData)) {
            SafeLog.error("ActivateProtocol", "request is empty. this is bad.");
            return;
        }

        // send http request
        sendHttpRequest(serverAddress + requestData, response);

        // A nonzero code from sendHttpRequest (3, 4, 5 or 7) is returned unchanged.
        // requestFromServers tries the next server on 4.
        if (0 != response.getCode()) {
            SafeLog.debug("ActivateProtocol", StringHelpers.newBuilderFromString("returnCode=").append(response.getCode()).toString());
            return;
        }

        if ((0 != response.getStatus()) && (1 != response.getStatus())) {
            SafeLog.debug("ActivateProtocol", StringHelpers.newBuilderFromString("status=").append(response.getStatus()).toString());
            return;
        }

        // Verification runs before getT8 is read, so d is never taken from an unverified reply.
        if (!verifySignature(response)) {
            SafeLog.error("ActivateProtocol", "invalid signed structure");
            response.setCode(5);
            return;
        }

        T8 resp = response.getT8();
        if (null == resp) {
            SafeLog.error("ActivateProtocol", "n2o not available)");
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

        // Reached only when every check passes, so the activate elements and the timestamp from d
        // are set together.
        response.readElements("activate", resp);
        response.setTimestamp(resp.getElement(T8.Element.d));
    }

    /**
     * machineId starts null, so the caller must assign it before perform, or perform sets code 7.
     */
    protected ActivateProtocol() {
        super(null);
    }
}
