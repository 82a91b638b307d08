/*
 * Checked MyBaseException subtype, created either around a caught exception or with a message.
 */
package com.tortemex.weather.exception;

public class CityDBinitException extends MyBaseException {

	public CityDBinitException(Exception e) {
		super(e);
	}

	public CityDBinitException(String detailMessage) {
		super(detailMessage);
	}

}
