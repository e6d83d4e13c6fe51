/*
 * Stores notification settings in the SQLite table c_notification and reads them back through a
 * database that the caller passes in and keeps open. Static onCreate and onUpgrade build and
 * migrate the table. Booleans are written as "Y" or "N". Each method catches and logs its own
 * exceptions and returns a fallback (0, false, null or an empty collection) instead of throwing.
 */
package com.ixvorix.chelsea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvorix.chelsea.db.bean.NotificationBean;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationTable {

	// Database table
	public static final String TABLE_NOTIFICATION = "c_notification";
	public static final String COLUMN_CUSTOMER_ID = "customer_id";
	public static final String COLUMN_NOTIF_TYPE = "notif_type";
	public static final String COLUMN_STATUS = "n_status";


	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table " + 
		TABLE_NOTIFICATION + "(" + 
		COLUMN_CUSTOMER_ID + " text not null default ''" + 
		", " + COLUMN_NOTIF_TYPE + " text not null default ''" + 
		", " + COLUMN_STATUS + " text not null default 'N' " + 
		");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * For any oldVersion from 1 to 9, rows are copied out, the table is dropped and recreated, and
	 * the rows are inserted again. An oldVersion of 10, or any other value, leaves the table as it
	 * is.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		switch (oldVersion) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			// WILL MODIFY COLUMN 'customer_id' FROM 'c_notification' TABLE
			try {
				NotificationTable notificationTable = new NotificationTable();
				// Rows must be read before the DROP below, which deletes them. If the read fails,
				// getAllNotification logs the error and returns an empty list, so the table is
				// rebuilt with no rows.
				ArrayList<NotificationBean> notifications = notificationTable.getAllNotification(database);

				database.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
				onCreate(database);
				if(notifications.size() > 0) {
					NotificationBean bean = null;
					for (int i = 0; i < notifications.size(); i++) {
						bean = notifications.get(i);
						notificationTable.addNotification(database, bean);
					}
				}
			} catch (Exception e) {
				// If dropping, creating or inserting throws, the table is created again empty and
				// the copied rows are lost.
				Log.e("SCChelsea", "MODIFY COLUMN customer_id failed;");
				database.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
				onCreate(database);
			}
			break;
		case 10:
			break;
		}
	}

	/**
	 * Returns the id from SQLiteDatabase.insert cast to int. That id is -1 when SQLite rejects the
	 * row, and the method returns 0 when an exception is caught here.
	 */
	public int addNotification(SQLiteDatabase db, NotificationBean bean) {
		int rowId = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_CUSTOMER_ID, bean.getCustomerId());
			values.put(COLUMN_NOTIF_TYPE, bean.getNotifType());
			// Only "Y" in any letter case is read back as true by the getters below.
			values.put(COLUMN_STATUS, (bean.isStatus()) ? "Y" : "N");

			rowId = (int)db.insert(TABLE_NOTIFICATION, null, values);
		} catch (Exception e) {
			Log.d("SCChelsea", "NotificationTable.addNotification:Error: " + e.getMessage());
		}
		return rowId;
	}

	/**
	 * true means only that no exception escaped, even when no row matched. String.valueOf turns a
	 * null type into the text "null", so a null type matches rows stored with that literal text.
	 */
	public boolean deleteNotification(SQLiteDatabase db, String type) {
		boolean success = false;
		try {
			db.delete(TABLE_NOTIFICATION, COLUMN_NOTIF_TYPE + " = ?", new String[] { String.valueOf(type) });
			success = true;
		} catch (Exception e) {
			Log.d("SCChelsea", "NotificationTable.deleteProfile:Error: " + e.getMessage());
		}
		return success;
	}

	public boolean deleteAllNotification(SQLiteDatabase db) {
		boolean success = false;
		try {
			db.delete(TABLE_NOTIFICATION, null, null);
			success = true;
		} catch (Exception e) {
			Log.d("SCChelsea", "NotificationTable.deleteProfile:Error: " + e.getMessage());
		}
		return success;
	}

	/**
	 * Treats the type as a key: every row of that type is removed before the bean is inserted. The
	 * inner methods log their own errors, so this still returns true when the insert gives -1.
	 */
	public boolean replaceNotification(SQLiteDatabase db, NotificationBean bean) {
		boolean success = false;
		try {
			deleteNotification(db, bean.getNotifType());
			addNotification(db, bean);
			success = true;
		} catch (Exception e) {
			Log.d("SCChelsea", "NotificationTable.deleteProfile:Error: " + e.getMessage());
		}
		return success;
	}

	/**
	 * Returns the first row of the given type, or null when nothing matches or an error occurs.
	 * The type in the result is taken from the argument, not from the row.
	 */
	public NotificationBean getNotification(SQLiteDatabase db, String type) {
		NotificationBean notification = null;
		try {
			String query = "SELECT * FROM " + TABLE_NOTIFICATION + " WHERE " + COLUMN_NOTIF_TYPE + " = ? ";
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(type) });

			if (cursor != null) {
				int idx_customerId = cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_CUSTOMER_ID);
				int idx_status = cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_STATUS);

				if (cursor.moveToNext()) {
					notification = new NotificationBean();
					notification.setCustomerId(cursor.getString(idx_customerId));
					notification.setNotifType(type);
					// "Y" or "y" gives true, while "N", null or anything else gives false.
					notification.setStatus("Y".equalsIgnoreCase(cursor.getString(idx_status)));
				}
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			Log.d("SCChelsea", "NotificationTable.getProfile:Error: " + e.getMessage());
		}
		return notification;
	}

	/**
	 * Returns one bean per row. Because the list is created outside the try, an error partway
	 * through returns the rows already read.
	 */
	public ArrayList<NotificationBean> getAllNotification(SQLiteDatabase db) {
		ArrayList<NotificationBean> notifications = new ArrayList<NotificationBean>();
		try {
			String query = "SELECT * FROM " + TABLE_NOTIFICATION;
			Cursor cursor = db.rawQuery(query, null);

			if (cursor != null) {
				int idx_customerId = cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_CUSTOMER_ID);
				int idx_notifType = cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIF_TYPE);
				int idx_status = cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_STATUS);

				NotificationBean notification = null;
				while (cursor.moveToNext()) {
					notification = new NotificationBean();
					notification.setCustomerId(cursor.getString(idx_customerId));
					notification.setNotifType(cursor.getString(idx_notifType));
					notification.setStatus("Y".equalsIgnoreCase(cursor.getString(idx_status)));

					notifications.add(notification);
				}
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			Log.d("SCChelsea", "NotificationTable.getProfile:Error: " + e.getMessage());
		}
		return notifications;
	}
	
	/**
	 * Maps each type to its status. Where rows repeat a type, the last one read wins: (A,Y)
	 * followed by (A,N) gives A=false.
	 */
	public HashMap<String, Boolean> getAllNotificationValues(SQLiteDatabase db) {
		HashMap<String, Boolean> notifications = new HashMap<String, Boolean>();
		
		try {
			String query = "SELECT * FROM " + TABLE_NOTIFICATION;
			Cursor cursor = db.rawQuery(query, null);

			if (cursor != null) {
				int idx_notifType = cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_NOTIF_TYPE);
				int idx_status = cursor.getColumnIndexOrThrow(NotificationTable.COLUMN_STATUS);
				
				while (cursor.moveToNext()) {
					notifications.put(cursor.getString(idx_notifType),
							"Y".equalsIgnoreCase(cursor.getString(idx_status)));
				}
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			Log.d("SCChelsea", "NotificationTable.getProfile:Error: " + e.getMessage());
		}
		
		return notifications;
	}
}
