/*
 * Shows a fixed two-entry message menu in a recycler view. initAdapters creates the adapter and
 * attaches it to the layout's recycler view, then initViews fills the item list and hands it to
 * that adapter, so initAdapters must run first or the items never reach it.
 */
package cn.com.cybetix.pick.app.main.message

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.message.entity.MainMessageBean
import cn.com.cybetix.pick.base.BaseFragment
import cn.com.cybetix.pick.widget.recycleview.OrientationRecyclerView

class HomeMessageFragment : BaseFragment() {
    var messageAdapter : MainMessageAdapter? = null
    val items = ArrayList<Any>()

    companion object;

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_message
    }

    override fun initViews() {
        items.add(MainMessageBean(R.drawable.notify, null, "通知", null, MainMessageBean.notification))
        items.add(MainMessageBean(R.drawable.message_add_addressbook, null, "读取通讯录好友", null, MainMessageBean.read_phone_address))
        messageAdapter?.setData(items)
    }

    override fun initAdapters() {
        messageAdapter = MainMessageAdapter(tracker3)
        val recyclerView = view?.findViewById<OrientationRecyclerView>(R.id.recycler_view)
        recyclerView?.adapter =  messageAdapter
    }

}
