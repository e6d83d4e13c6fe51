/*
 * In the background, encodes orderNumber as a QR code of the given size with a 2-module margin. It
 * then stores the image through QRCache under the order number, status and size, where checkCache
 * can find it.
 */
package com.ixvorix.chelsea.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BarcodeFormat;

// Encodes an order's QR code in the background and puts it in the QRCache
public class QRGenerateAsync extends AsyncTask<String, Void, String> {

	private final Context mContext;
	private final String orderNumber;
	private final int status;
	private final int dimension;

	public QRGenerateAsync(Context context, String orderNumber, int status, int dimension) {
		// The application context is held rather than the caller's, so a pending task keeps no
		// activity alive.
		this.mContext = context.getApplicationContext();
		this.orderNumber = orderNumber;
		this.status = status;
		this.dimension = dimension;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(orderNumber, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), dimension);
			qrCodeEncoder.setMargin(2);
			Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
			new QRCache().addToCache(mContext, orderNumber, status, dimension, bitmap);
		} catch (Exception e) {
			Log.e("SCChelsea", "QRGenerateAsync: " + e.getMessage());
		}
		// The same string is returned on success and on failure; a failure shows up only in the
		// log.
		return "Executed";
	}
}
