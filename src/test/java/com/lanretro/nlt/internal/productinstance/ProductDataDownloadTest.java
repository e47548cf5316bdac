package com.lanretro.nlt.internal.productinstance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.datafile.DownloadStatus;
import app.datafile.ProductCoreData;
import app.di.LicensingClient;
import app.ping.PingClient;
import app.ping.PingController;

import com.lanretro.cdn.DataServer;
import com.lanretro.cdn.DataServerKey;
import com.lanretro.nlt.FeatureSettingsLoaderKt;
import com.lanretro.ping.PingServer;
import com.lanretro.propertymanager.PropertyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.pritario.safesearch.DeviceHostRunner;
import org.robolectric.RuntimeEnvironment;

/** Applying a product instance whose data files the data server stand-in serves. */
@RunWith(DeviceHostRunner.class)
public class ProductDataDownloadTest {
    private static final String FILE_CHANGED = "com.pritario.nlt.action.FILE_CHANGED";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger fileChanges = new AtomicInteger();
    private PingServer pingServer;
    private DataServer dataServer;

    @Before
    public void startAsTheAppDoes() throws Exception {
        // The device's network has reached the internet.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()))
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // SafeSearchApp.onAppInitialized: properties, pings, then the product core data and the
        // FILE_CHANGED receiver.
        pingServer = new PingServer();
        PropertyManager.appContext = null;
        PropertyManager.initialize(app);
        PropertyManager.properties.setProperty("ping.server.url", pingServer.url());
        PingController.instance = new PingController(app);
        PingClient.initialized.set(true);
        ProductCoreModel.getProductCoreState().setValue(new ProductCoreModel.ProductCoreRepository(app).loadProductCoreData());
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.registerReceiver(new FileChangedReceiver(), new IntentFilter(FILE_CHANGED));
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fileChanges.incrementAndGet();
            }
        }, new IntentFilter(FILE_CHANGED));
    }

    @After
    public void stop() throws Exception {
        if (dataServer != null) {
            dataServer.stop();
        }
        pingServer.stop();
        // LocalBroadcastManager keeps the application it was first made for; the next test has its own.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void appliedInstanceIsDownloadedUnzippedAndRead() throws Exception {
        dataServer = new DataServer("local", DataServerKey.get());
        // The zip lists its folder before the file in it, as zip tools write it.
        dataServer.put("resource.zip", new TreeMap<>(Map.of(
                "images.json", "{\"logo\":\"images_1x;images_2x\"}",
                "values/", "",
                "values/strings.json", "{\"title\":\"Safe Search\"}")));
        dataServer.put("appconfig.zip", Map.of("feature_settings.json", "{\"safesearch.enabled\":\"true\"}"));

        DownloadStatus status = apply(dataServer.productInstance(List.of("resource.zip"), List.of("appconfig.zip"), "PSN-1"));

        assertTrue(status.getSuccess());
        assertTrue(new File(app.getFilesDir(), "nlt_product_data/_local_resource.zip_unzipped/values/strings.json").isFile());
        assertEquals(1, fileChanges.get());
        ProductCoreData data = ProductCoreModel.getProductCoreState().getValue();
        assertEquals(ProductInstanceState.COMPLETE, data.computeState());
        ResourceModel resources = new ResourceModel(app, data);
        assertEquals("Safe Search", resources.getStringResource().getStringResMap().get("title"));
        assertEquals("images_2x", resources.getImageResource().getImageResMap().get("logo").selectQualifier(2));
        MutableLiveData<Map<String, String>> settings = new MutableLiveData<>();
        FeatureSettingsLoaderKt.loadFeatureSettings(new LicensingClient(app), data, settings, new Result<>());
        waitFor(() -> settings.getValue() != null);
        assertEquals("true", settings.getValue().get("safesearch.enabled"));
        // Each downloaded file is pinged through PingClient.
        waitFor(() -> pingServer.received.stream().anyMatch(
                ping -> "file download".equals(ping.get("A")) && "success".equals(ping.get("B"))));
    }

    @Test
    public void zipWithBadSignatureIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        dataServer = new DataServer("local", generator.generateKeyPair().getPrivate());
        dataServer.put("resource.zip", Map.of("values/strings.json", "{\"title\":\"Safe Search\"}"));

        DownloadStatus status = apply(dataServer.productInstance(List.of("resource.zip"), List.of(), "PSN-1"));

        assertFalse(status.getSuccess());
        assertTrue(status.getRetry());
        assertFalse(new File(app.getFilesDir(), "nlt_product_data/_local_resource.zip_unzipped").exists());
        assertEquals(0, fileChanges.get());
    }

    @Test
    public void changedFileIsFetchedAgainByTheUpdateCheck() throws Exception {
        dataServer = new DataServer("local", DataServerKey.get());
        dataServer.put("resource.zip", Map.of("values/strings.json", "{\"title\":\"Safe Search\"}"));
        assertTrue(apply(dataServer.productInstance(List.of("resource.zip"), List.of(), "PSN-1")).getSuccess());

        dataServer.put("resource.zip", Map.of("values/strings.json", "{\"title\":\"Safer Search\"}"));
        CheckDataFileUpdatedWorker.Companion.enqueue(app);

        waitFor(() -> fileChanges.get() == 2);
        ProductCoreData data = ProductCoreModel.getProductCoreState().getValue();
        assertEquals("Safer Search", new ResourceModel(app, data).getStringResource().getStringResMap().get("title"));
    }

    /** ProductCoreModel.applyProductInstance, started on the main thread as its callers do. */
    private DownloadStatus apply(String productInstance) throws InterruptedException {
        Result<DownloadStatus> status = new Result<>();
        Object returned = new ProductCoreModel(app).applyProductInstance(productInstance, status);
        if (returned instanceof DownloadStatus) {
            return (DownloadStatus) returned;
        }
        waitFor(() -> status.value.get() != null);
        return (DownloadStatus) status.value.get();
    }

    /** Where a suspending call made from Java resumes. */
    private static final class Result<T> implements Continuation<T> {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            assertNotNull(result);
            value.set(result);
        }
    }

    /** Runs the main looper, as the device would, until the condition holds (a minute at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
