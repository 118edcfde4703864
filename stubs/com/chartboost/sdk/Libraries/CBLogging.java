// Stand-in for the Chartboost ad SDK (an ad service, not rebuilt here): its log levels.
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    public enum Level { NONE, ALL }

    private CBLogging() {
    }
}
