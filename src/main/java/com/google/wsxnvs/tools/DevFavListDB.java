/*
 * Stores favourite entries in a local SQLite table, one row per entry with an auto-assigned id, a
 * GUID text and a name text. A caller constructs it with a Context and must call open() before any
 * insert, delete, query or update, because only open() sets mSQLiteDatabase. close() releases the
 * helper and its connection. The nested helper creates the table the first time the database is
 * opened. When DB_VERSION changes, it drops the table and rebuilds it empty.
 */
package com.google.wsxnvs.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DevFavListDB
{
    public  static final String   DB_NAME           = "NVSClientDB.db";
    public  static final String   DB_TABLE          = "Table_FavList";
    public  static final int      DB_VERSION        = 1;
    public  static final String   KEY_ID            = "_id";        
    public  static final String   KEY_FAVGUID       = "favguid";      
    public  static final String   KEY_FAVGUNAME     = "favguname";
    
    private Context               mContext          = null;
    private SQLiteDatabase        mSQLiteDatabase   = null;
    private DatabaseHelper        mDatabaseHelper   = null;
    
    /**
     * An INTEGER PRIMARY KEY column aliases SQLite's rowid, so insertItem gets an id assigned
     * without supplying _id.
     */
    private static final String   DB_CREATE = "CREATE TABLE "+ DB_TABLE+
                                              " ("+ KEY_ID+ " INTEGER PRIMARY KEY,"+ 
                                              KEY_FAVGUID + " TEXT,"+ KEY_FAVGUNAME+ " TEXT);";
    
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context)   
        {
            super(context, DB_NAME, null, DB_VERSION);
        }
 
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(DB_CREATE);
        }
 
        @Override
        public void onUpgrade(SQLiteDatabase db,int oldVersion,
                              int newVersion) 
        {
            // Every stored favourite is discarded on a version change; no rows are carried over.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            onCreate(db);
        }
    }
    
    public DevFavListDB(Context context)
    {
        mContext = context;
    }
    
    /**
     * getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade if the
     * stored version is older.
     */
    public void open() throws SQLException 
    {
        mDatabaseHelper = new DatabaseHelper(mContext);
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }
      
    public void close() 
    {
        // Needs a prior open(), since mDatabaseHelper is only assigned there.
        mDatabaseHelper.close();
    }
      
    public long insertItem(String strGUID, String strGUname)
    {
        ContentValues cv = new ContentValues();
        cv.put(KEY_FAVGUID, strGUID);
        cv.put(KEY_FAVGUNAME, strGUname);
        // Returns the new row id, or -1 if the insert failed. There is no unique constraint, so
        // the same GUID can be inserted more than once.
        return mSQLiteDatabase.insert(DB_TABLE, null, cv);
    }
      
    public boolean deleteItem(String strGUID) 
    {
        // Removes every row with this GUID, so duplicates all go together. The result is true when
        // at least one row was removed.
        return mSQLiteDatabase.delete(DB_TABLE, KEY_FAVGUID + "=?", new String[] {String.valueOf(strGUID)}) > 0;
    }
      
    public boolean deleteAllItems() 
    {
        // A null where-clause deletes all rows; the result is false when the table was already
        // empty.
        return mSQLiteDatabase.delete(DB_TABLE, null, null) > 0;
    }
      
    public Cursor queryAllItems() 
    {
        // Returns all columns of all rows; the caller owns the cursor and has to close it.
        return mSQLiteDatabase.query(DB_TABLE, null, null, null, null, null, null);
    }
      
    public Cursor getItem(String strGUID)
    {
        // A distinct query on the favguid column alone yields at most one row per GUID. When
        // nothing matches, the cursor is empty and moveToFirst leaves it unpositioned, so callers
        // should check its count.
        Cursor cur = mSQLiteDatabase.query(true, DB_TABLE, new String[] {KEY_FAVGUID},
                                           KEY_FAVGUID + "=?", new String[] {String.valueOf(strGUID)},
                                           null, null, null, null);
        if (cur != null)
        {
            cur.moveToFirst();
        }
        return cur;
    }
      
    public boolean updateItem(int id, String strGUID)
    {
        ContentValues cv = new ContentValues();
        cv.put(KEY_FAVGUID, strGUID);
        // Matches by _id and changes only the GUID, leaving the name as stored; the result is
        // false when no row has that id.
        return mSQLiteDatabase.update(DB_TABLE, cv, KEY_ID + "=" + id, null) > 0;
    }
}
