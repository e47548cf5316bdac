/*
 * Builds a renewal-status request, sends it, and checks the reply before its fields go into the
 * Response. perform fills real8 with fresh random values and the server state, then packs the
 * product ids, serial and seat key into el8. It encodes el8, appends the Android id hash and
 * stores that text as real8's tail before encoding real8 into the query. The reply must pass the
 * transport code, status, signature, container and seed checks in that order. Only then are its
 * elements read under "renew" and its d value stored as the timestamp.
 */
package app.license.activation;

import android.content.Context;
import android.text.TextUtils;

import com.lanretro.crypto.t8.Base16;
import com.lanretro.crypto.t8.T8;
import com.lanretro.drm.malt.license.LicenseInfo;
import com.lanretro.drm.malt.license.LicenseManager;
import com.lanretro.drm.malt.protocol.Response;

import app.core.SafeLog;
import app.license.util.LicenseUtil;

public class RenewalStatusProtocol extends BaseProtocol {
    public final T8 real8 = new T8();     //T8 container for transaction
    public final T8 el8 = new T8();     //T8 container for products

    private final static String TAG = "RenewalStatusProtocol";

    //class constructor - get context object from client
    public RenewalStatusProtocol(Context cs, String mid) {
        super(mid);
        context = cs;
        real8.init();
        el8.init();
    }

    @Override
    public void perform(final String req, final Response client) {
        int rand = 0;
        real8.init();

        // The bound passed is (1<<28)-1, that is 268435455. A new s is drawn on every call, and
        // that s is what the reply's s is later compared against.
        rand = random.nextInt((1 << 28) - 1);
        real8.setElement(T8.Element.s, rand);

        rand = random.nextInt((1 << 28) - 1);
        real8.setElement(T8.Element.r, rand);

        // real8 is reset at the top of perform, so nothing from an earlier call survives in it
        // except what is set again here.
        real8.setElement(T8.Element.a, 1);

        real8.setElement(T8.Element.h, 0);

        real8.setElement(T8.Element.z, serverState);

        // stays null when the request could not be built
        String q = null;
        // Each failed step leaves q null and passes its own code to setCode: 7 for no machine id, 8 for
        // no Android id hash, 6 for an empty serial.
        if (machineId == null) {
            SafeLog.error(TAG, "null mid");
            client.setCode(7);
        } else {
            // The endpoint id goes into real8 before the hash check. If the hash is missing, the
            // container is still discarded because q stays null.
            setEndpointId(real8, machineId);
            String android_id_hash = LicenseUtil.getAndroidIdHash(context);
            if (android_id_hash == null) {
                SafeLog.error(TAG, "null android id hash");
                client.setCode(8);
            } else {
                boolean rc = true;
                el8.init();
                rand = random.nextInt((1 << 28) - 1);
                // Product ELement
                el8.setElement(T8.Element.r, rand);

                // The ids are read from the shared LicenseManager config on every call, and each
                // string is converted to an int by Base16.btoi.
                el8.setElement(T8.Element.pid, Base16.btoi(LicenseManager.instance.config.productId));
                el8.setElement(T8.Element.sid, Base16.btoi(LicenseManager.instance.config.skuX));
                el8.setElement(T8.Element.vid, Base16.btoi(LicenseManager.instance.config.vendorId));

                LicenseInfo info = LicenseManager.instance.getLicenseInfo();
                if (TextUtils.isEmpty(info.getProductSerial())) {
                    SafeLog.error(TAG, "product serial is empty");
                    rc = false;
                } else {
                    // The serial and the seat key are joined by a colon. The length passed is the
                    // byte count from getBytes(), which can exceed the character count.
                    String tail = new StringBuffer().append(info
                            .getProductSerial())
                            .append(":").append(info.getSeatKey()).toString();
                    // StringBuffer.append writes a null seat key as the text null, so the tail
                    // would then read serial:null.
                    el8.setBytes(T8.Element.tail, tail.getBytes(), tail.getBytes().length);
                }
                if (rc) {
                    // el8 must be encoded before real8 is filled. Its output, joined to the hash
                    // with an underscore, becomes real8's tail, so real8 can only be encoded after
                    // that setBytes.
                    String toCrypt = el8.encode("^6-r^3-V~3-S@3C^3-P", T8.ChkAlgorithm.CRC32);
                    LicenseUtil.checkElements("RENEWAL_STATUS_ELEMENT_TEMPLATE_V2", el8);

                    toCrypt = toCrypt + "_" + android_id_hash;
                    real8.setBytes(T8.Element.tail, toCrypt.getBytes(), toCrypt.getBytes().length);
                    StringBuffer request = new StringBuffer();
                    request.append(real8.encode("/100972122/~5-r^6-s^3C#0-z@1-a/@0h~5-g~5-u~5-x~5-y/",
                            T8.ChkAlgorithm.CRC32));

                    // appendDeviceInfo adds to the same buffer after the encoded real8, so the
                    // query is the encoded container followed by device data.
                    appendDeviceInfo(request);
                    LicenseUtil.checkElements("RENEWAL_STATUS_2012_100972122_TEMPLATE", real8);

                    q = request.toString();
                } else {
                    client.setCode(6);
                }
            }
        }

        if (TextUtils.isEmpty(q)) {
            SafeLog.error(TAG, "renewal status request is empty. this is bad.");
            return;
        }
        // The query is appended directly to req with no separator in between.
        sendHttpRequest(req + q, client);

        if (client.getCode() != 0) {
            SafeLog.debug(TAG, new StringBuilder().append("returnCode=").append(client.getCode()).toString());
            // Any nonzero transport code is logged and then replaced by 5, so callers see 5 and
            // not the original value.
            client.setCode(5);
            return;
        }

        // Only status 0 or 768 goes on. For example, status 1 returns here with the code left at 0
        // and nothing read from the reply.
        if (client.getStatus() != 0 && 768 != client.getStatus()
        ) {
            SafeLog.debug(TAG, new StringBuilder().append("invalid status=").append(client.getStatus()).toString());
            return;
        }


        // The signature is checked before getT8 is called, so no field of an unverified reply is
        // read.
        if (!verifySignature(client)) {
            SafeLog.error(TAG, "invalid signed structure");
            client.setCode(5);
            return;
        }

        T8 n2o = client.getT8();

        if (n2o == null) {
            SafeLog.error(TAG, "n2o not avaialble)");
            client.setCode(5);
            return;
        }

        // The reply must echo the s value sent in this request. A mismatch passes 5 to setCode and
        // stores nothing.
        if (n2o.getElement(T8.Element.s) != real8.getElement(T8.Element.s)) {
            SafeLog.error(TAG, new StringBuilder().append("seeds dont match ")
                            .append(n2o.getElement(T8.Element.s)).append(" ")
                            .append(real8.getElement(T8.Element.s)).toString()
            );
            client.setCode(5);
            return;
        }

        // This is reached only after every check passes. The reply's elements are read under
        // "renew", and its d value becomes the timestamp.
        client.readElements("renew", n2o);
        client.setTimestamp(n2o.getElement(T8.Element.d));


    }
}
