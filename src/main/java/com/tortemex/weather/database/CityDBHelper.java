/*
 * Searches the bundled city table by pinyin and name prefixes and returns either one city code or
 * a list of City name/code pairs. Each query opens the database through CityDatabase.getDB into
 * mDB, reads its cursor, and in finally closes the cursor and calls closeDB. Failures are logged
 * and give null or an empty list instead of an exception.
 */
package com.tortemex.weather.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tortemex.weather.entity.City;
import com.tortemex.weather.exception.CityDBinitException;
import com.tortemex.weather.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CityDBHelper {
	/**
	 * Eager singleton. The mDB field is shared by all callers and is replaced on every query, so
	 * the queries are synchronized and each closes its cursor and database before it returns.
	 */
	private static final CityDBHelper mCityDBHelper=new CityDBHelper();
	private CityDatabase.TableCities mTableCities=CityDatabase.getTableCities();
	private SQLiteDatabase mDB;
	/**
	 * All four placeholders get the same argument. It matches as a prefix of city_name,
	 * city_py_head2 or city_py, or it equals city_py_head exactly; for example "bj" becomes like
	 * 'bj%'. The outer select keeps only rows whose country is '中国'.
	 */
	private static final String BLURSEL="select _id, city_name, city_code from (" +
			"\tselect * from cities" +
			"\twhere city_name like ? || '%' or city_py_head2 like ? || '%' or city_py like ? || '%' or city_py_head = ?" +
			"\torder by city_code asc) where country = '中国'";
	/**
	 * Prefix match on city_py only, and only rows flagged isCity = 1, so its rows are a subset of
	 * what BLURSEL returns for the same text.
	 */
	private static final String PYSELECT="select _id, city_code, city_name, city_py from cities where city_py like ? || '%' and country = '中国' and isCity = 1 order by city_code asc";
	public static CityDBHelper getInstance(){
		return mCityDBHelper;
	}
	private CityDBHelper(){
	}
	public static void initCityDB(Context context) throws CityDBinitException{
		CityDatabase.initialize(context);
	}
	/**
	 * 
	 * 从城市PY字段查询城市代码
	 * @param cityPy
	 * @return cityCode
	 */
	public synchronized String  queryCityCodeByPy(String cityPy,Context context){
		String cityCode=null;
		Cursor cityCodeCursor=null;
		try {
			mDB=CityDatabase.getDB(context);
			// Matches city_py exactly, not as a prefix; when several rows match, only the first
			// row's code is returned.
			cityCodeCursor=mDB.query(CityDatabase.getTableCities().TABLE_NAME, new String[]{mTableCities._ID,mTableCities.CITY_CODE},
					mTableCities.CITY_PY + " = " + "?", new String[]{cityPy}, null, null, null);
			// When nothing matches, moveToFirst returns false, the getString below throws, and the
			// logged exception leaves cityCode null.
			cityCodeCursor.moveToFirst();
			cityCode=cityCodeCursor.getString(cityCodeCursor.getColumnIndex(mTableCities.CITY_CODE));
		} catch (Exception e) {
			LogUtil.showError(e);
		}finally{
			if(cityCodeCursor!=null){
				cityCodeCursor.close();
			}
			closeDB();
		}
		return cityCode;
	}
	/**
	 *
	 * 模糊查询城市名称
	 * @param blur
	 * @return 城市列表
	 */
	public synchronized List<City> queryCityBlur(String blur,Context context){
		mDB=CityDatabase.getDB(context);
		List<City> cities=new ArrayList<City>();
		Cursor citycodeCursor=null;
		try {
			// String.valueOf turns a null argument into the text "null", so a null search still
			// runs a query.
			String arg=String.valueOf(blur);
			citycodeCursor=mDB.rawQuery(BLURSEL, new String[]{arg,arg,arg,arg});
			// When there are no rows, the first getString in the loop throws, the catch logs it,
			// and the empty list is returned. An exception in the middle of the loop returns the
			// cities read so far.
			citycodeCursor.moveToFirst();
			do{
				String cityname=citycodeCursor.getString(citycodeCursor.getColumnIndex(mTableCities.CITY_NAME));
				String citycode=citycodeCursor.getString(citycodeCursor.getColumnIndex(mTableCities.CITY_CODE));
				City city=new City(cityname,citycode);
				cities.add(city);
			}while(citycodeCursor.moveToNext());
		} catch (Exception e) {
			LogUtil.showError(e);
		}finally{
			if(citycodeCursor!=null){
				citycodeCursor.close();
			}
			closeDB();
		}
		return cities;
	}
	/**
	 * 按PY查询城市信息
	 * @param py
	 * @return 城市列表
	 */
	public synchronized List<City> queryCityByPYHead(String py,Context context){
		mDB=CityDatabase.getDB(context);
		List<City> cities=new ArrayList<City>();
		Cursor citycodeCursor=null;
		try {
			citycodeCursor=mDB.rawQuery(PYSELECT, new String[]{String.valueOf(py)});
			citycodeCursor.moveToFirst();
			do{
				String cityname=citycodeCursor.getString(citycodeCursor.getColumnIndex(mTableCities.CITY_NAME));
				String citycode=citycodeCursor.getString(citycodeCursor.getColumnIndex(mTableCities.CITY_CODE));
				City city=new City(cityname,citycode);
				cities.add(city);
			}while(citycodeCursor.moveToNext());
		} catch (Exception e) {
			LogUtil.showError(e);
		}finally{
			if(citycodeCursor!=null){
				citycodeCursor.close();
			}
			closeDB();
		}
		return cities;
	}
	public void closeDB(){
		if(mDB!=null){
			mDB.releaseReference();
			mDB.close();
		}
	}
}
