/*
 * Defines the local order table and maps order beans to and from its rows, leaving each order's
 * line items to OrderItemsTable. addOrder writes the order row and then its products inside one
 * transaction, and both read paths rebuild the bean column by column and then fetch its items by
 * order id. Flags are stored as 'Y' or 'N' text and turned back into booleans on read. Each method
 * catches its own exceptions, logs them and returns a default or whatever it has built so far
 * instead of throwing.
 */
package com.ixvorix.chelsea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvorix.chelsea.bean.CartItem;
import com.ixvorix.chelsea.bean.OrderBean;

import java.util.ArrayList;

public class OrderTable {
	
	// Column Setup
	public static final String TABLE_ORDER = "c_order";
	/**
	 * Holds the order id from the bean, not SQLite's rowid; being unique, a second row with the
	 * same id is refused.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NUMBER = "order_number";
	public static final String COLUMN_TOTAL = "order_total";
	public static final String COLUMN_SERVICE_FEE = "service_fee";
	public static final String COLUMN_DELIVERY = "delivery";
	public static final String COLUMN_DELIVERY_TYPE = "delivery_type";
	public static final String COLUMN_CREATED = "created";
	public static final String COLUMN_STATUS = "order_status";
	public static final String COLUMN_BLOCK_ID = "block_id";
	public static final String COLUMN_VENUE_ID = "venue_id";
	public static final String COLUMN_MATCH_ID = "match_id";
	public static final String COLUMN_VENUE_NAME = "venue_name";
	public static final String COLUMN_SECTION_NAME = "section_name";
	public static final String COLUMN_SEAT_NUMBER_NAME = "seat_number";
	public static final String COLUMN_PAID = "paid";
	public static final String COLUMN_PAID_BY = "paid_by";
	public static final String COLUMN_REWARDS_POINTS = "rewards_points";
	public static final String COLUMN_PICKUP_TIME = "pickup_time";
	
	/**
	 * The id column is a plain unique INTEGER rather than a primary key, so SQLite keeps its own
	 * hidden rowid beside it. Delivery and paid default to 'N', so a row inserted without them
	 * reads back as false.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_ORDER
			+ "(" + COLUMN_ID + " INTEGER default 0" + " unique, "
			+ COLUMN_NUMBER + " text null, " 
			+ COLUMN_TOTAL + " real default 0, " 
			+ COLUMN_SERVICE_FEE + " real default 0, "
			+ COLUMN_DELIVERY + " text not null default 'N', "
			+ COLUMN_DELIVERY_TYPE + " text null, " 
			+ COLUMN_CREATED + " text null, "
			+ COLUMN_STATUS + " text null, "
			+ COLUMN_BLOCK_ID + " INTEGER default 0, "
			+ COLUMN_VENUE_ID + " INTEGER default 0, " 
			+ COLUMN_MATCH_ID + " text null, "
			+ COLUMN_VENUE_NAME + " text null, " 
			+ COLUMN_SECTION_NAME + " text null, "
			+ COLUMN_SEAT_NUMBER_NAME + " text null, " 
			+ COLUMN_PAID + " text null default 'N', " 
			+ COLUMN_PAID_BY + " text null, "
			+ COLUMN_REWARDS_POINTS + " INTEGER default 0, "
			+ COLUMN_PICKUP_TIME + " text null " 
			+ ");";

	public static void onCreate(SQLiteDatabase database) {		
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Every upgrade, whatever the version numbers, drops the table with all stored orders and
	 * creates it empty; order items live in their own table and are upgraded there.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER);
		onCreate(database);
	}
	
	// insert the order and, if it was stored, its items in one transaction
	public int addOrder(SQLiteDatabase database, OrderBean bean){
		int id = 0;
		try {
			// The transaction makes the order row and all its items commit together; if any item
			// insert throws, setTransactionSuccessful is never reached and nothing is kept.
			database.beginTransaction();			
			ContentValues values = new ContentValues();
			values.put(COLUMN_ID, bean.getOrderId());
			values.put(COLUMN_NUMBER, bean.getOrderNumber());
			values.put(COLUMN_TOTAL, bean.getOrderTotal());
			values.put(COLUMN_SERVICE_FEE, bean.getServiceFee());
			// Booleans are stored as 'Y'/'N' text to match the column defaults; the readers turn
			// them back with a string compare.
			values.put(COLUMN_DELIVERY, bean.isDelivery() ? "Y" : "N");
			values.put(COLUMN_DELIVERY_TYPE, bean.getDeliveryType());
			values.put(COLUMN_CREATED, bean.getCreated());
			values.put(COLUMN_STATUS, bean.getOrderStatus());
			values.put(COLUMN_BLOCK_ID, bean.getBlockId());
			values.put(COLUMN_VENUE_ID, bean.getVenueId());
			values.put(COLUMN_MATCH_ID, bean.getMatchId());
			values.put(COLUMN_VENUE_NAME, bean.getVenueName());
			values.put(COLUMN_SECTION_NAME, bean.getSectionName());
			values.put(COLUMN_SEAT_NUMBER_NAME, bean.getSeatNumber());
			if (bean.isPaid()){
				values.put(COLUMN_PAID, "Y");
			}else{
				values.put(COLUMN_PAID, "N");
			}
			values.put(COLUMN_PAID_BY, bean.getPaidBy());
			values.put(COLUMN_REWARDS_POINTS, bean.getRewardsPoints());
			values.put(COLUMN_PICKUP_TIME, bean.getPickupTime());

			// insert returns the new rowid, not bean.getOrderId(), or -1 when SQLite refuses the
			// row, as a repeated order id does under the unique constraint; the int cast keeps the
			// value exact only while rowids stay below 2,147,483,648.
			id = (int)database.insert(TABLE_ORDER, null, values);
			// Items are added only when the order row went in; on -1 the loop is skipped, yet the
			// transaction is still marked successful and -1 is returned.
			if (id > 0){
				OrderItemsTable orderItemsTable = new OrderItemsTable();
				// A null product list throws here, which rolls the order row back and makes the
				// method return 0.
				for (CartItem item : bean.getProducts()){
					orderItemsTable.addOrderItem(database, item);
				}
			}
			database.setTransactionSuccessful();
		}catch(Exception err){
			// Reset so the caller sees 0 rather than a rowid that endTransaction is about to roll
			// back.
			id = 0;
			Log.d("SCChelsea", "OrderTable.addOrder:Error: "+err.getMessage());
		}finally{
			// Runs on every path; without setTransactionSuccessful the order row and any items are
			// undone here.
			database.endTransaction();
		}
		return id;
	}
	
	/**
	 * Deletes every order row but leaves the items table untouched; returns false only if the
	 * delete throws.
	 */
	public boolean emptyOrderTable(SQLiteDatabase database){
		boolean success = false;
		try {		
			database.delete(TABLE_ORDER, null, null);
			success = true;
		}catch(Exception err){
			Log.d("SCChelsea", "OrderTable.emptyOrderTable:Error: "+err.getMessage());
		}
		return success;
	}

