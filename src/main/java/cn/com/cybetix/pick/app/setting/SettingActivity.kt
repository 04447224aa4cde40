/*
 * Shows the settings screen as a RecyclerView list built from the fixed SettingItem.items
 * sequence, and routes row taps to other screens or actions. The nested SettingAdapter uses each
 * item's numeric type for two jobs: it is the view type, and it is the key passed back through a
 * ValueCallback2. The activity's listener switches on that key to start a sub-screen, to confirm
 * and run logout, or to confirm and clear the cache directory. Spacer types get decoration holders
 * and are never bound. Every other type gets an ItemViewHolder, which draws the icon, title and
 * colour, and for the about row an update dot from UpgradeManager. The adapter is created lazily
 * on first use in initViews, and onDestroy closes any loading dialog that logout or cache clearing
 * left open.
 */
package cn.com.cybetix.pick.app.setting

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.login.LoginActivity
import cn.com.cybetix.pick.app.main.message.viewholder.MessageTopBottomViewHolder
import cn.com.cybetix.pick.app.profile.SearchFriendActivity
import cn.com.cybetix.pick.app.sound.record.RecordSoundActivity
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.widget.dialog.AlertDialog
import cn.com.cybetix.pick.widget.recycleview.OrientationRecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.functions.Consumer
import cn.com.cybetix.pick.common.ui.setLeftDrawable
import cn.com.cybetix.pick.common.ui.setRightDrawable
import account.api.AccountManager
import app.route.RouteNavigator
import app.upgrade.UpgradeManager
import app.core.callback.ValueCallback2
import app.ui.loading.LoadingDialogManager
import app.util2.ActivityLogger
import app.util2.ResourceUtils
import app.util2.SpannableBuilder
import app.util2.ToastUtils
import app.util2.WindowUtils
import app.emoji.io.FileUtils

class SettingActivity: BaseActivity() {
    companion object {
        /**
         * Starts this screen through RouteNavigator with an explicit intent; the nullable context
         * is passed on unchanged.
         */
        fun launch(context: Context?) {
            RouteNavigator.startIntent(context, Intent(context, SettingActivity::class.java))
        }
    }

