/*
 * Keeps a single user profile in one SQLite table and covers its schema creation, version
 * migration, whole-row writes, single-column reads and single-column updates. All methods take the
 * open SQLiteDatabase from the caller, and instances hold no state, so any instance works. No
 * query or update has a WHERE clause: writes apply to every row, and reads use only the first row
 * the cursor returns. Each data method catches its own exceptions, logs them and returns a
 * fallback value instead of throwing. addProfile and updateProfile also set the static
 * ProfileUtils.customerId, and deleteProfile resets it to "-1".
 */
package com.ixvorix.chelsea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.utils.ProfileUtils;

/**
 * Every instance method takes its database as a parameter, which is why onUpgrade can create a
 * throwaway instance to back up and restore the row.
 */
public class ProfileTable {

	/**
	 * The table has no primary key or unique constraint, so nothing in the schema stops a second
	 * row. Flags are stored as 'Y'/'N' text, and age is the only integer column. email and
	 * password are NOT NULL, so an insert with a null value for either is rejected. The column
	 * list must match the COLUMN_ constants, because getProfile asks for every one of them with
	 * getColumnIndexOrThrow.
	 */
	private static final String DATABASE_CREATE = "create table profile(" + 
	"id text not null default '0', " + 
	"phone text null, " + 
	"phone_formatted text null, " +
	"phone_number text null, " +
	"phone_id text null, " +
	"email text not null, " +
	"password text not null, " +
	"radius_username text null, " +
	"mac_address text null, " + 
	"name text null, " + 
	"last_name text null, " + 
	"initials text null, " + 
	"birthdate text null, " + 
	"phone_prefix text null, " + 
	"address_id text null, " + 
	"line1 text null, " + 
	"city text null, " + 
	"zip text null, " + 
	"country text null, " + 
	"five_ghz text not null default 'N', " +	
	"phone_name text null, " +
	"phone_os text null, " +
	"phone_type text null, " +
	"carrier text null, " +
	"stripe_customer_id text null, " +
	"card_last_four text null, " +
	"fb_id text null, " +
	"gp_id text null, " +
	"tw_id text null, " +
	"li_id text null, " +
	"gender text not null default '', " +
	"age INTEGER default 0, " +
	"conf_code text null, " +
	"activated text not null default 'N', " + 
	"api_log text null default 'Y', " + 
	"conf_18 text null default 'N', " +
	"team_card_number text null, " + 
	"team_card_name text null " +
	");";
	
	/**
	 * Several raw SQL strings below spell the table and column names out literally instead of
	 * using these constants, so a rename has to change those strings as well.
	 */
	public static final String TABLE_PROFILE = "profile";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_PHONE_FORMATTED = "phone_formatted";
	public static final String COLUMN_PHONE_NUMBER = "phone_number";
	public static final String COLUMN_PHONE_ID = "phone_id";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_PASSWORD = "password";
	public static final String COLUMN_RADIUS_USERNAME = "radius_username";
	public static final String COLUMN_MAC_ADDRESS = "mac_address";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_LNAME = "last_name";
	public static final String COLUMN_INITIALS = "initials";
	public static final String COLUMN_BIRTHDATE = "birthdate";
	public static final String COLUMN_PHONE_PREFIX = "phone_prefix";
	public static final String COLUMN_ADDRESS_ID = "address_id";
	public static final String COLUMN_LINE1 = "line1";
	public static final String COLUMN_CITY = "city";
	public static final String COLUMN_ZIP = "zip";
	public static final String COLUMN_COUNTRY = "country";
	public static final String COLUMN_FIVE_GHZ = "five_ghz";
	public static final String COLUMN_PHONE_NAME = "phone_name";
	public static final String COLUMN_PHONE_OS = "phone_os";
	public static final String COLUMN_PHONE_TYPE = "phone_type";
	public static final String COLUMN_CARRIER = "carrier";
	public static final String COLUMN_STRIPE_ID = "stripe_customer_id";
	public static final String COLUMN_CARD_LAST_FOUR = "card_last_four";
	public static final String COLUMN_FB_ID = "fb_id";
	public static final String COLUMN_GP_ID = "gp_id";
	public static final String COLUMN_TW_ID = "tw_id";
	public static final String COLUMN_LI_ID = "li_id";
	public static final String COLUMN_GENDER = "gender";
	public static final String COLUMN_AGE = "age";
	public static final String COLUMN_CONF_CODE = "conf_code";
	public static final String COLUMN_ACTIVATED = "activated";
	public static final String COLUMN_API_LOG = "api_log";
	public static final String COLUMN_CONF_18 = "conf_18";
	public static final String COLUMN_TEAM_CARD_NUMBER = "team_card_number";
	public static final String COLUMN_TEAM_CARD_NAME = "team_card_name";

	
	
