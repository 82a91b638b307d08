/*
 * Base checked exception for the package's error types, carrying an optional extra string and
 * sending printStackTrace output through LogUtil.
 */
package com.tortemex.weather.exception;

import com.tortemex.weather.util.LogUtil;

public class MyBaseException extends Exception{
	public String str;

	public MyBaseException(Exception e) {
		super(e);
	}
	
	public MyBaseException(){
	}

	public MyBaseException(String detailMessage) {
		super(detailMessage);
	}
	
	public void setString(String info)
	{
		this.str = info;
	}
	
	public String getString()
	{
		return this.str;
	}
	
	/**
	 * Replaces Throwable's default stack trace printing with a call to LogUtil.showLog on this
	 * exception.
	 */
	public void printStackTrace()
	{
            LogUtil.showLog(this);
	}

}
