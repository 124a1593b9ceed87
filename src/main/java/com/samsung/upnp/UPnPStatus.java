/*
 * A UPnP result: an error code and its description (code 0 means no error). 410 marks a device
 * that could not be reached.
 */
package com.samsung.upnp;

public class UPnPStatus {
	public static final int INVALID_ACTION = 401;
	public static final int INVALID_VAR = 404;
	public static final int DEVICE_UNREACHABLE = 410;
	public static final int ACTION_FAILED = 501;

	private int code;

	private String description;

	public UPnPStatus() {
		this(0, "");
	}

	public UPnPStatus(int code, String description) {
		set(code, description);
	}

	public void set(int code, String description) {
		this.code = code;
		this.description = description == null ? "" : description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public static String code2String(int code) {
		switch (code) {
		case 0: return "";
		case INVALID_ACTION: return "Invalid Action";
		case INVALID_VAR: return "Invalid Var";
		case DEVICE_UNREACHABLE: return "Device Unreachable";
		case ACTION_FAILED: return "Action Failed";
		default: return "Error " + code;
		}
	}
}
