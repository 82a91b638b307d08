/*
 * Statistic record of type F that logs either an app opening or a city change, chosen by which
 * constructor is used.
 */
package com.tortemex.weather.statistic;

/**
 * 单条统计信息
 * 
 */
public class FRecord extends Record {
	private String mOpenApp;
	private boolean mIsChangeCity;
	private String mCityOriginal;
	private String mCityModified;

	public FRecord(boolean isOpenApp) {
		mOpenApp = isOpenApp ? "YES" : "NO";
		mIsChangeCity = false;
	}
	public FRecord(String...strings) {
		// With fewer than two strings the change-city flag stays false, so the record prints as an
		// open-app record.
		if (strings != null && strings.length >= 2) {
			mIsChangeCity = true;
			mCityOriginal = strings[0];
			mCityModified = strings[1];
		}
	}

	@Override
	String getRecordType() {
		return "F";
	}

	@Override
	public String getRecordContent() {
		return mIsChangeCity ? "[ChangeCity=" + mCityOriginal + "-" + mCityModified + "]"
				: "[OpenApp=" + mOpenApp +"]";
	}

}
