/*
 * Three constants naming which share guide or tip is meant.
 */
package app.pick.activity;

public enum ShareGuideType {
    SHARE_FIVE_TIME_GUIDE,
    SHARE_NINE_TIME_TIP,
    SHARE_TEN_TIME_GUIDE;
}
