package com.pritario.analytics.firebaseremoteconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.lanretro.propertymanager.PropertyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.pritario.safesearch.DeviceHostRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(DeviceHostRunner.class)
public class RemoteConfigFetchWorkerTest {
    @Test
    public void fetchWorkerCompletesAndReportsTheFetch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PropertyManager.initialize(app);
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build(), "remote");
        FirebaseRemoteConfigFetcher fetcher = new FirebaseRemoteConfigFetcher("remote");
        FirebaseRemoteConfigFetcher.fetchers.put("remote", fetcher);
        List<Object> events = new ArrayList<>();
        fetcher.addObserver((observable, event) -> events.add(event));

        // Made and started as WorkManager does it: WorkManager itself is one per JVM, set up by another test.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(),
                new Data.Builder().putString("firebaseAppName", "remote").build(), Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, new WorkManagerTaskExecutor(Runnable::run),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableFuture<ListenableWorker.Result> result = new RemoteConfigFetchWorker(app, parameters).startWork();
        // The worker hops to the main thread, which runs here only when its looper is idled.
        for (int i = 0; i < 400 && !result.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(ListenableWorker.Result.success(), result.get(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(FirebaseRemoteConfigFetcher.RemoteConfigEvent.FETCHED), events);
    }
}
