/*
 * Creates and upgrades the local weather_predict.db, which stores forecast rows and
 * current-condition rows. SQLiteOpenHelper calls onCreate the first time the database is opened
 * and onUpgrade when VERSION exceeds the stored version. Both methods build the two tables from
 * the DDL strings, and the PRED_ and PRES_ constants name their columns.
 */
package com.tortemex.weather.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortemex.weather.util.LogUtil;

public class WeatherDBHelper extends SQLiteOpenHelper {
	private static final String NAME = "weather_predict.db";
	/**
	 * Raising this number makes the helper call onUpgrade, which drops both tables, so all stored
	 * weather data is lost.
	 */
	private static final int VERSION = 1;
	public static final String TABLE_WEATHER_PREDICT = "weather_predict";
	public static final String TABLE_WEATHER_PRESENT = "weather_present";
	/**
	 * The primary key is date_time alone, so the table holds one row per date. A second row with
	 * the same date_time conflicts even when its city_name differs.
	 */
	private static final String DDL_WEATHERPREDICT = "CREATE TABLE "
			+ TABLE_WEATHER_PREDICT
			+ "( "
			+ "date_time                   TEXT not null"
			+ ","
			+ "city_name                   TEXT not null"
			+ ","
			+ "city_province               TEXT"
			+ ","
			+ "detail_day_info             TEXT"
			+ ","
			+ "detail_night_info           TEXT"
			+ ","
			+ "detail_night_temperature    TEXT"
			+ ","
			+ "detail_day_temperature      TEXT"
			+ ","
			+ "detail_night_direct         TEXT"
			+ ","
			+ "detail_day_direct           TEXT"
			+ ","
			+ "detail_night_power          TEXT"
			+ ","
			+ "detail_day_power            TEXT"
			+ ","
			+ "week                        TEXT"
			+ "," + "moon                        TEXT" + "," 
			+ "primary key (date_time) )";
	/**
	 * Each PRED_ constant repeats a column name from DDL_WEATHERPREDICT, so renaming a column
	 * means changing both places.
	 */
	public static final String PRED_COLUMN_DATE_TIME = "date_time";
	public static final String PRED_COLUMN_CITY_NAME = "city_name";
	public static final String PRED_COLUMN_CITY_PROVINCE = "city_province";
	public static final String PRED_COLUMN_DETAIL_DAY_INFO = "detail_day_info";
	public static final String PRED_COLUMN_DETAIL_NIGHT_INFO = "detail_night_info";
	public static final String PRED_COLUMN_DETAIL_NIGHT_TEMPERATURE = "detail_night_temperature";
	public static final String PRED_COLUMN_DETAIL_DAY_TEMPERATURE = "detail_day_temperature";
	public static final String PRED_COLUMN_DETAIL_NIGHT_DIRECT = "detail_night_direct";
	public static final String PRED_COLUMN_DETAIL_DAY_DIRECT = "detail_day_direct";
	public static final String PRED_COLUMN_DETAIL_NIGHT_POWER = "detail_night_power";
	public static final String PRED_COLUMN_DETAIL_DAY_POWER = "detail_day_power";
	public static final String PRED_COLUMN_WEEK = "week";
	public static final String PRED_COLUMN_MOON = "moon";

	/**
	 * Keyed by city_code, so there is at most one current-conditions row per city; refersh_time is
	 * the only column that may be null.
	 */
	private static final String DDL_WEATHERPRESENT = "CREATE TABLE "
			+ TABLE_WEATHER_PRESENT + "( " + "city_code    TEXT not null"
			+ "," + "city_name    TEXT not null" + ","
			+ "temperature  TEXT not null" + "," + "driect       TEXT not null"
			+ "," + "power        TEXT not null" + "," + "sd           TEXT not null"
			+ "," + "refersh_time TEXT"
			+ "," + "primary key (city_code) )";
	/**
	 * These names must match the DDL spellings exactly, including driect and refersh_time.
	 */
	public static final String PRES_COLUMN_CITY_CODE = "city_code";
	public static final String PRES_COLUMN_CITY_NAME = "city_name";
	public static final String PRES_COLUMN_TEMPERATURE = "temperature";
	public static final String PRES_COLUMN_DRIECT = "driect";
	public static final String PRES_COLUMN_POWER = "power";
	public static final String PRES_COLUMN_SD = "sd";
	public static final String PRES_COLUMN_REFERSH_TIME = "refersh_time";

	private Context mContext;

	public WeatherDBHelper(Context context) {
		super(context, NAME, null, VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// If either CREATE fails, setTransactionSuccessful is skipped and endTransaction rolls
			// the work back. The error is only logged and is not rethrown.
			db.beginTransaction();
			db.execSQL(DDL_WEATHERPREDICT);
			db.execSQL(DDL_WEATHERPRESENT);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.showError(e);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Drop and recreate run in one transaction, so a failure rolls back and leaves the old
			// tables in place. oldVersion and newVersion are not consulted, so every upgrade
			// rebuilds both tables empty.
			db.beginTransaction();
			String dropString = "drop table if exists ";
			db.execSQL(dropString + TABLE_WEATHER_PREDICT);
			db.execSQL(dropString + TABLE_WEATHER_PRESENT);
			db.execSQL(DDL_WEATHERPREDICT);
			db.execSQL(DDL_WEATHERPRESENT);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.showError(e);
		} finally {
			db.endTransaction();
		}

	}
}
