package app.back;

import android.window.OnBackInvokedCallback;

/**
 * 作用：将通用 Object 对象强制转换为 OnBackInvokedCallback 类型。
 */
public abstract class BackCallbackCasts {

    /**
     * 尝试将传入对象转换为 OnBackInvokedCallback 类型。
     * 如果目标对象实现了该接口，则会成功；否则将抛出 ClassCastException。
     *
     * @param callback 可能是 OnBackInvokedCallback 的对象
     * @return 返回转换后的回调对象
     */
    public static OnBackInvokedCallback asBackCallback(Object callback) {
        return (OnBackInvokedCallback) callback;
    }
}
