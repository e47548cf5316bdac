/*
 * Collects license, package, locale and OS details into a string map and posts a PingTask carrying
 * that map to the main looper. A static table maps locale names and bare language codes to short
 * codes. sendPing tries the full locale first, then the language, then builds a composite
 * fallback. Each call writes into the same pingData instance and hands that instance to PingTask,
 * not a copy made here. LicenseManager.instance must already hold license info before sendPing
 * runs.
 */
package com.lanretro.drm.malt.license;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;

import app.core.SafeLog;
import app.license.util.PingTask;
import app.text.StringHelpers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LicensePing {

    /**
     * Holds one entry per put below, 77 in all. Keys are Locale.toString forms such as "de_AT" or
     * bare language codes such as "de". Several regional keys share their language's code, e.g.
     * "de_DE" and "de" both give "07.01".
     */
    public static final Map<String, String> localeVersions = new ArrayMap<>(77);

    static {
        // "default" is not a locale; sendPing reads it only when building the fallback string.
        localeVersions.put("default", "00.03");
        localeVersions.put("ar", "01.01");
        localeVersions.put("cs", "05.01");
        localeVersions.put("da", "06.01");
        localeVersions.put("de", "07.01");
        localeVersions.put("de_AT", "07.03");
        localeVersions.put("de_CH", "07.02");
        localeVersions.put("de_DE", "07.01");
        localeVersions.put("de_LI", "07.05");
        localeVersions.put("de_LU", "07.04");
        localeVersions.put("el", "08.01");
        localeVersions.put("en", "09.01");
        localeVersions.put("en_AU", "09.03");
        localeVersions.put("en_BE", "09.0a");
        localeVersions.put("en_CA", "09.04");
        localeVersions.put("en_GB", "09.02");
        localeVersions.put("en_IE", "09.06");
        localeVersions.put("en_IN", "09.10");
        localeVersions.put("en_JM", "09.08");
        localeVersions.put("en_NZ", "09.05");
        localeVersions.put("en_PH", "09.0d");
        localeVersions.put("en_SG", "09.12");
        localeVersions.put("en_TT", "09.0b");
        localeVersions.put("en_US", "09.01");
        localeVersions.put("en_US_POSIX", "09.01");
        localeVersions.put("en_ZA", "09.07");
        localeVersions.put("en_ZW", "09.0c");
        localeVersions.put("es", "0a.01");
        localeVersions.put("es_ES", "0a.01");
        localeVersions.put("es_US", "0a.15");
        localeVersions.put("fi", "0b.01");
        localeVersions.put("fr", "0c.01");
        localeVersions.put("fr_BE", "0c.02");
        localeVersions.put("fr_CA", "0c.03");
        localeVersions.put("fr_CH", "0c.04");
        localeVersions.put("fr_FR", "0c.01");
        localeVersions.put("fr_LU", "0c.05");
        localeVersions.put("fr_MC", "0c.06");
        // Hebrew and Indonesian are keyed by the legacy codes "iw" and "in", which Locale has
        // traditionally returned from getLanguage.
        localeVersions.put("iw", "0d.01");
        localeVersions.put("hr", "1a.01");
        localeVersions.put("hu", "0e.01");
        localeVersions.put("in", "21.01");
        localeVersions.put("it", "10.01");
        localeVersions.put("it_CH", "10.02");
        localeVersions.put("it_IT", "10.01");
        localeVersions.put("ja", "11.01");
        localeVersions.put("ja_JP", "11.01");
        localeVersions.put("ko", "12.01");
        localeVersions.put("ko_KR", "12.01");
        localeVersions.put("nb", "14.01");
        localeVersions.put("nb_NO", "14.01");
        localeVersions.put("nl", "13.01");
        localeVersions.put("nl_BE", "13.02");
        localeVersions.put("nl_NL", "13.01");
        localeVersions.put("pl", "15.01");
        localeVersions.put("pl_PL", "15.01");
        localeVersions.put("pt", "16.01");
        localeVersions.put("pt_BR", "16.01");
        localeVersions.put("pt_PT", "16.02");
        localeVersions.put("ro", "18.01");
        localeVersions.put("ru", "19.01");
        localeVersions.put("ru_RU", "19.01");
        localeVersions.put("sk", "1b.01");
        localeVersions.put("sr", "1a.01");
        localeVersions.put("sv", "1d.01");
        localeVersions.put("sv_SE", "1d.01");
        localeVersions.put("th", "1e.01");
        localeVersions.put("tr", "1f.01");
        localeVersions.put("tr_TR", "1f.01");
        localeVersions.put("uk", "22.01");
        localeVersions.put("zh", "04.02");
        localeVersions.put("zh_CN", "04.02");
        // Script forms follow their regions: Hans entries share "04.02" with zh_CN, and Hant
        // entries share "04.01" with zh_TW.
        localeVersions.put("zh_HANS", "04.02");
        localeVersions.put("zh_HANS_CN", "04.02");
        localeVersions.put("zh_HANT", "04.01");
        localeVersions.put("zh_HANT_TW", "04.01");
        localeVersions.put("zh_TW", "04.01");

    }

    /**
     * One map per instance, filled in place by every sendPing call and then passed to PingTask;
     * nothing here clears it between calls.
     */
    public final HashMap<String, String> pingData;
    public Context context;

    public LicensePing(@NonNull Context context) {
        this.context = context;
        this.pingData = new HashMap();
    }

    /**
     * collects license, product and device details and posts them as a ping on the main thread
     */
    public void sendPing(@NonNull Action action, @NonNull String operation) {
        // The license info must already be loaded, since its getters are called without a null
        // check; LicenseManager.instance is read again later for the SKU.
        LicenseInfo info = LicenseManager.instance.getLicenseInfo();
        this.pingData.put("action", action.toString());
        this.pingData.put("operations", operation);
        this.pingData.put("userId", info.getOlpAccountId());
        this.pingData.put("psn", info.getProductSerial());
        this.pingData.put("partnerId", String.valueOf(info.getStringValue("VENDORID")));
        HashMap data = this.pingData;
        Context context = this.context;
        PackageInfo packageInfo = null;
        try {
            // Reads the app's own package entry; its packageName, versionName and firstInstallTime
            // feed the product, version and age fields below.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            SafeLog.debug("LicensePing", "Product details" + packageInfo.packageName + " " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            SafeLog.log(Log.ERROR, "LicensePing", "Unable to get package name or product version ", e);
        }
        data.put("product", packageInfo.packageName);
        data.put("version", packageInfo.versionName);

        String language = Locale.getDefault().getLanguage();
        String localeName = Locale.getDefault().toString();
        Map<String, String> locs = localeVersions;
        // Lookup chain example: fr_CA matches directly as "0c.03". fr_SN is absent, so the
        // language "fr" gives "0c.01". A locale matching neither gets a string built from the
        // "default" entry, underscores, the full locale name and finally the bare language.
        String localeVersion = locs.get(localeName);
        if (localeVersion == null) {
            localeVersion = locs.get(language);
            if (localeVersion == null) {
                StringBuilder sb = new StringBuilder();
                StringHelpers.appendFourStrings(sb, locs.get("default"),
                        "_", // U+005F attach underscore
                        localeName, // locale like en_US
                        "_"); // U+005F attach underscore
                localeVersion = sb.append(language).toString();
            }
        }
        data.put("language", localeVersion);

        data.put("module", "24204");
        StringBuilder sb = new StringBuilder();
        // Joins codename and release with a hyphen, e.g. "REL-13" on a release build, where
        // Build.VERSION.CODENAME is "REL".
        sb.append(Build.VERSION.CODENAME).append("-").append(Build.VERSION.RELEASE);
        data.put("OS", sb.toString());
        data.put("platform", "android");
        data.put("Sku", LicenseManager.instance.getLicenseInfo().getVendorSku());
        // Whole days since install; TimeUnit.convert truncates, so 36 hours gives 1 and a same-day
        // install gives 0.
        int pastDays = (int) TimeUnit.DAYS.convert(System.currentTimeMillis() - packageInfo.firstInstallTime, TimeUnit.MILLISECONDS);
        SafeLog.debug("LicensePing", "Past Days since install : " + pastDays);
        data.put("age", String.valueOf(pastDays));
        HashMap sentData = this.pingData;
        // Posting makes PingTask run later on the main thread while sendPing returns at once, so
        // the debug log after it may print before the task runs.
        new Handler(Looper.getMainLooper()).post(new PingTask(this, sentData));
        SafeLog.debug("LicensePing", "Ping Data = " + sentData.toString());
    }

    /**
     * Each constant carries a display string through getValue, but sendPing stores
     * action.toString(). With no override that is the constant name, e.g. "ACTIVATE_OK" rather
     * than "ACTIVATE OK".
     */
    public enum Action {
        INIT("INIT"),
        RESET("RESET"),
        ACTIVATE_OK("ACTIVATE OK"),
        SYNC_OK("SYNC OK"),
        SYNC_KILLED("KILLED"),
        SCHEDULED_UPDATE("SCHEDULED UPDATE");

        private String value;

        private Action(String str) {
            this.value = str;
        }

        public String getValue() {
            return this.value;
        }
    }
}
