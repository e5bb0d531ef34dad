/*
 * Saves a remote image to shared storage in the background and reports the outcome.
 * DownloadImageToDisk takes a URL as its first argument and fetches it over HttpURLConnection on
 * the task's worker thread. It streams the body into a new file under Pictures and an app-named
 * folder, returning the file, or null on any failure. onPostExecute then runs on the main thread:
 * it gives a saved file to the media scanner and shows a saved or error toast.
 */
package com.melmevel.resource.web;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.melmevel.news.malaysia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {
    private static final String TAG = "ImageDownloader";

    /**
     * Downloads an image URL into the public Pictures folder (in an app-named folder), adds it to
     * the media store and tells the user whether it was saved.
     */
    public static class DownloadImageToDisk extends AsyncTask<String, Void, File> {
        /**
         * The application context, so the task keeps no reference to the activity and can still
         * show the toast after that activity closes.
         */
        private final Context mContext;

        public DownloadImageToDisk(Activity activity) {
            mContext = activity.getApplicationContext();
        }

        @Override
        protected File doInBackground(String... urls) {
            HttpURLConnection connection = null;
            File file = null;
            try {
                // Only urls[0] is read; any further URLs are ignored.
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                // Any status other than 200 returns null before a file or folder is created.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        mContext.getString(R.string.app_name));
                String name = Uri.parse(urls[0]).getLastPathSegment();
                // The timestamp prefix keeps names distinct: a URL ending in /cat.png at time 1700
                // gives 1700_cat.png, and with no last path segment the name is the timestamp plus
                // .jpg.
                file = new File(dir, System.currentTimeMillis() + (name == null ? ".jpg" : "_" + name));
                // Returns null only when the folder is missing and mkdirs fails; no file is
                // written in that case.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // The output is closed before the file is returned, so its data is written out
                    // by the time the media scanner sees it.
                    out.close();
                    in.close();
                }
                return file;
            } catch (Exception e) {
                Log.e(TAG, "Image download failed: " + urls[0], e);
                // file is set once the name is chosen, so a partly written file is removed.
                // Deleting a file that was never created simply returns false.
                if (file != null) {
                    file.delete();
                }
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file != null) {
                // Scanning registers the new file with the media store so gallery apps can list
                // it.
                MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, null);
            }
            Toast.makeText(mContext, file != null ? R.string.saved : R.string.download_image_error,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
