/*
 * Holds one license state as a Gson-serialisable object. It combines a set of status attributes,
 * identifiers, remaining-time counters and write/sync times with a Response whose string values
 * are read by key. fromJson rebuilds an instance, and most getters are thin key lookups into that
 * response. getLongValue turns stored text into numbers, with -1 for absent or unparseable values,
 * and hasNonZeroValue and the LO.* checks build on it. mergeResponse folds a newer Response into
 * the stored one, and the copy constructor gives an instance with its own attribute set and
 * Response.
 */
package com.lanretro.drm.malt.license;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.lanretro.crypto.t8.T8;
import com.lanretro.drm.malt.protocol.Response;

import app.core.SafeLog;
import app.text.StringHelpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public final class LicenseInfo {
    private static final String LOGTAG = "LicenseInfo";
    @SerializedName("64820b4c-d4bf-47b3-a699-58d7cea8d2a7")
    private String accountId;
    @SerializedName("759860EF-B23A-4C87-8563-D95BB2CB1114")
    private HashSet<Attributes> attributes;
    @SerializedName("9EAEA276-2E47-4B4A-9EA8-61799E791D2B")
    private String clientId;
    @SerializedName("49D0C754-259F-4EC3-A349-2731DA5E0D7C")
    private String deviceId;
    @SerializedName("B9E6D0B6-0E48-406B-A76B-48942584657C")
    private String endpointId;
    @Deprecated
    @SerializedName("6A03371F-2F3C-4B1E-B435-BF9DCBEF5616")
    private Response legacyResponse = null;
    @SerializedName("9F886AC4-61FA-4541-BC4D-D8530F7A5191")
    private long licenseValidityRemainingSeconds;
    @SerializedName("8C70B003-DE9B-4C46-982E-34B3D0BB9A65")
    private long lastSyncTime;
    @SerializedName("6279A5C5-AC35-4D31-94B6-36BE374481CC")
    private long lastWriteTime;
    @SerializedName("1918C295-180C-4478-8CFD-E1C4EA52B777")
    private String productCode;
    /**
     * The key getters call methods on response directly, so they need it non-null. Starting with
     * an empty Response covers a fresh instance.
     */
    @SerializedName("25E7BDE5-1111-4A3E-BBC5-0E18DFEF1524")
    private Response response = new Response();
    @SerializedName("2A7D12BE-31EA-4EC9-8013-0BCF41EE9F15")
    private long subscriptionRemainingSeconds;
    @SerializedName("C85509A3-CFDD-4CC4-A0E8-23CFEF9A2FFE")
    private String vendorId;

    /**
     * A new instance counts as not activated until NOT_ACTIVATED is removed from the live set
     * returned by getAttributes. Gson uses this no-arg constructor, so these defaults remain for
     * keys missing from the JSON.
     */
    public LicenseInfo() {
        this.attributes = new HashSet<>();
        this.attributes.add(Attributes.NOT_ACTIVATED);
    }

    /**
     * A set may combine several values. isActivated tests for NOT_ACTIVATED being absent, while
     * each of the other attribute checks tests for one value being present.
     */
    public enum Attributes {
        NOT_ACTIVATED,
        ACTIVE,
        VALIDITY_GRACE,
        VALIDITY_EXPIRED,
        POST_ACTIVATION_GRACE,
        KILLED,
        EXPIRED
    }

    /**
     * Logs and returns null when Gson reports a parse error, so callers must check for null.
     */
    public static LicenseInfo fromJson(String data) {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        try {
            Object parsed = gson.fromJson(data, LicenseInfo.class);
            return (LicenseInfo) Primitives.wrap(LicenseInfo.class).cast(parsed);
        } catch (JsonParseException jsonParseException) {
            SafeLog.error(LOGTAG, StringHelpers.newBuilderFromString("Exception fromJson:").append(jsonParseException.toString()).toString());
            return null;
        }
    }

    @Deprecated
    public Response getLegacyResponse() {
        return this.legacyResponse;
    }

    public String getTransactionId() {
        return this.response.getValue2("TRANS");
    }

    public boolean isActivated() {
        return !this.attributes.contains(Attributes.NOT_ACTIVATED);
    }

    public boolean isActive() {
        return this.attributes.contains(Attributes.ACTIVE);
    }

    public boolean isExpired() {
        return this.attributes.contains(Attributes.EXPIRED);
    }

    public boolean isKilled() {
        return this.attributes.contains(Attributes.KILLED);
    }

    /**
     * True only when the value parses to something other than 0 or -1, so an absent key gives
     * false.
     */
    public boolean isLo31Set() {
        return hasNonZeroValue("LO.31");
    }

    public boolean isPostActivationGrace() {
        return this.attributes.contains(Attributes.POST_ACTIVATION_GRACE);
    }

    public boolean isSubscriptionValidityEnabled() {
        return hasNonZeroValue("LO.30");
    }

    public boolean isValidityExpired() {
        return this.attributes.contains(Attributes.VALIDITY_EXPIRED);
    }

    /**
     * A null argument throws. With no stored response, the argument object itself is kept.
     * Otherwise its values overwrite same-named keys and leave the others, and its code and
     * timestamp replace the stored ones, with the timestamp narrowed to int.
     */
    public void mergeResponse(Response newResponse) {
        if (newResponse == null) {
            throw new IllegalArgumentException();
        }
        SafeLog.debug(LOGTAG, StringHelpers.newBuilderFromString("Merge New Response: Data").append(newResponse.getValues().keySet()).append(", ReturnCode: ").append(newResponse.getCode()).append(", SubscriptionRemainingDays: ").append(newResponse.getTimestamp()).toString());
        if (this.response == null) {
            this.response = newResponse;
            return;
        }
        this.response.getValues().putAll(newResponse.getValues());
        this.response.setCode(newResponse.getCode());
        this.response.setTimestamp((int) newResponse.getTimestamp());
    }

    public void setLastSyncTime(long lastSyncTime2) {
        this.lastSyncTime = lastSyncTime2;
    }

    public void setEndpointId(String endpointId2) {
        this.endpointId = endpointId2;
        SafeLog.debug(LOGTAG, StringHelpers.newBuilderFromString("ENDPOINT ID = ").append(this.endpointId).toString());
    }

    /**
     * bitPosition holds a mask value (1 or 2), not a bit index.
     */
    public enum LcFlag {
        DISABLE_VPN(1),
        BETTER_PRODUCT_EXISTS(2);
        
        private final long bitPosition;

        private LcFlag(long position) {
            this.bitPosition = position;
        }

        /**
         * ORs the masks together: both flags give 3, and an empty set gives 0.
         */
        public static long getFrom(EnumSet<LcFlag> flags) {
            long value = 0;
            for (LcFlag flag : flags) {
                value |= flag.bitPosition;
            }
            return value;
        }

        /**
         * A flag is included when all of its mask bits are set. A value of 3 yields both flags, 2
         * yields only BETTER_PRODUCT_EXISTS, and -1 yields every flag.
         */
        public static EnumSet<LcFlag> getFrom(long value) {
            EnumSet<LcFlag> flags = EnumSet.noneOf(LcFlag.class);
            for (LcFlag flag : EnumSet.allOf(LcFlag.class)) {
                if ((flag.bitPosition & value) == flag.bitPosition) {
                    flags.add(flag);
                }
            }
            return flags;
        }
    }

    /**
     * Each value is a distinct power of two.
     */
    public enum SasSkupLicenseType {
        TRIALWARE(1),
        ACTIVATION(2),
        SESD(4),
        TRY_DIE(16),
        BETA_ACTIVATION(256),
        SOS(512),
        PPOEM(1024),
        LOEM(4096),
        CTO(8192),
        OO_TRY_BUY(16384),
        AUTORIZED_TRIALWARE(32768),
        PROVISIONAL(65536),
        FREEMIUM(131072);
        
        private final int value;

        private SasSkupLicenseType(int value2) {
            this.value = value2;
        }

        public int getValue() {
            return this.value;
        }
    }

    public void setAccountId(String accountId2) {
        this.accountId = accountId2;
    }

    public void setLastWriteTime(long lastWriteTime2) {
        this.lastWriteTime = lastWriteTime2;
    }

    public void setLicenseValidityRemainingSeconds(long licenseValidityRemainingSeconds2) {
        this.licenseValidityRemainingSeconds = licenseValidityRemainingSeconds2;
    }

    public void setProductCode(String productCode2) {
        this.productCode = productCode2;
    }

    public void setResponse(Response response2) {
        this.response = response2;
    }

    public void setClientId(String clientId2) {
        this.clientId = clientId2;
    }

    public void setDeviceId(String deviceId2) {
        this.deviceId = deviceId2;
    }

    public void setSubscriptionRemainingSeconds(long subscriptionRemainingSeconds2) {
        this.subscriptionRemainingSeconds = subscriptionRemainingSeconds2;
    }

    @Deprecated
    public void setLegacyResponse(Response legacyResponse2) {
        this.legacyResponse = null;
    }

    public void setVendorId(String vendorId2) {
        this.vendorId = vendorId2;
    }

    /**
     * Writes the current state to the debug log. The day counts use the same ceiling division as
     * the getters.
     */
    public void logState(String msg) {
        SafeLog.debug(LOGTAG, "LicenseInfo: " + msg);
        SafeLog.debug(LOGTAG, "CurrentTime=" + (System.currentTimeMillis() / 1000));
        SafeLog.debug(LOGTAG, "attributes=" + this.attributes);
        SafeLog.debug(LOGTAG, "lastWriteTime=" + this.lastWriteTime);
        SafeLog.debug(LOGTAG, "subscriptionRemainingDays=" + this.subscriptionRemainingSeconds + " " + getSubscriptionRemainingDays());
        SafeLog.debug(LOGTAG, "licenseValidityRemainingDays=" + this.licenseValidityRemainingSeconds + " " + getLicenseValidityRemainingDays());
        SafeLog.debug(LOGTAG, "sasStatus=" + getStatus());
        SafeLog.debug(LOGTAG, "sasFlags=" + getSasFlags());
        StringBuilder append = new StringBuilder().append("lcFlags=");
        long lcFlags = getLongValue("LCFLAGS");
        // An absent or unparseable LCFLAGS reads as -1, which would decode to every flag, so it is
        // mapped to 0 first.
        SafeLog.debug(LOGTAG, append.append(LcFlag.getFrom(-1 == lcFlags ? 0 : lcFlags)).toString());
        SafeLog.debug(LOGTAG, "subscriptionValidityEnabled=" + isSubscriptionValidityEnabled());
        // PUDATE is printed in GMT; getPaidUntilDate parses the string again for the format call.
        if (getPaidUntilDate() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            SafeLog.debug(LOGTAG, "PUDATE=" + sdf.format(getPaidUntilDate()));
        } else {
            SafeLog.debug(LOGTAG, "PUDATE=null");
        }
        this.response.getValue2("ACTIVATIONKEY");
        SafeLog.debug(LOGTAG, "vendorId=" + this.vendorId);
        this.response.getValue2("VSKUp");
        this.response.getValue2("VSKUF");
        getProductSerial();
        getLongValue("SEATCOUNT");
        getTransactionId();
    }

    public String getActivationKey() {
        return this.response.getValue2("ACTIVATIONKEY");
    }

    public HashSet<Attributes> getAttributes() {
        return this.attributes;
    }

    public String getEndpointId() {
        return this.endpointId;
    }

    public long getLastWriteTime() {
        return this.lastWriteTime;
    }

    public boolean hasNonZeroValue(String key) {
        long value = getLongValue(key);
        return -1 != value && 0 != value;
    }

    /**
     * Integer.parseInt limits values to int range. Text such as "3000000000" or "1.5" is logged
     * and returns -1, the same as a missing key, so a stored "-1" cannot be told apart from an
     * absent one.
     */
    public long getLongValue(String key) {
        String value = this.response.getValue2(key);
        if (value == null) {
            return -1;
        }
        try {
            return (long) Integer.parseInt(value);
        } catch (NumberFormatException e) {
            SafeLog.error(LOGTAG, "NumberFormatException: getDataValueAsLong name=" + key + " value=" + value);
            return -1;
        }
    }

    public String getStringValue(String key) {
        return this.response.getValue2(key);
    }

    public long getLo32Value() {
        return getLongValue("LO.32");
    }

    public long getLo34Value() {
        return getLongValue("LO.34");
    }

    public long getLo33Value() {
        return getLongValue("LO.33");
    }

    /**
     * Rounds seconds up to whole days: 90000 gives 2, 86400 gives 1, 0 gives 0, and -3600 gives 0
     * because ceil(-0.04) is -0.0.
     */
    public long getLicenseValidityRemainingDays() {
        return (long) Math.ceil(((double) this.licenseValidityRemainingSeconds) / 86400.0d);
    }

    public long getLicenseValidityRemainingSeconds() {
        return this.licenseValidityRemainingSeconds;
    }

    public String getOlpAccountId() {
        return this.response.getValue2("OLPACCID");
    }

    /**
     * Tries a pattern ending in a literal Z first, then one ending in a time-zone (zzz) field.
     * Returns null when PUDATE is missing or both parses fail.
     */
    public Date getPaidUntilDate() {
        Date paidUntilDate = null;
        String paidUntilDateStr = this.response.getValue2("PUDATE");
        if (paidUntilDateStr != null) {
            SimpleDateFormat utcSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            try {
                paidUntilDate = utcSdf.parse(paidUntilDateStr);
            } catch (ParseException e) {
                SafeLog.info("LicenseUtil", "paid until date: [" + paidUntilDateStr + "] is not in yyyy-MM-ddTHH:mm:ssZ. It is expected to be in GMT.");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz", Locale.US);
                try {
                    paidUntilDate = sdf.parse(paidUntilDateStr);
                } catch (ParseException e2) {
                    SafeLog.error("LicenseUtil", "ParseException while parsing paid until date: [" + paidUntilDateStr + "]. Paid until date should be in yyyy-MM-ddTHH:mm:ss[Z|zzz] format.");
                }
            }
        }
        return paidUntilDate;
    }

    public String getProductCode() {
        return this.productCode;
    }

    public String getProductSerial() {
        return this.response.getValue2("PRODUCTSERIAL");
    }

    public Response getResponse() {
        return this.response;
    }

    /**
     * Returns 0 when the response carries no T8 object.
     */
    public long getSasFlags() {
        T8 t8 = this.response.getT8();
        if (t8 == null) {
            return 0;
        }
        return t8.getElement(T8.Element.k);
    }

    /**
     * An absent or unparseable STATUS becomes -1.
     */
    public int getStatus() {
        return (int) getLongValue("STATUS");
    }

    public String getSeatKey() {
        return this.response.getValue2("SEATKEY");
    }

    public String getVendorSku() {
        return this.response.getValue2("VSKUp");
    }

    public String getDeviceIdValue() {
        return this.deviceId;
    }

    /**
     * Returns 0 unless LO.30 is non-zero, whatever seconds are stored; otherwise it rounds up as
     * getLicenseValidityRemainingDays does.
     */
    public long getSubscriptionRemainingDays() {
        if (!isSubscriptionValidityEnabled()) {
            return 0;
        }
        return (long) Math.ceil(((double) this.subscriptionRemainingSeconds) / 86400.0d);
    }

    /**
     * Same LO.30 gate as the day count, but returns the raw seconds.
     */
    public long getSubscriptionRemainingSeconds() {
        if (!isSubscriptionValidityEnabled()) {
            return 0;
        }
        return this.subscriptionRemainingSeconds;
    }

    /**
     * Gives the copy its own attribute set and a Response built from the source's, so changing one
     * does not touch the other. This constructor does not call the no-arg one, and accountId and
     * legacyResponse keep their initial null values.
     */
    public LicenseInfo(LicenseInfo licenseInfo) {
        this.attributes = new HashSet<>(licenseInfo.attributes);
        this.lastSyncTime = licenseInfo.lastSyncTime;
        this.lastWriteTime = licenseInfo.lastWriteTime;
        this.subscriptionRemainingSeconds = licenseInfo.subscriptionRemainingSeconds;
        this.licenseValidityRemainingSeconds = licenseInfo.licenseValidityRemainingSeconds;
        this.vendorId = licenseInfo.vendorId;
        this.productCode = licenseInfo.productCode;
        this.deviceId = licenseInfo.deviceId;
        this.clientId = licenseInfo.clientId;
        this.endpointId = licenseInfo.endpointId;
        this.response = new Response(licenseInfo.response);
    }
}
