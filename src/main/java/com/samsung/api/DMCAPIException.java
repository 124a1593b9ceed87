/*
 * Exception carrying an error code, a message and a UPnPStatus back to callers of this API.
 */
package com.samsung.api;

import com.samsung.upnp.UPnPStatus;

public class DMCAPIException extends Exception {
	
	private static final long serialVersionUID = -5718559530005774283L;

	private int mErrorCode = 0;
	private String mMsg;	
	private UPnPStatus mStatus = null;
	
	/**
	 * Code 0 survives only if DLNAErrorCode.ERROR_TYPES contains 0; otherwise this also reports
	 * -1.
	 */
	public DMCAPIException() {
		this(0, "No Error", new UPnPStatus());
	}

	@Deprecated
	public DMCAPIException(int errorCode, String msg, UPnPStatus status) {
		// The message is set from the code before the check, so getMessage shows the given number
		// even when getErrorCode returns -1.
		super(String.valueOf(errorCode));
		boolean isValidValue = false;

		for(int error : DLNAErrorCode.ERROR_TYPES) {
			if(errorCode == error) {
				isValidValue = true;
				break;
			}
		}
		
		// Unknown error codes are reported as -1.
		if(isValidValue == false) {
			errorCode = -1;
		}
		mErrorCode = errorCode;
		mMsg = msg;
		mStatus = status;
	}
	
	@Deprecated
	public DMCAPIException(int errorCode) {
		this(errorCode, "Error with Value: " + errorCode, new UPnPStatus());
	}
	
	public String getMsg() {
		return mMsg;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
	
	public UPnPStatus getUPnPStatus() {
		return mStatus;
	}
}
