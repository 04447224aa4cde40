/*
 * Shows a full-screen tip that ignores the back button and closes only when its layout is tapped,
 * with a fade as it closes.
 */
package cn.com.cybetix.pick.app.pick.actdetail

import android.widget.LinearLayout
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.BaseActivity
import app.util2.WindowUtils

class TipActivity : BaseActivity() {
    override fun initViews() {
        WindowUtils.setTransparentStatusBar(this)
        // If the layout has no ll_tip_layout, no tap handler is set and the page has no way to
        // close itself.
        findViewById<LinearLayout>(R.id.ll_tip_layout)?.let {
            it.setOnClickListener {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // 此页不允许返回
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so it sets the closing animation, using one fade resource for
        // both directions.
        overridePendingTransition(R.anim.push_alpha_anim_in, R.anim.push_alpha_anim_in)
    }

    override val layoutId: Int? get() = R.layout.activity_tip
}
