/*
 * Turns a string into a square barcode Bitmap. The constructor fixes the contents, the ZXing
 * format name and the side length, setMargin can change the quiet zone, and encodeAsBitmap renders
 * the result.
 */
package com.ixvorix.chelsea.qr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

// Encodes text as a barcode bitmap (ZXing); type "TEXT_TYPE" encodes the data as it is
public class QRCodeEncoder {

    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;
    private int margin = 4;

    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        this.contents = data;
        // format must be the exact name of a BarcodeFormat constant, such as "QR_CODE"; any other
        // text makes valueOf throw.
        this.format = BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, margin);
        // ZXing may return a matrix larger than dimension when the code needs more modules, so the
        // size is read back from the result.
        BitMatrix result = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: in a 300-wide matrix, pixel (5, 2) goes to index 2 * 300 + 5 =
                // 605, which matches the stride passed to setPixels.
                pixels[y * width + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
