/*
 * Shows the crash report text passed in the "exception_info" intent extra and lets the user copy
 * it to the clipboard.
 */
package cn.com.cybetix.pick.app.exceptions

import android.widget.Toast
import app.util2.ClipboardUtil
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.BaseActivity
import kotlinx.android.synthetic.main.activity_exception_show.*

class JavaUncaughtExeptionShowActivity : BaseActivity() {
    override val layoutId = R.layout.activity_exception_show

    override fun initViews() {
        val msg = intent.getStringExtra("exception_info")

        setContentView(R.layout.activity_exception_show)
        exception_tv.text = msg
        copy_btn.setOnClickListener {
            // Copies what the TextView currently shows, using an empty string if its text is null.
            ClipboardUtil.copyText(it.context, exception_tv.text?.toString() ?:"")
            Toast.makeText(it.context,"已复制", Toast.LENGTH_LONG).show()
        }
    }
}
