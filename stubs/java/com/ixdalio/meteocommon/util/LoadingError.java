// Stand-in for the maker's library class LoadingError: why loading data failed.
package com.ixdalio.meteocommon.util;

public class LoadingError {

	public enum ErrorType {
		CAPTIVE_PORTAL, SERVER
	}

	private final String message;

	public LoadingError(ErrorType type, String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
