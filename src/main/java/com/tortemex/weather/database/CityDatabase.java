/*
 * Places the city SQLite file where the app can open it and hands out connections to it.
 * initialize copies the raw city resource once to a cityDB directory on external storage. When
 * storage is unavailable or that copy fails, it copies the resource into the app's private files
 * directory instead. getDB opens whichever copy exists and prefers external storage, so initialize
 * must run before any query.
 */
package com.tortemex.weather.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tortemex.weather.R;
import com.tortemex.weather.exception.CityDBinitException;
import com.tortemex.weather.util.FileUtil;
import com.tortemex.weather.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityDatabase {
	/**
	 * Built from the external storage root when the class loads, so the path stays fixed for the
	 * life of the process.
	 */
	private static final String WORK_DIRECTORY = Environment
			.getExternalStorageDirectory()+"/Android/data/com.tortemex.weather/";
	private static final String EXTERNAL_DIR_CITYDB = WORK_DIRECTORY
			+ "cityDB" + "/";
	private static final String CITYDB = "city.db";
	private static final TableCities mTableCities = new TableCities();

	/**
	 * Copies the bundled city resource to the external cityDB directory only when storage is
	 * available and no file exists there. The copy goes to a temporary file that is renamed once
	 * complete, so a failed copy leaves no city.db. An existing external file is never overwritten.
	 * Only a failure of the internal fallback copy throws CityDBinitException.
	 */
	protected static void initialize(Context context)
			throws CityDBinitException {
		// 拷贝城市数据库文件
		boolean copyDBFileFail = false;
		if (FileUtil.checkExternalStorageStatus()) {
			File externalDir = new File(EXTERNAL_DIR_CITYDB);
			File externalCityDB = new File(EXTERNAL_DIR_CITYDB, CITYDB);
			if (!externalDir.exists()) {
				externalDir.mkdirs();
			}
			if (!externalCityDB.exists()) {
				BufferedInputStream bis = null;
				FileOutputStream os = null;
				File partCityDB = new File(EXTERNAL_DIR_CITYDB, CITYDB + ".part");
				try {
					InputStream in = context.getResources()
							.openRawResource(R.raw.city);
					bis = new BufferedInputStream(in);
					os = new FileOutputStream(partCityDB);
					FileUtil.copyFile(bis, os);
					// Closing before the rename ensures every byte is written before the file
					// appears as city.db; the finally block closes it a second time.
					os.close();
					// renameTo reports failure by returning false rather than by throwing, so its
					// result sets the flag that triggers the internal copy below.
					copyDBFileFail = !partCityDB.renameTo(externalCityDB);
				} catch (FileNotFoundException e) {
					copyDBFileFail = true;
					LogUtil.showError(e);
				} catch (IOException e) {
					copyDBFileFail = true;
					LogUtil.showError(e);
				} finally {
					try {
						bis.close();
						os.close();
					} catch (Exception e) {
						LogUtil.showError(e);
					}
				}
			}
		}

		// 优先选用Sd卡上的数据库
		File testDBFile = new File(EXTERNAL_DIR_CITYDB, CITYDB);
		// 若选用data/data下的数据库文件
		if (!testDBFile.exists() || copyDBFileFail
				|| !FileUtil.checkExternalStorageStatus()) {
			InputStream is = null;
			FileOutputStream os = null;
			try {
				is = context.getResources().openRawResource(
						R.raw.city);
				os = context.openFileOutput(CITYDB, Context.MODE_PRIVATE);
				int count = 0;
				byte[] buffer = new byte[1024];
				// read returns -1 at the end of the stream, which ends the loop; each pass writes
				// only the count bytes actually read.
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);

				}
			} catch (FileNotFoundException e) {
				LogUtil.showError(e);
				throw new CityDBinitException(e);
			} catch (IOException e) {
				LogUtil.showError(e);
				throw new CityDBinitException(e);
			} finally {
				try {
					is.close();
					os.close();
				} catch (Exception e) {
					LogUtil.showError(e);
				}
			}
		}
	}

	public static SQLiteDatabase getDB(Context context) {
		SQLiteDatabase db=null;
		File dbFile=null;
		// 优先查询Sd卡上的数据库
		if (FileUtil.checkExternalStorageStatus()) {
			dbFile = new File(EXTERNAL_DIR_CITYDB, CITYDB);
		}
		// Falls back when storage is unavailable or no external file exists. getFilesDir is the
		// directory openFileOutput wrote to in initialize.
		if (dbFile == null || !dbFile.exists() || !FileUtil.checkExternalStorageStatus()) {
			String dbDir = context.getFilesDir().getAbsolutePath();
			dbFile = new File(dbDir, CITYDB);
		}
		// When neither copy exists this returns null, and the query methods in CityDBHelper then
		// fail inside their try blocks and log the error.
		if (dbFile.exists()) {
			db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READWRITE);
		}
		return db;
	}

	public static TableCities getTableCities() {
		return mTableCities;
	}

	/**
	 * Its names are instance fields, so callers read them through the single shared instance from
	 * getTableCities.
	 */
	public static final class TableCities {
		public final String TABLE_NAME = "cities";
		public final String _ID = "_id";
		public final String CITY_CODE = "city_code";
		public final String CITY_NAME = "city_name";
		public final String SCENERY = "scenery";
		public final String CITY_PY_HEAD = "city_py_head";
		public final String CITY_PY_HEAD2 = "city_py_head2";
		public final String CITY_PY = "city_py";
		public final String TEL_CODE = "tel_code";
		public final String TIMEZONE = "timezone";
		public final String COUNTRY = "country";
		public final String CITY_PROVINCE = "city_province";
		public final String CITY_CITY = "city_city";
		public final String CITY_AREA = "city_area";
		public final String STATUS_PY = "status_py";
		public final String ISPROVINCE = "isProvince";
		public final String ISCITY = "isCity";
		public final String ISAREA = "isArea";
		public final String ISSTREET = "isStreet";
	}
}
