/*
 * Keeps a ledger of token credits and debits in one SQLite table, where each row records how many
 * tokens were added and removed, a transaction id, a stand name and a 'Y'/'N' sync flag. onCreate
 * and onUpgrade build and migrate the schema, and addToken appends rows inside a transaction.
 * getAvailableTokenCount sums the whole ledger into a balance. getUnsyncedToken returns the oldest
 * unsynced row and updateTransactionSync flags rows by transaction id, so a caller can push rows
 * oldest first and mark each one done. Every method takes its database from the caller and catches
 * exceptions, logging them and returning 0, null or nothing.
 */
package com.ixvorix.chelsea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvorix.chelsea.db.bean.TokenBean;

public class TokensTable {

    public static final String TABLE_TOKENS = "beer_tokens";

    //table columns
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATETIME = "date_time";
    public static final String COLUMN_ADD_TOKEN = "add_token_count";
    public static final String COLUMN_REMOVE_TOKEN = "remove_token_count";
    public static final String COLUMN_TRANSACTION = "transaction_id";
    public static final String COLUMN_BEER_STAND = "beer_stand";
    /**
     * Holds the text 'Y' or 'N', and the default 'N' makes any row inserted without a value count
     * as unsynced.
     */
    public static final String COLUMN_SYNC = "sync";
    //create table query
    private static final String DATABASE_CREATE =
            "create table " + TABLE_TOKENS + "(" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_DATETIME + " text null, " +
                    COLUMN_ADD_TOKEN + " INTEGER default 0, " +
                    COLUMN_REMOVE_TOKEN + " INTEGER default 0, " +
                    COLUMN_TRANSACTION + " text null, " +
                    COLUMN_BEER_STAND + " text null, " +
                    COLUMN_SYNC + " text not null default 'N' " +
                    ");";

    //create table
    public static void onCreate(SQLiteDatabase database) {
        // A plain "create table" with no IF NOT EXISTS, so SQLite throws if the table is already
        // there.
        database.execSQL(DATABASE_CREATE);
    }

