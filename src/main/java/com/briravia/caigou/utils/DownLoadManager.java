package com.briravia.caigou.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK for UpdateManager.
 */
public class DownLoadManager {

    /** Name of the downloaded APK in the external storage root. */
    private static final String APK_NAME = "briravia_update.apk";

    /**
     * Downloads path into the external storage root and returns the file, or null when external
     * storage is not mounted. Runs on the caller's (background) thread. The dialog's max is set to
     * the content length and its progress to the bytes read so far; without a content length the
     * max stays as it was. Any network or file error is thrown to the caller.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("Download failed, HTTP " + code + " for " + path);
            }
            int length = conn.getContentLength();
            if (length > 0) {
                pd.setMax(length);
            }
            File file = new File(Environment.getExternalStorageDirectory(), APK_NAME);
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);
                }
            } finally {
                fos.close();
                bis.close();
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }
}
