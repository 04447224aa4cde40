/*
 * Builds the privacy settings page in code from a StateLayout. Its content state is a title bar
 * with an image title and a back button. Its custom state is a single row that opens
 * SettingBlackListActivity. The StateLayout view is placed inside a SodaSwipeBackLayout, that
 * layout becomes the activity content, and only then is the custom state shown.
 */
package cn.com.cybetix.pick.app.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.widget.swipback.SodaSwipeBackLayout
import app.ui.state.StateLayout
import app.ui.state.TitleBarComponent
import app.ui.state.createBackButton
import app.ui.state.createTitleImage
import app.ui.state.setOnBackClickListener
import app.util2.WindowUtils
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.textColor

class SettingPrivacyActivity : AppCompatActivity() {
  companion object {
    fun start(context: Context) {
      context.startActivity(Intent(context, SettingPrivacyActivity::class.java))
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val ankoContext = AnkoContext.create(this, false)
    val stateLayout = StateLayout()
    stateLayout.setContentBuilder {
      val titleBar = TitleBarComponent()
      titleBar.setCenterViewBuilder { titleBar.createTitleImage(R.mipmap.app_title) }
      titleBar.setLeftViewBuilder {
        // Routes the back button's clicks through setOnBackClickListener called on this activity,
        // passing the receiver of the createBackButton block.
        titleBar.createBackButton { this@SettingPrivacyActivity.setOnBackClickListener(this) }
      }
      titleBar.createView(AnkoContext.create(this))
    }
    stateLayout.setCustomLayout(R.layout.view_setting_privacy_layout) {
      findViewById<TextView>(R.id.tv_name)!!.run {
        text = "黑名单"
        textColor = Color.BLACK
        // The start drawable is the blacklist icon and the end drawable is an arrow; the zeros
        // leave the top and bottom without a drawable.
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.mipmap.ic_setting_blacklist, 0, R.mipmap.ic_arrow_right, 0
        )
        setOnClickListener {
          SettingBlackListActivity.start(this@SettingPrivacyActivity)
        }
      }
    }

    // The page is wrapped in a swipe-back layout
    val swipeContext = AnkoInternals.getContext(ankoContext)
    AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(ankoContext), 0)
    val layout = SodaSwipeBackLayout(swipeContext)
    layout.addView(stateLayout.createView(ankoContext))
    // The swipe-back layout is added through the Anko context and then set as content, so the
    // state layout's view sits one level inside it.
    AnkoInternals.addView(ankoContext, layout)
    setContentView(layout)
    // The custom row is shown only after the StateLayout view has been created and attached as
    // content.
    stateLayout.showCustom()

    // Status bar styling is applied last, after the content view is in place.
    WindowUtils.applyStatusBarStyle(this)
    WindowUtils.setLightStatusBar(this)
  }
}
