/*
 * Reports whether an arbitrary object implements the platform back-invoked callback interface,
 * giving false for null.
 */
package app.back;

import android.window.OnBackInvokedCallback;

/**
 * 职责：检查给定对象是否为系统提供的返回事件回调（OnBackInvokedCallback）
 */
public abstract class BackCallbacks {

    /**
     * 判断传入对象是否实现了 OnBackInvokedCallback 接口。
     */
    public static boolean isBackCallback(Object obj) {
        return obj instanceof OnBackInvokedCallback;
    }
}