    //when database is upgraded
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The cases have no breaks, so they fall through. Versions 1 to 4 drop and recreate the
        // table, losing every row, then also run the case 5 ALTER. Version 5 only adds beer_stand,
        // and any other old version changes nothing.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
                //reset the table;
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_TOKENS);
                onCreate(database);
            case 5:
                try {
                    database.execSQL("ALTER TABLE " + TABLE_TOKENS + " ADD COLUMN " + COLUMN_BEER_STAND + " text null");
                } catch (Exception e) {
                    // The exception is caught so the upgrade goes on; after the recreate path the
                    // column already exists and the ALTER is expected to fail.
                    Log.e("SCChelsea", "ADD COLUMN " + COLUMN_BEER_STAND + "; column already exists");
                }
        }
    }

    /**
     * Returns the new row id cast to int. insert gives -1 when SQLite rejects the row, and the
     * result stays 0 if an exception is thrown first.
     */
    public int addToken(SQLiteDatabase database, TokenBean tokenBean) {
        int result = 0;
        try {
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_DATETIME, tokenBean.getDateTime());
            contentValues.put(COLUMN_ADD_TOKEN, tokenBean.getAddTokenCount());
            contentValues.put(COLUMN_REMOVE_TOKEN, tokenBean.getRemoveTokenCount());
            contentValues.put(COLUMN_TRANSACTION, tokenBean.getTransactionId());
            contentValues.put(COLUMN_BEER_STAND, tokenBean.getBeerStand());
            // The boolean is stored as "Y"/"N" to match the column default and the 'N' filter in
            // getUnsyncedToken.
            contentValues.put(COLUMN_SYNC, tokenBean.isSync() ? "Y" : "N");
            result = (int) database.insert(TABLE_TOKENS, null, contentValues);
            // Without this call, endTransaction in the finally block rolls the insert back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("SCChelsea", "TokensTable.addToken:Error: " + e.getMessage());
        } finally {
            database.endTransaction();
        }
        return result;
    }

    public int getAvailableTokenCount(SQLiteDatabase database) {

        int tokenCount = 0;
        try {
            // Nets each row and adds them up. For example, rows (add 5, remove 0) and (add 0,
            // remove 2) give 3. On an empty table SUM yields NULL rather than 0.
            String query = "SELECT SUM(" + COLUMN_ADD_TOKEN + " - " + COLUMN_REMOVE_TOKEN + ") AS tokens FROM " + TABLE_TOKENS;
            Cursor tokensCursor = database.rawQuery(query, null);
            if (tokensCursor != null) {
                int tokensIndex = tokensCursor.getColumnIndexOrThrow("tokens");

                if (tokensCursor.moveToNext()) {
                    // A zero or negative balance is reported as 0; for example, a single row (0,
                    // 4) sums to -4 and returns 0.
                    if (tokensCursor.getInt(tokensIndex) > 0) {
                        tokenCount = tokensCursor.getInt(tokensIndex);
                    }
                }
            }

            if (tokensCursor != null && !tokensCursor.isClosed()) {
                tokensCursor.close();
            }

        } catch (Exception e) {
            Log.d("SCChelsea", "TokensTable.getAvailableTokenCount:Error: " + e.getMessage());
        }

        return tokenCount;
    }

    /**
     * Sets the flag on every row that shares this transaction id, and nothing changes when none
     * match. String.valueOf turns a null id into the text "null", so NULL transaction ids are
     * never matched.
     */
    public void updateTransactionSync(SQLiteDatabase database, String transactionId, boolean sync) {
        try {
            String syncInString = sync ? "Y" : "N";
            String query = "UPDATE " + TABLE_TOKENS + " SET " + COLUMN_SYNC + " = ?"
                    + " WHERE "+COLUMN_TRANSACTION+" = ?";
            database.execSQL(query, new Object[]{syncInString, String.valueOf(transactionId)});
        }catch (Exception e) {
            Log.d("SCChelsea", "TokensTable.updateTransactionSync: "+e.getMessage());
        }
    }

    public TokenBean getUnsyncedToken(SQLiteDatabase database) {
        TokenBean tokenBean = null;
        try {
            // Picks the lowest id, that is, the earliest inserted row, among rows still marked
            // 'N'.
            String query = "SELECT * FROM "+TABLE_TOKENS+" WHERE "+COLUMN_SYNC+"= 'N' ORDER BY "+COLUMN_ID+" ASC LIMIT 1";
            Cursor cursor = database.rawQuery(query, null);
            if(cursor != null) {
                int idIndex = cursor.getColumnIndexOrThrow(COLUMN_ID);
                int dateTimeIndex = cursor.getColumnIndexOrThrow(COLUMN_DATETIME);
                int addTokenCountIndex = cursor.getColumnIndexOrThrow(COLUMN_ADD_TOKEN);
                int removeTokenCountIndex = cursor.getColumnIndexOrThrow(COLUMN_REMOVE_TOKEN);
                int transactionIndex = cursor.getColumnIndexOrThrow(COLUMN_TRANSACTION);
                int beerStandIndex = cursor.getColumnIndexOrThrow(COLUMN_BEER_STAND);
                int syncIndex = cursor.getColumnIndexOrThrow(COLUMN_SYNC);

                // When no row is unsynced the method returns null.
                if(cursor.moveToNext()) {
                    tokenBean = new TokenBean();
                    tokenBean.setId(cursor.getInt(idIndex));
                    tokenBean.setDateTime(cursor.getString(dateTimeIndex));
                    tokenBean.setAddTokenCount(cursor.getInt(addTokenCountIndex));
                    tokenBean.setRemoveTokenCount(cursor.getInt(removeTokenCountIndex));
                    tokenBean.setTransactionId(cursor.getString(transactionIndex));
                    tokenBean.setBeerStand(cursor.getString(beerStandIndex));
                    // The flag is parsed case-insensitively, so "Y" or "y" gives true and anything
                    // else, including NULL, gives false.
                    tokenBean.setSync("Y".equalsIgnoreCase(cursor.getString(syncIndex)));
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception e) {
            Log.d("SCChelsea","ProfileTable.getProfile:Error: "+e.getMessage());
        }

        return tokenBean;
    }
}
