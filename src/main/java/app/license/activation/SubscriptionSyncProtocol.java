/*
 * Builds a subscription-sync request from three nested containers, sends it, and checks the reply.
 * el8 holds a session seed, product, SKU and vendor ids, the language, two values from skuM,
 * remaining subscription days and the serial given to the constructor. Its encoding becomes the
 * tail of versionEl8, and versionEl8's encoding plus the Android id hash becomes the tail of
 * real8. The encoded real8 followed by device info forms the query sent after req. A reply is
 * accepted only if its code is 0, its status is 0 or 1, its signature is valid, its container is
 * present and its s equals the one sent; its elements are then read under "sync".
 */
package app.license.activation;

import android.content.Context;
import android.text.TextUtils;

import com.lanretro.crypto.t8.Base16;
import com.lanretro.crypto.t8.Base64;
import com.lanretro.crypto.t8.T8;
import com.lanretro.drm.malt.license.LicenseManager;
import com.lanretro.drm.malt.protocol.Response;

import java.util.Locale;

import app.core.SafeLog;
import app.license.util.LicenseUtil;

public class SubscriptionSyncProtocol extends BaseProtocol {
    public final T8 real8 = new T8();
    public final T8 el8 = new T8();
    public final T8 versionEl8 = new T8();
    private static final String TAG = "SubscriptionSyncProto";
    public final String productSerial;

    public SubscriptionSyncProtocol(Context cs, String mid, String serial) {
        super(mid);
        context = cs;
        real8.init();
        el8.init();
        versionEl8.init();
        productSerial = serial;
    }

    @Override
    public void perform(final String req, final Response client) {
        real8.init();

        // The bound is (1<<28)-1, that is 268435455. real8's s, drawn fresh on each call, is the
        // value the reply must echo.
        final int real8Seed = random.nextInt((1 << 28) - 1);
        real8.setElement(T8.Element.s, real8Seed);

        final int real8Seed2 = random.nextInt((1 << 28) - 1);
        real8.setElement(T8.Element.r, real8Seed2);

        real8.setElement(T8.Element.p, 1);

        real8.setElement(T8.Element.z, serverState);

        // stays null when the request could not be built
        String q = null;
        // Each failed step leaves q null and passes 7 (no machine id), 8 (no Android id hash) or 6
        // (empty serial) to setCode, so nothing is sent.
        if (machineId == null) {
            SafeLog.error(TAG, "null mid");
            client.setCode(7);
        } else {
            setEndpointId(real8, machineId);
            final String android_id_hash = LicenseUtil.getAndroidIdHash(context);
            if (android_id_hash == null) {
                SafeLog.error(TAG, "null android id hash");
                client.setCode(8);
            } else {
                boolean hasProductSyncRequest = true;

                el8.init();
                // el8's s is a separate random value. The reply is never checked against it.
                final int sessionSeed = random.nextInt((1 << 28) - 1);
                el8.setElement(T8.Element.s, sessionSeed);
                el8.setElement(T8.Element.pid, Base16.btoi(LicenseManager.instance.config.productId));
                final String locale = getLocale().getLanguage();
                el8.setElement(T8.Element.e, Base64.btoi(locale.toUpperCase(Locale.US)));
                // m and v both come from the same skuM string, through two different LicenseUtil
                // parsers.
                el8.setElement(T8.Element.m, LicenseUtil.parseLeadingInt(LicenseManager.instance.config.skuM));
                el8.setElement(T8.Element.v, LicenseUtil.parseSuffixInt(LicenseManager.instance.config.skuM));
                el8.setElement(T8.Element.sid, Base16.btoi(LicenseManager.instance.config.skuX));
                el8.setElement(T8.Element.vid, Base16.btoi(LicenseManager.instance.config.vendorId));
                // Whatever type the remaining-days getter returns is narrowed to int by this cast
                // before being stored.
                int dayLeft = (int) LicenseManager.instance.getLicenseInfo().getSubscriptionRemainingDays();
                el8.setElement(T8.Element.d, dayLeft);

                if (TextUtils.isEmpty(productSerial)) {
                    SafeLog.error(TAG, "product serial is empty");
                    hasProductSyncRequest = false;
                } else {
                    // The serial comes from the constructor field, not from LicenseInfo, so it is
                    // fixed for the life of this instance.
                    el8.setBytes(T8.Element.tail, productSerial.getBytes(), productSerial.getBytes().length);
                    versionEl8.init();

                    // versionEl8 is reset and filled only when a serial is present. It wraps el8's
                    // encoding with a fixed version 2 and an r drawn with bound (1<<12)-1, that is
                    // 4095.
                    int version = 2;
                    versionEl8.setElement(T8.Element.v, version);
                    int rand = random.nextInt((1 << 12) - 1);
                    versionEl8.setElement(T8.Element.r, rand);


                    // el8 is encoded only after its tail holds the serial, and its output becomes
                    // versionEl8's tail.
                    String productSync = el8.encode("^6-s~1-e~2-S#3-V%4C~2-P~5-m~1-v^6-d", T8.ChkAlgorithm.CRC32);
                    LicenseUtil.checkElements("SYNCABLE_ELEMENT_TEMPLATE_V3", el8);
                    versionEl8.setBytes(T8.Element.tail, productSync.getBytes(), productSync.getBytes().length);
                }

                if (hasProductSyncRequest) {
                    // versionEl8 must be encoded before real8 gets its tail. The order is el8,
                    // then versionEl8, then real8.
                    String toCrypt = versionEl8.encode("~1-r~0-v~0C", T8.ChkAlgorithm.CRC32);
                    LicenseUtil.checkElements("VERSION_TEMPLATE", versionEl8);

                    toCrypt = toCrypt + "_" + android_id_hash;
                    real8.setBytes(T8.Element.tail, toCrypt.getBytes(), toCrypt.getBytes().length);
                    StringBuffer request = new StringBuffer();
                    request.append(real8.encode("/100977316/~5-r^6-s~3C#0-z%1-p~5-g~5-u~5-x~5-y",
                            T8.ChkAlgorithm.CRC32));

                    appendDeviceInfo(request);
                    LicenseUtil.checkElements("SYNC_2016_100977316_TEMPLATE", real8);

                    q = request.toString();
                } else {
                    client.setCode(6);
                }
            }
        }

        if (TextUtils.isEmpty(q)) {
            SafeLog.error(TAG, "request is empty. this is bad.");
            return;
        }
        // The query is appended directly to req with no separator.
        sendHttpRequest(req + q, client);

        // A nonzero getCode() returns here without passing any code to setCode.
        if (client.getCode() != 0) {
            SafeLog.debug(TAG, new StringBuilder().append("returnCode=").append(client.getCode()).toString());
            return;
        }

        // Only status 0 or 1 goes on. For example, status 768 returns here with the code still 0
        // and nothing read.
        if (client.getStatus() != 0 &&
                1 != client.getStatus()) {
            SafeLog.debug(TAG, new StringBuilder().append("status=").append(client.getStatus()).toString());
            return;
        }


        // The signature is verified before the reply container is fetched or read.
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

        // The reply must carry the same s as this request. Otherwise 5 goes to setCode and nothing is
        // stored.
        if (n2o.getElement(T8.Element.s) != real8.getElement(T8.Element.s)) {
            n2o.getElement(T8.Element.s);
            real8.getElement(T8.Element.s);
            client.setCode(5);
            return;
        }

        // This is reached only after all checks. The elements are read under "sync", and the
        // reply's d value is stored as the timestamp.
        client.readElements("sync", n2o);
        client.setTimestamp(n2o.getElement(T8.Element.d));
    }
}
