package com.pritario.feature.safesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.browser.detect.BrowserOverlayComponent;
import app.browser.detect.BrowserUrlResolver;
import app.browser.detect.SafeSearchNotifier;
import app.browser.detect.SearchHistoryDatabase;

import com.lanretro.propertymanager.PropertyManager;
import com.pritario.appsdk.App;
import com.pritario.safesearch.MainActivity;
import com.pritario.safesearch.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.pritario.safesearch.DeviceHostRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(DeviceHostRunner.class)
public class SafeSearchTest {
    private static final String CHANNEL_ID = "com.lanretro.feature.safesearch";

    @Test
    public void createdFromItsMetadataItLoadsTheBrowserConfigsAndOpensItsChannelOnceEntitled() {
        // The app's start made the feature from the manifest's metadata and entitled it.
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(1, app.getFeatures().size());
        SafeSearch feature = (SafeSearch) app.getFeatures().get(0);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        assertNotNull(notificationManager.getNotificationChannel(CHANNEL_ID));

        // Both configured browsers installed at the lowest version their configs accept; the
        // configs load on the calling thread and post their result to the main looper.
        install(app, "org.mozilla.firefox", 2015380177L);
        install(app, "com.UCMobile.intl", 326L);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        feature.onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new HashSet<>(Arrays.asList(
                new ComponentName("org.mozilla.firefox", "org.mozilla.fenix.HomeActivity"),
                new ComponentName("com.UCMobile.intl", "com.uc.browser.InnerUCMobile"))),
                feature.browserComponentManager.getBrowserComponentMap().keySet());
    }

    @Test
    public void typedTextShowsTheServersSuggestionsAndTheChosenOneIsSearchedOnceAndKept() throws Exception {
        SuggestionServer server = new SuggestionServer(0, Arrays.asList("cat", "dog", "car", "cats food", "cab", "cave"));
        PropertyManager.properties.setProperty("safesearch.suggestion.url", server.url());
        try {
            // The main screen's search bar opens the search screen.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.search_query_text_view).performClick();
            AppCompatActivity search = (AppCompatActivity) Robolectric.buildActivity(
                    MainUISearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            SafeSearchQueryTextView query = search.findViewById(R.id.search_query_text_view);
            // The typed text goes to the suggestion server; its answer fills the drop-down,
            // whatever the case of the typed letters.
            query.setText("Ca");
            for (int i = 0; i < 50 && !(query.isPopupShowing() && query.getAdapter().getCount() > 0); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < query.getAdapter().getCount(); i++) shown.add((String) query.getAdapter().getItem(i));
            assertEquals(Arrays.asList("cat", "car", "cats food", "cab"), shown);

            // The first suggestion is tapped: the screen loads its results, the WebView is told not to load
            // that address a second time, and the query is kept in the history.
            query.getAdapter().getView(0, null, new FrameLayout(search)).findViewById(R.id.suggestion_textview).performClick();
            WebView webView = search.findViewById(R.id.webview);
            String results = shadowOf(webView).getLastLoadedUrl();
            assertTrue(new SearchProvider(search).getSearchEngine().isSearchUrl(results) && results.endsWith("&q=cat"));
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, results));
            assertTrue(new SearchHistoryDatabase(search).getHistory().contains("cat"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theNotificationReplyShowsOneSearchAfterAPauseAndResume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SafeSearchNotifier().showSearchNotification(app);
        Notification.Action reply = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification("SearchBarNotification", 1010).actions[0];
        Intent typed = new Intent();
        Bundle text = new Bundle();
        text.putCharSequence("SEARCH_STRING", "dogs");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        reply.actionIntent.send(app, 0, typed);
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<StandaloneSearchActivity> controller = Robolectric.buildActivity(
                StandaloneSearchActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The reply opened the search screen; a pause and resume leave its one search as it was.
        controller.pause().resume();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        WebView webView = controller.get().findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&q=dogs"));
    }

    @Test
    public void aDismissedOverlayHasItsWindowRemoved() {
        App app = (App) RuntimeEnvironment.getApplication();
        SafeSearch feature = (SafeSearch) app.getFeatures().get(0);
        feature.safeSearchOverlayManager.showOverlay(new Rect(0, 100, 1080, 1900), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        AutoSearchWindow window = (AutoSearchWindow) windows.getViews().stream()
                .filter(view -> view instanceof AutoSearchWindow).findFirst().get();
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.safe_search_overlay_width),
                window.getLayoutParams().width);

        window.getCloseButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(windows.getViews().contains(window));
    }

    @Test
    public void aTapOnTheOverlayForABrowserWithoutALaunchActivityStartsNothing() {
        App app = (App) RuntimeEnvironment.getApplication();
        SafeSearch feature = (SafeSearch) app.getFeatures().get(0);
        install(app, "org.mozilla.firefox", 2015380177L);
        BrowserOverlayComponent browser = new BrowserOverlayComponent(app, new BrowserUrlResolver());
        browser.setSearchQuery("cats");
        browser.setBrowserPackage("org.mozilla.firefox");
        feature.safeSearchOverlayManager.showOverlay(new Rect(0, 100, 1080, 1900), browser);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        AutoSearchWindow window = (AutoSearchWindow) windows.getViews().stream()
                .filter(view -> view instanceof AutoSearchWindow).findFirst().get();

        window.getSearchView().performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void thePromosPageDotShowsTheCurrentPage() {
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup dots = promo.findViewById(R.id.dots);
        for (int page = 0; page < 2; page++) {
            ((ViewPager2) promo.findViewById(R.id.promo_view_pager)).setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            int current = ((ImageView) dots.getChildAt(page)).getDrawable().getAlpha();
            int other = ((ImageView) dots.getChildAt(1 - page)).getDrawable().getAlpha();
            assertTrue(current > other);
        }
    }

    private static void install(Context context, String packageName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
