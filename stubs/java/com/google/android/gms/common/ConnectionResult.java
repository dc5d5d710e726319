// Stand-in for Google Play services' ConnectionResult codes (Play services is a program on the
// device, not a library this build can have).
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