	/**
	 * Plain CREATE TABLE without IF NOT EXISTS, so callers must drop the table first if it may
	 * already exist, as onUpgrade does.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Chooses where to start from oldVersion alone, and cases fall through so an older database
	 * runs every later step. Example with oldVersion 1: it adds api_log and conf_18, then the team
	 * card columns, then rebuilds the table, breaks, and finally runs the ALTERs after the switch.
	 * newVersion is only passed on to the recursive call.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		switch(oldVersion)
		{
		case 1:
		case 2:
			// Each ALTER is wrapped in its own try so that a "duplicate column" error is only
			// logged. This lets steps rerun on a table that already has the column without
			// aborting the remaining steps.
			try { database.execSQL("ALTER TABLE profile ADD COLUMN api_log text null default 'Y'"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN api_log; column already exists"); }
			try { database.execSQL("ALTER TABLE profile ADD COLUMN conf_18 text null default 'N'"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN conf_18; column already exists"); }
			// NOTE: intentional drop through

		case 6:
			try { database.execSQL("ALTER TABLE profile ADD COLUMN team_card_number text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN team_card_number; column already exists"); }
			try { database.execSQL("ALTER TABLE profile ADD COLUMN team_card_name text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN team_card_name; column already exists"); }
			// NOTE: intentional drop through

		case 7:
		// Versions 7 to 9 rebuild the table from the current DDL while keeping the one stored
		// profile.
		case 8:
		case 9:
			// Back up the profile, recreate the table and restore the profile
			try {
				// the columns added below must exist before getProfile reads them
				onUpgrade(database, 10, newVersion);
				// The recursive call with 10 lands on case 10, breaks, and runs the trailing
				// ALTERs. This gives the old table every column getProfile looks up before the
				// backup read.
				ProfileTable table = new ProfileTable();
				// getProfile catches its own errors and returns null, both on failure and when the
				// table is empty. In either case the table is recreated and nothing is restored.
				ProfileBean bean = table.getProfile(database);
				
				// Dropping and recreating applies the full current definition, including the
				// defaults and NOT NULL constraints that ALTER TABLE ADD COLUMN cannot change.
				database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
				ProfileTable.onCreate(database);
				
				if (bean!=null)
				{
					// addProfile swallows its own failures. If the row cannot be reinserted, for
					// example because email is null, the new table stays empty without reaching
					// the catch below.
					table.addProfile(database, bean);
				}
			}
			catch(Exception e)
			{
				// Copy failed; start over with an empty table
				Log.e("SCChelsea", "MODIFY COLUMN id failed;");
				// Reached only if the recursive call, the drop or the create throws. It retries
				// the drop and create with an empty table. An exception from these two lines
				// leaves onUpgrade.
				database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
				ProfileTable.onCreate(database);
			}
			// After a rebuild, the break still leads to the trailing ALTERs. Each one fails
			// because the recreated table already has the column, and the error is only logged.
			break;

		// Versions 10 and 11 only need the phone and address columns added below.
		case 10:
		case 11:
			break;

		default:
			// Any other oldVersion, for example 3, 4, 5 or anything above 11, returns here without
			// running the trailing ALTERs.
			return;
		}

		
		// Runs for oldVersion 1, 2 and 6 to 11. It adds the phone and address columns one by one,
		// each guarded so an existing column is only logged.
		try { database.execSQL("ALTER TABLE profile ADD COLUMN phone_formatted text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN phone_formatted; column already exists"); }
		try { database.execSQL("ALTER TABLE profile ADD COLUMN phone_number text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN phone_number; column already exists"); }
		try { database.execSQL("ALTER TABLE profile ADD COLUMN phone_id text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN phone_id; column already exists"); }
		try { database.execSQL("ALTER TABLE profile ADD COLUMN initials text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN initials; column already exists"); }
		try { database.execSQL("ALTER TABLE profile ADD COLUMN birthdate text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN birthdate; column already exists"); }
		try { database.execSQL("ALTER TABLE profile ADD COLUMN phone_prefix text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN phone_prefix; column already exists"); }
		try { database.execSQL("ALTER TABLE profile ADD COLUMN address_id text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN address_id; column already exists"); }
		try { database.execSQL("ALTER TABLE profile ADD COLUMN line1 text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN line1; column already exists"); }
		try { database.execSQL("ALTER TABLE profile ADD COLUMN city text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN city; column already exists"); }
		try { database.execSQL("ALTER TABLE profile ADD COLUMN zip text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN zip; column already exists"); }
		try { database.execSQL("ALTER TABLE profile ADD COLUMN country text null"); } catch(Exception e) { Log.e("SCChelsea", "ADD COLUMN country; column already exists"); }

	}
	
	/**
	 * Copies every bean field into its column and inserts a new row without removing existing
	 * ones. Calling this twice leaves two rows, and the getters then read whichever row comes
	 * first. Booleans become "Y"/"N". The result is the insert's row ID cast to int, the -1 that
	 * SQLiteDatabase.insert returns when the insert fails, or 0 if an exception is thrown before
	 * the insert, such as a null profile.
	 */
	public int addProfile(SQLiteDatabase database, ProfileBean profile) {
		int ret = 0;
		
		try	{

			ContentValues values = new ContentValues();
			values.put(COLUMN_ID, profile.getId());
			values.put(COLUMN_PHONE, profile.getPhone());
			values.put(COLUMN_PHONE_FORMATTED, profile.getPhoneFormatted());
			values.put(COLUMN_PHONE_NUMBER, profile.getPhoneNumber());
			values.put(COLUMN_PHONE_ID, profile.getPhoneId());
			values.put(COLUMN_EMAIL, profile.getEmail());
			values.put(COLUMN_PASSWORD, profile.getPassword());
			values.put(COLUMN_RADIUS_USERNAME, profile.getRadiusUsername());
			values.put(COLUMN_MAC_ADDRESS, profile.getMacAddress());
			values.put(COLUMN_NAME, profile.getName());
			values.put(COLUMN_LNAME, profile.getLastName());
			values.put(COLUMN_INITIALS, profile.getInitials());
			values.put(COLUMN_BIRTHDATE, profile.getBirthdate());
			values.put(COLUMN_PHONE_PREFIX, profile.getPhonePrefix());
			values.put(COLUMN_ADDRESS_ID, profile.getAddressId());
			values.put(COLUMN_LINE1, profile.getLine1());
			values.put(COLUMN_CITY, profile.getCity());
			values.put(COLUMN_ZIP, profile.getZip());
			values.put(COLUMN_COUNTRY, profile.getCountry());
			values.put(COLUMN_FIVE_GHZ, profile.isFiveGHZ()?"Y":"N");
			values.put(COLUMN_PHONE_NAME, profile.getPhoneName());
			values.put(COLUMN_PHONE_OS, profile.getPhoneOs());
			values.put(COLUMN_PHONE_TYPE, profile.getPhoneType());
			values.put(COLUMN_CARRIER, profile.getCarrier());
			values.put(COLUMN_STRIPE_ID, profile.getStripeCustomerId());
			values.put(COLUMN_CARD_LAST_FOUR, profile.getCardLastFour());
			values.put(COLUMN_FB_ID, profile.getFbId());
			values.put(COLUMN_GP_ID, profile.getGpId());
			values.put(COLUMN_TW_ID, profile.getTwId());
			values.put(COLUMN_LI_ID, profile.getLiId());
			values.put(COLUMN_GENDER, profile.getGender());
			values.put(COLUMN_AGE, profile.getAge());
			values.put(COLUMN_CONF_CODE, profile.getConfCode());
			values.put(COLUMN_ACTIVATED, profile.isActivated()?"Y":"N");
			values.put(COLUMN_API_LOG, profile.isApiLog()?"Y":"N");
			values.put(COLUMN_CONF_18, profile.isConf18()?"Y":"N");
			values.put(COLUMN_TEAM_CARD_NUMBER, profile.getTeamCardNumber());
			values.put(COLUMN_TEAM_CARD_NAME, profile.getTeamCardName());
			ret = (int) database.insert(TABLE_PROFILE, null, values);
			// The shared customerId is set from the bean's id whenever that id is non-null,
			// whether or not the insert succeeded.
			if (profile.getId()!=null) {
				ProfileUtils.customerId = profile.getId();
			}
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.addProfile:Error: " + e.getMessage());
		}

		return ret;
		
	}

