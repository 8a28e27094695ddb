/*
 * Starts MainActivity the way the launcher or a share does and waits for the queued
 * background-play lookup. It then prints the toolbar, page url, tabs, favourites, favourite
 * button, dialogs and toasts, and asserts nothing. Without -Dlink it sends a launcher MAIN intent;
 * with it, it sends a plain-text SEND that carries the link.
 */
package com.alrelor.shadowtube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs MainActivity in Robolectric as Android starts it, from the launcher or with a
 * shared link (-Dlink=...), and prints what the screen holds. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws InterruptedException {
        // A device reports an error for a player in the wrong state instead of throwing.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        String link = System.getProperty("link");
        // A SEND of text/plain with EXTRA_TEXT matches what another app's share sheet delivers.
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        // setClass makes the intent explicit, so Robolectric builds this activity whichever action
        // the intent carries.
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // Waits for the background-play flag lookup, then runs what it posted.
        CountDownLatch flagRead = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one after another, so this countDown runs only after every
        // task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(flagRead::countDown);
        // Waits at most 30 seconds and ignores the result of await, so a slow lookup just means an
        // earlier state is printed.
        flagRead.await(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle() + " / " + toolbar.getSubtitle());
        System.out.println("Page: " + ((WebView) activity.findViewById(R.id.main_webview)).getUrl());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + pager.getAdapter().getPageTitle(i)
                    + (pager.getCurrentItem() == i ? " (shown)" : ""));
        }
        ListView favorites = activity.findViewById(R.id.favorites_listview);
        System.out.println("Favorites: " + favorites.getCount());
        for (VideoItem item : MainActivity.sVideoItemList) {
            System.out.println("  " + item.getTitle() + " " + item.getUrl());
        }
        System.out.println("Favorite button shown: " + (activity.findViewById(R.id.add_favorite_fab).getVisibility() == View.VISIBLE));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog that holds tutorial_ok_button is printed as the tutorial; any other dialog
            // is read through its message view.
            System.out.println("Dialog: " + (dialog.isShowing() ? "showing " : "closed ")
                    + (dialog.findViewById(R.id.tutorial_ok_button) != null ? "tutorial"
                    : ((TextView) dialog.findViewById(android.R.id.message)).getText()));
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The toast's text is read by reflection from the shadow's field named "text".
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
    }
}
