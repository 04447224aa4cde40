/*
 * Builds an About screen with a version label and a RecyclerView menu framed by header and footer
 * rows. Item clicks open an upgrade check or bundled web pages. The lazily built adapter takes the
 * title string array and reports item clicks back by layout position, which the activity maps to
 * actions. Upgrade requests live in a CompositeDisposable that is created on first use and
 * disposed in onDestroy. Taps on the logo and the version label also build a hidden sequence; when
 * it matches, a toast shows the app channel.
 */
package cn.com.cybetix.pick.app.setting

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.message.viewholder.MessageTopBottomViewHolder
import cn.com.cybetix.pick.app.web.BaseWebActivity
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.sys.PermissionModel

import app.core.callback.ValueCallback2
import app.net.ErrorHandler
import app.update.AppContext
import app.upgrade.UpgradeManager
import app.util2.WindowUtils

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_setting_about.*

import org.jetbrains.anko.sdk25.coroutines.onClick

class SettingAboutActivity : BaseActivity() {
    /**
     * Created only when the first upgrade request runs after storage permission is granted. It is
     * disposed and cleared in onDestroy, so pending upgrade subscriptions end with the screen.
     */
    private var disposables: CompositeDisposable? = null

    override fun initViews() {
        tv_tag?.text = getString(R.string.text_about_version, "1.0.5")

        recycler_view?.adapter = adapter
        recycler_view?.setHasFixedSize(true)

        // Logo clicks add "1" and version tag clicks add "0" to the hidden code.
        about_logo.onClick {
            _magicNumber.append("1")
            // Only logo taps run the check, since the sequence ends in "1": a logo tap, four label
            // taps, then a logo tap yields "100001".
            checkMagicNumber()
        }
        tv_tag?.setOnClickListener {
            _magicNumber.append("0")
        }
    }

    /**
     * Never cleared, so the match only occurs when those six taps are the first ones made.
     */
    private val _magicNumber: StringBuilder = StringBuilder("")

    // Shows the app info value once the entered sequence is exactly "100001".
    private fun checkMagicNumber() {
        if (_magicNumber.toString() == "100001") {
            Toast.makeText(this, "${AppContext.apkInfo?.channel ?: 0}", Toast.LENGTH_SHORT).show()
        }
    }

    override val layoutId: Int get() {
        return R.layout.activity_setting_about
    }

    override fun onDestroy() {
        disposables?.dispose()
        disposables = null
        super.onDestroy()
    }

    class ItemAdapter constructor(
            private val items: Array<String>,
            private val listener: ValueCallback2<Unit>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // One header and one footer row around the items.
        override fun getItemCount(): Int {
            return items.count().plus(2)
        }

        /**
         * With three titles the count is five: position 0 is the header (type 0), position 4 is
         * the footer (type 2), and positions 1 to 3 are items.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> 0
                itemCount - 1 -> 2
                else -> 1
            }

        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Header and footer holders need no binding; item rows are shifted by one, so position
            // 1 shows items[0].
            if (getItemViewType(position) == 1)
                (holder as ItemViewHolder).bind(items[position - 1])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> MessageTopBottomViewHolder.create(parent, true)
                2 -> MessageTopBottomViewHolder.create(parent, false)
                else -> ItemViewHolder.create(parent).apply {
                    itemView.setOnClickListener {
                        // Reports the adapter layout position rather than the array index, so the
                        // activity's cases are offset by one from the titles.
                        listener.onValueChanged(layoutPosition, Unit)
                    }
                }
            }
        }
    }

    class ItemViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(title: String) {
            val view = itemView as TextView
            view.text = title
            view.setTextColor(Color.BLACK)

            // Position 1 is the first menu item. It gets the tip drawable instead of the arrow
            // when UpgradeManager reports the About section as updated.
            if (layoutPosition == 1
                    && UpgradeManager.isAboutUpdated(itemView.context)
            ) {
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, R.drawable.vista_sign_up_tips, 0
                )
            } else {
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, R.drawable.arrow_right, 0
                )
            }
        }

        companion object {
            fun create(parent: ViewGroup): ItemViewHolder {
                val view = WindowUtils.inflate(R.layout.setting_item_simple, parent)
                return ItemViewHolder(view)
            }
        }
    }

    private val adapter: ItemAdapter by lazy {
        val titles = resources.getStringArray(R.array.text_about_menu_title)
        ItemAdapter(titles, object : ValueCallback2<Unit> {
            override fun onValueChanged(index: Int, arg: Unit) {
                // Index 1 is the first title row and starts a permission-gated upgrade check.
                // Indexes 2 and 3 open local asset pages titled with titles[1] and titles[2],
                // matching their rows.
                when (index) {
                    0 -> {

                    }
                    1 -> {
                        PermissionModel(this@SettingAboutActivity).requestPermissions(
                                *PermissionModel.storagePermissions
                        ) {
                            granted {
                                // Creates the container on demand, so every request made while the
                                // screen is open is disposed together in onDestroy.
                                if (disposables == null) {
                                    disposables = CompositeDisposable()
                                }
                                disposables?.add(UpgradeManager
                                        .requestUpgrade().subscribe({
                                            UpgradeManager.showUpgradeDialog(
                                                    this@SettingAboutActivity, it, true
                                            )
                                        }, ErrorHandler::handleError))
                            }
                        }
                    }
                    2 -> BaseWebActivity.launch(
                            activity, "file:///android_asset/html/agreement.html", titles[1]
                    )
                    3 -> BaseWebActivity.launch(
                            activity, "file:///android_asset/html/privacy.html", titles[2]
                    )
                }
            }
        })
    }

}
