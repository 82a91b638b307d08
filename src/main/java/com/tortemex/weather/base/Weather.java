/*
 * Abstract serializable holder for one city's weather data: forecast fields (day and night
 * conditions, temperature, wind direction and power), current readings, index text and warning
 * fields, all kept as plain strings. Subclasses fill the fields through parse or the setters and
 * return instances from getPredictInfo. In the document, MessageHandler calls getPredictInfo with
 * only a Context and reads just getmCityName from the first entry.
 */
package com.tortemex.weather.base;

import android.content.Context;

import com.tortemex.weather.exception.DataErrorException;

import java.io.Serializable;
import java.util.List;

public abstract class Weather implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored or passed serialized instances readable while the
	 * fields stay compatible. Changing it makes earlier serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 6796536007570435224L;
	/**
	 * Every field is a raw String with no numeric conversion, and each stays null until a setter
	 * or a subclass's parse assigns it.
	 */
	protected String mCityName;
	protected String mProvince;
	protected String mDateTime;
	protected String mDayInfo;
	protected String mNightInfo;
	protected String mDayTemperature;
	protected String mNightTemperature;
	protected String mDayDirect;
	protected String mNightDirect;
	protected String mDayPower;
	protected String mNightPower;
	protected String mWeek;
	protected String mUltraviolet;
	protected String mSports;
	protected String mCleanAuto;
	
	protected String mCothing;
	protected String mMoon;
	/**
	 * This group holds the current readings, separate from the day and night forecast pairs above.
	 */
	protected String  mCurCityCode ;
	protected String   mCurTemperature ;
	protected String  mCurDriect ;
	protected String   mCurPower ;
	protected String   mCurSd ;
	protected String   mCurRefershTime;
	/**
	 * The warning fields have accessors like the others, but their getters and setters sit at the
	 * end of the class.
	 */
	protected String mWarnProvince;
	protected String mWarnCity;
	protected String mWarnLevel;
	protected String mWarnType;
	
	/**
	 * Subclasses decode the given object into the fields and signal unusable input with
	 * DataErrorException.
	 */
	protected abstract void parse(Object o) throws DataErrorException;

	/**
	 * With no time arguments, parmosOfTime is an empty array, not null. MessageHandler treats a
	 * null return as a failed request, and an empty list makes its get(0) throw.
	 */
	public abstract List<Weather> getPredictInfo(Context context,
			String... parmosOfTime) throws Exception;

	

	/**
	 * Setters assign without validation, so null or empty values are stored as given.
	 */
	public void setmCityName(String mCityName) {
		this.mCityName = mCityName;
	}

	public void setmProvince(String mProvince) {
		this.mProvince = mProvince;
	}

	public void setmDateTime(String mDateTime) {
		this.mDateTime = mDateTime;
	}

	public void setmDayInfo(String mDayInfo) {
		this.mDayInfo = mDayInfo;
	}

	public void setmNightInfo(String mNightInfo) {
		this.mNightInfo = mNightInfo;
	}

	public void setmDayTemperature(String mDayTemperature) {
		this.mDayTemperature = mDayTemperature;
	}

	public void setmNightTemperature(String mNightTemperature) {
		this.mNightTemperature = mNightTemperature;
	}

	public void setmDayDirect(String mDayDirect) {
		this.mDayDirect = mDayDirect;
	}

	public void setmNightDirect(String mNightDirect) {
		this.mNightDirect = mNightDirect;
	}

	public void setmDayPower(String mDayPower) {
		this.mDayPower = mDayPower;
	}

	public void setmNightPower(String mNightPower) {
		this.mNightPower = mNightPower;
	}

	public void setmWeek(String mWeek) {
		this.mWeek = mWeek;
	}

	public void setmMoon(String mMoon) {
		this.mMoon = mMoon;
	}

	

	public void setmCurCityCode(String mCurCityCode) {
		this.mCurCityCode = mCurCityCode;
	}

	public void setmCurTemperature(String mCurTemperature) {
		this.mCurTemperature = mCurTemperature;
	}

	public void setmCurDriect(String mCurDriect) {
		this.mCurDriect = mCurDriect;
	}

	public void setmCurPower(String mCurPower) {
		this.mCurPower = mCurPower;
	}

	public void setmCurSd(String mCurSd) {
		this.mCurSd = mCurSd;
	}

	public void setmCurRefershTime(String mCurRefershTime) {
		this.mCurRefershTime = mCurRefershTime;
	}

	public void setmCothing(String mCothing) {
		this.mCothing = mCothing;
	}

	public void setmCleanAuto(String mCleanAuto) {
		this.mCleanAuto = mCleanAuto;
	}

	public void setmSports(String mSports) {
		this.mSports = mSports;
	}

	public void setmUltraviolet(String mUltraviolet) {
		this.mUltraviolet = mUltraviolet;
	}

	/**
	 * MessageHandler uses this name as the exact city_name key in the cities table. A name that
	 * differs in any way from the table entry finds no row there.
	 */
	public String getmCityName() {
		return mCityName;
	}

	public String getmProvince() {
		return mProvince;
	}

	public String getmDateTime() {
		return mDateTime;
	}

	public String getmDayInfo() {
		return mDayInfo;
	}

	public String getmNightInfo() {
		return mNightInfo;
	}

	public String getmDayTemperature() {
		return mDayTemperature;
	}

	public String getmNightTemperature() {
		return mNightTemperature;
	}

	public String getmDayDirect() {
		return mDayDirect;
	}

	public String getmNightDirect() {
		return mNightDirect;
	}

	public String getmDayPower() {
		return mDayPower;
	}

	public String getmNightPower() {
		return mNightPower;
	}

	public String getmWeek() {
		return mWeek;
	}

	public String getmMoon() {
		return mMoon;
	}

	public String getmCurCityCode() {
		return mCurCityCode;
	}

	public String getmCurTemperature() {
		return mCurTemperature;
	}

	public String getmCurDriect() {
		return mCurDriect;
	}

	public String getmCurPower() {
		return mCurPower;
	}

	public String getmCurSd() {
		return mCurSd;
	}

	public String getmCurRefershTime() {
		return mCurRefershTime;
	}

	public String getmCothing() {
		return mCothing;
	}

	public String getmCleanAuto() {
		return mCleanAuto;
	}

	public String getmSports() {
		return mSports;
	}

	public String getmUltraviolet() {
		return mUltraviolet;
	}

	/**
	 * Warning accessors are plain reads and writes of the fields above, with no link to the
	 * forecast values.
	 */
	public String getmWarnProvince() {
		return mWarnProvince;
	}

	public void setmWarnProvince(String mWarnProvince) {
		this.mWarnProvince = mWarnProvince;
	}

	public String getmWarnCity() {
		return mWarnCity;
	}

	public void setmWarnCity(String mWarnCity) {
		this.mWarnCity = mWarnCity;
	}

	public String getmWarnLevel() {
		return mWarnLevel;
	}

	public void setmWarnLevel(String mWarnLevel) {
		this.mWarnLevel = mWarnLevel;
	}

	public String getmWarnType() {
		return mWarnType;
	}

	public void setmWarnType(String mWarnType) {
		this.mWarnType = mWarnType;
	}
}
