/*
 * checkCache and addToCache build the same file name from the order number, status and dimension.
 * A lookup therefore finds a bitmap only when all three match what was stored. QRGenerateAsync
 * writes the entries, and checkCache returns them as file URIs.
 */
package com.ixvorix.chelsea.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// QR code images as PNG files in the app's cache dir, one per order number, status and size
public class QRCache {

    public Uri checkCache(Context context, String orderNumber, int status, int dimension) {
        File file = getFile(context, orderNumber, status, dimension);
        // Null means not cached; for example, order "A1", status 2 and size 300 looks for
        // qr_A1_2_300.png.
        return file.exists() ? Uri.fromFile(file) : null;
    }

    public void addToCache(Context context, String orderNumber, int status, int dimension, Bitmap bitmap) {
        File file = getFile(context, orderNumber, status, dimension);
        // The PNG is written to a .tmp file first and renamed afterwards, so the final name
        // appears only once the file is complete.
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("SCChelsea", "QRCache: " + e.getMessage());
            return;
        }
        tmp.renameTo(file);
    }

    private File getFile(Context context, String orderNumber, int status, int dimension) {
        return new File(context.getCacheDir(), "qr_" + orderNumber + "_" + status + "_" + dimension + ".png");
    }
}
