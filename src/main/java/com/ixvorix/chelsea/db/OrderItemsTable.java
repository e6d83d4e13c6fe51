/*
 * Stores the items of orders in one SQLite table and converts between its rows and CartItem beans.
 * The static onCreate and onUpgrade build or rebuild the schema, while the instance methods work
 * on a database the caller has already opened. addOrderItem writes one bean, getOrderItemsById
 * reads back every row of one order, and emptyOrderItemsTable deletes all rows. Each instance
 * method catches any exception, logs it and returns a default value instead of throwing.
 */
package com.ixvorix.chelsea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvorix.chelsea.bean.CartItem;

import java.util.ArrayList;

public class OrderItemsTable {

	// Database table
	public static final String TABLE_ORDER_ITEMS = "order_items";
	public static final String COLUMN_ORDER_ID = "order_id";
	public static final String COLUMN_PRODUCT_ID = "product_id";
	public static final String COLUMN_PRODUCT_NAME = "product_name";
	public static final String COLUMN_QTY = "qty";
	public static final String COLUMN_PRICE = "price";
	/**
	 * The combo and related_item columns hold 1 for true and 0 otherwise, matching how
	 * addOrderItem writes them and how getOrderItemsById tests them with == 1.
	 */
	public static final String COLUMN_COMBO = "combo";
	public static final String COLUMN_PARENT_ID = "parent_id";
	public static final String COLUMN_RELATED_ITEM = "related_item";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table " + 
			TABLE_ORDER_ITEMS + "(" + 
			COLUMN_ORDER_ID + " INTEGER default 0" + 
			", " + COLUMN_PRODUCT_ID + " INTEGER default 0" + 
			", " + COLUMN_PRODUCT_NAME + " text null" +
			", " + COLUMN_QTY + " INTEGER default 0" +
			", " + COLUMN_PRICE + " real default 0" +
			", " + COLUMN_COMBO + " INTEGER default 0" + 
			", " + COLUMN_PARENT_ID + " INTEGER default 0" + 
			", " + COLUMN_RELATED_ITEM + " INTEGER default 0 " + 
			");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Any upgrade drops the table before recreating it, whatever the version numbers are, so
		// every stored order item is lost.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_ITEMS);
		onCreate(database);
	}

	public int addOrderItem(SQLiteDatabase db, CartItem bean) {
		int rowId = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_ORDER_ID, bean.getOrderId());
			values.put(COLUMN_PRODUCT_ID, bean.getProductId());
			values.put(COLUMN_PRODUCT_NAME, bean.getProductName());
			values.put(COLUMN_QTY, bean.getQty());
			values.put(COLUMN_PRICE, bean.getPrice());
			values.put(COLUMN_COMBO, bean.isComboItem() ? 1 : 0);
			values.put(COLUMN_PARENT_ID, bean.getParentItemId());
			values.put(COLUMN_RELATED_ITEM, bean.isRelatedItem() ? 1 : 0);

			// insert returns the new row id, or -1 if SQLite rejects the row, and that long is
			// narrowed to int. If an exception is thrown, rowId stays 0.
			rowId = (int)db.insert(TABLE_ORDER_ITEMS, null, values);
		} catch (Exception e) {
			Log.d("SCChelsea", "OrderItemsTable.addOrderItem:Error: " + e.getMessage());
		}
		return rowId;
	}
	
	public boolean emptyOrderItemsTable(SQLiteDatabase db) {
		boolean success = false;
		try {
			// A null where clause removes the rows of every order, not just one. success becomes
			// true only if delete returns without throwing.
			db.delete(TABLE_ORDER_ITEMS, null, null);
			success = true;
		} catch (Exception e) {
			Log.d("SCChelsea", "OrderItemsTable.emptyOrderItemsTable:Error: " + e.getMessage());
		}
		return success;
	}
	
	public ArrayList<CartItem> getOrderItemsById(SQLiteDatabase db, int orderId) {
		ArrayList<CartItem> orderItems = new ArrayList<CartItem>();
		try {
			// For orderId 7 the query ends in "WHERE order_id = 7", so only that order's rows
			// match.
			String query = "SELECT * FROM " + TABLE_ORDER_ITEMS + " WHERE " + COLUMN_ORDER_ID + " = " + orderId;
			Cursor cursor = db.rawQuery(query, null);

			if (cursor != null) {
				// getColumnIndexOrThrow throws for a missing column, which the catch block turns
				// into an empty list.
				int idx_product_id = cursor.getColumnIndexOrThrow(COLUMN_PRODUCT_ID);
				int idx_product_name = cursor.getColumnIndexOrThrow(COLUMN_PRODUCT_NAME);
				int idx_qty = cursor.getColumnIndexOrThrow(COLUMN_QTY);
				int idx_price = cursor.getColumnIndexOrThrow(COLUMN_PRICE);
				int idx_combo = cursor.getColumnIndexOrThrow(COLUMN_COMBO);
				int idx_parentId = cursor.getColumnIndexOrThrow(COLUMN_PARENT_ID);
				int idx_relatedItem = cursor.getColumnIndexOrThrow(COLUMN_RELATED_ITEM);
				
				CartItem orderItem = null;
				while (cursor.moveToNext()) {
					orderItem = new CartItem();
					// The order id comes from the parameter rather than the cursor, because every
					// matched row already has that value.
					orderItem.setOrderId(orderId);
					orderItem.setProductId(cursor.getInt(idx_product_id));
					orderItem.setProductName(cursor.getString(idx_product_name));
					orderItem.setQty(cursor.getInt(idx_qty));
					orderItem.setPrice(cursor.getDouble(idx_price));
					orderItem.setComboItem(cursor.getInt(idx_combo) == 1);
					orderItem.setParentItemId(cursor.getInt(idx_parentId));
					orderItem.setRelatedItem((cursor.getInt(idx_relatedItem) == 1));
					
					orderItems.add(orderItem);
				}
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			Log.d("SCChelsea", "ProfileTable.getProfile:Error: " + e.getMessage());
		}
		return orderItems;
	}
}
