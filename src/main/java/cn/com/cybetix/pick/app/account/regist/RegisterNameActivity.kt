/*
 * Collects the user's name during registration and passes it on to the avatar step. The
 * RegisterData object arrives as a Parcelable extra and is held in registerData, which is set only
 * by initPreData and onActivityResult. Typing re-validates the trimmed text and toggles the error
 * tag and the OK button. The OK button or the keyboard's Go action writes the trimmed name into
 * the object and starts the avatar screen with avatarRequestCode. Whatever object is held when the
 * activity finishes is returned to the caller with RESULT_OK.
 */
package cn.com.cybetix.pick.app.account.regist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.entity.RegisterData
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.widget.NextStepButton
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.route.RouteNavigator
import cn.com.cybetix.pick.ui.MaxLengthFilter
import app.util2.InputChecker
import app.util2.KeyboardUtils

class RegisterNameActivity : BaseActivity() {

    companion object {
        private const val extraDataKey = "extra_data"

        fun getExtraDataKey(): String = extraDataKey

        /**
         * The data is stored under extraDataKey, the same key that initPreData,
         * getRegisterDataFromIntent and finish use, so all four must keep using it.
         */
        fun createIntent(context: Context, data: RegisterData?): Intent {
            val intent = Intent(context, RegisterNameActivity::class.java)
            intent.putExtra(extraDataKey, data)
            return intent
        }

        fun getRegisterDataFromIntent(intent: Intent?): RegisterData? {
            return intent?.getParcelableExtra(getExtraDataKey())
        }

        /**
         * Returns the live field, so once onActivityResult replaces the object, later clicks see
         * the new one.
         */
        fun getRegisterData(activity: RegisterNameActivity): RegisterData? = activity.registerData

        fun getAvatarRequestCode(): Int = avatarRequestCode
        /**
         * The same code is sent when starting the avatar screen and checked in onActivityResult,
         * which ignores results for any other code.
         */
        private const val avatarRequestCode = 0x314
    }

    var nameEdit: EditText? = null
    var tagView: TextView? = null
    var okButton: Button? = null

    private var registerData: RegisterData? = null

    override val layoutId: Int? = R.layout.activity_register_name

    override fun initViews() {
        nameEdit = findViewById(R.id.ed_name)
        tagView = findViewById(R.id.tv_tag)
        okButton = findViewById<NextStepButton>(R.id.btn_ok)
        // Assigning the array replaces any filters the EditText already had.
        nameEdit?.filters = arrayOf<InputFilter>(MaxLengthFilter(20))
        // Prefills a name that was entered earlier and puts the cursor at its end, so "Ann" gives
        // selection 3.
        if (null != registerData) {
            if (!TextUtils.isEmpty(registerData!!.name)) {
                nameEdit?.setText(registerData!!.name)
                nameEdit?.setSelection(registerData?.name?.length ?: 0)
            }
        }
    }

    override fun initListener() {
        okButton?.setOnClickListener(object : View.OnClickListener {

            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // Without data the click is only tracked and nothing is started.
                if (null == getRegisterData(this@RegisterNameActivity)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                // The trim drops leading and trailing characters up to the space, including tabs
                // and newlines, so "  Ann\n" is saved as "Ann".
                getRegisterData(this@RegisterNameActivity)?.name = nameEdit?.text.toString().trim { it <= ' ' }

                val intent = RegisterAvatarActivity.createIntent(this@RegisterNameActivity, getRegisterData(this@RegisterNameActivity))

                RouteNavigator.startIntent(this@RegisterNameActivity, intent, getAvatarRequestCode())
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        nameEdit?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                // Three states: empty hides the tag and disables OK, text rejected by InputChecker
                // shows the tag and disables OK, and anything else hides the tag and enables OK.
                val s = editable.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(s)) {
                    tagView?.visibility = View.INVISIBLE
                    okButton?.isEnabled = false
                } else if (InputChecker.isInvalid(s)) {
                    tagView?.visibility = View.VISIBLE
                    okButton?.isEnabled = false
                } else {
                    tagView?.visibility = View.INVISIBLE
                    okButton?.isEnabled = true
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        nameEdit?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                val s = nameEdit?.text.toString().trim { it <= ' ' }
                // Go is consumed even when the text is rejected. Other actions return false and
                // fall back to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (!TextUtils.isEmpty(s) && !InputChecker.isInvalid(s)) {
                        saveNameAndNext()
                    }
                    return true
                }
                return false
            }

        })
    }

    fun saveNameAndNext() {
        // Without data nothing is saved or started.
        val data = registerData ?: return
        data.name = nameEdit?.text?.toString()?.trim { it <= ' ' }
        val intent = RegisterAvatarActivity.createIntent(this, data)
        RouteNavigator.startIntent(this, intent, avatarRequestCode)
    }

    override fun initPreData() {
        registerData = intent.getParcelableExtra(extraDataKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() here runs the override below, so the caller still gets RESULT_OK with a null
        // extra.
        if (null == registerData) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == avatarRequestCode && resultCode == RESULT_OK) {
            // Takes the object the avatar flow sent back, so a later return or finish passes on
            // its edits.
            registerData = RegisterGenderActivity.getRegisterDataFromIntent(data)
        }
    }

    override fun onStop() {
        super.onStop()
        nameEdit?.let {
            // Hides the soft keyboard whenever the screen stops being visible.
            KeyboardUtils.hideKeyboard(it)
        }
    }

    // Hands the (possibly updated) registration data back to the caller.
    override fun finish() {
        // RESULT_OK is set on every exit, including back presses, so callers must check the extra
        // rather than the result code.
        val intent = Intent()
        intent.putExtra(extraDataKey, registerData)
        setResult(RESULT_OK, intent)
        super.finish()
    }

}
