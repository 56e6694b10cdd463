/*
 * Stand-in for the analytics SDK's init callback (see YFDataAgent).
 */
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String message);
}
