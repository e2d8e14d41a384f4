// A plain local stand-in for Google Play services' class of this name, not the real one.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
