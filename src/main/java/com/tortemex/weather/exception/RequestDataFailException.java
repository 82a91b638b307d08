/*
 * MyBaseException subtype created only by wrapping the exception that caused it.
 */
package com.tortemex.weather.exception;

public class RequestDataFailException extends MyBaseException {

	public RequestDataFailException(Exception e) {
		super(e);
	}

}