    /**
     * Built on the first read of adapter, in initViews. The listener receives the tapped row's
     * position and its SettingItem type, and matches that type against the known items, so items
     * sharing a type would reach the same branch.
     */
    private val adapterDelegate = lazy {
        SettingAdapter(list = SettingItem.items, listener = object: ValueCallback2<Int?> {
            override fun onValueChanged(index: Int, value: Int?) {
                when(value) {
                    SettingItem.notificationItem.type -> {
                        SettingNotificationActivity.start(this@SettingActivity)
                    }
                    SettingItem.privacyItem.type -> {
                        SettingPrivacyActivity.start(this@SettingActivity)
                    }
                    SettingItem.accountItem.type -> {
                        SettingAccountActivity.start(this@SettingActivity)
                    }
                    SettingItem.feedbackItem.type -> {
                        SettingFeedBackActivity.start(this@SettingActivity)
                    }
                    SettingItem.aboutItem.type -> {
                        // The index is passed on so the about row can be rebound after the about
                        // screen is opened.
                        this@SettingActivity.onAboutItemClick(index)
                    }
                    SettingItem.cleanItem.type -> {
                        clearCache()
                    }
                    SettingItem.logoutItem.type -> {
                        // Asks for confirmation first. The positive button label is a spannable
                        // coloured app_text_red, and the negative button has no listener, so it
                        // only dismisses the dialog.
                        val builder = AlertDialog.Builder(this@SettingActivity)
                        builder.setMessage(R.string.setting_activity_logout_alert)
                        val builder1 = SpannableBuilder()
                        builder1.setText(this@SettingActivity.getString(R.string.setting_activity_logout_text))
                        builder1.setColor(ResourceUtils.getColor(R.color.app_text_red))
                        builder.setPositiveButton(builder1.build(), object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // The loading dialog stays open until AccountManager.logout()
                                // emits. The subscription is added to disposableBag only when that
                                // bag is non-null. For each value emitted, the dialog is closed
                                // and LoginActivity is started.
                                LoadingDialogManager.showCancelableLoading(this@SettingActivity)
                                disposableBag?.add(AccountManager.logout().subscribe(Consumer<Any?> {
                                    LoadingDialogManager.dismissIfHasView(this@SettingActivity)
                                    LoginActivity.start(this@SettingActivity.activity)
                                }))
                            }
                        })
                        builder.setNegativeButton(R.string.cancel, null)
                        builder.show2()
                    }
                    SettingItem.releaseNotesItem.type -> {
                        this@SettingActivity.onReleaseNotesItemClick()
                    }
                    SettingItem.changeHostItem.type -> {
                        SwitchHostActivity.start(this@SettingActivity)
                    }
                    SettingItem.innerMessageItem.type -> {
                        this@SettingActivity.toActivity(SearchFriendActivity::class.java)
                    }
                    SettingItem.testRecordItem.type -> {
                        this@SettingActivity.toActivity(RecordSoundActivity::class.java)
                    }
                }
            }
        })
    }

    /**
     * Reading this forces the lazy adapterDelegate, so one adapter instance backs the list and
     * also receives the notifyItemChanged call in onAboutItemClick.
     */
    private val adapter: SettingAdapter
        get() {
            return adapterDelegate.value
        }

    private fun clearCache() {
        val dir = cacheDir
        // Cache size split into G, M and K parts for the log entry
        val size = FileUtils.getSize(dir)
        // k is the total size in KiB and M is its remainder below a MiB; m is the MiB remainder
        // below a GiB and g is whole GiB. For example, a size of 1,074,791,424 gives g=1,
        // m=1025%1024=1, k=1,049,601 and M=1, logged as 1G1M1K.
        val k = size / 1024
        val M = k % 1024
        val m = size / (1024 * 1024) % 1024
        val g = size / (1024 * 1024 * 1024)

        // The size is measured when the dialog is built, so the log reports the cache as it was
        // before the user confirmed.
        val builder = AlertDialog.Builder(this)
        builder.setMessage("清理所有缓存记录?")
        builder.setNegativeButton("取消", null)
        // Runs only on confirmation. It shows a loading dialog and clears cacheDir on the main
        // thread, then closes the dialog and toasts after a fixed 500 ms delay that does not
        // depend on how long the deletion took.
        builder.setPositiveButton("清理缓存") { _, _ ->
            ActivityLogger.instance.logError("缓存空间:", g.toString() + "G" + m.toString() + "M" + M.toString() + "K")
            LoadingDialogManager.showCancelableLoading(this)
            FileUtils.clearDirectory(dir)
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    ToastUtils.showFormat("清理完成")
                    LoadingDialogManager.dismissIfHasView(this@SettingActivity)
                }
            }, 500)
        }
        builder.create().show()
    }

    override val layoutId: Int get() {
        return R.layout.activity_setting
    }

    /**
     * Closes any loading dialog still shown by logout or cache clearing while the activity is
     * still alive, before the base class tears it down.
     */
    override fun onDestroy() {
        LoadingDialogManager.dismissLoading(this)
        super.onDestroy()
    }

    override fun initViews() {
        // If the layout has no recycler_view, the adapter is never attached and never created.
        this.findViewById<OrientationRecyclerView>(R.id.recycler_view)?.let {
            it.adapter = this.adapter
        }

        // Both refresh and load-more are turned off, so over-scroll dragging only moves the
        // content without triggering either.
        this.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.run {
            this.setEnableLoadMore(false)
            this.setEnableRefresh(false)
            this.setEnableOverScrollDrag(true)
        }

        this.titleBar?.tvTitle?.setLeftDrawable(R.drawable.ic_back_arrow)

    }

    /**
     * Saves the setting code and then rebinds this row, so the update dot drawn by
     * ItemViewHolder.bind reflects UpgradeManager's state after saveSettingCode.
     */
    private fun onAboutItemClick(index: Int) {
        this.toActivity(SettingAboutActivity::class.java)
        UpgradeManager.saveSettingCode(this.activity)
        this.adapter.notifyItemChanged(index)
    }

    private fun onReleaseNotesItemClick() {
    }

    /**
     * Positions map one to one onto list, and each item's type is its view type. Inside
     * SettingActivity, the name SettingAdapter refers to this nested class.
     */
    class SettingAdapter(private val list: List<SettingItem>, private val listener: ValueCallback2<Int?>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return list.size
        }

        override fun getItemViewType(position: Int): Int {
            return list[position].type
        }

        /**
         * Spacer types get layout-only holders; any other type gets an ItemViewHolder. Its click
         * listener reads layoutPosition at click time, so a recycled holder reports the row it
         * currently shows.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when(viewType) {
                SettingItem.spacer.type -> DecorationViewHolder.create(parent)
                SettingItem.topSpacer.type -> MessageTopBottomViewHolder.create(parent, true)
                SettingItem.bottomSpacer.type -> MessageTopBottomViewHolder.create(parent, false)
                else -> ItemViewHolder.create(parent).apply {
                    this.itemView.setOnClickListener {
                        listener.onValueChanged(this.layoutPosition, list[this.layoutPosition].type)
                    }
                }
            }
        }

        /**
         * Spacer rows have nothing to bind. The cast holds because onCreateViewHolder makes an
         * ItemViewHolder for every non-spacer type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when(getItemViewType(position)) {
                SettingItem.spacer.type, SettingItem.topSpacer.type, SettingItem.bottomSpacer.type -> { }
                else -> (holder as ItemViewHolder).bind(list[position])
            }
        }
    }

    class DecorationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): DecorationViewHolder {
                val view = WindowUtils.inflate(R.layout.setting_decoration_item, parent)
                return DecorationViewHolder(view)
            }
        }
    }

    class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): ItemViewHolder {
                val view = WindowUtils.inflate(R.layout.setting_item, parent)
                return ItemViewHolder(view)
            }
        }

        /**
         * Null when setting_item lacks the id, in which case bind skips that view.
         */
        private val titleView: TextView? = this.itemView.findViewById(R.id.title_view)
        private val iconView: ImageView? = this.itemView.findViewById(R.id.icon_view)

        fun bind(item: SettingItem) {
            // A titleRes of 0 marks items whose title is plain text, such as testRecordItem; in
            // that case titleText is shown, and it may be null.
            if(item.titleRes == 0) {
                this.titleView?.setText(item.titleText)
            } else {
                this.titleView?.setText(item.titleRes)
            }
            this.titleView?.setTextColor(itemView.resources.getColor(item.colorRes))
            // Only the about row shows update_dot, and only while UpgradeManager.isSettingUpdated
            // is true. Other rows clear the right drawable with 0, because holders are reused
            // across rows.
            if (item.type == SettingItem.aboutItem.type && UpgradeManager.isSettingUpdated(this.itemView.context)) {
                titleView?.setRightDrawable(R.drawable.update_dot)
                this.iconView?.setImageResource(item.iconRes)
            } else {
                this.iconView?.setImageResource(item.iconRes)
                titleView?.setRightDrawable(0)
            }
        }
    }

    /**
     * type serves as both the RecyclerView view type and the click key, so it must differ between
     * items. Spacer entries carry 0 for every resource and are never bound.
     */
    class SettingItem(val type: Int, @DrawableRes val iconRes: Int, @StringRes val titleRes: Int, @ColorRes val colorRes: Int, val titleText: String? = null) {
        companion object {
            val spacer = SettingItem(0, 0, 0, 0)
            val topSpacer = SettingItem(10, 0, 0, 0)
            val bottomSpacer = SettingItem(11, 0, 0, 0)

            val notificationItem = SettingItem(1, R.drawable.ic_setting_notification, R.string.setting_activity_notifications, android.R.color.black)
            val privacyItem = SettingItem(2, R.drawable.ic_setting_privacy, R.string.setting_activity_privacy, android.R.color.black)
            val accountItem = SettingItem(3, R.drawable.ic_setting_account, R.string.setting_activity_account, android.R.color.black)
            val feedbackItem = SettingItem(4, R.drawable.ic_setting_feedback, R.string.setting_activity_feed_back, android.R.color.black)
            val cleanItem = SettingItem(5, R.drawable.ic_setting_clear_dot, R.string.setting_activity_clean_cache, android.R.color.black)
            val aboutItem = SettingItem(6, R.drawable.ic_setting_about, R.string.setting_activity_about, android.R.color.black)
            val releaseNotesItem = SettingItem(7, R.drawable.ic_setting_update_logs, R.string.setting_activity_release_notes, android.R.color.black)
            val logoutItem = SettingItem(8, R.drawable.ic_setting_logout, R.string.setting_activity_log_out, R.color.app_text_red)
            val changeHostItem = SettingItem(9, R.drawable.ic_setting_logout, R.string.setting_activity_change_host, R.color.app_text_green)
            val innerMessageItem = SettingItem(12, R.drawable.ic_setting_inner_message, R.string.search_activity_user, R.color.app_text_green)
            val testRecordItem = SettingItem(111, R.drawable.ic_setting_logout, 0, R.color.app_text_green, "跳转到录音")

            /**
             * Filled once in the companion init and shared by every SettingActivity instance. Its
             * order is the on-screen order: top spacer, three items, spacer, two items, spacer,
             * logout, bottom spacer.
             */
            val items = mutableListOf<SettingItem>()

            init {
                items.add(topSpacer)
                items.add(notificationItem)
                items.add(privacyItem)
                items.add(accountItem)
                items.add(spacer)
                items.add(feedbackItem)
                items.add(aboutItem)
                items.add(spacer)
                items.add(logoutItem)
                items.add(bottomSpacer)
            }
        }
    }
}
