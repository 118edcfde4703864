// Stand-in for the Chartboost ad SDK (an ad service, not rebuilt here): its error kinds.
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError { NO_AD_FOUND }

    public enum CBClickError { URI_INVALID }

    private CBError() {
    }
}
