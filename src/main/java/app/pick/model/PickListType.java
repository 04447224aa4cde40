/*
 * Fixed set of eight list kinds; ordinals follow declaration order.
 */
package app.pick.model;

public enum PickListType {
    allTypePage,
    allAudio,
    allPic,
    activityList,
    activityDetail,
    activityRankList,
    activityAggregation,
    others
}