	// get order by id
	public OrderBean getOrderById(SQLiteDatabase database, int orderId){
		OrderBean orderBean = null;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT * FROM "+TABLE_ORDER+" WHERE "+COLUMN_ID+" = "+orderId, null);
			if (cursor != null) {
				// Column indexes are resolved once, before the loop, and getColumnIndexOrThrow
				// sends a missing column straight to the catch block.
				final int orderIdColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_ID);
				final int orderNumberColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_NUMBER);
				final int totalColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_TOTAL);
				final int serviceFeeColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_SERVICE_FEE);
				final int isDeliveryColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_DELIVERY);
				final int deliveryTypeColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_DELIVERY_TYPE);
				final int createdColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_CREATED);
				final int statusColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_STATUS);
				final int blockIdColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_BLOCK_ID);
				final int venueIdColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_VENUE_ID);
				final int matchIdColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_MATCH_ID);
				final int venueNameColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_VENUE_NAME);			
				final int sectionNameColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_SECTION_NAME);
				final int seatNumberColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_SEAT_NUMBER_NAME);
				final int paidColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_PAID);
				final int paidByColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_PAID_BY);
				final int rewardPointsColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_REWARDS_POINTS);
				final int pickupTimeColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_PICKUP_TIME);
				// Only the first matching row is read, and the break after it ends the loop; the
				// unique id makes that the only row anyway.
				while(cursor.moveToNext()){
			        orderBean = new OrderBean();			        
			        orderBean.setOrderId(cursor.getInt(orderIdColumnIndex));
			        orderBean.setOrderNumber(cursor.getString(orderNumberColumnIndex));
			        orderBean.setOrderTotal(cursor.getDouble(totalColumnIndex));
			        orderBean.setServiceFee(cursor.getDouble(serviceFeeColumnIndex));
			        // Delivery compares ignoring case, so a stored 'y' also reads as true.
			        orderBean.setDelivery("Y".equalsIgnoreCase(cursor.getString(isDeliveryColumnIndex)) ? true : false);
			        orderBean.setDeliveryType(cursor.getString(deliveryTypeColumnIndex));
			        orderBean.setCreated(cursor.getString(createdColumnIndex));
			        orderBean.setOrderStatus(cursor.getString(statusColumnIndex));
			        orderBean.setBlockId(cursor.getInt(blockIdColumnIndex));
			        orderBean.setVenueId(cursor.getInt(venueIdColumnIndex));
			        orderBean.setMatchId(cursor.getString(matchIdColumnIndex));
			        orderBean.setVenueName(cursor.getString(venueNameColumnIndex));
			        orderBean.setSectionName(cursor.getString(sectionNameColumnIndex));
			        orderBean.setSeatNumber(cursor.getString(seatNumberColumnIndex));
			        // Paid is set only for an exact 'Y'; for any other value the bean keeps
			        // whatever paid state it starts with.
			        if (cursor.getString(paidColumnIndex).equals("Y")) {
                        orderBean.setPaid(true);
                    }
			        orderBean.setPaidBy(cursor.getString(paidByColumnIndex));
			        orderBean.setRewardsPoints(cursor.getInt(rewardPointsColumnIndex));
			        orderBean.setPickupTime(cursor.getString(pickupTimeColumnIndex));
			        
                    OrderItemsTable orderItemsTable = new OrderItemsTable();
        			// Items are fetched with the requested orderId, which equals the stored id
        			// because the query matched on it; if this throws, the partly filled bean is
        			// still returned, without products.
        			orderBean.setProducts(orderItemsTable.getOrderItemsById(database, orderId));
        			break;
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}			
		}catch(Exception err){
			Log.d("SCChelsea", "ProfileTable.getProfile:Error: "+err.getMessage());
		}
		
		// Null when no row matched or the query failed before a row was read.
		return orderBean;
	}
	
	// get all order data
	public ArrayList<OrderBean> getAllOrders(SQLiteDatabase database){
		ArrayList<OrderBean> orders = new ArrayList<OrderBean>();
		Cursor cursor = null;
		try {
			// Ordered by order id, highest first, not by the created column.
			cursor = database.rawQuery("SELECT * FROM "+TABLE_ORDER+" ORDER BY "+COLUMN_ID+" DESC", null);
			if (cursor != null) {
				final int orderIdColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_ID);
				final int orderNumberColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_NUMBER);
				final int totalColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_TOTAL);
				final int serviceFeeColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_SERVICE_FEE);
				final int isDeliveryColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_DELIVERY);
				final int deliveryTypeColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_DELIVERY_TYPE);
				final int createdColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_CREATED);
				final int statusColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_STATUS);
				final int blockIdColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_BLOCK_ID);
				final int venueIdColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_VENUE_ID);
				final int matchIdColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_MATCH_ID);
				final int venueNameColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_VENUE_NAME);			
				final int sectionNameColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_SECTION_NAME);
				final int seatNumberColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_SEAT_NUMBER_NAME);
				final int paidColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_PAID);
				final int paidByColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_PAID_BY);
				final int rewardPointsColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_REWARDS_POINTS);
				final int pickupTimeColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_PICKUP_TIME);
				while(cursor.moveToNext()){
			        OrderBean orderBean = new OrderBean();			        
			        orderBean.setOrderId(cursor.getInt(orderIdColumnIndex));
			        orderBean.setOrderNumber(cursor.getString(orderNumberColumnIndex));
			        orderBean.setOrderTotal(cursor.getDouble(totalColumnIndex));
			        orderBean.setServiceFee(cursor.getDouble(serviceFeeColumnIndex));
			        orderBean.setDelivery("Y".equalsIgnoreCase(cursor.getString(isDeliveryColumnIndex)) ? true : false);
			        orderBean.setDeliveryType(cursor.getString(deliveryTypeColumnIndex));
			        orderBean.setCreated(cursor.getString(createdColumnIndex));
			        orderBean.setOrderStatus(cursor.getString(statusColumnIndex));
			        orderBean.setBlockId(cursor.getInt(blockIdColumnIndex));
			        orderBean.setVenueId(cursor.getInt(venueIdColumnIndex));
			        orderBean.setMatchId(cursor.getString(matchIdColumnIndex));
			        orderBean.setVenueName(cursor.getString(venueNameColumnIndex));
			        orderBean.setSectionName(cursor.getString(sectionNameColumnIndex));
			        orderBean.setSeatNumber(cursor.getString(seatNumberColumnIndex));
			        if (cursor.getString(paidColumnIndex).equals("Y")) {
                        orderBean.setPaid(true);
                    }
			        orderBean.setPaidBy(cursor.getString(paidByColumnIndex));
			        orderBean.setRewardsPoints(cursor.getInt(rewardPointsColumnIndex));
			        orderBean.setPickupTime(cursor.getString(pickupTimeColumnIndex));
			        
                    OrderItemsTable orderItemsTable = new OrderItemsTable();
        			// One extra item query runs per order, so 20 orders cost 21 queries in all.
        			orderBean.setProducts(orderItemsTable.getOrderItemsById(database, cursor.getInt(orderIdColumnIndex)));
			        // An order is added only after its items load, so an exception partway returns
			        // just the orders finished before it.
			        orders.add(orderBean);
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}			
		}catch(Exception err){
			Log.d("SCChelsea", "ProfileTable.getProfile:Error: "+err.getMessage());
		}
		return orders;
	}
	
	// Does this order exist
	public boolean orderExists(SQLiteDatabase database, int orderId){
		boolean orderExists = false;
		Cursor cursor = null;
		try {
			// Reads only the order number column, which is enough to tell whether a usable row
			// exists.
			cursor = database.rawQuery("SELECT "+COLUMN_NUMBER+" FROM "+TABLE_ORDER+" WHERE "+COLUMN_ID+" = "+orderId, null);
			if (cursor != null) {
				final int orderNumberColumnIndex = cursor.getColumnIndexOrThrow(COLUMN_NUMBER);
				while(cursor.moveToNext()){
			        // A row with a null order number counts as absent, and only the first row is
			        // checked before the break.
			        if (cursor.getString(orderNumberColumnIndex) != null){
			        	orderExists = true;
			        }
			        break;
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}			
		}catch(Exception err){
			Log.d("SCChelsea", "ProfileTable.getProfile:Error: "+err.getMessage());
		}		
		return orderExists;
	}
	
	// Update order pickup time
	public boolean updatePickupTimeForOrderId(SQLiteDatabase database, int orderId, String pickupTime){
	    boolean updated = false;
	    try {
	        // The pickup time goes in as a bound argument, so quotes in it need no escaping;
	        // execSQL reports no row count, so updated is true even when no order had this id.
	        database.execSQL("UPDATE "+TABLE_ORDER+" SET "+COLUMN_PICKUP_TIME+" = ? WHERE "+COLUMN_ID+" = "+orderId, new Object[]{pickupTime});
	        updated = true;
	    }catch(Exception err){
	        Log.d("SCChelsea","OrderTable.updatePickupTimeForOrderId: "+err.getMessage());
	    }
	    return updated;
	}
}
