/*
 * The error codes DMCAPIException reports; any other code is reported as -1.
 *   0 no error, 1 bad index or count, 2 bad argument value, 3 server UDN unknown,
 *   4 control point start or stop failed, 7 reply lacks its result, 9 renderer missing or offline,
 *   10 server missing or offline, 11 null server, 12 null renderer, 17 null content,
 *   401 action not offered, 501 action failed.
 */
package com.samsung.api;

public class DLNAErrorCode {
	public static final int[] ERROR_TYPES = { 0, 1, 2, 3, 4, 7, 9, 10, 11, 12, 17, 401, 501 };
}
