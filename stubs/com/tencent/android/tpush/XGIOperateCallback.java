/* Stand-in for the XGPush (Tencent push) SDK (not available here): the callback registerPush answers. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
