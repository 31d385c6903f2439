/*
 * Static helpers: typed reads and writes on the private "app" preferences file, byte-size
 * formatting, an HTTP content-length lookup, a connectivity check, and queuing a video download
 * with the system download manager. Each preference helper opens the file again and commits
 * synchronously.
 */
package com.telsafen.fbvideodownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class Utility {
    /**
     * commit writes on the calling thread, so the call blocks until the value is stored.
     */
    public static void addToPref(Context context, String key, boolean val) {
        SharedPreferences preferences = context.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static void addToPref(Context context, String key, String val) {
        SharedPreferences preferences = context.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static void addToPref(Context context, String key, int val) {
        SharedPreferences preferences = context.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static boolean getBooleanFromPref(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        // A missing key reads as true, so a flag counts as on until false is stored.
        return preferences.getBoolean(key, true);
    }

    public static String getStringFromPref(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static int getIntFromPref(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("app",
                Context.MODE_PRIVATE);
        // A missing key reads as -1, which stays apart from unset only while -1 is never stored.
        return preferences.getInt(key, -1);
    }

    /**
     * The thresholds are strict: exactly 1048576 formats as "1024.0 KB" and exactly 1024 as "1024
     * B", while 1572864 gives "1.5 MB". The decimal separator follows the default locale.
     */
    public static String getStringByteSize(int size) {
        if (size > 1048576)
            return String.format("%.1f MB", size / (1024.0f * 1024.0f));
        else if (size > 1024)
            return String.format("%.1f KB", size / (1024.0f));
        else
            return String.format("%d B", size);
    }

    /**
     * Connects to read the Content-Length header. It returns -1 both when the length is unknown
     * and when any exception occurs, including the network-on-main-thread error, so it must run
     * off the UI thread to give a real size.
     */
    public static int getFileSizeAtURL(URL url) {
        try {
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
            int len = httpCon.getContentLength();
            httpCon.disconnect();
            return len;
        }catch (Exception e) {
            return -1;
        }
    }

    /**
     * True as soon as any listed network reports CONNECTED; a missing service or a null network
     * list gives false.
     */
    public static boolean isConnectingToInternet(Context _context) {
        ConnectivityManager connectivity = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Queues a download over Wi-Fi or mobile data but not while roaming, saved in the public
     * Movies directory under a random UUID name ending in .mp4, so the same url downloaded twice
     * gives two files. The quality string becomes the notification title and the url its
     * description, and the toast is shown before the request is enqueued.
     */
    public static void downloadVideo(Context context, String url, String quality) {
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(quality)
                .setDescription(url)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, UUID.randomUUID() + ".mp4")
                .allowScanningByMediaScanner();

        Toast.makeText(context, context.getResources().getString(R.string.is_downloading), Toast.LENGTH_SHORT).show();
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        req.setVisibleInDownloadsUi(true);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(req);
    }
}
