/*
 * Extends PickCallback with a selection event carrying a possibly null pick.
 */
package app.pick.click

import cn.com.cybetix.pick.app.pick.entity.PickInfo

interface PickListener: PickCallback {

    fun onPickSelected(pickInfo: PickInfo?)
}
