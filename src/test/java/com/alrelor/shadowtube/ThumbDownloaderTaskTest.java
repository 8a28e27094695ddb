/*
 * Checks the thumbnail task against a loopback HTTP server that serves a blank 32x18 PNG at
 * /thumb.jpg and counts each hit. Every load runs the task's background work inline, then idles
 * the main looper, so the ImageView has its final drawable before the asserts. The server and the
 * counter are created fresh for each test in serveThumbnail and stopped in stopServer.
 */
package com.alrelor.shadowtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

// 13. The thumbnail loader and its disk cache.
@RunWith(RobolectricTestRunner.class)
public class ThumbDownloaderTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private int requests;

    @Before
    public void serveThumbnail() throws Exception {
        // Because the executor runs tasks on the calling thread, execute finishes the download
        // before it returns; only the result step on the main thread stays queued until the looper
        // is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/thumb.jpg", exchange -> {
            // Only /thumb.jpg is counted; any other path has no context and gets a 404 from the
            // server.
            requests++;
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ImageView load(String videoId, String path) {
        ImageView view = new ImageView(app);
        new ThumbDownloaderTask(app, videoId, view)
                .execute("http://127.0.0.1:" + server.getAddress().getPort() + path);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * A drawable decoded from downloaded or cached bytes has no resource id, so any value other
     * than default_thumb_192 means a real image was shown.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadsCachesAndThenReadsFromDisk() {
        assertNotEquals(R.drawable.default_thumb_192, resourceOf(load("M7osNA9-c7E", "/thumb.jpg")));
        assertEquals(1, requests);

        // /missing.jpg would return a 404, so a real image while the count is still 1 can only
        // come from the file cached for this video id.
        ImageView cached = load("M7osNA9-c7E", "/missing.jpg");
        assertNotEquals("shown from the disk cache", R.drawable.default_thumb_192, resourceOf(cached));
        assertEquals(1, requests);

        ThumbDownloaderTask task = new ThumbDownloaderTask(app, "M7osNA9-c7E", cached);
        // The first delete finds the cached file and removes it; the second finds nothing, so the
        // next load of the missing path falls back to the placeholder.
        assertTrue(task.new FileCache(app).deleteImageFromDisk());
        assertFalse(task.new FileCache(app).deleteImageFromDisk());
        assertEquals(R.drawable.default_thumb_192, resourceOf(load("M7osNA9-c7E", "/missing.jpg")));
    }

    @Test
    public void failedDownloadShowsThePlaceholder() {
        assertEquals(R.drawable.default_thumb_192, resourceOf(load("abcdefghijk", "/missing.jpg")));
        // With the server stopped the connection itself fails, and that must also end in the
        // placeholder.
        server.stop(0);
        assertEquals(R.drawable.default_thumb_192, resourceOf(load("abcdefghijk", "/thumb.jpg")));
    }
}
