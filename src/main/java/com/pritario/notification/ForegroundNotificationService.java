package com.pritario.notification;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.material.color.MaterialColors;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import app.core.SafeLog;
import com.lanretro.rpc.RpcService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RPC service that shows a foreground notification listing the APIs acquired by its callers.
 * When the last API is released, the service stops itself and cancels the notification.
 * <p>
 * {@link #acquireForegroundService}/{@link #releaseForegroundService}
 * <p>
 */
public class ForegroundNotificationService extends RpcService {

    /**
     * Unique tag for LogCat
     */
    private static final String TAG = "ForegroundNotiSrv";
    /**
     * Name of key to construct {@linkplain Intent} for notification.
     */
    private static final String EXTRA_TEXT = "intent.extra.notification.TEXT";
    /**
     * Id of the foreground notification.
     */
    private static final int FOREGROUND_SERVICE_ID = 2000;
    /**
     * Acquired apis and how many times each one is acquired.
     */
    public final Map<String, Integer> acquiredApis = new HashMap<>();
    /**
     * Description of foreground notification
     */
    public String notificationText;
    /**
     * Builder to build notification.
     */
    public NotificationCompat.Builder builder;

    /**
     * {@inheritDoc}
     *
     * @return API handlers containing this instance.
     */
    @NonNull
    @Override
    public List<Object> getApiHandlers() {
        // This instance is the sole handler, so the ApiMethod-annotated methods below are what
        // callers reach.
        return (Arrays.asList(this));
    }

    /**
     * {@inheritDoc}
     *
     * @return Null.
     */
    @Nullable
    @Override
    public List<byte[]> getTrustedSignatures() {
        return (null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The text is replaced on every start, but the builder is made only on the first start.
        // Later channel, colour, icon and name extras are ignored.
        notificationText = intent.getStringExtra(EXTRA_TEXT);
        if (builder == null) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                    intent.getStringExtra("intent.extra.notification.NOTIFICATION_CHANNEL"));
            notificationBuilder.setColor(MaterialColors.getColor(getApplicationContext(),
                    intent.getIntExtra("intent.extra.notification.COLOR", 0), 0));
            notificationBuilder.setSmallIcon(intent.getIntExtra("intent.extra.notification.APP_ICON", 0));
            notificationBuilder.setContentTitle(intent.getStringExtra("intent.extra.notification.APP_NAME"));
            notificationBuilder.setContentText(intent.getStringExtra("intent.extra.notification.TEXT"));
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    intent.getIntExtra("intent.extra.notification.APP_ICON", 0)));
            // High priority
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder = notificationBuilder;
            builder.setStyle(new NotificationCompat.InboxStyle().setBigContentTitle(
                    intent.getStringExtra("intent.extra.notification.TEXT")));
        }
        // Called on every start so the service stays in the foreground. updateNotification and
        // release use the same id, so all three act on one notification.
        startForeground(FOREGROUND_SERVICE_ID, builder.build());
        // The system does not restart the service after killing it, and the acquire counts exist
        // only in memory.
        return Service.START_NOT_STICKY;
    }

    /**
     * API method to acquire foreground state.
     *
     * @param args     Arguments of the call. Only the first one is used, as the name of the acquired api.
     * @param response Will be instantly called without result.
     */
    @RpcService.ApiMethod(name = "acquireForegroundService")
    public void acquireForegroundService(JsonElement args, ResponseCallback response) {
        SafeLog.debug(TAG, "acquiring foreground service, args=" + args);
        String apiName = getApiName(args);
        // An empty name is still counted, so it must be released like any other. Only a non-empty
        // name redraws the notification.
        updateApiCount(apiName, 1);
        if (!TextUtils.isEmpty(apiName)) {
            updateNotification();
        }
        SafeLog.debug(TAG, "Total acquired apis: " + acquiredApis.size());
        response.onResult(0, null, true);
    }

    /**
     * Get api name from list of params.
     *
     * @param args List of params.
     * @return First param as api name if it exists, else an empty string.
     */
    public final String getApiName(JsonElement args) {
        // Anything other than an array, or an empty array, yields the empty string.
        if (args instanceof JsonArray) {
            JsonArray listParams = (JsonArray) args;
            if (listParams.size() > 0 && listParams.get(0) != null && !listParams.get(0).isJsonNull()) {
                return (listParams.get(0).getAsString());
            }
        }
        return ("");
    }

    /**
     * Update the api and counter into {@linkplain #acquiredApis}.
     * Keep track of duplicated api calls.
     *
     * @param apiName Name of api to be acquired.
     * @param add     Increment/Decrement how much.
     */
    public final void updateApiCount(String apiName, int add) {
        // The map holds only positive counts. Example: acquiring "scan" twice gives 2, one release
        // gives 1, and a second release removes it. Releasing an absent name gives -1 and removes
        // nothing.
        int count = 0;
        if (acquiredApis.containsKey(apiName)) {
            count = acquiredApis.get(apiName);
        }
        count += add;
        if (count <= 0) {
            acquiredApis.remove(apiName);
        } else {
            acquiredApis.put(apiName, count);
        }
    }

    /**
     * API method to release foreground state. Stops the service when no api is acquired any more.
     *
     * @param args     Arguments of the call. Only the first one is used, as the name of the released api.
     * @param response Will be instantly called without result.
     */
    @ApiMethod(name = "releaseForegroundService")
    public void releaseForegroundService(JsonElement args, ResponseCallback response) {
        SafeLog.debug(TAG, "releasing foreground service, args=" + args);
        String apiName = getApiName(args);
        updateApiCount(apiName, -1);
        // Stops once every acquisition is released, whichever caller released last. The explicit
        // cancel uses the same id as startForeground.
        if (acquiredApis.isEmpty()) {
            stopForeground(true);
            this.stopSelf();
            NotificationManager notMan = (NotificationManager)
                    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notMan.cancel(FOREGROUND_SERVICE_ID);
        } else if (!TextUtils.isEmpty(apiName)) {
            updateNotification();
        }
        SafeLog.debug(TAG, "Total acquired apis: " + acquiredApis.size());
        response.onResult(0, null, true);
    }

    /**
     * Update notification when acquired API isn't empty.
     */
    public final void updateNotification() {
        // Rebuilt from the current keys so released names drop out. HashMap iteration gives no
        // fixed line order, and empty names get no line.
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle(notificationText);
        for (String s : acquiredApis.keySet()) {
            if (!TextUtils.isEmpty(s) && s != null) {
                style.addLine(s);
            }
        }

        builder.setStyle(style);

        NotificationManager notMan = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // builder is created in onStartCommand, so a start command must come before any acquire or
        // release.
        notMan.notify(FOREGROUND_SERVICE_ID, builder.build());
    }
}
