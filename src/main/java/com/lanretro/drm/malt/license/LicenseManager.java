package com.lanretro.drm.malt.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.lanretro.drm.malt.protocol.Response;

import app.core.SafeLog;
import app.license.activation.BaseProtocol;
import app.license.activation.SubscriptionSyncProtocol;
import app.license.util.Callback;
import app.license.util.LicenseConfig;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The licence engine: the licence state of this install, saved in the "Malt" preferences, one
 * protocol at a time against the licence servers, and the observers told when one has finished.
 * Only a reply that its protocol accepted (code 0) changes the state.
 */
public final class LicenseManager {
    private static final String TAG = "LicenseManager";
    private static final String KEY_LICENSE = "license";
    private static final long REFRESH_SECONDS = 86400L;

    public static final LicenseManager instance = new LicenseManager();

    public enum ActivateType {
        ConnectToken
    }

    public Context context;
    public LicenseConfig config;
    public SharedPreferences preferences;
    public BaseProtocol protocol;
    public final ArrayList<Callback> observers = new ArrayList<>();
    private LicenseInfo licenseInfo = new LicenseInfo();
    private Handler handler;
    private volatile boolean started;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // The sync talks to the servers, so it leaves the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sync();
                    scheduleRefresh(REFRESH_SECONDS);
                }
            }).start();
        }
    };

    public static LicenseManager getInstance() {
        return instance;
    }

    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    public void setLicenseInfo(LicenseInfo info) {
        licenseInfo = info;
    }

    public boolean isInitialized() {
        return context != null && config != null && preferences != null;
    }

    /**
     * Whether the engine has been started (restoreState() then start()), so that the activation,
     * sync and renewal protocols may run; the licence's own state is LicenseInfo.isActivated().
     */
    public boolean isActivated() {
        return started;
    }

    public boolean hasLicense() {
        return !TextUtils.isEmpty(licenseInfo.getProductSerial());
    }

    /**
     * The statuses that the licence protocols accept: 0 and 1 for activation and sync, 0 and 768
     * for the renewal status.
     */
    public boolean isKnownStatus(int status) {
        return status == 0 || status == 1 || status == 768;
    }

    /**
     * The endpoint id of this install, made once as a random UUID and kept with the licence.
     */
    public synchronized String machineId() {
        if (licenseInfo.getEndpointId() == null) {
            licenseInfo.setEndpointId(UUID.randomUUID().toString());
            save();
        }
        return licenseInfo.getEndpointId();
    }

    public synchronized void restoreState() {
        String json = preferences.getString(KEY_LICENSE, null);
        LicenseInfo restored = json == null ? null : LicenseInfo.fromJson(json);
        licenseInfo = restored == null ? new LicenseInfo() : restored;
        licenseInfo.logState("restored");
    }

    public synchronized void save() {
        licenseInfo.setLastWriteTime(System.currentTimeMillis() / 1000);
        preferences.edit().putString(KEY_LICENSE, new GsonBuilder().serializeNulls().create().toJson(licenseInfo)).apply();
    }

    public void start() {
        machineId();
        started = true;
        scheduleRefresh(REFRESH_SECONDS);
    }

    /**
     * Syncs the licence's serial with the licence servers through SubscriptionSyncProtocol.
     */
    public Response sync() {
        if (!isInitialized()) {
            throw new RuntimeException("not initialized");
        }
        BaseProtocol sync;
        synchronized (this) {
            sync = protocol = new SubscriptionSyncProtocol(context, machineId(), licenseInfo.getProductSerial());
        }
        SafeLog.debug(TAG, "running sync protocol");
        Response response = sync.requestFromServers();
        applyResponse(response);
        finishProtocol();
        return response;
    }

    /**
     * Takes in an activation or sync reply: only code 0 with status 0 or 1, the replies whose
     * signatures the protocols checked, activates the licence.
     */
    public void applyResponse(Response response) {
        boolean wasActivated;
        synchronized (this) {
            if (response.getCode() != 0 || (response.getStatus() != 0 && response.getStatus() != 1)) {
                SafeLog.debug(TAG, "response not applied, code=" + response.getCode() + " status=" + response.getStatus());
                return;
            }
            wasActivated = licenseInfo.isActivated();
            licenseInfo.getAttributes().remove(LicenseInfo.Attributes.NOT_ACTIVATED);
            licenseInfo.getAttributes().add(LicenseInfo.Attributes.ACTIVE);
            merge(response);
        }
        ping(wasActivated ? LicensePing.Action.SYNC_OK : LicensePing.Action.ACTIVATE_OK);
    }

    public synchronized void applyRenewal(Response response) {
        merge(response);
    }

    public synchronized void applyNoRenewal(Response response) {
        licenseInfo.setLastSyncTime(System.currentTimeMillis() / 1000);
        save();
    }

    /**
     * Ends the running protocol and tells each observer, on the main thread.
     */
    public void finishProtocol() {
        synchronized (this) {
            protocol = null;
        }
        final ArrayList<Callback> toTell;
        synchronized (observers) {
            toTell = new ArrayList<>(observers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Callback observer : toTell) {
                    observer.onComplete();
                }
            }
        });
    }

    public void ping(LicensePing.Action action) {
        new LicensePing(context).sendPing(action, action.getValue());
    }

    /**
     * Syncs again after the given number of seconds, then once a day; a later call replaces it.
     */
    public synchronized void scheduleRefresh(long seconds) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, seconds * 1000);
    }

    /**
     * The protocols leave the remaining subscription days in the reply's timestamp.
     */
    private void merge(Response response) {
        licenseInfo.mergeResponse(response);
        licenseInfo.setSubscriptionRemainingSeconds(response.getTimestamp() * 86400L);
        licenseInfo.setLastSyncTime(System.currentTimeMillis() / 1000);
        save();
    }
}
