/*
 * Drives MainActivity through Robolectric the way a user would. Each test starts it from an
 * intent, fakes the page engine's callbacks, the media player, touches and key presses, then
 * checks views, preferences, toasts, dialogs and the favourites store. start() fills the shared
 * fields (controller, activity, web view, its client), and the create listener fills the last
 * player; the other helpers read these fields, so start() or launch() must run first. A local
 * FlagServer, reached through the http proxy properties, supplies the background-play flag.
 */
package com.alrelor.shadowtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import flagserver.FlagServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * The app's jobs, each started as Android starts MainActivity, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The video page used throughout; its id is the one the favourites checks look for.
     */
    static final String VIDEO = "https://m.youtube.com/watch?v=M7osNA9-c7E";
    /**
     * A stream url the page is made to request; setUpHost registers it as media so the shadow
     * player can prepare it.
     */
    static final String STREAM = "https://r4---sn-example.googlevideo.com/videoplayback?id=1";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HTML5WebView web;
    private WebViewClient client;
    /**
     * The most recent player the app created, captured by the create listener so tests can check
     * its state.
     */
    private MediaPlayer player;
    /**
     * Non-null only after serveFlag; stopFlagServer stops the server and clears the proxy
     * settings.
     */
    private HttpServer flagServer;

    @Before
    public void setUpHost() {
        // The device reports a player in the wrong state through its error callback.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            // Overwritten on every creation, so after a relaunch this refers to the newest player.
            player = mp;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        // Gives the stream a duration of 1000 ms with no preparation delay; the completion timings
        // in the looping test rely on this.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Background tasks run on the calling thread, so their results are posted before idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopFlagServer() {
        // The proxy properties are cleared first, so later requests are not sent to a stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (flagServer != null) {
            // stop(0) stops at once without waiting for open exchanges. Resetting to null lets a
            // test call this method by hand and still have the @After run do nothing.
            flagServer.stop(0);
            flagServer = null;
        }
    }

    /**
     * setup() takes the activity to resumed and visible. The web view and its client are then
     * cached, and posted main-thread work runs before returning.
     */
    private MainActivity start(Intent intent) {
        intent.setClass(app, MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.main_webview);
        // The client is read from the shadow because tests call its callbacks directly to fake
        // page loads.
        client = shadowOf(web).getWebViewClient();
        idle();
        return activity;
    }

    private MainActivity launch() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches as the given launch (the saved count one less), the tutorial already shown twice. */
    private MainActivity launch(int appCount) {
        // For example, launch(10) stores 9; a fresh launch leaves pref_counting at 1, so the
        // activity counts this as 10. commit writes synchronously, so the values are in place
        // before the activity reads them.
        prefs().edit().putInt("pref_counting", appCount - 1).putInt("tut_count", 2).commit();
        return launch();
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private android.content.SharedPreferences prefs() {
        // The preferences file whose pref_counting, tut_count, pref_looping and pref_loadImg
        // entries the tests read back.
        return app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    private void serveFlag(String flag) throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address for the proxy port.
        flagServer = FlagServer.start(0, flag);
        // Sends plain HTTP requests through the local server as a proxy, so the flag lookup
        // reaches it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(flagServer.getAddress().getPort()));
    }

    private static void idle() {
        // Runs everything already queued on the main looper without moving the clock; tests that
        // need time to pass use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page engine navigates to url and reports its first resource. */
    private void open(String url) {
        web.loadUrl(url);
        // Robolectric's WebView only records the url, so the client's resource callback is called
        // by hand with the same url.
        client.onLoadResource(web, url);
        idle();
    }

    /** On a video page the page requests its stream, and the player prepares and starts. */
    private void playVideo() {
        open(VIDEO);
        TextureView texture = activity.findViewById(R.id.main_videoview);
        // Reports a 640 by 360 surface as ready before the stream is requested; playVideo always
        // keeps this order.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 640, 360);
        client.onLoadResource(web, STREAM);
        idle();
    }

    private View container() {
        // The player's container is the texture view's parent; its visibility and translation show
        // whether the app's player is up and where it sits.
        return (View) activity.findViewById(R.id.main_videoview).getParent();
    }

    private FloatingActionButton fab() {
        return activity.findViewById(R.id.add_favorite_fab);
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.app_toolbar)).getMenu();
    }

    private void select(int itemId) {
        // Runs the item's handler as a tap would, without opening the overflow menu.
        menu().performIdentifierAction(itemId, 0);
        idle();
    }

    private void tapVideo() {
        View texture = activity.findViewById(R.id.main_videoview);
        long now = SystemClock.uptimeMillis();
        texture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down and an up 50 ms apart at the same point count as a tap, not a drag.
        texture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /** A view of the media controller's window, found by its tag, or null while it is hidden. */
    private static View controllerButton(String tag) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View button = root.findViewWithTag(tag);
            // Only attached roots count, so a detached controller window left from an earlier show
            // reads as hidden.
            if (button != null && root.isAttachedToWindow()) {
                return button;
            }
        }
        return null;
    }

    private static void swipe(View pager) {
        long now = SystemClock.uptimeMillis();
        // Down, two moves and up, going 280 pixels left in 30 ms, which is far and fast enough to
        // flip to the next page when paging is on.
        int[] xs = {300, 200, 100, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, action, xs[i], 200, 0));
        }
        idle();
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private int drawableOf(View view) {
        // The resource id the ImageView's drawable was made from, so icon changes can be compared
        // with R.drawable ids.
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    // 1. Start
    @Test
    public void launcherStartShowsPageTabsToastAndTutorial() {
        launch();
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        assertEquals("ShadowTube", toolbar.getTitle());
        assertEquals("YouTube", toolbar.getSubtitle());
        assertEquals("https://m.youtube.com", web.getUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("YouTube", pager.getAdapter().getPageTitle(0));
        assertEquals("Favorites", pager.getAdapter().getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, fab().getVisibility());
        // A plain start also toasts "debug" and leaves pref_counting at 1, the value launch(n)
        // builds on.
        assertTrue(ShadowToast.showedToast("debug"));
        assertEquals(1, prefs().getInt("pref_counting", 0));

        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        tutorial.findViewById(R.id.tutorial_ok_button).performClick();
        assertFalse(tutorial.isShowing());

        // The title the page engine reports becomes the toolbar subtitle unchanged.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Some video - YouTube");
        assertEquals("Some video - YouTube", toolbar.getSubtitle());
    }

    // 2. Open a shared link
    @Test
    public void sharedLinkOpensTheVideoAtStartAndWhileRunning() {
        // The link is found inside surrounding text, and the short form becomes the mobile watch
        // page.
        start(share("Watch this https://youtu.be/M7osNA9-c7E"));
        assertEquals(VIDEO, web.getUrl());

        // newIntent delivers a share while the app is running; the extra t parameter is dropped
        // and the host becomes the mobile site.
        controller.newIntent(share("https://www.youtube.com/watch?v=abcdefghijk&t=3"));
        assertEquals("https://m.youtube.com/watch?v=abcdefghijk", web.getUrl());

        // Text with no video in it gives a toast and leaves the home page loaded.
        controller.newIntent(share("just some text"));
        assertTrue(ShadowToast.showedToast("Not a valid youtube video url!"));
        assertEquals("https://m.youtube.com", web.getUrl());
    }

    // 3. Play a video in the app's own player
    @Test
    public void streamOfAVideoPagePlaysInTheAppsPlayer() {
        launch();
        playVideo();
        assertEquals(View.VISIBLE, fab().getVisibility());
        assertEquals(View.VISIBLE, container().getVisibility());
        // The player's data source is exactly the stream url the page requested.
        assertEquals(DataSource.toDataSource(STREAM), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        tapVideo();
        assertNotNull("controller shown", controllerButton("full"));
        // A scroll of 120 down moves the container up by the same 120.
        web.scrollTo(0, 120);
        idle();
        assertEquals("the player follows the page", -120f, container().getTranslationY(), 0);
        assertNull("a scroll hides the controller", controllerButton("full"));

        // Leaving the watch page hides the container and pauses the player.
        open("https://m.youtube.com/results?q=cats");
        assertEquals(View.GONE, container().getVisibility());
        assertFalse(player.isPlaying());
    }

    @Test
    public void playerRulesRefreshLoopingAudioFocusAndPause() {
        launch();
        playVideo();

        // Audio focus: loss pauses, gain resumes only what the loss paused.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        // activity.pause() is the app's own pause, so a later focus gain does not resume it.
        activity.pause();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse("paused by the user", player.isPlaying());

        // Completion restarts only while looping is on.
        activity.start();
        // With looping off, the 1000 ms stream ends within the 2 seconds and is not started again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player.isPlaying());
        select(R.id.looping_option);
        assertTrue(prefs().getBoolean("pref_looping", false));
        activity.start();
        // With looping on, 1500 ms covers the 1000 ms stream, and its completion starts it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(player.isPlaying());

        // Refresh hides and pauses the player, and it stays paused on return to the app.
        select(R.id.refresh_page_option);
        assertEquals(View.GONE, container().getVisibility());
        assertFalse(player.isPlaying());
        controller.pause().resume();
        assertFalse(player.isPlaying());
    }

    // 9. Background playback flag, and onPause's rules with and without it
    @Test
    public void flagZeroPausesOnLeavingAndFlagOneKeepsPlaying() throws Exception {
        // With flag "0", leaving the app pauses both the player and the web view, and resuming
        // leaves the player paused.
        serveFlag("0");
        launch();
        playVideo();
        controller.pause();
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.resume();
        assertFalse("paused by onPause stays paused", player.isPlaying());
        // Calls the @After method by hand, so the next serveFlag gets a fresh server and proxy
        // port.
        stopFlagServer();

        serveFlag("1");
        // launch(10) makes this the tenth launch, the one on which the background-play message
        // appears.
        launch(10);
        assertEquals("This app allows YouTube videos to be played with device screen Off!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        playVideo();
        controller.pause();
        assertTrue(player.isPlaying());
        controller.resume();
        // Even with the screen reported off, flag "1" keeps the player running through onPause.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        controller.pause();
        assertTrue("screen off keeps playing", player.isPlaying());
    }

    @Test
    public void flagAlertShowsOnlyOnTheTenthLaunchWhenAllowed() throws Exception {
        serveFlag("1");
        // The eleventh launch with flag 1 and the tenth with flag 0 both show no dialog; tut_count
        // 2 from launch(n) also keeps the tutorial out.
        launch(11);
        assertNull(ShadowDialog.getLatestDialog());
        stopFlagServer();
        serveFlag("0");
        launch(10);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bgpFlagReadsAFailureAsAllowed() throws Exception {
        boolean[] allowed = new boolean[1];
        serveFlag("0");
        // With its root context removed, the server still listens but answers 404.
        flagServer.removeContext("/");
        // The callback receives the flag as a boolean, and idle() runs the posted result.
        new BGPflag(app, isBGP -> allowed[0] = isBGP).execute();
        idle();
        assertTrue("a 404 reads as allowed", allowed[0]);

        // With the server stopped, the proxy port refuses connections; this second kind of failure
        // also reads as allowed.
        flagServer.stop(0);
        allowed[0] = false;
        new BGPflag(app, isBGP -> allowed[0] = isBGP).execute();
        idle();
        assertTrue("no server reads as allowed", allowed[0]);
    }

    // 4. Full screen and stretch
    @Test
    public void fullScreenButtonEntersAndLeavesAndBackLeavesToo() {
        launch();
        playVideo();
        tapVideo();
        View full = controllerButton("full");
        View stretch = controllerButton("str");
        ViewPager pager = activity.findViewById(R.id.viewPager);

        // Outside full screen, each stretch tap switches its icon between the two aspect-ratio
        // drawables.
        stretch.performClick();
        assertEquals(R.drawable.ic_image_aspect_ratio, drawableOf(stretch));
        stretch.performClick();
        assertEquals(R.drawable.ic_aspect_ratio_strech, drawableOf(stretch));

        // Entering full screen also switches paging off, so the swipe below leaves the pager on
        // page 0.
        full.performClick();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.app_toolbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewPager_indicator).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, fab().getVisibility());
        assertEquals(R.drawable.ic_fullscreen_exit_black_24dp, drawableOf(full));
        stretch.performClick();
        assertEquals("stretch does nothing in full screen", R.drawable.ic_aspect_ratio_strech, drawableOf(stretch));
        swipe(pager);
        assertEquals("paging off", 0, pager.getCurrentItem());

        full.performClick();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_toolbar).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(R.drawable.ic_fullscreen_black_24dp, drawableOf(full));
        swipe(pager);
        assertEquals("paging on", 1, pager.getCurrentItem());
        // Goes back to page 0 so the next full screen starts from the video page.
        pager.setCurrentItem(0);

        full.performClick();
        // In full screen, back leaves full screen instead of going back in the page or exiting.
        pressBack();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPager_indicator).getVisibility());
    }

    // 5. Favourites
    @Test
    public void fabSavesTheVideoListsItAndASecondTapRemovesIt() {
        launch();
        open(VIDEO);
        // The first save also switches to the favourites page, and back then returns to page 0.
        fab().performClick();
        idle();
        assertEquals(R.drawable.ic_favorite_black_24dp, drawableOf(fab()));
        assertTrue(MainActivity.myFavoritesDB.isAlreadyFavorite("M7osNA9-c7E"));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("first favourite shows the list", 1, pager.getCurrentItem());

        ListView list = activity.findViewById(R.id.favorites_listview);
        View row = list.getAdapter().getView(0, null, list);
        // Rows are numbered from 1 in their thumb number.
        assertEquals("1", ((TextView) row.findViewById(R.id.thumb_number_textview)).getText().toString());
        pressBack();
        assertEquals(0, pager.getCurrentItem());

        // A second tap on a saved video removes it at once, empties the list and shows the
        // no-favourites text.
        fab().performClick();
        assertEquals(R.drawable.ic_favorite_border_black_24dp, drawableOf(fab()));
        assertTrue(ShadowToast.showedToast("Removed from Favorites!"));
        assertFalse(MainActivity.myFavoritesDB.isAlreadyFavorite("M7osNA9-c7E"));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.No_Fav_TextView).getVisibility());

        // On a page with no video, the button only toasts.
        open("https://m.youtube.com/");
        fab().performClick();
        assertTrue(ShadowToast.showedToast("Play a video first!"));
    }

    @Test
    public void favouritesListRowsOpenAndDeleteAndSurviveARestart() {
        // The rows are written through a separate helper that is closed before launch, so the
        // activity reads them from the database when it starts.
        FavoritesDbHelper db = new FavoritesDbHelper(app);
        db.setFavorite(new VideoItem("M7osNA9-c7E", "First", VIDEO, "https://img.example/1.jpg", 0));
        db.setFavorite(new VideoItem("PLabcdefghi", "Mix", "https://m.youtube.com/watch?list=PLabcdefghi", "https://img.example/2.jpg", 1));
        db.close();
        launch();

        ListView list = activity.findViewById(R.id.favorites_listview);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("First", ((TextView) first.findViewById(R.id.favorite_item_title)).getText().toString());
        // Playlist rows get a "[PL] " prefix on their title.
        assertEquals("[PL] Mix", ((TextView) second.findViewById(R.id.favorite_item_title)).getText().toString());
        assertEquals("2", ((TextView) second.findViewById(R.id.thumb_number_textview)).getText().toString());
        assertEquals(R.drawable.default_thumb_192,
                drawableOf(first.findViewById(R.id.favorite_item_thumb)));

        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        // Tapping a row loads its url and switches back to the video page.
        list.performItemClick(second, 1, 1);
        assertEquals("https://m.youtube.com/watch?list=PLabcdefghi", web.getUrl());
        assertEquals(0, pager.getCurrentItem());

        // A second tap while the row slides out removes nothing more.
        first.findViewById(R.id.favorite_delete_ImageView).performClick();
        // 100 ms falls inside the row's removal, and the full second afterwards lets it finish
        // before the counts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        first.findViewById(R.id.favorite_delete_ImageView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.showedToast("Removed from favorites"));
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(MainActivity.myFavoritesDB.isAlreadyFavorite("M7osNA9-c7E"));
        assertTrue(MainActivity.myFavoritesDB.isAlreadyFavorite("PLabcdefghi"));
    }

    @Test
    public void heartFollowsThePage() {
        launch();
        open(VIDEO);
        // The heart follows the page: another video shows the empty heart, and the saved one shows
        // the full heart.
        fab().performClick();
        open("https://m.youtube.com/watch?v=otherVideo1");
        assertEquals(R.drawable.ic_favorite_border_black_24dp, drawableOf(fab()));
        open(VIDEO);
        assertEquals(R.drawable.ic_favorite_black_24dp, drawableOf(fab()));

        // Removed on the list page: returning to the first page re-reads it.
        MainActivity.myFavoritesDB.removeFavorite("M7osNA9-c7E");
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertEquals(R.drawable.ic_favorite_border_black_24dp, drawableOf(fab()));
        assertEquals(View.VISIBLE, fab().getVisibility());
    }

    // 6. Playlists and the user-agent switches
    @Test
    public void playlistPagesSwitchUserAgentAndPlayInsideThePage() {
        launch();
        // The starting user agent, kept as jb, is the one restored on pages that are not
        // playlists.
        String jb = web.getSettings().getUserAgentString();
        open("https://m.youtube.com/playlist?list=PLabcdefghi");
        // A playlist page switches to a Chrome user agent.
        String chrome = web.getSettings().getUserAgentString();
        assertTrue(chrome.contains("Chrome/"));

        String watchList = "https://m.youtube.com/watch?list=PLabcdefghi";
        open(watchList);
        // A watch page with a list is loaded again, so the request carries the new agent.
        assertEquals("reloaded under the new agent", watchList, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, fab().getVisibility());
        // Under the playlist agent, a stream request leaves the app's player hidden, so playback
        // stays inside the page.
        client.onLoadResource(web, STREAM);
        assertEquals("no stream capture", View.GONE, container().getVisibility());

        open("https://m.youtube.com/results?q=cats");
        assertEquals(jb, web.getSettings().getUserAgentString());
        // Leaving playlists restores the first agent and reloads the page through a javascript:
        // url.
        assertEquals("javascript:window.location.reload( true )", shadowOf(web).getLastLoadedUrl());

        open("https://m.youtube.com/watch?list=PLabcdefghi&v=M7osNA9-c7E&index=2");
        // Coming from a watch page with a list, a plain video keeps the Chrome agent until that
        // page finishes loading; then the first agent returns.
        open(VIDEO);
        assertEquals(chrome, web.getSettings().getUserAgentString());
        client.onPageFinished(web, VIDEO);
        assertEquals(jb, web.getSettings().getUserAgentString());
    }

    // 7. Options menu
    @Test
    public void optionsMenuPlayFromLinkCopyShareImagesAndExit() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        launch();
        open(VIDEO);

        select(R.id.play_link_option);
        // With an empty clipboard the dialog opens with "Nothing to paste", and Go on the empty
        // box toasts the invalid-url message.
        assertTrue(ShadowToast.showedToast("Nothing to paste"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.go_url_button).performClick();
        assertTrue(ShadowToast.showedToast("Not a valid youtube video url!"));

        // Copy puts the current page url on the clipboard.
        select(R.id.copy_link_option);
        assertEquals(VIDEO, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.showedToast("Link Copied to clipboard"));

        // A link on the clipboard is pasted into the box when the dialog opens; Go then loads its
        // mobile watch page and closes the dialog.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://youtu.be/abcdefghijk"));
        select(R.id.play_link_option);
        assertTrue(ShadowToast.showedToast("Auto pasted!"));
        dialog = ShadowDialog.getLatestDialog();
        TextView box = dialog.findViewById(R.id.play_link_editbox_alert);
        assertEquals("https://youtu.be/abcdefghijk", box.getText().toString());
        dialog.findViewById(R.id.go_url_button).performClick();
        assertEquals("https://m.youtube.com/watch?v=abcdefghijk", web.getUrl());
        assertFalse(dialog.isShowing());
        select(R.id.play_link_option);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.clear_text_imageview).performClick();
        assertEquals("", ((TextView) dialog.findViewById(R.id.play_link_editbox_alert)).getText().toString());

        // Share sends the current url, which is now the one loaded from the dialog.
        select(R.id.share_link_option);
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("https://m.youtube.com/watch?v=abcdefghijk", shared.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(menu().findItem(R.id.load_images_option).isChecked());
        // With images on, the client intercepts nothing and returns null.
        assertNull(client.shouldInterceptRequest(web, "https://i.ytimg.com/vi/x/default.jpg"));
        select(R.id.load_images_option);
        assertFalse(menu().findItem(R.id.load_images_option).isChecked());
        assertFalse(prefs().getBoolean("pref_loadImg", true));
        // With images off, .jpg requests get a response with no data, while other requests still
        // pass through as null.
        assertNull("images off: .jpg gets an empty response",
                client.shouldInterceptRequest(web, "https://i.ytimg.com/vi/x/default.jpg").getData());
        assertNull("other requests go through", client.shouldInterceptRequest(web, "https://m.youtube.com/s.js"));

        select(R.id.exit_option);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastMenuItemIsRemovedUpToTwelveLaunchesAndRenamedAfter() {
        // Up to launch 12 the full-version item is removed, and the item at index 4 is checkable.
        launch(12);
        assertNull(menu().findItem(R.id.full_version_option));
        assertTrue(menu().getItem(4).isCheckable());

        // From launch 13 the item is back under a new title and opens an outside page.
        launch(13);
        assertEquals("Get Floating Version (Free)", menu().findItem(R.id.full_version_option).getTitle());
        select(R.id.full_version_option);
        assertEquals("http://floating-player.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    // 8. The page's own share buttons
    @Test
    public void pageShareLinksOpenTheShareIntentAndNavigationStaysInside() {
        launch();
        open(VIDEO);
        // sms and mailto urls are taken over (true): sms sends its body through a share intent,
        // and mailto starts some activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:?body=" + VIDEO));
        assertEquals(VIDEO, shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:?subject=Look&body=x"));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // An ordinary page also returns true but starts nothing, so the navigation stays in the
        // app's web view.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.youtube.com/feed"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // 10. Back key
    @Test
    public void backGoesBackInThePageThenAsksTwiceToExit() {
        launch();
        playVideo();
        // With history present, back calls goBack once and pauses the player.
        shadowOf(web).setCanGoBack(true);
        pressBack();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse("paused while going back", player.isPlaying());

        shadowOf(web).setCanGoBack(false);
        pressBack();
        assertTrue(ShadowToast.showedToast("Tap back again to exit."));
        assertFalse(activity.isFinishing());
        // With no history, the first back only toasts. 2100 ms later that press has expired, so
        // the next back toasts again and only the one after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        pressBack();
        assertFalse("the first press expired", activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    // 11. Ads
    private static long adLogs(String message) {
        // Counts the log lines tagged "Ads" whose message is exactly this one.
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals(message)).count();
    }

    @Test
    public void interstitialShowsOnEveryThirdLaunchReloadsAndShowsOnExitAsCoded() {
        // Launch 4 is not a multiple of 3, so it shows no interstitial, but the banner is shown.
        launch(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(0, adLogs("Interstitial shown"));

        ShadowLog.clear();
        // On launch 21 the interstitial comes after a delay: none at once, one after 1500 ms.
        // Closing it loads the next, so there are three loads in all.
        launch(21);
        assertEquals(0, adLogs("Interstitial shown"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, adLogs("Interstitial shown"));
        assertEquals("banner, interstitial, and the next after closing", 3, adLogs("Ad loaded"));
        // Taking the activity through to destroyed, the exit path, shows a second interstitial.
        controller.pause().stop().destroy();
        assertEquals("21 is also a multiple of 7", 2, adLogs("Interstitial shown"));
    }

    @Test
    public void bannerHidesWhenItFailsToLoad() {
        // With no active network, the banner's load fails.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    // The launch count's wrap and the tutorial's two launches
    @Test
    public void launchCountWrapsFromFiftyOneToTwentyAndTutorialShowsTwice() {
        // Two fresh launches raise tut_count to 2; the dialog list is then reset so the third
        // launch is checked on its own.
        launch();
        launch();
        assertEquals(2, prefs().getInt("tut_count", 0));
        ShadowDialog.reset();
        launch();
        assertNull("no tutorial on the third launch", ShadowDialog.getLatestDialog());

        // The count stays 50 on launch 50, but launch 51 wraps it to 20.
        launch(50);
        assertEquals(50, prefs().getInt("pref_counting", 0));
        launch(51);
        assertEquals(20, prefs().getInt("pref_counting", 0));
    }

    @Test
    public void videoIdFromUrl() {
        MainActivity main = launch();
        // The id is taken from the short form, from v= even when it is not the first parameter,
        // and from embed paths. A 7-character id gives null, as do a search page and null itself.
        assertEquals("M7osNA9-c7E", main.getVideoIdFromUrl("https://youtu.be/M7osNA9-c7E"));
        assertEquals("M7osNA9-c7E", main.getVideoIdFromUrl("https://m.youtube.com/watch?feature=x&v=M7osNA9-c7E"));
        assertEquals("M7osNA9-c7E", main.getVideoIdFromUrl("https://www.youtube.com/embed/M7osNA9-c7E"));
        assertNull("too short", main.getVideoIdFromUrl("https://youtu.be/M7osNA9"));
        assertNull(main.getVideoIdFromUrl("https://m.youtube.com/results?q=cats"));
        assertNull(main.getVideoIdFromUrl(null));
    }

    // 14. Directory delete
    @Test
    public void deleteDirDeletesDepthFirstButLeavesFavoritesDb() throws Exception {
        MainActivity main = launch();
        File root = new File(app.getCacheDir(), "tree");
        assertTrue(new File(root, "a/b").mkdirs());
        assertTrue(new File(root, "a/b/c.txt").createNewFile());
        // deleteDir removes the file and then the directories from the bottom up, and returns true
        // once the root is gone.
        assertTrue(main.deleteDir(root));
        assertFalse(root.exists());

        // A path under FavoritesDB.db is left in place, so its parents cannot be removed and the
        // call returns false.
        File kept = new File(root, "FavoritesDB.db/journal");
        assertTrue(kept.mkdirs());
        assertFalse(main.deleteDir(root));
        assertTrue(kept.exists());
    }
}
