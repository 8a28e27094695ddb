package com.alrelor.shadowtube;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements three callback interfaces: the texture listener gives the player a Surface once the
 * view has one, MediaPlayerControl lets CustomMediaController drive playback through start, pause
 * and seekTo below, and the focus listener pauses or resumes playback as other apps take or return
 * audio focus.
 */
public class MainActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener,
        MediaController.MediaPlayerControl, AudioManager.OnAudioFocusChangeListener {

    /**
     * In-memory mirror of the favorites table, loaded once in onCreate. Every later change goes to
     * both the database and this list, and the favorites item click reads it by list position.
     */
    public static List<VideoItem> sVideoItemList;
    /**
     * Opened in onCreate and closed in onDestroy; being static, it is shared with anything else
     * that reads it during that time.
     */
    public static FavoritesDbHelper myFavoritesDB;
    /**
     * Set only by enterFullScreenPlayback and exitFullScreenPlayback; the tap detector, the back
     * key and the stretch button all branch on it.
     */
    public static boolean isFullScreen;
    /**
     * isAlreadyAFav picks the floating button's icon through invalidateFAB; isBGPAllowed stays
     * false until the BGPflag task reports, and it decides whether onPause stops playback and the
     * WebView.
     */
    boolean isAlreadyAFav, isBGPAllowed;
    private InterstitialAd mInterstitialAd;
    /**
     * One player is reused for every video: it is reset before each new data source and released
     * only in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    private TextureView mVideoTextureView;
    /**
     * The texture view's parent. Its size is the frame that adjustAspectRatioLite fits the video
     * into, and visibility GONE means no video is being shown, which onPrepared and audio-focus
     * gain check before starting.
     */
    private View mVideoSurfaceContainer;
    private Toolbar mToolbar;
    private CustomViewPager customViewPager;
    private PagerTabStrip pagerTabStrip;
    private ListView mFavListView;
    private HTML5WebView mWebView;
    private FloatingActionButton fab;
    private CustomMediaController videoController;
    private AdView mAdView;
    private View mWholeView, mAppbarLayout;
    /**
     * Captured in onCreate before any full-screen change, so that exiting full screen can restore
     * the original size.
     */
    private FrameLayout.LayoutParams mOriginalLayoutParams;
    /**
     * isVideoPaused is kept by start() and pause(); isOnVideoPage and isPlaylist are set by
     * onLoadResource from the page URL; isPausedByFocusLoss marks a pause caused by audio focus
     * loss.
     */
    private boolean doubleBackToExitPressedOnce, isInDebugMode, isVideoPaused, isOnVideoPage, isPlaylist, isTutorialShown, isPlaylistAlertShown, isLoopingEnabled, isPausedByFocusLoss;
    /**
     * appCount counts launches in preferences. It rises by one per onCreate and drops back to 20
     * once it passes 50, so it runs 1..50 the first time and then cycles 20..50.
     */
    private int tutorialShownCount, playlistAlertShownCount, appCount = 0;
    /**
     * The default user agent, set in onCreate. onLoadResource and onPageFinished compare the
     * WebView's current agent with these two exact strings to decide when to swap them.
     */
    private String jbUserAgent = "Mozilla/5.0 (Linux; U; Android 4.1.2; en-us; Xperia Neo V Build/JZO54K; CyanogenMod-10) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
    private String chUserAgent = "Mozilla/5.0 (Linux; Android 7.0; E6553 Build/32.3.A.0.372; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36";
    private AudioManager mAudioManager;
    /**
     * Limits the automatic interstitial to one per activity instance and also gates the extra show
     * in onDestroy.
     */
    private boolean isIntersitialAlreadyShown;
    /**
     * When false, both shouldInterceptRequest overloads answer any URL containing ".jpg" with an
     * empty response.
     */
    private boolean isImagesEnabled = true;
    /**
     * Remembered so that exiting full screen does not show a banner that never loaded.
     */
    private boolean isAdLoadFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on for as long as this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toast.makeText(this, BuildConfig.BUILD_TYPE, Toast.LENGTH_SHORT).show();
        // Every "meow" and "woof" log call below runs only in the debug build.
        isInDebugMode = BuildConfig.BUILD_TYPE.equals("debug");
        myFavoritesDB = new FavoritesDbHelper(this);
        // Favorites are read from the database once; afterwards the floating button keeps this
        // list and the table in step.
        sVideoItemList = myFavoritesDB.getFavorites();

        // Inflated without a parent because the pager adapter attaches it later as page 0.
        View page1 = LayoutInflater.from(this).inflate(R.layout.page_first_layout, null);
        mWebView = (HTML5WebView) page1.findViewById(R.id.main_webview);
        // Every session starts on the jbUserAgent string.
        mWebView.getSettings().setUserAgentString(jbUserAgent);

        //create rootView for FullScreen
        mWholeView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(mWholeView);
        mToolbar = (Toolbar) mWholeView.findViewById(R.id.app_toolbar);
        mToolbar.setTitle(R.string.app_name);
        mToolbar.setSubtitle("YouTube");
        setSupportActionBar(mToolbar);

        mVideoTextureView = (TextureView) page1.findViewById(R.id.main_videoview);
        //Set placeholder as viewGroup as TextureView has height and width set in dp at min and max and hence gets MatchParent
        mVideoSurfaceContainer = (View) mVideoTextureView.getParent();
        // Registered before the texture exists; the Surface is attached later in
        // onSurfaceTextureAvailable.
        mVideoTextureView.setSurfaceTextureListener(this);
        mMediaPlayer = new MediaPlayer();
        videoController = new CustomMediaController(this);
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Refits the picture whenever the stream reports new dimensions.
                adjustAspectRatioLite(width, height);
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoController.setAnchorView(mVideoSurfaceContainer);
                // A page change between prepareAsync and this callback hides the container, so a
                // late prepare does not start audio while no video is shown.
                if (mVideoSurfaceContainer.getVisibility() != View.GONE)
                    start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting from the completed state plays the video again from the beginning.
                if (isLoopingEnabled)
                    start();
            }
        });
        videoController.getFullScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between full screen and normal playback; the button's icon is swapped
                // inside each of the two methods.
                if (!isFullScreen) {
                    enterFullScreenPlayback();
                } else {
                    exitFullScreenPlayback();
                }
            }
        });

        // isStretched toggles between filling the container and keeping the video's ratio. Passing
        // the container's own size makes the ratio equal the container's, e.g. 1080x607 gives scale
        // 1 x 1 and zero offset, so the picture fills it. The button does nothing in full screen.
        videoController.getStrechScreenButton().setOnClickListener(new View.OnClickListener() {
            // Per-listener state that starts false, i.e. the picture keeps the video's ratio.
            boolean isStretched;
            @Override
            public void onClick(View v) {
                if (!isFullScreen) {
                    if (!isStretched) {
                        adjustAspectRatioLite(mVideoSurfaceContainer.getWidth(), mVideoSurfaceContainer.getHeight());
                        isStretched=true;
                        ((ImageView)v).setImageResource(R.drawable.ic_image_aspect_ratio);
                    } else {
                        // Fitting to the player's reported video size brings back the letterboxed
                        // view.
                        adjustAspectRatioLite(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
                        isStretched=false;
                        ((ImageView)v).setImageResource(R.drawable.ic_aspect_ratio_strech);
                    }
                }
            }
        });

        // The cast assumes the container sits in a FrameLayout.
        mOriginalLayoutParams = (FrameLayout.LayoutParams) mVideoSurfaceContainer.getLayoutParams();

        customViewPager = (CustomViewPager) mWholeView.findViewById(R.id.viewPager);
        fab = (FloatingActionButton) mWholeView.findViewById(R.id.add_favorite_fab);
        // Hidden until onLoadResource sees a video page.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the page URL has no recognizable video id, which leads to the "Play a
                // video first!" toast.
                String videoId = getVideoIdFromUrl(mWebView.getUrl());
                if (videoId != null) {
                    int isPlaylistItem = 0;
                    // Playlist entries are stored with flag 1, all others with 0.
                    if (mWebView.getUrl().contains("list="))
                        isPlaylistItem = 1;
                    VideoItem videoItem = new VideoItem(videoId, mWebView.getTitle(), mWebView.getUrl(), "https://img.youtube.com/vi/" + videoId + "/mqdefault.jpg", isPlaylistItem);
                    // A false result from setFavorite leads to removal instead, so tapping a
                    // stored video a second time unfavorites it.
                    if (!myFavoritesDB.setFavorite(videoItem)) {
                        myFavoritesDB.removeFavorite(videoId);
                        // Removes only the first entry with the same id; the break also ends the
                        // loop before the iterator could see the list change.
                        for (VideoItem video : sVideoItemList) {
                            if (video.getVideoId().equals(videoId)) {
                                sVideoItemList.remove(video);
                                break;
                            }
                        }
                        ((BaseAdapter) mFavListView.getAdapter()).notifyDataSetChanged();
                        isAlreadyAFav = false;
                        invalidateFAB();
                        Toast.makeText(MainActivity.this, "Removed from Favorites!", Toast.LENGTH_SHORT).show();
                    } else {
                        sVideoItemList.add(videoItem);
                        isAlreadyAFav = true;
                        invalidateFAB();
                        ((BaseAdapter) mFavListView.getAdapter()).notifyDataSetChanged();
                    }
                    // On the first favorite, during the first two tutorial launches, the pager
                    // switches to the favorites page.
                    if (tutorialShownCount < 2 && sVideoItemList.size() == 1) {
                        customViewPager.setCurrentItem(1, true);
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Play a video first!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The page order matters: index 0 is the browser and index 1 is the favorites list, and
        // setCurrentItem(0/1) and the position == 1 checks rely on it.
        List<View> viewList = new ArrayList<>();
        viewList.add(page1);
        View page2 = LayoutInflater.from(this).inflate(R.layout.favorites_listview_layout, null);
        viewList.add(page2);

        //Setting up the viewPager
        customViewPager.setAdapter(new ViewPagerAdapter(viewList));
        customViewPager.setPagingEnabled(true);
        // The tab strip is found as a child of the pager.
        pagerTabStrip = (PagerTabStrip) customViewPager.findViewById(R.id.viewPager_indicator);
        pagerTabStrip.setTabIndicatorColor(Color.parseColor("#FFFFFF"));

        // Before Lollipop the tab strip gets a tinted edit-box drawable as its background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable rd = getResources().getDrawable(android.R.drawable.editbox_background_normal);
            rd = DrawableCompat.wrap(rd);
            DrawableCompat.setTint(rd, getResources().getColor(R.color.background_youtube));
            pagerTabStrip.setBackgroundDrawable(rd);
        }

        CustomListAdapter customListAdapter = new CustomListAdapter(this, mWebView);
        mFavListView = (ListView) viewList.get(1).findViewById(R.id.favorites_listview);

        //Set Empty Text
        mFavListView.setEmptyView(viewList.get(1).findViewById(R.id.No_Fav_TextView));

        mFavListView.setAdapter(customListAdapter);

        mFavListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Loads the stored page URL for that row and returns to the browser page.
                mWebView.loadUrl(sVideoItemList.get(position).getUrl());
                customViewPager.setCurrentItem(0, true);
            }
        });

        //check if fav is false
        customViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving for the favorites page hides the button and the controller. Coming back
                // to a video page rechecks the favorite state, since it may have been removed from
                // the list page.
                if (position == 1) {
                    fab.hide();
                    videoController.hide();
                } else if (isOnVideoPage) {
                    if (myFavoritesDB.isAlreadyFavorite(getVideoIdFromUrl(mWebView.getUrl()))) {
                        isAlreadyAFav = true;
                    } else {
                        isAlreadyAFav = false;
                    }
                    invalidateFAB();
                    fab.show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ViewCompat.setNestedScrollingEnabled(mWebView, true);
        ViewCompat.setNestedScrollingEnabled(mFavListView, true);

        mWebView.setWebViewClient(new WebViewClient() {

            // shouldReload is set when the agent switches to chUserAgent and is used up the first
            // time a watch?list= page is reached.
            public boolean reloadFlag, shouldReload;
            // oldUrl starts empty, so the first non-null page URL always counts as a page change.
            String oldUrl = "", currentUrl;

            // Returning true stops the WebView from loading the URL itself; only sms and mailto
            // share links lead to an action, and they open the system share sheet with the page
            // URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isInDebugMode) {
                    Log.d("meow", url + " heyold");
                }

                if (url.contains("sms:?body") || (url.contains("mailto:?subject="))) {
                    shareLink();
                }
                return true;
            }

            // The request-based overload is called from API 21 on; older systems use the string
            // overload above.
            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (isInDebugMode) {
                    Log.d("meow", request.getUrl().toString() + " hey");
                }
                if (request.getUrl().toString().contains("sms:?body") || (request.getUrl().toString().contains("mailto:?subject="))) {
                    shareLink();
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (isInDebugMode) {
                    Log.d("meow", url + " old request");
                }
                // The check is a plain substring test, so a URL such as ".../mqdefault.jpg?x=1" is
                // blocked too, as is any URL with ".jpg" in its query.
                if (!isImagesEnabled && url.contains(".jpg")) {
                    return new WebResourceResponse("", "", null);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (isInDebugMode) {
                    Log.d("meow", request.getUrl().toString() + " request");
                }
                if (!isImagesEnabled && request.getUrl().toString().contains(".jpg")) {
                    return new WebResourceResponse("", "", null);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // view.getUrl() is the page URL, while url is the resource being fetched; the two
                // branches below compare the page URL with the one seen last.
                currentUrl = view.getUrl();

                if (currentUrl != null) {
                    if (isInDebugMode)
                        Log.d("meow", url);
                    // The page changed: hide the video, stop the player, then sort the new page by
                    // its URL.
                    if (!currentUrl.equals(oldUrl)) {
                        oldUrl = currentUrl;
                        mVideoSurfaceContainer.setVisibility(View.GONE);
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        }
                        // After stop() the player must be reset before it can take a new source;
                        // the stream branch below does that with reset().
                        mMediaPlayer.stop();

                        if (isInDebugMode) {
                            Log.d("woof", "One Time " + currentUrl);
                        }
                        // A single-video page. It shows the favorite button and keeps the player
                        // path open, since isPlaylist is false.
                        if (currentUrl.contains("watch?v=")) {
                            isOnVideoPage = true;
                            isPlaylist = false;
                            fab.show();
                            if (isInDebugMode)
                                Log.d("woof", "setting flag for jb");
                            reloadFlag = true;
                        } else if (currentUrl.contains("list=")) {
                            // The first list page seen under jbUserAgent switches to chUserAgent
                            // and arms a single reload.
                            if (mWebView.getSettings().getUserAgentString().equals(jbUserAgent)) {
                                mWebView.getSettings().setUserAgentString(chUserAgent);
                                if (isInDebugMode)
                                    Log.d("woof", "changing to chUserAgent");
                                shouldReload = true;
                            }
                            isOnVideoPage = false;
                            // A playlist video page. Here isPlaylist is true, so its stream URLs
                            // are not sent to the MediaPlayer.
                            if (currentUrl.contains("watch?list=")) {
                                isOnVideoPage = true;
                                isPlaylist = true;
                                fab.show();
                                if (shouldReload) {
                                    shouldReload = false;
                                    if (isInDebugMode)
                                        Log.d("woof", "reloading on entering playlist");
                                    // Loading about:blank first and then the same URL fetches the
                                    // page again under the new agent.
                                    mWebView.loadUrl("about:blank");
                                    mWebView.loadUrl(currentUrl);
                                }
                            }
                        } else {
                            isOnVideoPage = false;
                            isPlaylist = false;
                            fab.hide();
                            // A search-results page reached under chUserAgent switches back and
                            // reloads through JavaScript.
                            if (mWebView.getSettings().getUserAgentString().equals(chUserAgent)
                                    && currentUrl.contains("results?q=")) {
                                mWebView.getSettings().setUserAgentString(jbUserAgent);
                                if (isInDebugMode)
                                    Log.d("woof", "changing to jbUserAgent on result");
                                mWebView.loadUrl("javascript:window.location.reload( true )");
                            }
                        }

                        if (isInDebugMode)
                            Log.d("woof", "One Time after");
                        // Flips the button icon only when the favorite state changes. With no
                        // favorites stored, this whole check is skipped.
                        if (sVideoItemList.size() > 0 && myFavoritesDB != null) {
                            String videoId = getVideoIdFromUrl(currentUrl);
                            if (videoId != null) {
                                if (myFavoritesDB.isAlreadyFavorite(videoId)) {
                                    if (!isAlreadyAFav) {
                                        isAlreadyAFav = true;
                                        invalidateFAB();
                                    }
                                } else {
                                    if (isAlreadyAFav) {
                                        isAlreadyAFav = false;
                                        invalidateFAB();
                                    }
                                }
                            } else {
                                if (isAlreadyAFav) {
                                    isAlreadyAFav = false;
                                    invalidateFAB();
                                }
                            }
                        }
                    } else if (!isPlaylist) {
                        if (url.substring(0, 9).equals("https://r")) {
                            mVideoSurfaceContainer.setVisibility(View.VISIBLE);
                            try {
                                if (mMediaPlayer.isPlaying())
                                    mMediaPlayer.stop();
                                // reset() returns the player to idle, whatever state it was in, so
                                // setDataSource is allowed; playback then begins in onPrepared.
                                mMediaPlayer.reset();
                                mMediaPlayer.setDataSource(url);
                                mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                                mMediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                // A bad source hides the container again, so no empty video frame
                                // is left showing.
                                mVideoSurfaceContainer.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                            if (isInDebugMode) {
                                Log.d("meow", "reloading");
                            }
                            // The page URL does not change on reload, so the page-change branch
                            // above does not run and the new player is not stopped.
                            mWebView.reload();
                        }
                    }
                super.onLoadResource(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isInDebugMode)
                    Log.d("woof", "onpagefinised " + view.getUrl());
                // A single-video page that finished loading under chUserAgent is switched back to
                // jbUserAgent and reloaded through JavaScript. currentUrl is the page URL last
                // seen by onLoadResource.
                if (view.getSettings().getUserAgentString().equals(chUserAgent)
                        && currentUrl.contains("watch?v=")) {
                    view.getSettings().setUserAgentString(jbUserAgent);
                    if (isInDebugMode)
                        Log.d("woof", "onpagefinised changing useragent");
                    mWebView.loadUrl("javascript:window.location.reload( true )");
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title becomes the toolbar subtitle.
                mToolbar.setSubtitle(title);
            }
        });

        mWebView.setOnScrollChangedCallback(new HTML5WebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                // Moves the video container up by the page's scroll offset so that it scrolls with
                // the content, and hides the controller, which would otherwise float out of place.
                mVideoSurfaceContainer.setTranslationY(-t);
                videoController.hide();
            }
        });

        // Both toggles are read before the first page load, so image blocking applies right away.
        isImagesEnabled = getPreferences(Context.MODE_PRIVATE).getBoolean("pref_loadImg", true);
        isLoopingEnabled = getPreferences(Context.MODE_PRIVATE).getBoolean("pref_looping", false);
        tutorialShownCount = getPreferences(Context.MODE_PRIVATE).getInt("tut_count", 0);
        playlistAlertShownCount = getPreferences(Context.MODE_PRIVATE).getInt("tut_p_count", 0);
        appCount = getPreferences(Context.MODE_PRIVATE).getInt("pref_counting", 0);
        // For example, a stored 50 becomes 51 and is saved as 20, so the next launch counts 21.
        appCount++;
        if (appCount > 50)
            appCount = 20;
        getPreferences(Context.MODE_PRIVATE).edit().putInt("pref_counting", appCount).commit();

        // A shared text link is handled only on a fresh start. After a restart, the saved WebView
        // history is restored instead.
        if (savedInstanceState == null && getIntent() != null && Intent.ACTION_SEND.equals(getIntent().getAction())
                && getIntent().getType() != null && "text/plain".equals(getIntent().getType())) {
            String ytLink = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            // Accepts youtu.be and youtube.com/watch?v= links and rebuilds a mobile watch URL from
            // the extracted id.
            if(ytLink!=null && (ytLink.contains("://youtu.be/") || ytLink.contains("youtube.com/watch?v="))) {
                mWebView.loadUrl("https://m.youtube.com/watch?v=" + getVideoIdFromUrl(ytLink));
            } else {
                Toast.makeText(this, "Not a valid youtube video url!", Toast.LENGTH_LONG).show();
                mWebView.loadUrl("https://m.youtube.com");
            }
        } else if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl("https://m.youtube.com");
        }

        // Runs asynchronously. Until it reports, isBGPAllowed is false and onPause stops playback.
        // The alert appears only on launch 10, which happens only in the first 1..50 pass.
        new BGPflag(this, new BGPflag.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(boolean isBGP) {
                isBGPAllowed = isBGP;

                if (isBGPAllowed && appCount == 10) {
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Alert!")
                            .setMessage("This app allows YouTube videos to be played with device screen Off!")
                            .setPositiveButton("Got It", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                }
            }
        }).execute();

        // In full screen, a tap while the system bars are visible hides them. A tap while they are
        // hidden shows the controller and then hides the bars again in a posted step, after the
        // current touch has been handled.
        final GestureDetector clickDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                if (isFullScreen) {
                    // A clear HIDE_NAVIGATION bit means the navigation bar is currently shown.
                    boolean phoneUiVisible = (getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                    if (phoneUiVisible) {
                        hideSystemUI();
                    } else {
                        videoController.show();
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideSystemUI();
                            }
                        });
                    }
                } else {
                    videoController.show();
                }
                return true;
            }
        });

        /*
          Single taps on the video player show the controller or toggle the system bars in full screen
         */
        mVideoTextureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch on the texture goes to the detector, which consumes the stream once
                // onSingleTapUp returns true.
                return clickDetector.onTouchEvent(motionEvent);
            }
        });

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id_admob));

        mAdView = (AdView) mWholeView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("819BA1E929CFB637226B8869EFC5642C")
                .addTestDevice("E4847C982237D15A250550B9D321DDA8")
                .addTestDevice("EF1E20201D13D72074577DC900670F29")
                .build();
        // The banner is hidden when it fails to load and shown when it loads; isAdLoadFailed
        // remembers the outcome for exitFullScreenPlayback.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                isAdLoadFailed = true;
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isAdLoadFailed = false;
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.intersitital_id_admob));

        // Shown at most once per instance, 1500 ms after loading, and only when appCount is a
        // multiple of 3. For example, launch 21 shows it and launch 22 does not. Closing it loads
        // the next one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (!isIntersitialAlreadyShown) {
                    if (appCount % 3 == 0) {
                        isIntersitialAlreadyShown = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mInterstitialAd.show();
                            }
                        }, 1500);
                    }
                }
            }

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


        // isTutorialShown is false in every new instance, so only the saved count limits the
        // tutorial: 0 becomes 1 on the first launch and 1 becomes 2 on the second, after which it
        // no longer appears.
        if (!isTutorialShown) {
            isTutorialShown = true;
            if (tutorialShownCount < 2) {
                tutorialShownCount++;
                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setView(R.layout.tutorial_layout)
                        .create();
                alertDialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
                // Not cancelable, so only the OK button, wired up after show(), closes it.
                alertDialog.setCancelable(false);
                alertDialog.show();
                alertDialog.findViewById(R.id.tutorial_ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                getPreferences(Context.MODE_PRIVATE).edit().putInt("tut_count", tutorialShownCount).commit();
            }
        }
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once, for music playback, and abandoned in onDestroy.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same link handling as in onCreate, for a share sent to an already running instance;
        // intents that are not a send are ignored.
        if (intent != null && Intent.ACTION_SEND.equals(intent.getAction())) {
            if (intent.getType() != null && intent.getType().equals("text/plain")) {
                String ytLink = intent.getStringExtra(Intent.EXTRA_TEXT);
                if(ytLink!=null && (ytLink.contains("://youtu.be/") || ytLink.contains("youtube.com/watch?v="))) {
                    mWebView.loadUrl("https://m.youtube.com/watch?v=" + getVideoIdFromUrl(ytLink));
                } else {
                    Toast.makeText(this, "Not a valid youtube video url!", Toast.LENGTH_LONG).show();
                    mWebView.loadUrl("https://m.youtube.com");
                }
            }
        }
    }

    private void enterFullScreenPlayback() {
        isFullScreen = true;
        // Forces landscape and lets the window extend under the system bars.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Display display = getWindowManager().getDefaultDisplay();
        int height, width;
        Point size = new Point();
        // From API 17 the real size includes the system bar areas; older systems give only the
        // usable display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
            height = size.y;
            width = size.x;
        } else {
            height = display.getHeight();
            width = display.getWidth();
        }
        ((AppBarLayout) mToolbar.getParent()).setExpanded(true, false);

        mWebView.scrollTo(0, 0);
        mToolbar.setVisibility(View.GONE);
        mAdView.setVisibility(View.GONE);
        pagerTabStrip.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        fab.hide();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // The container takes the full display size; the resulting texture size change refits the
        // video in onSurfaceTextureSizeChanged.
        mVideoSurfaceContainer.setLayoutParams(params);
        // Paging is turned off so that swipes in full screen cannot switch to the favorites page.
        customViewPager.setPagingEnabled(false);

        if (videoController.isShown())
            videoController.hide();

        ((ImageView) videoController.getFullScreenButton()).setImageResource(R.drawable.ic_fullscreen_exit_black_24dp);
        // INVISIBLE keeps the stretch button's space in the controller layout while it cannot be
        // used.
        videoController.getStrechScreenButton().setVisibility(View.INVISIBLE);
    }

    private void exitFullScreenPlayback() {
        isFullScreen = false;
        // Undoes enterFullScreenPlayback step by step, restoring the saved layout params and
        // showing the system bars again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        mWebView.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mVideoSurfaceContainer.setLayoutParams(mOriginalLayoutParams);
        mToolbar.setVisibility(View.VISIBLE);

        // The banner returns only if it has loaded.
        if (!isAdLoadFailed)
            mAdView.setVisibility(View.VISIBLE);
        pagerTabStrip.setVisibility(View.VISIBLE);
        fab.show();
        customViewPager.setPagingEnabled(true);
        showSystemUI();

        if (videoController.isShown()) {
            videoController.hide();
        }
        ((ImageView) videoController.getFullScreenButton()).setImageResource(R.drawable.ic_fullscreen_black_24dp);
        videoController.getStrechScreenButton().setVisibility(View.VISIBLE);
    }

    /**
     * Changes the fav icon according to the current state
     */
    private void invalidateFAB() {
        if (isAlreadyAFav) {
            fab.setImageResource(R.drawable.ic_favorite_black_24dp);
        } else {
            fab.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }
    }

    private void requestNewInterstitial() {
        // Each request uses a fresh builder; onAdClosed calls this again so that another
        // interstitial is ready.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("819BA1E929CFB637226B8869EFC5642C")
                .addTestDevice("E4847C982237D15A250550B9D321DDA8")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved history is restored with restoreState in onCreate when the activity is
        // recreated.
        mWebView.saveState(outState);
    }

    /**
     * isVideoPaused is set by pause() and cleared by start(), so a player paused through
     * pause(), including from onPause, stays paused on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();

        //restarting only if player is not playing and was not paused
        if (!mMediaPlayer.isPlaying() && !isVideoPaused)
            start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The WebView keeps running in the background only when background playback is allowed.
        if (!isBGPAllowed)
            mWebView.onPause();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With the screen on, playback is always paused below Android N. From N on, and with the
        // screen off, it keeps playing only if background playback is allowed.
        if (pm.isInteractive()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (mMediaPlayer.isPlaying())
                    pause();
            } else {
                if (!isBGPAllowed) {
                    if (mMediaPlayer.isPlaying())
                        pause();
                }
            }
        } else {
            if (!isBGPAllowed) {
                if (mMediaPlayer.isPlaying())
                    pause();
                mWebView.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override

    protected void onDestroy() {
        super.onDestroy();

        // Releases focus, the WebView, the player and the database, in that order.
        mAudioManager.abandonAudioFocus(this);
        mWebView.destroy();

        mMediaPlayer.reset();
        mMediaPlayer.release();

        myFavoritesDB.close();

        // The interstitial shows again here only if it was already shown this session and appCount
        // is a multiple of 7. For example, 21 meets both the 3 and the 7 rule.
        if (isIntersitialAlreadyShown)
            if (appCount % 7 == 0)
                mInterstitialAd.show();
    }

    @Override
    public void onBackPressed() {

        // Runs only when the WebView has no history, because dispatchKeyEvent consumes back
        // presses while it can go back. A second press within 2000 ms closes the activity.
        if (!mWebView.canGoBack()) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Tap back again to exit.", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {

        // Back is acted on at key release, in this order: leave the favorites page, leave full
        // screen, then step back in the WebView history. Anything else falls through to the
        // default handling, which ends in onBackPressed.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (e.getAction() == KeyEvent.ACTION_UP) {

                if (customViewPager.getCurrentItem() == 1) {
                    customViewPager.setCurrentItem(0, true);
                    return true;
                } else if (isFullScreen) {
                    exitFullScreenPlayback();
                    return true;
                } else if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    //Pauses the video while the webView navigates back
                    if (mMediaPlayer.isPlaying())
                        mMediaPlayer.pause();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(e);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        // After launch 12 the last menu item is retitled; before that, the full-version item is
        // removed. The looping and image toggles are expected at menu indices 4 and 5.
        if (appCount > 12) {
            menu.getItem(menu.size() - 1).setTitle("Get Floating Version (Free)");
        } else {
            menu.removeItem(R.id.full_version_option);
        }
        menu.getItem(4).setChecked(isLoopingEnabled);
        menu.getItem(5).setChecked(isImagesEnabled);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.refresh_page_option:
                // Refreshing also hides and pauses the video. Because pause() sets isVideoPaused,
                // onResume will not restart it.
                mWebView.reload();
                if (mVideoSurfaceContainer.getVisibility() != View.GONE) {
                    mVideoSurfaceContainer.setVisibility(View.GONE);
                    pause();
                }
                break;

            case R.id.play_link_option:
                playFromLink();
                break;

            case R.id.copy_link_option:
                copyLink();
                break;

            case R.id.share_link_option:
                shareLink();
                break;

            case R.id.looping_option:
                isLoopingEnabled = !isLoopingEnabled;
                item.setChecked(isLoopingEnabled);
                // Each toggle is saved right away, so onCreate reads it on the next launch.
                getPreferences(Context.MODE_PRIVATE).edit().putBoolean("pref_looping", isLoopingEnabled).commit();
                break;

            case R.id.load_images_option:
                isImagesEnabled = !isImagesEnabled;
                item.setChecked(isImagesEnabled);
                getPreferences(Context.MODE_PRIVATE).edit().putBoolean("pref_loadImg", isImagesEnabled).commit();
                break;

            case R.id.exit_option:
                finish();
                break;

            case R.id.full_version_option:
                startActivity(new Intent(Intent.ACTION_VIEW).
                        setData(Uri.parse("http://floating-player.example/")));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes a directory tree depth first and stops at the first failure. The children of any
     * directory whose path contains "/FavoritesDB" are skipped, and File.delete on that directory
     * then fails if it is not empty.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (!dir.getAbsolutePath().contains("/FavoritesDB")) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        }
        // A plain file is deleted directly; a null argument gives false.
        return dir != null && dir.delete();
    }

    /**
     * Shares the video link currently being played to other installed apps
     */
    private void shareLink() {
        // Shares the WebView's page URL, which also includes non-video pages.
        String currentUrl = mWebView.getUrl();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);

        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, currentUrl);
        startActivity(sharingIntent);
    }

    private void copyLink() {
        // Copies the WebView's page URL as plain text under the label "Video Link".
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("Video Link", mWebView.getUrl());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Link Copied to clipboard", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, "Error in copying!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Allows user to play a video from the link of the video.
     * Link should be in 'https://youtu.be/M7osNA9-c7E' format
     */
    private void playFromLink() {
        View view = getLayoutInflater().inflate(R.layout.play_from_url_layout, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);

        // The go button accepts any text from which getVideoIdFromUrl extracts an id, not only
        // short links.
        final EditText input = (EditText) view.findViewById(R.id.play_link_editbox_alert);

        View goButton = view.findViewById(R.id.go_url_button);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoId = getVideoIdFromUrl(input.getText().toString());
                if (videoId != null) {
                    String url = "https://m.youtube.com/watch?v=" + videoId;
                    // Stops the current load, then goes through about:blank so that the new watch
                    // URL always starts a fresh page load, even when it equals the current one.
                    mWebView.stopLoading();
                    mWebView.loadUrl("about:blank");
                    mWebView.stopLoading();
                    mWebView.loadUrl(url);
                } else {
                    Toast.makeText(MainActivity.this, "Not a valid youtube video url!", Toast.LENGTH_SHORT).show();
                }
                alertDialog.dismiss();
            }
        });

        View clearTextImageView = view.findViewById(R.id.clear_text_imageview);
        clearTextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });

        alertDialog.show();

        //Autopaste from clipboard
        ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Runs after show(). If the clipboard's first item has text, it fills the box so the user
        // only has to tap go.
        if (myClipboard != null) {
            if (myClipboard.hasPrimaryClip()) {
                ClipData clip = myClipboard.getPrimaryClip();
                ClipData.Item item = clip.getItemAt(0);
                CharSequence sequence = item.getText();
                if (sequence != null) {
                    input.setText(sequence.toString());
                    Toast.makeText(this, "Auto pasted!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Nothing to paste", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Error! in pasting", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Extracts video ID from a Video url
     *
     * @param videoUrl URL of the current video
     * @return String Video ID associated with the where 'null' when the url is not of type ".../watch?v=Kl0d7YtD2jk" or if videoUrl is null
     */
    public String getVideoIdFromUrl(String videoUrl) {
        // The pattern must start at a "/" and then finds, through the greedy ".*", the last of the
        // markers; the id is the 11 characters just after it. For example,
        // ".../watch?v=abcdefghijk&t=5" ends the match after "v=" and yields "abcdefghijk". With
        // fewer than 11 characters left, or no match, the result is null. The "." in youtu.be
        // matches any character.
        String vId = null;
        if (videoUrl == null)
            return null;
        String pattern = "/.*(?:youtu.be\\/|v\\/|u/\\w/|embed\\/|watch\\?.*&?v=)";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(videoUrl);
        if (matcher.find()) {
            int end = matcher.end();
            if (videoUrl.length() >= end + 11)
                vId = videoUrl.substring(end, end + 11);
        }
        return vId;
    }

    private void hideSystemUI() {
        // Keep the screen on and hide the status bar at window level,
        // then hide the system bars through the decor view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // From KitKat, IMMERSIVE keeps the bars hidden until the user swipes from an edge; below
        // Jelly Bean only the window flag applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void showSystemUI() {
        // Shows the system bars by removing all of the flags
        // except for the ones that make the content appear under the system bars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player draws into a new Surface each time the texture becomes available, and the
        // controller is bound to this activity as its MediaPlayerControl.
        Surface s = new Surface(surface);
        mMediaPlayer.setSurface(s);
        videoController.setMediaPlayer(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Refits after the texture is resized, for example when the container is set to the full
        // display size on entering full screen.
        adjustAspectRatioLite(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     *  Scales the TextureView content to fit its container while keeping the given aspect ratio.
     *  Does NOT take screen orientation in Consideration
     */
    private void adjustAspectRatioLite(int videoWidth, int videoHeight) {
        int viewWidth = mVideoSurfaceContainer.getWidth();
        int viewHeight = mVideoSurfaceContainer.getHeight();
        if (viewWidth != 0) {
            double aspectRatio = (double) videoWidth / videoHeight;
            int newWidth, newHeight;
            if (viewHeight > (int) (viewWidth / aspectRatio)) {
                // limited by narrow width; restrict height
                newWidth = viewWidth;
                newHeight = (int) (viewWidth / aspectRatio);
            } else {
                // limited by short height; restrict width
                newHeight = viewHeight;
                newWidth = (int) (viewHeight * aspectRatio);
            }
            int xoff = (viewWidth - newWidth) / 2;
            int yoff = (viewHeight - newHeight) / 2;

            Matrix txform = new Matrix();
            mVideoTextureView.getTransform(txform);
            // Both scale factors are relative to the view, since a TextureView stretches its
            // content to fill the view before this matrix is applied.
            txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
            txform.postTranslate(xoff, yoff);
            mVideoTextureView.setTransform(txform);
        }
    }

    /**
     * Called by the controller, onPrepared, onCompletion, onResume and the audio-focus gain.
     */
    @Override
    public void start() {
        // start() and pause() also keep isVideoPaused in step, which onResume reads; any start
        // ends a pause caused by audio focus loss.
        mMediaPlayer.start();
        isVideoPaused = false;
        isPausedByFocusLoss = false;
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
        isVideoPaused = true;
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mMediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // A constant 0, so the controller shows no buffered range.
        return 0;
    }

    @Override
    public boolean canPause() {
        // All three capabilities report true, so the controller enables pause and both seek
        // directions.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // All AUDIOFOCUS_LOSS variants are negative and therefore <= AUDIOFOCUS_LOSS; a gain
        // restarts only playback that a loss paused, while the player is still shown.
        if (focusChange <= AudioManager.AUDIOFOCUS_LOSS) {
            if (isPlaying()) {
                pause();
                isPausedByFocusLoss = true;
            }
        } else if (isPausedByFocusLoss && mVideoSurfaceContainer.getVisibility() != View.GONE) {
            start();
        }
    }
    
}
