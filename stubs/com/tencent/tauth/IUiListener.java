// Stand-in for com.tencent.tauth.IUiListener (QQ Open SDK is served by no registry): the answer of a QQ login or share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
