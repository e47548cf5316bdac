package com.pritario.safesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(DeviceHostRunner.class)
public class MainScreensTest {
    private static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets the screens' delayed refreshes (coroutine delays in real time) run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void settingsListsTheSafeSearchTiles() throws Exception {
        MainActivity activity = open();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
        settle();
        List<String> shown = texts(activity.getWindow().getDecorView());
        System.out.println("Settings: " + shown);
        assertTrue(shown.contains(activity.getString(R.string.safesearch_settings_widget_title)));
    }

    @Test
    public void aboutShowsTheVersionAndItsLinks() throws Exception {
        MainActivity activity = open();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
        settle();
        List<String> shown = texts(activity.getWindow().getDecorView());
        System.out.println("About: " + shown);
        assertTrue(shown.contains(activity.getString(R.string.ss_version) + " 1.0"));
        assertTrue(shown.contains(activity.getString(R.string.ss_open_source_licenses)));

        View link = null;
        for (View candidate : activity.getWindow().getDecorView().getTouchables()) {
            if (candidate instanceof TextView
                    && ((TextView) candidate).getText().toString().equals(activity.getString(R.string.ss_license_agreement))) {
                link = candidate;
            }
        }
        link.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().toString().contains("ssdcat=175"));
    }
}
