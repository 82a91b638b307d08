/*
 * MyBaseException subtype with only a no-argument constructor, so it carries no message or cause.
 */
package com.tortemex.weather.exception;

public class NetWorkInvilableException extends MyBaseException {

	public NetWorkInvilableException() {
		
	}
}
