// Stand-in for the xUtils HTTP API (not served by any registry here): the request callbacks.
package com.qm.proxy.framework.utils.common;

/**
 * The callbacks of one HTTP request: onSuccess or onError (or onCancelled), then onFinished.
 */
public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /**
     * Reported through onCancelled when a request is cancelled.
     */
    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
