/*
 * Loads a video thumbnail in the background, first from a cache file named by the video id and
 * otherwise by downloading the URL given to execute. The result goes into an ImageView held
 * weakly; on a null result or after cancellation a placeholder is shown instead. Downloaded images
 * are saved to the cache as PNG only after they are displayed. The inner FileCache and the task
 * share isNeedToSave: a cache hit clears it, so a file read from disk is not written back.
 */
package com.alrelor.shadowtube;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThumbDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Weak so a pending task does not keep the view alive; if the view is gone, nothing is shown
     * or saved.
     */
    private final WeakReference<ImageView> imageViewReference;
    private FileCache fileCache;
    private Context mContext;
    private String fileName;
    /**
     * Stays true unless FileCache.getImageFromDisk finds a cached file.
     */
    private boolean isNeedToSave = true;

    public ThumbDownloaderTask(Context context, String videoId, ImageView imageView) {
        this.mContext = context;
        this.fileCache = new FileCache(mContext);
        // The video id doubles as the cache file name.
        this.fileName = videoId;
        this.imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        File f = fileCache.getImageFromDisk(fileName);
        if (f != null) {
            return BitmapFactory.decodeFile(f.getAbsolutePath());
        } else {
            // Only params[0] is used, as the image URL.
            return downloadBitmap(params[0]);
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task is treated like a failed load, so a live view gets the placeholder.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    if (isNeedToSave) {
                        fileCache.saveImageToDisk(fileName, bitmap);
                    }
                } else {
                    Drawable placeholder = imageView.getContext().getResources().getDrawable(R.drawable.default_thumb_192);
                    imageView.setImageDrawable(placeholder);
                }
            }
        }
    }

    private Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;

        try {
            URL imageUrl = new URL(url);
            urlConnection = (HttpURLConnection) imageUrl.openConnection();
            // A non-200 status returns null without reading; finally still disconnects.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return bitmap;
            }
            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
                // decodeStream gives null for data it cannot decode, which leads to the
                // placeholder.
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception error) {
            return bitmap;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Inner rather than static so it can clear the task's isNeedToSave and read its fileName.
     */
    public class FileCache {
        private File cacheDir;

        public FileCache(Context context) {
            // Find the dir to save cached images
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheDir = new File(context.getExternalCacheDir(), "/.thumbs");
            } else {
                cacheDir = new File(context.getCacheDir(), "/.thumbs");
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }

        public File getImageFromDisk(String filename) {
            File f = new File(cacheDir, filename);
            if (f.exists()) {
                isNeedToSave = false;
            } else {
                f = null;
            }
            return f;
        }

        public boolean saveImageToDisk(String filename, Bitmap img) {
            boolean result = false;
            File file = new File(cacheDir, filename);
            try (OutputStream outStream = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                result = img.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public boolean deleteImageFromDisk() {
            // Uses the task's fileName, so it deletes this task's thumbnail only.
            File file = new File(cacheDir, fileName);
            if (file.exists()) {
                return file.delete();
            }
            return false;
        }
    }
}
