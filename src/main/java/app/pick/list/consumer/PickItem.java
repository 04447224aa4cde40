/*
 * Immutable pairing of a pick info with an integer position, readable both as public final fields
 * and through getters.
 */
package app.pick.list.consumer;

import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo;

public final class PickItem {
    public final WrapperPickInfo pickInfo;
    public final int position;

    public PickItem(WrapperPickInfo pickInfo, int position) {
        this.pickInfo = pickInfo;
        this.position = position;
    }

    public final int getPosition() {
        return this.position;
    }

    public final WrapperPickInfo getPickInfo() {
        return this.pickInfo;
    }
}
