/*
 * Stores per-interval traffic byte counts in a SQLite table and reads them back as fixed-length
 * InetStat arrays for the last 24 hours, 7 days or 30 days. Rows are added by updateDB with a
 * timestamp and the bytes counted since the previous write. Each read method sums rows into
 * intervals (start, end], stepping backward from the current period. The newest slot then goes
 * through lastElement, which adds traffic not yet written, using the "previousTotal" and "Type"
 * values in default shared preferences that the writer service keeps current.
 */
package com.valdavex.trafficdatamanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "InternetInfo";
	private static final int DATABASE_VERSION = 2;
	/**
	 * Kept for formatting labels, reading string resources and opening default shared preferences
	 * in the read methods.
	 */
	private Context context;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createInetInfoTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	//create inetInfo table
	private void createInetInfoTable(SQLiteDatabase db) {
		// The date column holds epoch milliseconds; total, mobile and wifi hold the byte counts
		// passed to updateDB, which the writer service computes as increases since its previous
		// write rather than running totals.
		String CREATE_TABLE_INET_INFO = "CREATE TABLE " + "inetInfo"
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, total INTEGER, mobile INTEGER, wifi INTEGER)";

		// create table
		db.execSQL(CREATE_TABLE_INET_INFO);
	}

	//update DB
	public void updateDB(long date, long total, long mobile, long wifi) {

		String table = "inetInfo";

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("total", total);
		values.put("mobile", mobile);
		values.put("wifi", wifi);

		db.insert(table, null, values);
		db.close();
	}
	
	public int getRecordsNumber(){
        // Counts rows by selecting them all and reading the cursor's row count.
        String countQuery = "SELECT  * FROM " + "inetInfo";
		SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();

        return cnt;		
	}
	
	//get last 24 hours
	 public InetStat[] get24(){
			SQLiteDatabase db = this.getWritableDatabase();
			InetStat[] myArray = new InetStat[24];
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// The first interval ends at the start of the next hour. For example, at 14:37 x is
			// 15:00, so slot 23 covers (14:00, 15:00] and slot 22 covers (13:00, 14:00].
			long x = c.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS;
			for(int i = myArray.length - 1; i >= 0; i--){
				long prevx = x - DateUtils.HOUR_IN_MILLIS;
				// The start is exclusive and the end inclusive, so a row stamped exactly on an
				// hour boundary counts toward the hour that ends there. An aggregate query without
				// GROUP BY returns one row even when no rows match.
				String query = "select SUM(total), SUM(mobile), SUM(wifi) from inetInfo where date > ? and date <=?";
				Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(prevx), String.valueOf(x)});
				if (cursor.moveToNext()) {
	            	// Hour slots are labelled with their end time (x), while the day slots in
	            	// getWeek and getMonth use their start.
	            	InetStat putInfo = new InetStat(cursor.getLong(0),cursor.getLong(1),cursor.getLong(2),DateUtils.formatDateTime(context, x, DateUtils.FORMAT_SHOW_TIME));
					myArray[i] = putInfo;
				}
				cursor.close();
				x = prevx;
			}
			
			//update information about now
			SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
			// The current hour is relabelled with the "now" string and gets traffic that has not
			// yet been written to the table.
			myArray[23] = lastElement(myArray[23], myPref, context.getString(R.string.now));
			
			return myArray;
	 }
	 
		//get Week
		public InetStat[] getWeek(){
		    Log.i("debug", "*** get week start ***");
			SQLiteDatabase db = this.getWritableDatabase();
			// Index 6 is today, counted from local midnight; earlier slots step back one calendar
			// day each, so a daylight saving change keeps them at local midnight.
			InetStat[] myArray = new InetStat[7];
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			// Starting from tomorrow's local midnight makes the first interval (today 00:00,
			// tomorrow 00:00].
			c.add(Calendar.DAY_OF_MONTH, 1);
			long x = c.getTimeInMillis();
			for(int i = myArray.length - 1; i >= 0; i--){
				c.add(Calendar.DAY_OF_MONTH, -1);
				long prevx = c.getTimeInMillis();
				String query = "select SUM(total), SUM(mobile), SUM(wifi) from inetInfo where date > ? and date <=?";
				Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(prevx), String.valueOf(x)});
				if (cursor.moveToNext()) {
	            	// Labelled with the weekday of the interval's start, the midnight that opens
	            	// the day.
	            	InetStat putInfo = new InetStat(cursor.getLong(0),cursor.getLong(1),cursor.getLong(2),DateUtils.formatDateTime(context, prevx, DateUtils.FORMAT_SHOW_WEEKDAY));
					myArray[i] = putInfo;
	                Log.i("debug", "values between " + FormatHelper.formatDateTime(prevx) +" (" + DateUtils.formatDateTime(context, prevx, DateUtils.FORMAT_SHOW_WEEKDAY) + ")" +" and " + FormatHelper.formatDateTime(x)+" (" + DateUtils.formatDateTime(context, x, DateUtils.FORMAT_SHOW_WEEKDAY) + ")");
	                Log.i("debug", "mobile: " + putInfo.getMobile());
	                Log.i("debug", "wifi: " + putInfo.getWifi());
                    Log.i("debug", "---");	
				}
				cursor.close();
				x = prevx;
			}
			
			Log.i("debug", "*** get week end ***");
			
			//update information about now
			Log.i("debug", "-");			
			SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
			myArray[6] = lastElement(myArray[6], myPref, context.getString(R.string.today));			
			
			return myArray;
	 }
		
		//get Month
		public InetStat[] getMonth(){
			SQLiteDatabase db = this.getWritableDatabase();
			InetStat[] myArray = new InetStat[30];
			// The default-locale date format is used for the labels of the 30 daily slots.
			DateFormat format = SimpleDateFormat.getDateInstance();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.add(Calendar.DAY_OF_MONTH, 1);
			long x = c.getTimeInMillis();
			for(int i = myArray.length - 1; i >= 0; i--){
				c.add(Calendar.DAY_OF_MONTH, -1);
				long prevx = c.getTimeInMillis();
				String query = "select SUM(total), SUM(mobile), SUM(wifi) from inetInfo where date > ? and date <=?";
				Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(prevx), String.valueOf(x)});
				if (cursor.moveToNext()) {
	            	InetStat putInfo = new InetStat(cursor.getLong(0),cursor.getLong(1),cursor.getLong(2),format.format(new Date(prevx)));
					myArray[i] = putInfo;
				}
				cursor.close();
				x = prevx;
			}
			
			//update information about now
			SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
			// Slot 29 is today; its label and counts are replaced the same way as in getWeek.
			myArray[29] = lastElement(myArray[29], myPref, context.getString(R.string.today));			
			
			return myArray;
	 }
	 
	/**
	 * Returns a new InetStat whose counts equal those of stat plus the bytes moved since the
	 * writer service last stored its baseline. The label is replaced by text. stat must be
	 * non-null because its getters are called. Preferences are only read, so calling this does not
	 * move the baseline. For example, with previousTotal 5,000,000, a device total of 5,300,000
	 * and Type 2, 300,000 bytes are added to both total and wifi.
	 */
	public InetStat lastElement(InetStat stat, SharedPreferences myPref, String text) {
		
		Log.i("debug", "*** preparing last element ***");
		Log.i("debug", "original values: mobile - " + FormatHelper.formatData(stat.getMobile()) + ", wifi - " + FormatHelper.formatData(stat.getWifi()));		

		long previousTotal = myPref.getLong("previousTotal", 0);
		int type = myPref.getInt("Type", 0);
		// Sum of received and transmitted bytes since the device counters started, matching how
		// WriteToDbService computes its baseline.
		long total = (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes());			
		long Dmobile = 0;
		long Dwifi = 0;
		long Dtotal = total - previousTotal;
		if(Dtotal < 0 )Dtotal = total; //counters went below the stored total: count from zero
		// Type 1 assigns the increase to mobile and type 2 to wifi. Any other type, including the
		// default 0, adds it to total only.
		if(type == 1 )Dmobile = Dtotal;
		if(type == 2 )Dwifi = Dtotal;	

		Log.i("debug", "connection info: type - " + type + ", prevTotal - " + FormatHelper.formatData(previousTotal) + ", total - " + FormatHelper.formatData(total));		
		Log.i("debug", "additional recent downloads: mobile - " + FormatHelper.formatData(Dmobile) + ", wifi - " + FormatHelper.formatData(Dwifi));
		Log.i("debug", "*** last element finished ***");
		Log.i("debug", "-");
		
		return new InetStat(stat.getTotal()+Dtotal,stat.getMobile()+Dmobile,stat.getWifi()+Dwifi,text);
	}
	 
	 //Logs all records from inetInfo table
		public void getall() {
			Log.i("debug", "*** all database records start ***");
			SQLiteDatabase db = this.getWritableDatabase();
				
			String query = "select * from inetInfo";
			Cursor cursor = db.rawQuery(query, null);
			
			while (cursor.moveToNext()) {
				Log.i("debug", FormatHelper.formatDateTime(cursor.getLong(1)) + " total=" + FormatHelper.formatData(cursor.getLong(2)) + " mobile=" + FormatHelper.formatData(cursor.getLong(3)) + " wifi=" + FormatHelper.formatData(cursor.getLong(4)));
			}
			cursor.close();
			Log.i("debug", "*** all database records end ***");
			Log.i("debug", "-");
		}	 
	 
	 
}
