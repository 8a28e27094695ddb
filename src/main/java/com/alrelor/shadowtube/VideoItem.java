/*
 * An immutable holder for one favourite: its id, title, page link, thumbnail link and a playlist
 * marker, all set once by the constructor and read through getters.
 */
package com.alrelor.shadowtube;

/**
 * One saved favourite, as stored in a row of the favourites table.
 */
public class VideoItem {
    private String videoId;
    private String title;
    private String url;
    private String thumbUrl;
    /**
     * An int, not a boolean; the tests use 1 for a playlist and 0 for a single video.
     */
    private int isPlaylistItem;

    public VideoItem(String videoId, String title, String url, String thumbUrl, int isPlaylistItem) {
        this.videoId = videoId;
        this.title = title;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.isPlaylistItem = isPlaylistItem;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getIsPlaylistItem() {
        return isPlaylistItem;
    }
}
