// Stand-in for Google Play services (a sign-in service, not rebuilt here): a call's result, handed
// to the callback as soon as it is set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}
