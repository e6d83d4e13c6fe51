package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvorix.chelsea.bean.OrderBean;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;

import java.util.ArrayList;

public class DBPastOrdersSaveAsync extends AsyncTask<String, Void, String> {

	private Context mContext;
	private ArrayList<OrderBean> orders;

	public DBPastOrdersSaveAsync(Activity mActivity, Context context, ArrayList<OrderBean> list) {
		mContext = context;
		orders = list;
	}

	@Override
	protected void onPreExecute() {
	}


	@Override
	protected String doInBackground(String... params) {
		try {
			IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(mContext);
			for (OrderBean order : orders) {
				if (!dbHelper.orderExists(dbHelper.getReadableDatabase(), order.getOrderId())) {
					dbHelper.addOrder(dbHelper.getWritableDatabase(), order);
				}
			}
            dbHelper.close();
		} catch (Exception e) {
			Log.e("SCChelsea", "DBPastOrdersSaveAsync: " + e.getMessage());
		}
		return "Executed";
	}

	@Override
	protected void onPostExecute(String s) {
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}
}
