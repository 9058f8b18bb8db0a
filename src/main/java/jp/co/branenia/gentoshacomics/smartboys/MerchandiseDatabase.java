/*
 * Stores saved news entries (thumbnail, update text, title, URL) in the Merchandises table, keyed
 * by an autoincrement NO. insertData adds a row and returns its id, deleteData removes one row by
 * NO, and selectAll returns every row as a MyboEntry, newest first. The columns array fixes both
 * the column names and the cursor positions these methods rely on. Each method opens and closes
 * the database itself and logs an SQLiteException instead of throwing it.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class MerchandiseDatabase extends SQLiteOpenHelper {
	
	Context context;
	
	/**
	 * Order matters: insertData writes values through indexes 1 to 4 and selectAll reads cursor
	 * columns 0 to 4 by position, so reordering would shift fields.
	 */
	public static final String[] columns={
        "NO",
        "thumbnail",
        "newsUpdate",
        "newsTitle",
        "newsURL"
	};

	public MerchandiseDatabase(Context context) {
		// Schema version 1, with an empty onUpgrade.
		super(context, "MyboDB.db", null, 1);

		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table Merchandises (NO INTEGER primary key AUTOINCREMENT, thumbnail text, newsUpdate text, newsTitle text, newsURL text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	//データの新規登録
	public long insertData(String thumbnail, String newsUpdate,String newsTitle,String newsURL) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		long result = 0;

		try {
			db = getWritableDatabase();

			cursor = db.query("Merchandises", columns, null, null, null, null, columns[0] + " ASC");
			cursor.getCount();
            ContentValues values = new ContentValues();
            values.put(columns[1], thumbnail);
            values.put(columns[2], newsUpdate);
            values.put(columns[3], newsTitle);
            values.put(columns[4], newsURL);
            // Returns the new NO on success and -1 on failure; it stays 0 if an SQLiteException is
            // thrown.
            result = db.insert("Merchandises", null, values);
            if (result < 0)
                Log.d("+++ Aisyo#insertData", "insert失敗");
            
		} catch (SQLiteException e) {
            Log.e("+++ Aisyo#insertData", "SQLiteException " + e.getMessage());
		} finally {
			if (cursor != null)	cursor.close();
			if (db != null)	db.close();
		}
        return result;
	}

	//指定したIDのデータを削除
	public long deleteData( int id){
		SQLiteDatabase db = null;
		long result = 0;

		try {
			db = getWritableDatabase();

			// The int id is concatenated into the WHERE clause, so only digits reach it. The
			// result is the number of rows deleted: 0 if no row has that NO, and at most 1 because
			// NO is the primary key.
			result = db.delete("Merchandises", columns[0] + " = " + id, null);
			if (result < 0)
				Log.d("+++ Aisyo#deleteData", "delete失敗");

		} catch (SQLiteException e) {
            Log.e("+++ Aisyo#insertData", "SQLiteException " + e.getMessage());
		} finally {
			if (db != null) db.close();
		}
        return result;
	}
	
	//データを全て呼び出す
	public ArrayList<MyboEntry> selectAll() {
		SQLiteDatabase db = null;
        Cursor cursor = null;
        MyboEntry entry = null;
        ArrayList<MyboEntry> MyboData = new ArrayList<MyboEntry>();

        try {
        	db = getReadableDatabase();

        	// NO only grows under AUTOINCREMENT, so descending order puts the most recently
        	// inserted rows first; rows with NO 1, 2 and 3 come back as 3, 2, 1.
        	cursor = db.query( "Merchandises", columns, null, null, null, null, columns[0] + " DESC");
            if(cursor.getCount() > 0 ) {
            	cursor.moveToFirst();
            	// The loop runs once per row and advances one row each time, reading columns in
            	// the same order as the columns array.
            	for(int i = 0; i < cursor.getCount(); i++) {
	            	entry = new MyboEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2),cursor.getString(3),cursor.getString(4));
	            	MyboData.add(entry);
	            	cursor.moveToNext();
            	}
            }

        } catch (SQLiteException e) {
            Log.e("+++ KenpindemoDB#selectAllCollectData", "SQLiteException " + e.getMessage());
        } finally {
            if (cursor != null)	cursor.close();
            if (db != null) db.close();
        }
        // Never null: if an exception occurs, the list holds only the rows read so far, possibly
        // none.
        return MyboData;
        
	}

}
