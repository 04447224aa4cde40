/*
 * Callback that receives a guide info together with the pick info it concerns.
 */
package app.pick.click;

import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo;
import cn.com.cybetix.pick.app.pick.entity.WrapperPickUserGuideInfo;

public interface PickGuideListener {
    void onGuide(WrapperPickUserGuideInfo guideInfo, WrapperPickInfo pickInfo);
}