	/**
	 * Overwrites every row with the bean's values, id included, and returns how many rows changed.
	 * An empty table gives 0 because this method never inserts. It returns 0 if an exception is
	 * caught.
	 */
	public int updateProfile(SQLiteDatabase database, ProfileBean profile) {
		int ret = 0;
		
		try	{

			ContentValues values = new ContentValues();
			values.put(COLUMN_ID, profile.getId());
			values.put(COLUMN_PHONE, profile.getPhone());
			values.put(COLUMN_PHONE_FORMATTED, profile.getPhoneFormatted());
			values.put(COLUMN_PHONE_NUMBER, profile.getPhoneNumber());
			values.put(COLUMN_PHONE_ID, profile.getPhoneId());
			values.put(COLUMN_EMAIL, profile.getEmail());
			values.put(COLUMN_PASSWORD, profile.getPassword());
			values.put(COLUMN_RADIUS_USERNAME, profile.getRadiusUsername());
			values.put(COLUMN_MAC_ADDRESS, profile.getMacAddress());
			values.put(COLUMN_NAME, profile.getName());
			values.put(COLUMN_LNAME, profile.getLastName());
			values.put(COLUMN_INITIALS, profile.getInitials());
			values.put(COLUMN_BIRTHDATE, profile.getBirthdate());
			values.put(COLUMN_PHONE_PREFIX, profile.getPhonePrefix());
			values.put(COLUMN_ADDRESS_ID, profile.getAddressId());
			values.put(COLUMN_LINE1, profile.getLine1());
			values.put(COLUMN_CITY, profile.getCity());
			values.put(COLUMN_ZIP, profile.getZip());
			values.put(COLUMN_COUNTRY, profile.getCountry());
			values.put(COLUMN_FIVE_GHZ, profile.isFiveGHZ()?"Y":"N");
			values.put(COLUMN_PHONE_NAME, profile.getPhoneName());
			values.put(COLUMN_PHONE_OS, profile.getPhoneOs());
			values.put(COLUMN_PHONE_TYPE, profile.getPhoneType());
			values.put(COLUMN_CARRIER, profile.getCarrier());
			values.put(COLUMN_STRIPE_ID, profile.getStripeCustomerId());
			values.put(COLUMN_CARD_LAST_FOUR, profile.getCardLastFour());
			values.put(COLUMN_FB_ID, profile.getFbId());
			values.put(COLUMN_GP_ID, profile.getGpId());
			values.put(COLUMN_TW_ID, profile.getTwId());
			values.put(COLUMN_LI_ID, profile.getLiId());
			values.put(COLUMN_GENDER, profile.getGender());
			values.put(COLUMN_AGE, profile.getAge());
			values.put(COLUMN_CONF_CODE, profile.getConfCode());
			values.put(COLUMN_ACTIVATED, profile.isActivated()?"Y":"N");
			values.put(COLUMN_API_LOG, profile.isApiLog()?"Y":"N");
			values.put(COLUMN_CONF_18, profile.isConf18()?"Y":"N");
			values.put(COLUMN_TEAM_CARD_NUMBER, profile.getTeamCardNumber());
			values.put(COLUMN_TEAM_CARD_NAME, profile.getTeamCardName());

			// A null WHERE clause means every row in the table receives these values.
			ret = database.update(TABLE_PROFILE, values, null, null);
			if (profile.getId()!=null) {
				ProfileUtils.customerId = profile.getId();
			}
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.updateProfile:Error: " + e.getMessage());
		}

		return ret;
		
	}

