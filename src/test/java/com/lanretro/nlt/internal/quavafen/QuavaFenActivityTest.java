package com.lanretro.nlt.internal.quavafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebView;

import app.ping.PingClient;
import app.ping.PingController;

import com.lanretro.drm.malt.LicenseServer;
import com.lanretro.drm.malt.license.LicenseManager;
import com.lanretro.javascriptbridge.JavaScriptBridge;
import com.lanretro.nlt.CCActionParams;
import com.lanretro.nlt.CCActionResult;
import com.lanretro.nlt.internal.productinstance.ProductCoreModel;
import com.lanretro.ping.PingServer;
import com.lanretro.propertymanager.PropertyManager;
import com.lanretro.quavafen.QuavaFenServer;
import com.pritario.safesearch.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pritario.safesearch.DeviceHostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The licence-flow screen, started with its action parameters as the app starts it. */
@RunWith(DeviceHostRunner.class)
public class QuavaFenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private QuavaFenServer quavaFenServer;
    private LicenseServer licenseServer;
    private PingServer pingServer;

    @Before
    public void startAsTheAppDoes() throws Exception {
        // The device's network to the internet, its Android ID and a SIM that tells the country.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()))
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e41");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        quavaFenServer = new QuavaFenServer(0);
        licenseServer = new LicenseServer(0);
        pingServer = new PingServer();
        // SafeSearchApp.onAppInitialized: properties, pings, the licence engine, the product core data.
        PropertyManager.appContext = null;
        PropertyManager.initialize(app);
        PropertyManager.properties.setProperty("cc.server.url", quavaFenServer.url());
        PropertyManager.properties.setProperty("sas.servers", licenseServer.url());
        PropertyManager.properties.setProperty("ping.server.url", pingServer.url());
        PingController.instance = new PingController(app);
        PingClient.initialized.set(true);
        LicenseManager manager = LicenseManager.instance;
        manager.context = app;
        manager.preferences = app.getSharedPreferences("Malt", Context.MODE_PRIVATE);
        manager.restoreState();
        // A licence on record (serial, product code, vendor SKU) that the licence servers never accepted.
        manager.getLicenseInfo().getResponse().getValues().put("PRODUCTSERIAL", "PLACEHOLDER");
        manager.getLicenseInfo().getResponse().getValues().put("VSKUp", "1F");
        manager.getLicenseInfo().setProductCode("2A");
        ProductCoreModel.getProductCoreState().setValue(new ProductCoreModel.ProductCoreRepository(app).loadProductCoreData());
    }

    @After
    public void stop() {
        quavaFenServer.stop();
        licenseServer.stop();
        pingServer.stop();
    }

    @Test
    public void upgradeAsksTheServerAndProcessesTheJobsItAnswers() throws Exception {
        new UpgradeChecker(app).getPrefs().edit().putString("key_manifest_id", "manifest-1").apply();

        Activity activity = start(new CCActionParams.Upgrade(""));
        waitFor(activity::isFinishing);

        QuavaFenServer.Received request = quavaFenServer.received.get(0);
        assertEquals("upgrade", request.action);
        assertEquals("PLACEHOLDER", request.body.get("UpgradeLicensePSN"));
        assertEquals("us", request.body.get("Country"));
        // CLEANUP reset the local licence and the upgrade state; LAUNCHCCTLOUD asks for the web app.
        assertFalse(LicenseManager.instance.hasLicense());
        assertFalse(new UpgradeChecker(app).getPrefs().contains("key_manifest_id"));
        assertResult(activity, "upgrade", 8, "");
        waitFor(() -> pingServer.received.stream().anyMatch(ping -> "upgrade".equals(ping.get("A"))));
    }

    @Test
    public void refreshWithoutALicenceIsRefusedAsAServerError() throws Exception {
        LicenseManager.instance.getLicenseInfo().getResponse().getValues().remove("PRODUCTSERIAL");

        Activity activity = start(new CCActionParams.RefreshServiceResponse());
        waitFor(activity::isFinishing);

        assertEquals("RefreshServiceResponse", quavaFenServer.received.get(0).action);
        // The 401 reply is a server error (6), with its HTTP status.
        assertResult(activity, "RefreshServiceResponse", 6, "SERVER_ERROR: HTTP 401");
    }

    @Test
    public void syncRefusedByTheLicenceServerFinishesAsFailed() throws Exception {
        Activity activity = start(new CCActionParams.Onboard());
        waitFor(activity::isFinishing);

        assertEquals(1, licenseServer.requests.size());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        CCActionResult result = shadowOf(activity).getResultIntent()
                .getParcelableExtra("com.pritario.nlt.extra.CC_FLOW_RESULT");
        assertEquals(1, result.getResultCode());
        assertEquals(1, app.getSharedPreferences("CCFlow", Context.MODE_PRIVATE).getInt("CCResult_Code", -1));
    }

    @Test
    public void activationByConnectTokenReachesTheLicenceServerWhichRefusesIt() throws Exception {
        Activity activity = start(new CCActionParams.Activate("ABCDE-12345"));
        WebView webView = activity.findViewById(R.id.cc_eb_webview);
        JavaScriptBridge bridge = (JavaScriptBridge) shadowOf(webView).getJavascriptInterface("_JavaScriptCommunicator");

        bridge.onRequestFromJavaScript("process-jobs", "[[{\"Job\":\"ACTIVATION\",\"Data\":{\"ConnectToken\":\"ct-ABCDE-12345\"}}]]", "9");
        waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);

        JSONObject job = bridgeResponse(webView).getJSONArray("data").getJSONObject(0);
        assertEquals("ACTIVATION", job.getString("Job"));
        assertEquals("1", job.getJSONObject("data").getString("job.result"));
        assertEquals(1, licenseServer.requests.size());
        assertFalse(LicenseManager.instance.getLicenseInfo().isActivated());
    }

    @Test
    public void backButtonCancelsTheFlow() {
        Activity activity = start(new CCActionParams.Activate("ABCDE-12345"));

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertResult(activity, "activate", 4, "");
    }

    @Test
    public void webAppBridgeCallIsAnswered() throws Exception {
        Activity activity = start(new CCActionParams.Activate("ABCDE-12345"));
        WebView webView = activity.findViewById(R.id.cc_eb_webview);
        assertEquals(quavaFenServer.url() + "/quavafen/home/", shadowOf(webView).getLastLoadedUrl());

        JavaScriptBridge bridge = (JavaScriptBridge) shadowOf(webView).getJavascriptInterface("_JavaScriptCommunicator");
        bridge.onRequestFromJavaScript("get-license-properties", "[]", "7");
        waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);

        JSONObject response = bridgeResponse(webView);
        assertEquals(0, response.getInt("code"));
        assertEquals("7", response.getString("callbackId"));
        JSONObject licence = response.getJSONObject("data");
        assertEquals("ABCDE-12345", licence.getString("CCKey"));
        assertEquals("us", licence.getString("Country"));
        assertEquals("PLACEHOLDER", licence.getString("LicensePSN"));
    }

    @Test
    public void ocrKeyJobAnswersTheKeyThatTheScanFound() throws Exception {
        Activity activity = start(new CCActionParams.Activate(""));
        WebView webView = activity.findViewById(R.id.cc_eb_webview);
        JavaScriptBridge bridge = (JavaScriptBridge) shadowOf(webView).getJavascriptInterface("_JavaScriptCommunicator");
        bridge.onRequestFromJavaScript("process-jobs", "[[{\"Job\":\"GETOCRKEY\"}]]", "8");
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The OCR screen, as its text tracker hands it the text that the recogniser read.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        OcrActivationKeyActivity ocr = Robolectric.buildActivity(OcrActivationKeyActivity.class,
                new Intent(scan).putExtra("alwaysSupported", true)).setup().get();
        assertTrue(ocr.onTextDetected("Key: ABCDE-12345-FGHIJ-67890-KLMNO"));
        waitFor(ocr::isFinishing);
        shadowOf(activity).receiveResult(scan, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        waitFor(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);

        JSONObject job = bridgeResponse(webView).getJSONArray("data").getJSONObject(0);
        assertEquals("GETOCRKEY", job.getString("Job"));
        assertEquals("ABCDE-12345-FGHIJ-67890-KLMNO", job.getJSONObject("data").getString("job.response"));
    }

    /** The reply that the bridge handed to the page's SymEB.Bridge.onResponseFromNative. */
    private static JSONObject bridgeResponse(WebView webView) throws Exception {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String encoded = script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\''));
        return new JSONObject(new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    private Activity start(CCActionParams params) {
        Intent intent = new Intent(app, QuavaFenActivity.class).putExtra("cc.parameters", params);
        ActivityController<QuavaFenActivity> controller = Robolectric.buildActivity(QuavaFenActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void assertResult(Activity activity, String action, int code, String detail) {
        assertEquals(code == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        CCActionResult result = shadowOf(activity).getResultIntent()
                .getParcelableExtra("com.pritario.nlt.extra.CC_FLOW_RESULT");
        assertEquals(new CCActionResult(action, code, detail), result);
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
