/* Stand-in for the QQ (Tencent) Android SDK (not available here): result of a QQ operation. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();

    void onError(UiError error);
}