	/**
	 * Removes all rows and marks the shared customerId as "-1". It returns true even when the
	 * table was already empty, and false only if an exception was caught.
	 */
	public boolean deleteProfile(SQLiteDatabase database) {
		boolean ret = false;

		try	{

			database.delete(TABLE_PROFILE, null, null);
			ProfileUtils.customerId = "-1";
			ret = true;
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.deleteProfile:Error: " + e.getMessage());
		}

		return ret;
	}
	
	/**
	 * Builds a full bean from the first row, or returns null when the table is empty or any step
	 * throws. Every column index is resolved before the cursor moves, so a missing column throws
	 * an IllegalArgumentException and also yields null.
	 */
	public ProfileBean getProfile(SQLiteDatabase database) {
		ProfileBean profile = null;
		Cursor cursor = null;
		
		try	{

			cursor = database.rawQuery("SELECT * FROM " + TABLE_PROFILE, null);

			if (cursor != null){
				int indexId = cursor.getColumnIndexOrThrow(COLUMN_ID);
				int indexPhone = cursor.getColumnIndexOrThrow(COLUMN_PHONE);
				int indexPhoneFormatted = cursor.getColumnIndexOrThrow(COLUMN_PHONE_FORMATTED);
				int indexPhoneNumber = cursor.getColumnIndexOrThrow(COLUMN_PHONE_NUMBER);
				int indexPhoneId = cursor.getColumnIndexOrThrow(COLUMN_PHONE_ID);
				int indexEmail = cursor.getColumnIndexOrThrow(COLUMN_EMAIL);
				int indexPass = cursor.getColumnIndexOrThrow(COLUMN_PASSWORD);
				int indexRadius = cursor.getColumnIndexOrThrow(COLUMN_RADIUS_USERNAME);
				int indexMacAddr = cursor.getColumnIndexOrThrow(COLUMN_MAC_ADDRESS);
				int indexName = cursor.getColumnIndexOrThrow(COLUMN_NAME);
				int indexLName = cursor.getColumnIndexOrThrow(COLUMN_LNAME);
				int indexInitials = cursor.getColumnIndexOrThrow(COLUMN_INITIALS);
				int indexBirthdate = cursor.getColumnIndexOrThrow(COLUMN_BIRTHDATE);
				int indexPhonePrefix = cursor.getColumnIndexOrThrow(COLUMN_PHONE_PREFIX);
				int indexAddrId = cursor.getColumnIndexOrThrow(COLUMN_ADDRESS_ID);
				int indexLine1 = cursor.getColumnIndexOrThrow(COLUMN_LINE1);
				int indexCity = cursor.getColumnIndexOrThrow(COLUMN_CITY);
				int indexZip = cursor.getColumnIndexOrThrow(COLUMN_ZIP);
				int indexCountry = cursor.getColumnIndexOrThrow(COLUMN_COUNTRY);
				int indexFiveGHZ = cursor.getColumnIndexOrThrow(COLUMN_FIVE_GHZ);
				int indexPhoneName = cursor.getColumnIndexOrThrow(COLUMN_PHONE_NAME);
				int indexPhoneOs = cursor.getColumnIndexOrThrow(COLUMN_PHONE_OS);
				int indexPhoneType = cursor.getColumnIndexOrThrow(COLUMN_PHONE_TYPE);
				int indexCarrier = cursor.getColumnIndexOrThrow(COLUMN_CARRIER);
				int indexStripeId = cursor.getColumnIndexOrThrow(COLUMN_STRIPE_ID);
				int indexCardLast4 = cursor.getColumnIndexOrThrow(COLUMN_CARD_LAST_FOUR);
				int indexFbId = cursor.getColumnIndexOrThrow(COLUMN_FB_ID);
				int indexGpId = cursor.getColumnIndexOrThrow(COLUMN_GP_ID);
				int indexTwId = cursor.getColumnIndexOrThrow(COLUMN_TW_ID);
				int indexLiId = cursor.getColumnIndexOrThrow(COLUMN_LI_ID);
				int indexGender = cursor.getColumnIndexOrThrow(COLUMN_GENDER);
				int indexAge = cursor.getColumnIndexOrThrow(COLUMN_AGE);
				int indexConfCode = cursor.getColumnIndexOrThrow(COLUMN_CONF_CODE);
				int indexActivated = cursor.getColumnIndexOrThrow(COLUMN_ACTIVATED);
				int indexApiLog = cursor.getColumnIndexOrThrow(COLUMN_API_LOG);
				int indexConf18 = cursor.getColumnIndexOrThrow(COLUMN_CONF_18);
				int indexTeamCardNumber = cursor.getColumnIndexOrThrow(COLUMN_TEAM_CARD_NUMBER);
				int indexTeamCardName = cursor.getColumnIndexOrThrow(COLUMN_TEAM_CARD_NAME);

				
				// On a fresh cursor, moveToNext moves to the first row. Rows after the first are
				// never read.
				if (cursor.moveToNext())
				{
					profile = new ProfileBean();
					profile.setId(cursor.getString(indexId));
					profile.setPhone(cursor.getString(indexPhone));
					profile.setPhoneFormatted(cursor.getString(indexPhoneFormatted));
					profile.setPhoneNumber(cursor.getString(indexPhoneNumber));
					profile.setPhoneId(cursor.getString(indexPhoneId));
					profile.setEmail(cursor.getString(indexEmail));
					profile.setPassword(cursor.getString(indexPass));
					profile.setRadiusUsername(cursor.getString(indexRadius));
					profile.setMacAddress(cursor.getString(indexMacAddr));
					profile.setName(cursor.getString(indexName));
					profile.setLastName(cursor.getString(indexLName));
					profile.setInitials(cursor.getString(indexInitials));
					profile.setBirthdate(cursor.getString(indexBirthdate));
					profile.setPhonePrefix(cursor.getString(indexPhonePrefix));
					profile.setAddressId(cursor.getString(indexAddrId));
					profile.setLine1(cursor.getString(indexLine1));
					profile.setCity(cursor.getString(indexCity));
					profile.setZip(cursor.getString(indexZip));
					profile.setCountry(cursor.getString(indexCountry));
					// Flags are true only when the stored text equals "Y" ignoring case. NULL or
					// "N" gives false.
					profile.setFiveGHZ("Y".equalsIgnoreCase(cursor.getString(indexFiveGHZ)));
					profile.setPhoneName(cursor.getString(indexPhoneName));
					profile.setPhoneOs(cursor.getString(indexPhoneOs));
					profile.setPhoneType(cursor.getString(indexPhoneType));
					profile.setCarrier(cursor.getString(indexCarrier));
					profile.setStripeCustomerId(cursor.getString(indexStripeId));
					profile.setCardLastFour(cursor.getString(indexCardLast4));
					profile.setFbId(cursor.getString(indexFbId));
					profile.setGpId(cursor.getString(indexGpId));
					profile.setTwId(cursor.getString(indexTwId));
					profile.setLiId(cursor.getString(indexLiId));
					profile.setGender(cursor.getString(indexGender));
					profile.setAge(cursor.getInt(indexAge));
					profile.setConfCode(cursor.getString(indexConfCode));
					profile.setActivated("Y".equalsIgnoreCase(cursor.getString(indexActivated)));
					profile.setApiLog("Y".equalsIgnoreCase(cursor.getString(indexApiLog)));
					profile.setConf18("Y".equalsIgnoreCase(cursor.getString(indexConf18)));
					profile.setTeamCardNumber(cursor.getString(indexTeamCardNumber));
					profile.setTeamCardName(cursor.getString(indexTeamCardName));
				}
			}

			// Closing happens only on the normal path inside the try.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.getProfile:Error: " + e.getMessage());
		}

		return profile;
	
	}
	
