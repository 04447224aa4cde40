// Stand-in for com.bigkoo.pickerview.listener.CustomListener (Android-PickerView is served by no registry): receives a custom picker layout once inflated.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
