/*
 * Checked MyBaseException subtype that wraps a cause exception or carries a detail message.
 */
package com.tortemex.weather.exception;

public class DataErrorException extends MyBaseException {

	public DataErrorException(Exception e) {
		super(e);
	}

	public DataErrorException(String detailMessage) {
		super(detailMessage);
	}
}