	/**
	 * Reads only the RADIUS username and password from the first row into a new bean. All other
	 * bean fields keep whatever ProfileBean gives them by default. It returns null on an empty
	 * table or error.
	 */
	public ProfileBean getProfileLoginData(SQLiteDatabase database) {
		ProfileBean profile = null;
		Cursor cursor = null;
		
		try	{

			cursor = database.rawQuery("SELECT radius_username, password FROM " + TABLE_PROFILE, null);

			if (cursor != null){
				int indexPass = cursor.getColumnIndexOrThrow(COLUMN_PASSWORD);
				int indexRadius = cursor.getColumnIndexOrThrow(COLUMN_RADIUS_USERNAME);
				
				if (cursor.moveToNext())
				{
					profile = new ProfileBean();
					profile.setPassword(cursor.getString(indexPass));
					profile.setRadiusUsername(cursor.getString(indexRadius));
				}
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.getProfileLoginData:Error: " + e.getMessage());
		}

		return profile;
	
	}
	
	/**
	 * Sets five_ghz on every row. It returns true only when exactly one row changed, so an empty
	 * table gives false. With two rows, both are updated and the result is still false.
	 */
	public boolean updateProfileWiFiType(SQLiteDatabase database, boolean isFiveGHZ) {
		boolean ret = false;
		
		try	{

			ContentValues values = new ContentValues();
			values.put(COLUMN_FIVE_GHZ, isFiveGHZ?"Y":"N");

			int affected = database.update(TABLE_PROFILE, values, null, null);
			if (affected == 1)
				ret = true;
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.updateProfileWiFiType: " + e.getMessage());
		}

		return ret;
	}

	/**
	 * Same pattern as the Wi-Fi update, for the activated flag: "Y" or "N" on all rows, and true
	 * only if exactly one row changed.
	 */
	public boolean updateProfileActivated(SQLiteDatabase database, boolean activated) {
		boolean ret = false;
		
		try	{

			ContentValues values = new ContentValues();
			values.put(COLUMN_ACTIVATED, activated?"Y":"N");

			int affected = database.update(TABLE_PROFILE, values, null, null);
			if (affected == 1)
				ret = true;
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.updateProfileActivated: " + e.getMessage());
		}

		return ret;
	}

	/**
	 * Writes conf_18 as "Y" or "N" on all rows. It returns true only if exactly one row was
	 * affected.
	 */
	public boolean updateProfileConf18(SQLiteDatabase database, boolean conf18) {
		boolean ret = false;
		
		try	{

			ContentValues values = new ContentValues();
			values.put(COLUMN_CONF_18, conf18?"Y":"N");

			int affected = database.update(TABLE_PROFILE, values, null, null);
			if (affected == 1)
				ret = true;
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.updateProfileConf18: " + e.getMessage());
		}

		return ret;
	}

	/**
	 * Stores the given value as stripe_customer_id on every row. A null argument writes SQL NULL.
	 * It returns true only for exactly one affected row.
	 */
	public boolean updateStripeId(SQLiteDatabase database, String stripeId) {
		boolean ret = false;
		
		try	{


			ContentValues values = new ContentValues();
			values.put(COLUMN_STRIPE_ID, stripeId);

			int affected = database.update(TABLE_PROFILE, values, null, null);
			if (affected == 1)
				ret = true;
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.updateStripeId: " + e.getMessage());
		}

		return ret;
	}

	/**
	 * Stores card_last_four as given on all rows. It returns true only when exactly one row
	 * changed.
	 */
	public boolean updateCardLast4(SQLiteDatabase database, String cardLast4) {
		boolean ret = false;
		
		try	{

			ContentValues values = new ContentValues();
			values.put(COLUMN_CARD_LAST_FOUR, cardLast4);

			int affected = database.update(TABLE_PROFILE, values, null, null);
			if (affected == 1)
				ret = true;
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.updateCardLast4: " + e.getMessage());
		}

		return ret;
	}

	/**
	 * Replaces radius_username on every row. It returns true only if exactly one row was updated.
	 */
	public boolean updateRadiusUsername(SQLiteDatabase database, String radiusUsername) {
		boolean ret = false;
		
		try	{

			ContentValues values = new ContentValues();
			values.put(COLUMN_RADIUS_USERNAME, radiusUsername);

			int affected = database.update(TABLE_PROFILE, values, null, null);
			if (affected == 1)
				ret = true;
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.updateRadiusUsername: " + e.getMessage());
		}

		return ret;
	}

	/**
	 * Returns true as soon as any row exists. The email value itself is not checked, so even a row
	 * with an empty email counts.
	 */
	public boolean hasProfile(SQLiteDatabase database) {
		boolean ret = false;
		Cursor cursor = null;
		
		try	{
			
			cursor = database.rawQuery("SELECT email FROM " + TABLE_PROFILE, null);
			
			if (cursor != null && cursor.moveToNext())
			{
				ret = true;
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.hasProfile:Error: " + e.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * Returns "" when there is no row or an error is caught. When the row exists but the column is
	 * NULL, Cursor.getString returns null, so callers can receive either value.
	 */
	public String getStripeCustomerId(SQLiteDatabase database) {
		
		String stripeId = "";
		Cursor cursor = null;
		
		try	{
			
			cursor = database.rawQuery("SELECT stripe_customer_id FROM " + TABLE_PROFILE, null);
			
			if (cursor != null)
			{
				int indexId = cursor.getColumnIndexOrThrow(COLUMN_STRIPE_ID);
				if (cursor.moveToNext())
					stripeId = cursor.getString(indexId);
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.getStripeCustomerId:Error: " + e.getMessage());
		}

		return stripeId;
	}
	
	/**
	 * Same fallbacks as getStripeCustomerId: "" for no row or error, and null for a stored NULL.
	 */
	public String getCardLastFour(SQLiteDatabase database) {
		
		String value = "";
		Cursor cursor = null;
		
		try	{
			
			cursor = database.rawQuery("SELECT card_last_four FROM " + TABLE_PROFILE, null);
			
			if (cursor != null)
			{
				int indexId = cursor.getColumnIndexOrThrow(COLUMN_CARD_LAST_FOUR);
				if (cursor.moveToNext())
					value = cursor.getString(indexId);
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.getCardLastFour:Error: " + e.getMessage());
		}

		return value;
	}
	
	/**
	 * Unlike the other string getters, the fallback here is null. Note that the schema default for
	 * id is the text '0', not NULL.
	 */
	public String getCustomerId(SQLiteDatabase database) {
		
		String id = null;
		Cursor cursor = null;
		
		try	{
			
			cursor = database.rawQuery("SELECT id FROM " + TABLE_PROFILE, null);
			
			if (cursor != null)
			{
				int indexId = cursor.getColumnIndexOrThrow(COLUMN_ID);
				if (cursor.moveToNext())
					id = cursor.getString(indexId);
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.getCustomerId:Error: " + e.getMessage());
		}

		return id;
	}
	
	/**
	 * Returns the first row's radius_username, "" when there is no row or an error, and null for a
	 * stored NULL.
	 */
	public String getRadiusUsername(SQLiteDatabase database) {
		
		String value = "";
		Cursor cursor = null;
		
		try	{
			
			cursor = database.rawQuery("SELECT radius_username FROM " + TABLE_PROFILE, null);
			
			if (cursor != null)
			{
				int indexId = cursor.getColumnIndexOrThrow(COLUMN_RADIUS_USERNAME);
				if (cursor.moveToNext())
					value = cursor.getString(indexId);
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.getRadiusUsername:Error: " + e.getMessage());
		}

		return value;
	}

	/**
	 * Returns a bean holding only email, name and last_name from the first row, or null if there
	 * is no row or an error is caught.
	 */
	public ProfileBean getCustomerEmailAndName(SQLiteDatabase database) {
		
		ProfileBean bean = null;
		Cursor cursor = null;
		
		try	{
			
			cursor = database.rawQuery("SELECT email, name, last_name FROM " + TABLE_PROFILE, null);
			
			if (cursor != null)
			{
				int indexEmail = cursor.getColumnIndexOrThrow(COLUMN_EMAIL);
				int indexName = cursor.getColumnIndexOrThrow(COLUMN_NAME);
				int indexLastName = cursor.getColumnIndexOrThrow(COLUMN_LNAME);
				if (cursor.moveToNext())
				{
					bean = new ProfileBean();
					bean.setEmail( cursor.getString(indexEmail) );
					bean.setName( cursor.getString(indexName) );
					bean.setLastName( cursor.getString(indexLastName) );
				}
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.getCustomerEmailAndName:Error: " + e.getMessage());
		}

		return bean;
	}

	/**
	 * Writes api_log as "Y" or "N" on all rows. It returns true only when exactly one row changed.
	 */
	public boolean updateProfileApiLog(SQLiteDatabase database, boolean apiLog) 
	{
		boolean ret = false;
		
		try	{

			ContentValues values = new ContentValues();
			values.put(COLUMN_API_LOG, apiLog?"Y":"N");

			int affected = database.update(TABLE_PROFILE, values, null, null);
			if (affected == 1)
				ret = true;
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.updateProfileApiLog: " + e.getMessage());
		}

		return ret;
	}

	
	/**
	 * Defaults to true when there is no row or an error is caught. A stored value other than "Y",
	 * including NULL, gives false. The column's schema default is 'Y'.
	 */
	public boolean getCustomerApiLog(SQLiteDatabase database) {
		
		boolean apiLog = true;
		Cursor cursor = null;
		
		try	{
			
			cursor = database.rawQuery("SELECT api_log FROM " + TABLE_PROFILE, null);
			
			if (cursor != null)
			{
				int indexId = cursor.getColumnIndexOrThrow(COLUMN_API_LOG);
				if (cursor.moveToNext())
					apiLog = "Y".equalsIgnoreCase(cursor.getString(indexId));
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.getCustomerApiLog:Error: " + e.getMessage());
		}

		return apiLog;
	}
	
	/**
	 * Also defaults to true when no row can be read, even though the column's schema default is
	 * 'N'. Example: an empty table gives true, while a fresh row that never set conf_18 holds 'N'
	 * and gives false.
	 */
	public boolean getCustomerConf18(SQLiteDatabase database) {
		
		boolean conf18 = true;
		Cursor cursor = null;
		
		try	{
			cursor = database.rawQuery("SELECT conf_18 FROM " + TABLE_PROFILE, null);
			
			if (cursor != null)
			{
				int indexId = cursor.getColumnIndexOrThrow(COLUMN_CONF_18);
				if (cursor.moveToNext())
					conf18 = "Y".equalsIgnoreCase(cursor.getString(indexId));
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.getCustomerConf18:Error: " + e.getMessage());
		}

		return conf18;
	}
	
	/**
	 * Returns the first row's phone, "" when no row exists or an error is caught, and null for a
	 * stored NULL.
	 */
	public String getCustomerPhone(SQLiteDatabase database) {
		String phone = "";
		Cursor cursor = null;
		
		try	{
			
			cursor = database.rawQuery("SELECT phone FROM " + TABLE_PROFILE, null);
			
			if (cursor != null)
			{
				int indexId = cursor.getColumnIndexOrThrow(COLUMN_PHONE);
				if (cursor.moveToNext())
					phone = cursor.getString(indexId);
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.getCustomerPhone:Error: " + e.getMessage());
		}

		return phone;
	}

	/**
	 * Replaces phone on every row. It returns true only if exactly one row was updated.
	 */
	public boolean updatePhone(SQLiteDatabase database, String phone) {
		boolean ret = false;
		
		try	{

			ContentValues values = new ContentValues();
			values.put(COLUMN_PHONE, phone);

			int affected = database.update(TABLE_PROFILE, values, null, null);
			if (affected == 1)
				ret = true;
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.updatePhone: " + e.getMessage());
		}

		return ret;
	}
	
	/**
	 * This is an UPDATE, not an insert. With no profile row nothing is stored and the result is
	 * false. Both team card columns are written on all rows.
	 */
	public boolean addTeamCardData(SQLiteDatabase database, String teamCardNumber, String teamCardName) {
		boolean ret = false;
		
		try	{

			ContentValues values = new ContentValues();
			values.put(COLUMN_TEAM_CARD_NUMBER, teamCardNumber);
			values.put(COLUMN_TEAM_CARD_NAME, teamCardName);

			int affected = database.update(TABLE_PROFILE, values, null, null);
			if (affected == 1)
				ret = true;
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.addTeamCardData: " + e.getMessage());
		}
		
		return ret;
	}
	
	/**
	 * Returns a bean with only the two team card fields from the first row, or null if there is no
	 * row or an error is caught.
	 */
	public ProfileBean getCustomerTeamCardData(SQLiteDatabase database) {
		
		ProfileBean profile = null;
		Cursor cursor = null;
		
		try	{
			
			cursor = database.rawQuery("SELECT team_card_number, team_card_name FROM " + TABLE_PROFILE, null);
			
			if (cursor != null)
			{
				int indexTeamCardNumber = cursor.getColumnIndexOrThrow(COLUMN_TEAM_CARD_NUMBER);
				int indexTeamCardName = cursor.getColumnIndexOrThrow(COLUMN_TEAM_CARD_NAME);
				
				if (cursor.moveToNext())
				{
					profile = new ProfileBean();
					profile.setTeamCardNumber(cursor.getString(indexTeamCardNumber));
					profile.setTeamCardName(cursor.getString(indexTeamCardName));
				}
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.getCustomerTeamCardData:Error: " + e.getMessage());
		}

		return profile;
	}

	/**
	 * putNull stores SQL NULL in both team card columns, which the schema allows. It returns true
	 * only when exactly one row changed.
	 */
	public boolean removeTeamCardData(SQLiteDatabase database) {
		boolean ret = false;
		
		try	{

			ContentValues values = new ContentValues();
			values.putNull(COLUMN_TEAM_CARD_NUMBER);
			values.putNull(COLUMN_TEAM_CARD_NAME);

			int affected = database.update(TABLE_PROFILE, values, null, null);
			if (affected == 1)
				ret = true;
		}
		catch(Exception e)
		{
			Log.d("SCChelsea","ProfileTable.removeTeamCardData: " + e.getMessage());
		}

		return ret;
	}

	
	
}
