/*
 * Looks up colors, dimensions, drawables and strings by resource id through the application
 * context from AppUtils, so callers need no Context of their own; each helper forwards to
 * ContextCompat or Resources.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import cn.com.cybetix.pick.utils.AppUtils;

/**
 * Resource
 */
public class ResourceUtils {

    @ColorInt
    public static int getColor(@ColorRes int colorId) {
        final Context context = AppUtils.getApplication();
        return ContextCompat.getColor(context, colorId);
    }

    public static int getDimenPixelSize(@DimenRes int dimenId) {
        final Resources resources = AppUtils.getApplication().getResources();
        // Converts to whole pixels by rounding, and a nonzero dimension never becomes 0.
        return resources.getDimensionPixelSize(dimenId);
    }

    @Nullable
    public static Drawable getDrawable(@DrawableRes int drawableId) {
        final Context context = AppUtils.getApplication();
        return ContextCompat.getDrawable(context, drawableId);
    }

    public static String getString2(@StringRes int stringId) {
        final Context context = AppUtils.getApplication();
        return context.getString(stringId);
    }
}
