// Stand-in for com.bigkoo.pickerview.utils.PickerViewAnimateUtil (Android-PickerView is served by no registry): picks the enter/exit animation of a picker.
package com.bigkoo.pickerview.utils;

public class PickerViewAnimateUtil {

    private PickerViewAnimateUtil() {
    }

    /**
     * The animation resource for a picker shown at {@code gravity}. The stand-in has no resources
     * of its own, so every gravity uses the platform's fade in / fade out.
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        return isInAnimation ? android.R.anim.fade_in : android.R.anim.fade_out;
    }
}
