/*
 * Opens the app's single SQLite database at schema version 12 and forwards each table operation to
 * the table class that owns it. The platform calls onCreate on first open and onUpgrade when the
 * stored version is older, and both pass the call to the same five table classes in the same
 * order. Every data method takes an already opened SQLiteDatabase from the caller, builds a new
 * table object for that one call and returns its result unchanged, so the helper keeps no state of
 * its own beyond what SQLiteOpenHelper holds.
 */
package com.ixvorix.chelsea.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvorix.chelsea.bean.CartItem;
import com.ixvorix.chelsea.bean.OrderBean;
import com.ixvorix.chelsea.db.bean.NotificationBean;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.db.bean.TokenBean;

import java.util.ArrayList;
import java.util.HashMap;

public class IxvoRixDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Name of the database file; changing it makes the app open a new, empty database instead of
	 * the existing one.
	 */
	private static final String DATABASE_NAME = "stadia_chelsea.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
	 * version, and for the order table that drops and rebuilds it, so stored orders are lost; any
	 * schema change in a table class needs a bump here to reach existing installs.
	 */
	private static final int DATABASE_VERSION = 12;
	public IxvoRixDatabaseHelper(Context context) {
		// The null cursor factory means the platform's default cursors are used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
	}

	/**
	 * Runs once, when the database file does not yet exist; a new table class has to be added here
	 * and in onUpgrade, or installs will lack its table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		ProfileTable.onCreate(db);
		OrderTable.onCreate(db);
		OrderItemsTable.onCreate(db);
		NotificationTable.onCreate(db);
		TokensTable.onCreate(db);
	}

	/**
	 * Each table class decides its own upgrade; OrderTable ignores both version numbers and simply
	 * drops and recreates its table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		ProfileTable.onUpgrade(db, oldVersion, newVersion);
		OrderTable.onUpgrade(db, oldVersion, newVersion);
		OrderItemsTable.onUpgrade(db, oldVersion, newVersion);
		NotificationTable.onUpgrade(db, oldVersion, newVersion);
		TokensTable.onUpgrade(db, oldVersion, newVersion);
	}
	
	/******************** Start of Profile table related methods ********************/
	
	public int addProfile(SQLiteDatabase database, ProfileBean bean){
		// The profile methods below each forward to a fresh ProfileTable, and any failure value
		// comes straight from that class.
		return new ProfileTable().addProfile(database, bean);
	}
	
	public int updateProfile(SQLiteDatabase database, ProfileBean bean){
		return new ProfileTable().updateProfile(database, bean);
	}
	
	public boolean deleteProfile(SQLiteDatabase database){
		return new ProfileTable().deleteProfile(database);
	}
	
	public ProfileBean getProfile(SQLiteDatabase database){
		return new ProfileTable().getProfile(database);
	}
	
	public ProfileBean getProfileLoginData(SQLiteDatabase database){
		return new ProfileTable().getProfileLoginData(database);
	}
	
	public boolean updateProfileWiFiType(SQLiteDatabase database, boolean isFiveGHZ){
		return new ProfileTable().updateProfileWiFiType(database, isFiveGHZ);
	}
	
	public boolean updateProfileActivated(SQLiteDatabase database, boolean activated){
		return new ProfileTable().updateProfileActivated(database, activated);
	}
	
	public boolean updateProfileConf18(SQLiteDatabase database, boolean conf18){
		return new ProfileTable().updateProfileConf18(database, conf18);
	}
	
	public boolean updateStripeId(SQLiteDatabase database, String stripeId){
		return new ProfileTable().updateStripeId(database, stripeId);
	}
	
	public boolean updateCardLast4(SQLiteDatabase database, String last4){
		return new ProfileTable().updateCardLast4(database, last4);
	}
	
	public boolean updateRadiusUsername(SQLiteDatabase database, String username){
		return new ProfileTable().updateRadiusUsername(database, username);
	}
	
	public boolean hasProfile(SQLiteDatabase database){
		return new ProfileTable().hasProfile(database);
	}
	
	public String getStripeCustomerId(SQLiteDatabase database){
		return new ProfileTable().getStripeCustomerId(database);
	}
	
	public String getCardLastFour(SQLiteDatabase database){
		return new ProfileTable().getCardLastFour(database);
	}
	
	public String getCustomerId(SQLiteDatabase database){
		return new ProfileTable().getCustomerId(database);
	}
	
	public String getRadiusUsername(SQLiteDatabase database){
		return new ProfileTable().getRadiusUsername(database);
	}
	
	public ProfileBean getCustomerEmailAndName(SQLiteDatabase database){
		return new ProfileTable().getCustomerEmailAndName(database);
	}
	
	public boolean updateProfileApiLog(SQLiteDatabase database, boolean value){
		return new ProfileTable().updateProfileApiLog(database, value);
	}
	
	public boolean getCustomerApiLog(SQLiteDatabase database){
		return new ProfileTable().getCustomerApiLog(database);
	}
	
	public boolean getCustomerConf18(SQLiteDatabase database){
		return new ProfileTable().getCustomerConf18(database);
	}
	
	public String getCustomerPhone(SQLiteDatabase database){
		return new ProfileTable().getCustomerPhone(database);
	}
	
	public boolean updatePhone(SQLiteDatabase database, String phone){
		return new ProfileTable().updatePhone(database, phone);
	}
	
	public boolean addTeamCardData(SQLiteDatabase database, String teamCardNumber, String teamCardName){
		return new ProfileTable().addTeamCardData(database, teamCardNumber, teamCardName);
	}
	
	public ProfileBean getCustomerTeamCardData(SQLiteDatabase database){
		return new ProfileTable().getCustomerTeamCardData(database);
	}
	
	public boolean removeTeamCardData(SQLiteDatabase database){
		return new ProfileTable().removeTeamCardData(database);
	}
	
	/******************** End of Profile table related methods ********************/
	
	/******************** Start of Order table related methods ********************/
	
	public int addOrder(SQLiteDatabase database, OrderBean bean){
		// Stores the order row and its products together through OrderTable; the result is
		// SQLite's rowid rather than the order's own id, 0 when an exception rolled everything
		// back, or -1 when the insert itself was refused, for example for an order id already
		// stored.
		return new OrderTable().addOrder(database, bean);
	}
	
	public boolean emptyOrderTable(SQLiteDatabase database){
		// Clears the order rows only; order items stay until emptyOrderItemsTable is also called.
		return new OrderTable().emptyOrderTable(database);
	}

	// get order by id
	public OrderBean getOrderById(SQLiteDatabase database, int orderId){
		// The returned bean carries its products; null means no row had this id or the query
		// failed before a row was read.
		return new OrderTable().getOrderById(database, orderId);
	}
	
	// Does this order exist
	public boolean orderExists(SQLiteDatabase database, int orderId){
		// A stored row whose order number is null counts as missing.
		return new OrderTable().orderExists(database, orderId);
	}
		
	// get all orders
	public ArrayList<OrderBean> getAllOrders(SQLiteDatabase database){
		// Sorted by order id, highest first, each order with its items attached; an empty table
		// gives an empty list.
		return new OrderTable().getAllOrders(database);
	}
	
	// Update order pickup time
	public boolean updatePickupTimeForOrderId(SQLiteDatabase database, int orderId, String pickupTime){
	    // Returns true even when no order has this id, because the update does not check how many
	    // rows changed.
	    return new OrderTable().updatePickupTimeForOrderId(database, orderId, pickupTime);
	}
	
	/******************** End of Order table related methods ********************/
	
	/******************** Start of Order Items table related methods ********************/
	
		public int addOrderItem(SQLiteDatabase database, CartItem bean){
			// addOrder already inserts each product of a new order through this same table class,
			// so this is not needed for products stored with addOrder.
			return new OrderItemsTable().addOrderItem(database, bean);
		}
		
		public boolean emptyOrderItemsTable(SQLiteDatabase database){
			// Clears the order items only; the order rows stay until emptyOrderTable is also
			// called.
			return new OrderItemsTable().emptyOrderItemsTable(database);
		}

		// get order items by order id
		public ArrayList<CartItem> getOrderItemsById(SQLiteDatabase database, int orderId){
			// Looked up by the same order id that OrderTable uses when it attaches products to the
			// orders it reads.
			return  new OrderItemsTable().getOrderItemsById(database, orderId);
		}
		
	/******************** End of Order Items table related methods ********************/
	
	/******************** Start of Notification table related methods ********************/
	
	public int addNotification(SQLiteDatabase database, NotificationBean bean){
		// The notification methods below each forward to a fresh NotificationTable.
		return new NotificationTable().addNotification(database, bean);
	}
	
	//Delete Notification from db
	public boolean deleteNotification(SQLiteDatabase database, String type){
		return new NotificationTable().deleteNotification(database, type);
	}
	
	//Delete all Notification from db
	public boolean deleteAllNotification(SQLiteDatabase database){
		return new NotificationTable().deleteAllNotification(database);
	}

	//Replace Notification in db
	public boolean replaceNotification(SQLiteDatabase database, NotificationBean bean){
		return new NotificationTable().replaceNotification(database, bean);
	}
	
	// get Notification by type
	public NotificationBean getNotification(SQLiteDatabase database, String type){
		return new NotificationTable().getNotification(database, type);
	}
	
	// get all Notification
	public ArrayList<NotificationBean> getAllNotification(SQLiteDatabase database){
		return new NotificationTable().getAllNotification(database);
	}
	
	// get all Notification values as a hash map
	public HashMap<String, Boolean> getAllNotificationValues(SQLiteDatabase database){
		// Keyed by string with a Boolean per entry, as built by NotificationTable.
		return new NotificationTable().getAllNotificationValues(database);
	}
	/******************** End of Notification table related methods ********************/
	
	/******************** Start of Tokens table related methods ********************/
	
	public int addToken(SQLiteDatabase database, TokenBean bean){
		// The token methods below each forward to a fresh TokensTable.
		return new TokensTable().addToken(database, bean);
	}
	
	// get total tokens available
	public int getAvailableTokenCount(SQLiteDatabase database){
		return new TokensTable().getAvailableTokenCount(database);
	}
	
	// update transaction token sync
	public void updateTransactionSync(SQLiteDatabase database, String transactionId, boolean sync){
		// Returns nothing, so a caller cannot learn here whether any row was updated.
		new TokensTable().updateTransactionSync(database, transactionId, sync);
	}
	
	// get unsynced token
	public TokenBean getUnsyncedToken(SQLiteDatabase database){
		return new TokensTable().getUnsyncedToken(database);
	}
	
	/******************** End of Tokens table related methods ********************/
}
