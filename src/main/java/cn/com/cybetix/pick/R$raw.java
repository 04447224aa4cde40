/*
 * Int identifiers for raw resources, one per name, as static final compile-time constants; the
 * values run consecutively in one block, so each name maps to a distinct id.
 */
package cn.com.cybetix.pick;

public final class R$raw {
    public static final int image_choose_data = 0x7f0f0000;
    public static final int imgview_diamond = 0x7f0f0001;
    public static final int imgview_heart = 0x7f0f0002;
    public static final int imgview_hexagon = 0x7f0f0003;
    public static final int imgview_octogon = 0x7f0f0004;
    public static final int imgview_pentagon = 0x7f0f0005;
    public static final int imgview_star = 0x7f0f0006;
    public static final int lottie_music_data = 0x7f0f0007;
}
