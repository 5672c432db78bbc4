package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: why a connection failed. The stand-in
 * client never fails, so none is made.
 */
public final class ConnectionResult {
	private ConnectionResult() {
	}
}
