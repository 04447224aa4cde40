// Stand-in for com.bigkoo.pickerview.listener.OnDismissListener (Android-PickerView is served by no registry): the picker was closed.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
