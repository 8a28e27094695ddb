/*
 * Uses the favourites store directly. The first test adds, reads, counts, removes and clears rows
 * in one sequence. The second uses the string overload, which saves off the main thread and
 * reports through toasts, so it waits for each toast before reading the rows back.
 */
package com.alrelor.shadowtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

// 12. The favourites store, called as a caller would.
@RunWith(RobolectricTestRunner.class)
public class FavoritesDbHelperTest {
    /**
     * Built on the Robolectric application; JUnit makes a new test instance for each test method,
     * so each test gets its own helper.
     */
    private final FavoritesDbHelper db = new FavoritesDbHelper(RuntimeEnvironment.getApplication());

    @Test
    public void storesOneRowPerVideoIdAndRemovesThem() {
        assertTrue(db.setFavorite(new VideoItem("M7osNA9-c7E", "First", "https://m.youtube.com/watch?v=M7osNA9-c7E", "thumb", 0)));
        assertTrue(ShadowToast.showedToast("Added to favorites"));
        // The same id with different fields is refused, so uniqueness rests on the id alone, not
        // on the whole row.
        assertFalse("unique video id", db.setFavorite(new VideoItem("M7osNA9-c7E", "Again", "u", "t", 0)));
        assertTrue(db.setFavorite(new VideoItem("PLabcdefghi", "Mix", "https://m.youtube.com/watch?list=PLabcdefghi", "thumb2", 1)));

        List<VideoItem> favorites = db.getFavorites();
        assertEquals(2, db.numberOfRows());
        // Rows come back in the order they were saved: the first save is at index 0.
        assertEquals("First", favorites.get(0).getTitle());
        assertEquals("https://m.youtube.com/watch?v=M7osNA9-c7E", favorites.get(0).getUrl());
        assertEquals(1, favorites.get(1).getIsPlaylistItem());
        assertTrue(db.isAlreadyFavorite("PLabcdefghi"));
        assertFalse(db.isAlreadyFavorite("notSavedId1"));

        assertEquals(1, db.removeFavorite("M7osNA9-c7E"));
        // Removing the same id a second time returns 0, the count of rows deleted.
        assertEquals(0, db.removeFavorite("M7osNA9-c7E"));
        assertEquals(1, db.numberOfRows());
        db.clearAllFavorites();
        assertTrue(db.getFavorites().isEmpty());
    }

    @Test
    public void threadedAddBuildsTheUrlsAndToastsTheOutcome() throws Exception {
        // The playlist argument is a string here; "1" is stored as isPlaylistItem 1, and the page
        // and thumbnail links are built from the id.
        db.setFavorite("M7osNA9-c7E", "First", "1");
        awaitToast("Success!");
        VideoItem saved = db.getFavorites().get(0);
        assertEquals("https://m.youtube.com/watch?v=M7osNA9-c7E", saved.getUrl());
        assertEquals("https://img.youtube.com/vi/M7osNA9-c7E/mqdefault.jpg", saved.getThumbUrl());
        assertEquals(1, saved.getIsPlaylistItem());

        db.setFavorite("M7osNA9-c7E", "Again", "0");
        awaitToast("Already a favorite!");
        assertEquals(1, db.numberOfRows());
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds in all, and idles the main looper
        // each round so toasts posted from the worker thread get run.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(text, ShadowToast.showedToast(text));
    }
}
