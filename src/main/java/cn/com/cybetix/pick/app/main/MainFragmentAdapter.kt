/*
 * Backs the main screen's three-tab pager: a fixed tab list supplies each position's icon and
 * title, and getItem builds the matching page fragment when asked. Positions 1 and 2 map to the
 * message and profile pages, and every other position, including 0, yields the home page.
 */
package cn.com.cybetix.pick.app.main

import androidx.fragment.app.FragmentManager
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.home.HomeRecommendFragment
import cn.com.cybetix.pick.app.main.message.MessageMainFragment
import cn.com.cybetix.pick.app.main.profile.HomeProfileFragment
import cn.com.cybetix.pick.base.BaseFragment
import cn.com.cybetix.pick.base.BaseFragmentPagerAdapter
import cn.com.cybetix.pick.common.TabItem

class MainFragmentAdapter(fragmentManager: FragmentManager) : BaseFragmentPagerAdapter(fragmentManager) {

    companion object {
        /**
         * Tab order here must match the position cases in getItem and the count of 3; every title
         * is empty, so only the icons tell the tabs apart, and positions past the list give null.
         */
        val tabs = listOf(
            TabItem("", R.drawable.home_tab_bg_item1),
            TabItem("", R.drawable.home_tab_bg_item2),
            TabItem("", R.drawable.home_tab_bg_item3)
        )
    }

    override fun getTabIcon(position: Int): Int? {
        return tabs.getOrNull(position)?.iconRes
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabs.getOrNull(position)?.title
    }

    override fun getItem(position: Int): BaseFragment {
        when (position) {
            1-> { //消息
                return MessageMainFragment.newInstance()
            }

            2-> { //我的
                return HomeProfileFragment.newInstance()
            }
            else -> { //首页
                return HomeRecommendFragment.create()
            }
        }
    }

    override fun getCount() = 3
}
