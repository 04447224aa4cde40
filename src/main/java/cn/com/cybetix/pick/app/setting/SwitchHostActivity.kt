/*
 * Lists a fixed set of build-type names and lets the user switch the app to one of them. The row
 * matching AppConfig.getBuildType() is orange and not clickable; every other row is red and
 * clickable. Tapping a red row stores the choice with SettingStore, shows a loading dialog, logs
 * out through AccountManager and waits one second. It then opens LoginActivity, finishes this
 * screen and kills the process after firing the launch intent. The CRASH row throws an exception
 * instead.
 */
package cn.com.cybetix.pick.app.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.login.LoginActivity
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.widget.recycleview.LinearItemWithColorDecoration
import app.config.AppConfig
import account.api.AccountManager
import app.setting.notification.SettingStore
import app.util2.CommonUtils
import app.util2.WindowUtils
import app.ui.loading.LoadingDialogManager
import kotlinx.android.synthetic.main.fragment_switch_host.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import java.util.UUID
import java.util.concurrent.TimeUnit

class SwitchHostActivity : BaseActivity() {

  companion object {

    fun start(context: Context) {
      context.startActivity(Intent(context, SwitchHostActivity::class.java))
    }

    /**
     * The list order is the display order, and the adapter's count and binding both read this same
     * list through getHostList.
     */
    private val hosts = ArrayList<String>().apply {
      add("release")
      add("preview")
      add("debug")
      add("preview1")
      add("CRASH")
    }

    /**
     * Returns the backing ArrayList typed as a read-only List.
     */
    fun getHostList(): List<String> = hosts

  }

  override fun initViews() {
    initRecyclerView()
  }

  private fun initRecyclerView() {
    title = "切换域名"
    recycler_view.adapter = Adapter()
    // The line is one dp converted to pixels, and dash and gap are twice that. For example, at
    // density 3 this gives a 3px line with 6px dashes and 6px gaps.
    val lineHeight = dip(1.0f)
    val decoration = LinearItemWithColorDecoration(lineHeight, -16777216, false)
    val dash = lineHeight * 2
    decoration.setDashPattern(dash, dash)
    recycler_view.addItemDecoration(decoration)
    // Refresh and load-more are both off, and pure scroll mode leaves the layout acting only as a
    // scroll container.
    refresh_layout.setEnableRefresh(false)
    refresh_layout.setEnableLoadMore(false)
    refresh_layout.setEnablePureScrollMode(true)
  }

  override val layoutId: Int? get() {
    return R.layout.fragment_switch_host
  }

  private fun restartApp() {
    // Fires the app's launch intent with CLEAR_TOP and then kills the current process, so the app
    // comes back up in a new process.
    val intent = packageManager.getLaunchIntentForPackage(packageName)
    intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(intent)
    android.os.Process.killProcess(android.os.Process.myPid())
  }

  inner class Adapter : androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder>() {
    override fun getItemCount(): Int {
      return SwitchHostActivity.getHostList().size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      return ViewHolder(WindowUtils.inflate(R.layout.item_simple_text, parent))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      val title = CommonUtils.getItemOrNull(getHostList(), position)
      holder.titleView?.text = title
      // Holders are recycled, so the matching row clears any click listener left from an earlier
      // binding rather than just skipping it.
      if (AppConfig.getBuildType().equals(title)) {
        holder.titleView?.let {
          it.textColor = ContextCompat.getColor(holder.itemView.context, R.color.orange_38)
        }
        holder.itemView.setOnClickListener(null)
      } else {
        holder.titleView?.let {
          it.textColor = ContextCompat.getColor(holder.itemView.context, R.color.red_e6)
        }
        holder.itemView.setOnClickListener {
          // The CRASH entry deliberately crashes the app
          if ("CRASH" == title) {
            // A random UUID gives each thrown exception a different message.
            val re = RuntimeException(UUID.randomUUID().toString())
            throw re
          } else {
            // Switching host logs out, then restarts the app
            SettingStore.setHostBuildType(title)
            // The host choice is saved before logout starts, so it stays stored whatever the
            // logout stream does afterwards.
            LoadingDialogManager.showCancelableLoading(activity)
            // If disposableBag is null, the safe call skips adding the subscription to it.
            disposableBag?.add(AccountManager.logout()
                .delay(1000L, TimeUnit.MILLISECONDS)
                .subscribe {
                  // delay emits on RxJava's computation scheduler by default, so the dialog,
                  // navigation and restart are posted back to the UI thread.
                  runOnUiThread {
                    LoadingDialogManager.dismissLoading(activity)
                    LoginActivity.start(activity)
                    finish()
                    restartApp()
                  }
                })
          }
        }
      }
    }
  }

  inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    var titleView: TextView? = null

    init {
      // The row's root view must itself be a TextView; otherwise titleView stays null and the safe
      // calls in binding leave the row untouched.
      titleView = (itemView as? TextView)
    }
  }
}
