/*
 * Fixed set of four share targets, ordinals in declared order.
 */
package app.pick.model;

public enum SharePlatform {
    wechat,
    moment,
    QQ,
    copylink
}
