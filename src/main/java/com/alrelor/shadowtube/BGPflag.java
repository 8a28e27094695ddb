/*
 * Fetches a short text flag over HTTP on a background thread and reports it to the callback on the
 * main thread as a boolean. doInBackground returns the response body, or an empty result on any
 * failure. onPostExecute turns that into false only when the body is exactly "0".
 */
package com.alrelor.shadowtube;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BGPflag extends AsyncTask<Void, Void, String> {
    /**
     * Called once, on the main thread, from onPostExecute; receives true for every body other than
     * exactly "0".
     */
    public interface OnTaskCompleted {
        void onTaskCompleted(boolean isBGP);
    }

    Context mContext;

    OnTaskCompleted mOnTaskCompleted;

    public BGPflag(Context mContext, OnTaskCompleted mOnTaskCompleted) {
        this.mContext = mContext;
        this.mOnTaskCompleted = mOnTaskCompleted;
    }

    @Override
    protected String doInBackground(Void... voids) {

        // Returns the flag text read from the server, or an empty string on failure
        InputStream in = null;
        HttpURLConnection httpConn = null;
        // Starts empty so that every failure path returns without a body; onPostExecute then
        // reports true, since the result is not "0".
        String result = "";

        URL url;
        try {
            url = new URL("http://flag-server.example/lite/BGP.txt");
        } catch (Exception e) {
            return result;
        }

        try {
            URLConnection conn = url.openConnection();
            if (!(conn instanceof HttpURLConnection)) {
                throw new IOException("Not an HTTP connection");
            }

            httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            int responseCode = httpConn.getResponseCode();

            // Any non-200 status leaves in null, so reading is skipped and the result stays empty.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }

            if (in != null) {
                InputStreamReader isr = new InputStreamReader(in);
                int BUFFER_SIZE = 2048;
                char[] inputBuffer = new char[BUFFER_SIZE];
                int charRead;

                // read returns -1 at end of stream, which ends the loop; each pass appends up to
                // 2048 chars, so a 5000-char body takes three passes (2048, 2048, 904).
                while ((charRead = isr.read(inputBuffer)) > 0) {
                    result += String.copyValueOf(inputBuffer, 0, charRead);
                    inputBuffer = new char[BUFFER_SIZE];
                }

                in.close();
            }
        } catch (Exception e) {
            // Probably offline mode (no internet access)
        } finally {
            // Also releases the stream when reading it failed.
            if (httpConn != null)
                httpConn.disconnect();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Exact match: "0" gives false, while "1" or a failed fetch gives true.
        mOnTaskCompleted.onTaskCompleted(!s.equals("0"));
    }
}
