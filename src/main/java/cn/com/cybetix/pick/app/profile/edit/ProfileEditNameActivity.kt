/*
 * Edits one text value, either a nickname or an about-me text, depending on the mode the caller
 * puts in the Intent type. The incoming text is prefilled. Each edit re-checks the trimmed text to
 * toggle the title-bar action and the error line. That action, or the keyboard's Go key in
 * nickname mode, returns the trimmed text under the same extra key it arrived with.
 */
package cn.com.cybetix.pick.app.profile.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.BaseActivity
import app.util2.InputChecker
import app.util2.KeyboardUtils
import app.util2.WindowUtils
import cn.com.cybetix.pick.ui.MaxLengthFilter
import cn.com.cybetix.pick.ui.SimpleTextWatcher
import org.jetbrains.anko.singleLine

class ProfileEditNameActivity : BaseActivity() {

    private var nameInput: EditText? = null
    private var errorText: TextView? = null

    override val layoutId: Int? get() {
        return R.layout.activity_profile_edit_name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Focuses the field and opens the keyboard only after the enter transition ends; onStop hides
     * the keyboard again.
     */
    override fun onEnterAnimationComplete() {
        nameInput?.apply {
            this.requestFocus()
            KeyboardUtils.showKeyboard(this)
        }
    }

    override fun onFunClickListener(v: View) {
        super.onFunClickListener(v)
        setResult(Activity.RESULT_OK,
            Intent().apply {
                // Trimming removes leading and trailing characters at or below the space code. For
                // example, two spaces, then Tom, then a newline comes back as Tom.
                putExtra(extraKey, nameInput?.text?.toString()?.trim { it <= ' ' })
            })
        finish()
    }

    override fun onStop() {
        super.onStop()
        nameInput?.apply {
            KeyboardUtils.hideKeyboard(this)
        }
    }

    override fun initStatusBar() {
        super.initStatusBar()
        WindowUtils.setLightStatusBar(activity)
    }

    override fun initViews() {
        nameInput = findViewById(R.id.editText)
        errorText = findViewById(R.id.tv_error)
        val nickname = intent.getStringExtra(extraKey)

        nameInput?.setText(nickname)

        // Mode 0 arrives as type "0" and edits the nickname with a 20-length filter and Go
        // handling. Any other mode, such as 1, shows the about-me title and hint in a multi-line
        // field with imeOptions cleared.
        if (intent.type != "0") {
            setTitle("关于我")
            nameInput?.hint = "关于我"
            nameInput?.let { it.singleLine = false }
            nameInput?.imeOptions = 0
        } else {
            setTitle("修改昵称")
            setupEditorAction()
        }
        // A null nickname extra throws here. The action starts enabled for the prefilled value.
        nameInput?.setSelection(nickname!!.length)
        titleBar?.flFun?.isEnabled = true

        nameInput?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                val text = editable?.toString()?.trim { it <= ' ' } ?: return
                // Empty text hides the error but disables the action. A true result from
                // InputChecker.Validator.isValid shows the error and disables the action. Anything
                // else enables it.
                when {
                    TextUtils.isEmpty(text) -> {
                        errorText?.visibility = View.INVISIBLE
                        titleBar?.flFun?.isEnabled = false
                    }
                    InputChecker.Validator.isValid(text) -> {
                        errorText?.visibility = View.VISIBLE
                        titleBar?.flFun?.isEnabled = false
                    }
                    else -> {
                        errorText?.visibility = View.INVISIBLE
                        titleBar?.flFun?.isEnabled = true
                    }
                }
            }
        })

    }

    private fun setupEditorAction() {

        nameInput?.filters = arrayOf<InputFilter>(MaxLengthFilter(20))
        nameInput?.setOnEditorActionListener { v, actionId, event ->
            val text = nameInput?.text?.toString()?.trim { it <= ' ' }
            // Go is consumed even when the text is empty or fails the check. Other actions return
            // false and keep their default handling.
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_GO) {
                if (!TextUtils.isEmpty(text) && !InputChecker.Validator.isValid(text ?: "")) {
                    onFunClickListener(v)
                }
                true
            } else {
                false
            }
        }
    }

    companion object {

        private var extraKey: String = "extra_data"

        /**
         * The mode travels as the Intent type string, which initViews compares with "0". The
         * result is read back by getNameFromIntent under the same key.
         */
        fun createIntent(context: Context, name: String, mode: Int = 0): Intent {
            return Intent(context, ProfileEditNameActivity::class.java).apply {
                putExtra(extraKey, name)
                type = mode.toString()
            }
        }

        fun getNameFromIntent(intent: Intent?): String? {
            return intent?.getStringExtra(extraKey)
        }
    }
}
