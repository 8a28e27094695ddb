/*
 * Names of the favorites table and its columns, used by FavoritesDbHelper both in its SQL and as
 * ContentValues keys, so they must stay consistent.
 */
package com.alrelor.shadowtube;

public class FavoritesDbSchema {
    public static final class FavoritesTable {
        public static final String NAME = "Favorites";

        public static final class Cols {
            public static final String VIDEO_ID = "VideoId";
            public static final String TITLE = "VideoTitle";
            public static final String VIDEO_URL = "VideoUrl";
            public static final String THUMB_URL = "ThumbUrl";
            public static final String IS_PLAYLIST = "IsPlayList";
        }
    }
}
