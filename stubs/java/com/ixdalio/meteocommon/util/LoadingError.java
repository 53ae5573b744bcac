// Stand-in for the maker's library class LoadingError: why loading data failed.
package com.ixdalio.meteocommon.util;

public class LoadingError {

	public enum ErrorType {
		CAPTIVE_PORTAL, NETWORK, SERVER
	}

	private final ErrorType type;
	private final String message;

	public LoadingError(ErrorType type, String message) {
		this.type = type;
		this.message = message;
	}

	public ErrorType getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
