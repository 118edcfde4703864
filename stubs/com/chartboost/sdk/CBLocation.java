// Stand-in for the Chartboost ad SDK (an ad service, not rebuilt here): its named locations.
package com.chartboost.sdk;

public final class CBLocation {
    public static final String LOCATION_DEFAULT = "Default";

    private CBLocation() {
    }
}
