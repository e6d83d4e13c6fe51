/*
 * Streams the body of one HTTP request into a file under the app's private files directory in a
 * single blocking call, which Android forbids on the main thread.
 */
package com.ixvorix.chelsea.custom;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleHttpDownloadStrategy {

    // Downloads url into <app files>/folder/fileName; returns the file's Uri, or null when the server does not answer 2xx
    public Uri downloadFile(Context context, String url, String method, String folder, String fileName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // The request is sent here; integer division groups codes by hundreds, so 200 or 206
            // continue while 304 or 404 return null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            File dir = new File(context.getFilesDir(), folder);
            dir.mkdirs();
            File file = new File(dir, fileName);
            // FileOutputStream overwrites a file of the same name and throws FileNotFoundException
            // if the folder could not be made; both streams close on every path.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return Uri.fromFile(file);
        } finally {
            connection.disconnect();
        }
    }
}
