/*
 * Keeps visited URLs in SQLite with a timestamp and decides whether a news item counts as unread.
 * An item is unread only if its date parses as yyyy.MM.dd, falls within three days of now, and its
 * URL is not yet stored. insertHistory skips URLs that are already present, and the url column is
 * also UNIQUE. Each method that touches the database opens and closes it itself.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HistoryDatabase  extends SQLiteOpenHelper {
	
	Context context;
	
	public HistoryDatabase(Context context){
		// Schema version 1; onUpgrade does nothing, so raising this number leaves the existing
		// table unchanged.
		super(context, "newHistoryDB.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// unique値に注意
		db.execSQL("create table newHistoryTable (uid INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, newsdate DATE);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public long insertHistory(String url){
		// Already-stored URLs return 0 without an insert; an insert error gives -1 from SQLite,
		// and an SQLiteException leaves the result at 0.
		if(containsUrl(url) == true){
			return 0;
		}
		SQLiteDatabase db = null;

		long result = 0;

		try {
			// The stored timestamp uses a different format from the yyyy.MM.dd news dates that
			// parseDate reads; this class never reads it back.
			String format = "yyyy/MM/dd HH:mm:ss"; 
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date date = new Date(System.currentTimeMillis());
			String strDate = sdf.format(date);
			
			db = getWritableDatabase();
			
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("newsdate", strDate);
            result = db.insert("newHistoryTable", null, values);
            if (result < 0)
                Log.d("+++ newHistoryDB.db", "insert失敗");
            
		} catch (SQLiteException e) {
            Log.e("+++ insertData newHistoryDB.db", "SQLiteException " + e.getMessage());
		} finally {
			if (db != null)	db.close();
		}
		return result;
	}
	
	private Date parseDate(String DateStr) 
	{
		String format = "yyyy.MM.dd"; 
		// SimpleDateFormat is lenient by default, so an out-of-range value such as month 13 rolls
		// over into the next year instead of failing.
		SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.JAPAN);
		Date date;
		try {
			date = sdf.parse(DateStr);
        } catch (ParseException e) {
            date =  null;
            e.printStackTrace();
        }
		return date;
	}
	
	public boolean isUnread(String url,String newsDate)
	{
		// Items that are not recent are never unread, and the database is not queried for them.
		Boolean recent = isRecent(newsDate);
		if(recent == false){
			return false;
		}
		return !containsUrl(url);
	}
	
	public boolean containsUrl(String url)
	{
		String query = "SELECT url,newsdate from newHistoryTable WHERE url=?";
		SQLiteDatabase db = this.getWritableDatabase();
		if(db == null){
			return false;
		}
		try {
			// String.valueOf turns a null url into the text "null", which is then matched like any
			// other URL.
			Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(url)});
			int count = cursor.getCount();
			cursor.close();
			// Any matching row means the URL is present; the UNIQUE column allows at most one.
			if(count != 0){
				return true;
			}
		} catch (SQLiteException e) {
            Log.e("+++ insertData newHistoryDB.db", "SQLiteException " + e.getMessage());
		} finally {
			if (db != null)	db.close();
		}
		return false;
	}
	
	Boolean isRecent(String newsDate) //ニュース日付が3日以内か
	{
		Boolean result = false;
		Date date = parseDate(newsDate);
		if(date == null){ //日付として読めないニュースは新着にしない
			return result;
		}
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    // A date parses to midnight of day D, so adding three days gives midnight of D+3; the item
	    // is recent only until that instant.
	    cal.add(Calendar.DATE, 3);
	    
	    // Strictly later than now: at exactly the cutoff the item is no longer recent.
	    if( cal.getTime().compareTo(new Date()) > 0){
	    	result = true;
	    } 
		return result;
	}

}
