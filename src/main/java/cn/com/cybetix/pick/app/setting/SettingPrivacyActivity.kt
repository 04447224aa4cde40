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
import core.lib.app.main.module.ui.bindBackClick
import core.lib.app.main.module.ui.createBackButton
import core.lib.app.main.module.ui.createTitleImage
import core.lib.app.main.utils.ViewUtils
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

    // Passing false keeps Anko from setting the content view; the swipe-back wrapper is set as the
    // content view below instead.
    val ankoContext = AnkoContext.create(this, false)
    val stateLayout = StateLayout()
    stateLayout.setTitleBar {
      val titleBar = TitleBarComponent()
      titleBar.setTitleView { titleBar.createTitleImage(R.mipmap.app_title) }
      titleBar.setLeftView {
        titleBar.createBackButton { bindBackClick(this@SettingPrivacyActivity, this) }
      }
      // The title bar is built with its own AnkoContext on the state layout's context.
      titleBar.createView(AnkoContext.create(stateLayout.context))
    }
    stateLayout.setCustomLayout(R.layout.view_setting_privacy_layout) {
      findViewById<TextView>(R.id.tv_name).run {
        text = "黑名单"
        textColor = Color.BLACK
        // Relative bounds put the blacklist icon at the start and the arrow at the end, so the row
        // mirrors in right-to-left layouts.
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
    AnkoInternals.addView(ankoContext, layout)
    setContentView(layout)
    // Binding runs after setContentView, once the views are attached.
    stateLayout.bind()

    ViewUtils.applyStatusBarStyle(this)
    ViewUtils.setLightStatusBar(this)
  }
}
