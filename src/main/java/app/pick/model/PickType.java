/*
 * Fixed set of fourteen pick kinds; ordinals follow declaration order, so inserting a constant
 * shifts later ones.
 */
package app.pick.model;

public enum PickType {
    allAudio,
    allPic,
    activityStartPick,
    activityFivePick,
    activityTenPick,
    activityDetail,
    pickDetail,
    activityRankList,
    activityAggregation,
    otherPickDetail,
    selfPickDetail,
    activityList,
    selfPick
    , others;
}
