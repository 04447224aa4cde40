package app.util2;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

public class BitmapLuminance {

    /**
     * 判断指定图片是否是深色调，优先用调色板判断，否则取图中央点的颜色做亮度判断
     *
     * @param bitmap 待判断的图片
     * @return true 深色调，反之亮色调
     */
    public static boolean isDark(@NonNull Bitmap bitmap) {
        // Picks the center pixel, e.g. a 101x51 bitmap gives (50, 25).
        return isDarkAt(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * 判断Bitmap 和 (x，y)位置色彩的亮暗
     *
     * @param bitmap 图片
     * @param x      x点坐标
     * @param y      y点坐标
     * @return true 深色调，反之亮色调
     */
    public static boolean isDarkAt(@NonNull Bitmap bitmap, int x, int y) {
        // The palette decides first, and x, y are read only when it finds no swatches. Generation
        // scans the whole bitmap on the calling thread.
        Palette palette = Palette.from(bitmap).maximumColorCount(3).generate();
        if (palette != null && palette.getSwatches().size() > 0) {
            // Only 1 counts as dark. The 2 for no swatch cannot occur here, because swatches were
            // checked as non-empty.
            return paletteBrightness(palette) == 1;
        }
        return isDarkColor(bitmap.getPixel(x, y));
    }

    /**
     * 判断Palette 亮暗色调
     *
     * @param palette palette
     * @return 1 深色调，反之亮色调 非0非1 未知
     */
    public static int paletteBrightness(Palette palette) {
        Palette.Swatch swatch = findDominantSwatch(palette);
        if (swatch == null) {
            // 2 means unknown. It is reached for a null palette or one without swatches.
            return 2;
        }
        return isDarkColor(swatch.getRgb()) ? 1 : 0;
    }

    /**
     * 判断指定颜色的亮暗
     *
     * @param color 指定颜色
     * @return true 深色调，反之亮色调
     */
    public static boolean isDarkColor(@ColorInt final int color) {
        // Luminance runs from 0 for black to 1 for white, and anything below 0.5 counts as dark.
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    /**
     * 挑选最显著的一个色彩
     *
     * @param palette 调色板
     * @return 最显著的一个色彩
     */
    @Nullable
    public static Palette.Swatch findDominantSwatch(Palette palette) {
        Palette.Swatch leader = null;
        if (palette != null) {
            for (Palette.Swatch data : palette.getSwatches()) {
                // Strict > keeps the earlier swatch on a population tie.
                if (leader == null || data.getPopulation() > leader.getPopulation()) {
                    leader = data;
                }
            }
        }
        return leader;
    }

    /**
     * Set the alpha component of {@code color} to be {@code alpha}.
     */
    @CheckResult
    @ColorInt
    public static int withAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
        // Drops the old alpha and sets the new one, e.g. 0xFF336699 with alpha 128 gives
        // 0x80336699.
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
