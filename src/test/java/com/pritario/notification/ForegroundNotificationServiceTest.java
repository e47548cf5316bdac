package com.pritario.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.pritario.safesearch.DeviceHostRunner;
import com.pritario.safesearch.R;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowService;

/** Another app binds the manifest's ForegroundNotificationService and calls it over its Messenger. */
@RunWith(DeviceHostRunner.class)
public class ForegroundNotificationServiceTest {
    private static final String CALLER = "com.example.caller";
    private static final int CALLER_UID = 10234;
    private static final String TEXT = "Protection is running";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> replies = new ArrayList<>();
    private ForegroundNotificationService service;

    @Test
    public void trustedCallerAcquiresThenReleasesTheForegroundNotification() throws Exception {
        Signature[] signers = signers();
        Messenger messenger = bindAs(signers[0], signers[0]);

        call(messenger, "acquireForegroundService", "[\"scan\"]");
        assertReply(0);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getNotification(2000);
        assertEquals(TEXT, shown.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertArrayEquals(new CharSequence[] {"scan"}, shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        ShadowService shadow = shadowOf(service);
        assertFalse(shadow.isForegroundStopped());

        call(messenger, "releaseForegroundService", "[\"scan\"]");
        assertReply(0);
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.isStoppedBySelf());
        assertNull(shadowOf(notifications).getNotification(2000));
    }

    @Test
    public void untrustedCallerIsRefusedAndNoHandlerRuns() throws Exception {
        Signature[] signers = signers();
        Messenger messenger = bindAs(signers[0], signers[1]);

        call(messenger, "acquireForegroundService", "[\"scan\"]");
        assertReply(-6);
        assertNull(service.apiMap);
        assertTrue(service.acquiredApis.isEmpty());
    }

    /**
     * The device's part: the app signed by appSigner, the caller installed signed by callerSigner,
     * and the caller's start and bind of the service that the manifest declares.
     */
    private Messenger bindAs(Signature appSigner, Signature callerSigner) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {appSigner};
        PackageInfo caller = new PackageInfo();
        caller.packageName = CALLER;
        caller.signatures = new Signature[] {callerSigner};
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = CALLER;
        caller.applicationInfo.uid = CALLER_UID;
        shadowOf(app.getPackageManager()).installPackage(caller);

        ComponentName component = new ComponentName(app, ForegroundNotificationService.class);
        assertTrue(app.getPackageManager().getServiceInfo(component, 0).exported);
        Intent start = new Intent().setComponent(component)
                .putExtra("intent.extra.notification.NOTIFICATION_CHANNEL", "com.lanretro.feature.safesearch")
                .putExtra("intent.extra.notification.APP_ICON", R.drawable.ic_notification_safe_search)
                .putExtra("intent.extra.notification.APP_NAME", "Caller")
                .putExtra("intent.extra.notification.TEXT", TEXT);
        service = Robolectric.buildService(ForegroundNotificationService.class, start).create().startCommand(0, 1).get();
        return new Messenger(service.onBind(new Intent().setComponent(component)));
    }

    /** Sends the RPC message as the caller would; the system stamps the sender's uid. */
    private void call(Messenger messenger, String name, String args) throws Exception {
        PendingIntent identity = PendingIntent.getBroadcast(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        shadowOf(identity).setCreatorPackage(CALLER);
        shadowOf(identity).setCreatorUid(CALLER_UID);
        ShadowBinder.setCallingUid(CALLER_UID);
        Message message = Message.obtain(null, 1);
        Bundle data = new Bundle();
        data.putParcelable("pi", identity);
        data.putString("name", name);
        data.putString("args", args);
        message.setData(data);
        message.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> replies.add(Message.obtain(reply))));
        messenger.send(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertReply(int status) {
        assertEquals(1, replies.size());
        Message reply = replies.remove(0);
        assertEquals(2, reply.what);
        assertEquals(status, reply.arg2);
        assertTrue(reply.getData().getBoolean("done"));
    }

    /** Two signing certificates: the app's, and another key's. */
    private static Signature[] signers() throws Exception {
        try (InputStream in = ForegroundNotificationServiceTest.class.getResourceAsStream("/signing-certificates.pem")) {
            List<Signature> signers = new ArrayList<>();
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                signers.add(new Signature(certificate.getEncoded()));
            }
            return signers.toArray(new Signature[0]);
        }
    }
}
