/*
 * Feeds the profile pager a single page, creating a new HomeProfileFragment each time the pager
 * asks for one.
 */
package cn.com.cybetix.pick.app.profile

import androidx.fragment.app.FragmentManager
import cn.com.cybetix.pick.app.main.profile.HomeProfileFragment
import cn.com.cybetix.pick.base.BaseFragment
import cn.com.cybetix.pick.base.BaseFragmentPagerAdapter

class ProfileFragmentAdapter(fragmentManager: FragmentManager) : BaseFragmentPagerAdapter(fragmentManager) {
    override fun getCount(): Int = 1

    override fun getItem(position: Int): BaseFragment = HomeProfileFragment.newInstance()
}
