/*
 * Asserts nothing, so it passes whenever the activity builds; its output is one printed line.
 */
package com.sytavel.zhanji;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part (Robolectric here) and no more. It builds MainActivity as a tap
 * on the launcher icon would and prints the URL that the game view loaded.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER and an explicit component is the intent a launcher
        // sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.sytavel.zhanji", MainActivity.class.getName());
        // setup runs create, start, resume and visible, so onCreate has loaded the game before the
        // URL is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The content frame's first child is the view given to setContentView.
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Loaded: " + shadowOf(view).getLastLoadedUrl());
    }
}
