/*
 * Base for statistic records: subclasses supply a type code and content. toString joins the
 * current time, the type and the content with "#" into the line that StatisticSession appends to
 * its stored session.
 */
package com.tortemex.weather.statistic;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 单条记录抽象
 * 
 */
public abstract class Record {
	
	String id;
	private boolean isSuccess;
	private Date startTime;
	private static final String SEPARATOR = "#";
	
	/**
	 * 当前时间
	 * 
	 * @return
	 */
	public String getCurTimeStr() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		return sdf.format(curDate);
	}
	/**
	 * 当前时间
	 * 
	 * @return
	 */
	public String getCurTimeWithMillSecStr() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date curDate = new Date();
		return sdf.format(curDate);
	}
	
	/**
	 * 获取时间字符串，格式为1970-01-01 00:01:01.111
	 * 
	 * @return
	 */
	public String getTimeWithMillSecStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return sdf.format(date);
	}
	
	public String getId() {
		// A null id is reported as an empty string, so the LI field never shows null.
		return id == null ? "" : id;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	String getStartTimeStr() {
		return getTimeWithMillSecStr(getStartTime());
	}
	
	/**
	 * 打点统计记录时间间隔计算
	 * 超过2小时，置时间间隔为0
	 * 
	 * @return
	 */
	public String getTimeIntervalStr(long startMillis) {
		long interval;
		long endMillis = System.currentTimeMillis();
		interval = endMillis - startMillis;
		// 如果间隔大于2小时，则置0
		if(interval > 1000 * 60 * 60 * 2){
			interval = 0;
		}
		return String.valueOf(interval/1000);
	}
	
	/**
	 * [LI=10001,YN=true,ST=2014-02-24 10:49:29.798,TI=6]
	 * 
	 * @return
	 */
	String getRecordContent(){
		// The start time must be set before this runs, since its getTime value feeds both ST and
		// the interval.
		return "[LI="+ getId() + ",YN=" + isSuccess() + ",ST=" + getStartTimeStr() + ",TI=" + getTimeIntervalStr(getStartTime().getTime()) + "]";
	}
	
	/**
	 * 
	 * 格式: 当前时间#记录类型#记录内容
	 * 
	 * @return
	 */
	@Override
	public String toString() {
		return getCurTimeStr() + SEPARATOR + getRecordType() +SEPARATOR  + getRecordContent();
	}

	abstract String getRecordType();
}
