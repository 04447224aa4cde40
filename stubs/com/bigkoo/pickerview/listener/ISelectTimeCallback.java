// Stand-in for com.bigkoo.pickerview.listener.ISelectTimeCallback (Android-PickerView is served by no registry): the selected time changed.
package com.bigkoo.pickerview.listener;

public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
