/*
 * Shows the user's push-notification settings as a list and lets the user change them. Each time
 * the activity starts, it takes the NotificationSetting cached in SettingStore, or fetches it
 * behind a loading state, and turns it into SettingItem rows. NotificationAdapter diffs and binds
 * those rows. A tapped row reports back through ValueCallback2: the system switch row can send the
 * user to system settings, and the other rows open a single-choice dialog. The chosen value is
 * merged into the cached setting, uploaded, and the list is rebuilt from the setting the upload
 * returns. SettingItem.type is at once the row kind, the RecyclerView view type and the diff
 * identity.
 */
package cn.com.cybetix.pick.app.setting

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.graphics.Typeface

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.message.viewholder.MessageTopBottomViewHolder
import cn.com.cybetix.pick.app.setting.data.NotificationSetting
import cn.com.cybetix.pick.utils.ActivityDisposable
import cn.com.cybetix.pick.widget.swipback.SodaSwipeBackLayout

import io.reactivex.functions.Consumer

import java.io.IOException
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_setting_notification_view.*
import kotlinx.android.synthetic.main.setting_notification_item_layout.view.*

import account.api.AccountManager
import app.error.consumer.ErrorConsumer
import app.setting.notification.SettingStore
import app.ui.state.setOnBackClickListener
import app.ui.state.StateLayout
import app.ui.state.TitleBarComponent
import app.ui.state.createBackButton
import app.ui.state.createTitleImage
import app.net.ApiException
import app.net.ErrorHandler
import app.util2.CommonUtils
import app.util2.WindowUtils
import app.core.callback.ValueCallback2
import app.util.resolveColor

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class SettingNotificationActivity : AppCompatActivity(), ValueCallback2<SettingNotificationActivity.SettingItem> {

    /**
     * Created lazily with this activity as its listener, so every tap on a setting row ends up in
     * onValueChanged.
     */
    private val adapter by lazy { NotificationAdapter(this) }
    /**
     * Assigned only at the end of onCreate. refreshSetting runs from onStart, so by then it is
     * set; the null-safe calls still tolerate its absence.
     */
    private var stateView: StateLayout? = null
    private val disposable by lazy { ActivityDisposable(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ui = AnkoContext.create(this, false)
        val stateLayout = StateLayout()
        stateLayout.setContentBuilder {
            val titleBar = TitleBarComponent()
            titleBar.setCenterViewBuilder { titleBar.createTitleImage(R.mipmap.setting_notification) }
            titleBar.setLeftViewBuilder {
                titleBar.createBackButton {
                    this@SettingNotificationActivity.setOnBackClickListener(this)
                }
            }
            titleBar.createView(AnkoContext.create(this))
        }
        // Shown when loading fails; tapping it reloads the settings
        stateLayout.setErrorBuilder {
            // `with` returns the verticalLayout, so the click listener applied after it covers the
            // whole error block, both the message and the retry label.
            with(AnkoContext.create(this)) {
                verticalLayout {
                    layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    }
                    setPadding(dip(64), dip(64), dip(64), dip(64))
                    textView {
                        layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                        }
                        gravity = Gravity.CENTER

                        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.place_holder_network, 0, 0)
                        compoundDrawablePadding = dip(8)

                        text = "网络异常，加载失败"
                        textColorResource = R.color.common_text_color
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    }
                    textView {
                        layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                            topMargin = dip(6)
                            gravity = Gravity.CENTER
                        }
                        text = "重试"
                        typeface = Typeface.DEFAULT_BOLD
                        textColorResource = R.color.primary_color
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    }
                }
            }.apply { setOnClickListener { refreshSetting() } }
        }
        stateLayout.setCustomLayout(R.layout.activity_setting_notification_view) {
            recycler_view.backgroundColor = resolveColor(8)
            recycler_view.adapter = adapter
            // The list's own size does not depend on how many rows the adapter holds, so item
            // changes need no full relayout.
            recycler_view.setHasFixedSize(true)
        }

        // The state layout's view is nested inside the swipe-back layout, and that wrapper becomes
        // the content view.
        val rootView = with(ui) {
            ankoView({ SodaSwipeBackLayout(it) }, 0) {
                addView(stateLayout.createView(ui))
            }
        }

        setContentView(rootView)
        // Content is shown at first. refreshSetting in onStart switches to loading only when
        // nothing is cached.
        stateLayout.showCustom()
        this.stateView = stateLayout

        WindowUtils.applyStatusBarStyle(this)
        WindowUtils.setLightStatusBar(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first. Coming back from system settings therefore
        // re-reads the system notification flag and rebuilds the rows.
        refreshSetting()
    }

    private fun refreshSetting() {
        // With a cached setting, the rows are built straight away; no loading or error state is
        // ever shown on this path.
        val cachedSetting = SettingStore.instance.loadSetting()
        if (cachedSetting == null) {
            stateView?.showLoading()
            disposable.add(SettingStore.instance.fetchSetting().subscribe({
                stateView?.showCustom()
                populateItems(it)
            }, {
                // API errors also go to ErrorHandler; every failure shows the error state so the
                // retry view is available.
                when (it) {
                    is IOException -> stateView?.showError()
                    is ApiException -> {
                        ErrorHandler.showError(this, it)
                        stateView?.showError()
                    }
                    else -> stateView?.showError()
                }
            }))
        } else {
            populateItems(cachedSetting)
        }
    }

    private fun populateItems(setting: NotificationSetting) {
        adapter.run {
            // Read fresh on each call, so the switch row and the presence of the per-type rows
            // always follow the current system state, whatever the stored setting says.
            val isNotificationEnabled = NotificationManagerCompat.from(this@SettingNotificationActivity).areNotificationsEnabled()
            // The size is only an initial capacity; the list grows as needed. When notifications
            // are off it holds three items: top, switch and bottom.
            val items = ArrayList<SettingItem>(if (isNotificationEnabled) 10 else 1)
            items.add(SettingItem.getTopItem())
            // selected is 1 when system notifications are on and 0 when off;
            // NotificationViewHolder2.bind relies on exactly these values.
            items.add(SettingItem(1, "接收推送通知", if (isNotificationEnabled) 1 else 0))
            // Per-type options only make sense while system notifications are on
            if (isNotificationEnabled) {
                items.add(SettingItem.getDecorationItem())
                items.add(SettingItem(2, "内容被PICK", setting.pushPickedNotify))
                items.add(SettingItem(3, "好友申请", setting.pushAddFriendNotify))
            }
            items.add(SettingItem.getBottomItem())
            submitItems(items)
        }
    }

    /**
     * Copies the cached setting and replaces only the field that belongs to the item's type. It
     * returns null when nothing is cached, and the dialog then uploads nothing.
     */
    private fun buildSetting(item: SettingItem, selected: Int): NotificationSetting? {
        val origin = SettingStore.instance.loadSetting()
        return if (origin != null) {
            var pushPickedNotify = origin.pushPickedNotify
            var pushAddFriendNotify = origin.pushAddFriendNotify
            // Type 2 writes pushPickedNotify and type 3 writes pushAddFriendNotify. Any other type
            // leaves both stored values as they were.
            when (item.type) {
                2 -> pushPickedNotify = selected
                3 -> pushAddFriendNotify = selected
                else -> Unit
            }
            NotificationSetting(pushPickedNotify, pushAddFriendNotify, AccountManager.userId)
        } else {
            null
        }
    }

    /**
     * Called by the adapter's click listener with the tapped row. Type 1 is the system switch;
     * every other clickable type opens an option dialog.
     */
    override fun onValueChanged(position: Int, item: SettingItem?) {
        item?.also {
            if (it.type == 1) {
                // When notifications are already on, tapping the switch row does nothing. Turning
                // them off is left to the system settings screen.
                if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    with(CommonUtils) { gotoSetting() }
                }
            } else {
                // Holds the dialog's current choice. It starts at the stored index and is compared
                // against it when OK is pressed, so an unchanged choice sends no upload.
                var selected = it.selected
                AlertDialog.Builder(this, R.style.AppAlertDialogTheme)
                        .setTitle(it.title)
                        .setSingleChoiceItems(getOptions(it.type), it.selected) { _, which ->
                            selected = which
                        }
                        .setPositiveButton(R.string.action_ok) { _, _ ->
                            if (selected != it.selected) {
                                buildSetting(it, selected)?.let { setting ->
                                    disposable.add(SettingStore.instance.uploadSetting(setting)
                                            .subscribe(Consumer {
                                                // The list is rebuilt from the setting that
                                                // uploadSetting emits, not from the locally built
                                                // one.
                                                populateItems(it)
                                            }, ErrorConsumer.INSTANCE))
                                }
                            }
                        }
                        .setNegativeButton(R.string.action_cancel, null)
                        .show()

            }
        }
    }

    /**
     * Keeps rows in an AsyncListDiffer. View types 0, 10 and 11 are static rows, and every other
     * type is a clickable setting row bound by NotificationViewHolder2.
     */
    class NotificationAdapter(val listener: ValueCallback2<SettingItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val differ by lazy { AsyncListDiffer<SettingItem>(this, NotificationDiffCallback()) }

        override fun getItemCount(): Int {
            return differ.currentList.size
        }

        /**
         * The row's type doubles as the view type, so onCreateViewHolder picks the holder class
         * from it.
         */
        override fun getItemViewType(position: Int): Int {
            return differ.currentList[position].type
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = getItemViewType(position)
            when (type) {
                // Decoration, top and bottom rows carry no data, so nothing is bound to them.
                0, 10, 11 -> {
                }
                else -> {
                    val item = differ.currentList[position]
                    (holder as NotificationViewHolder2).bind(item)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
            // No payloads means a full bind. NotificationDiffCallback gives no change payload, so
            // changed rows normally come through this branch.
            if (payloads.isNullOrEmpty()) {
                this.onBindViewHolder(holder, position)
            } else {
                when (holder) {
                    is NotificationViewHolder2 -> {
                        val item = differ.currentList[position]
                        holder.bind(item)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> DecorationViewHolder.create(parent)
                10 -> {
                    MessageTopBottomViewHolder.create(parent, true)
                }
                11 -> {
                    MessageTopBottomViewHolder.create(parent, false)
                }
                else -> {
                    NotificationViewHolder2.create(parent).apply {
                        itemView.setOnClickListener {
                            // Looks the item up from the differ's current list at tap time, so the
                            // callback gets whatever row now sits at that position.
                            listener.onValueChanged(layoutPosition, differ.currentList[layoutPosition])
                        }
                    }
                }
            }
        }

        /**
         * AsyncListDiffer compares the new list with the previous one and sends only the
         * insertions, removals and changes. For example, rows 0, 2 and 3 appear or vanish as
         * system notifications are switched.
         */
        fun submitItems(items: ArrayList<SettingItem>) {
            differ.submitList(items)
        }

    }

    class NotificationViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            fun create(parent: ViewGroup): NotificationViewHolder2 {
                return NotificationViewHolder2(WindowUtils.inflateLayout(R.layout.setting_notification_item_layout, parent))
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(notification: SettingItem) {
            // Type 1 shows a plain status text. Other types show their option label in the hint
            // colour, with a right arrow.
            itemView.findViewById<TextView>(R.id.tv_title)!!.text = notification.title
            if (notification.type != 1) {
                itemView.findViewById<TextView>(R.id.tv_content)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.arrow_right, 0)
                // getOption returns an empty string when selected is outside the option array, so
                // a stored value with no label shows blank.
                itemView.tv_content.text = getOption(notification.type, notification.selected)
                itemView.tv_content.textColor = ContextCompat.getColor(itemView.context, R.color.hint_color)
            } else {
                itemView.findViewById<TextView>(R.id.tv_content)!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                // When the switch is on, the text is in the hint colour. When it is off, the text
                // is in the primary colour and invites a tap, which leads to system settings.
                if (notification.selected == 1) {
                    itemView.tv_content.textColor = ContextCompat.getColor(itemView.context, R.color.hint_color)
                    itemView.tv_content.text = "已开启"
                } else {
                    itemView.tv_content.textColor = ContextCompat.getColor(itemView.context, R.color.primary_color)
                    itemView.tv_content.text = "已关闭，点击开启"
                }
            }
        }
    }

    /**
     * Identity is the type alone. That holds because populateItems adds each type at most once per
     * list.
     */
    class NotificationDiffCallback : DiffUtil.ItemCallback<SettingItem>() {
        override fun areItemsTheSame(oldItem: SettingItem, newItem: SettingItem): Boolean {
            return oldItem.type == newItem.type
        }

        override fun areContentsTheSame(oldItem: SettingItem, newItem: SettingItem): Boolean {
            // Only selected is compared; each type's title is constant in populateItems, so a new
            // choice is the only content change.
            return oldItem.selected == newItem.selected
        }
    }


    class DecorationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup): DecorationViewHolder = DecorationViewHolder(WindowUtils.inflateLayout(R.layout.item_divider, parent))
        }
    }

    /**
     * type codes: 0 divider, 10 top, 11 bottom, 1 system switch, 2 and 3 option rows. For option
     * rows, selected is an index into the array from getOptions.
     */
    class SettingItem(val type: Int, val title: String? = null, val selected: Int = 0) {
        companion object {
            /**
             * Shared single instances; they hold no selection, so reusing them across lists is
             * harmless to the diff, which matches them by type.
             */
            private val decorationItem = SettingItem(0)
            private val topItem = SettingItem(10)
            private val bottomItem = SettingItem(11)


            fun getDecorationItem() = decorationItem

            fun getTopItem() = topItem

            fun getBottomItem() = bottomItem
        }
    }

    companion object {

        /**
         * A type 2 row's selected value indexes pickerOptions, and a type 3 row's indexes
         * switchOptions. The order of labels therefore decides which stored value each choice
         * writes.
         */
        private val pickerOptions = arrayOf("所有人", "好友", "关闭")
        private val switchOptions = arrayOf("开启", "关闭")

        fun start(context: Context) {
            context.startActivity(Intent(context, SettingNotificationActivity::class.java))
        }

        /**
         * The same arrays feed both the dialog choices and the row label. Any type without
         * options, such as 1, gets an empty array.
         */
        fun getOptions(type: Int): Array<String> {
            return when (type) {
                2 -> pickerOptions
                3 -> switchOptions
                else -> arrayOf()
            }
        }

        fun getOption(type: Int, selected: Int): String {
            val options = getOptions(type)
            val max = options.size
            // For example, type 2 with selected 1 gives pickerOptions[1]. Type 3 with selected 2
            // is outside 0 until 2 and gives "".
            return if (selected in 0 until max) {
                options[selected]
            } else {
                ""
            }
        }
    }
}
