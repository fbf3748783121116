/*
 * Generic callback delivering a single result typed as an LcwwBaseResult subclass.
 */
package com.qm.sdk.listener;

import com.qm.sdk.result.LcwwBaseResult;

/**
 * sdk的回调接口
 */
public interface LccwCallBack<T extends LcwwBaseResult>{

    void onCallback(T result);
}
