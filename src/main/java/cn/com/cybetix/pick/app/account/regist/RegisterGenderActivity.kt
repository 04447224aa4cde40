/*
 * Lets the user choose a gender during registration and stores it on a RegisterData object
 * received as an intent extra. Tapping either option's background or its check icon writes 1 or 0
 * into the data. It then redraws both options through updateGenderSelection, which also decides
 * whether the next-step button is enabled. The button passes the data to the name step, and a
 * successful result from that step replaces the local data.
 */
package cn.com.cybetix.pick.app.account.regist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.entity.RegisterData
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.widget.NextStepButton
import cn.com.cybetix.pick.widget.WeightLinearLayout
import app.route.RouteNavigator

class RegisterGenderActivity : BaseActivity() {
    private var manBackground: View? = null
    private var womanBackground: View? = null
    private var manLabel: TextView? = null
    private var womanLabel: TextView? = null
    private var manCheckIcon: ImageView? = null
    private var womanCheckIcon: ImageView? = null
    private var okButton: Button? = null
    private var registerData: RegisterData? = null

    companion object {
        fun createIntent(context: Context, registerData: RegisterData): Intent {
            return Intent(context, RegisterGenderActivity::class.java).apply {
                this.putExtra(extraDataKey, registerData)
            }
        }

        /**
         * Reads the data from a result intent; a null intent gives null.
         */
        fun getRegisterDataFromIntent(intent: Intent?): RegisterData? {
            return intent?.getParcelableExtra(extraDataKey)
        }
    }

    override val layoutId: Int? get() {
        return R.layout.activity_register_gender
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // This must match the request code used by the okButton launch below, or the name
            // step's result is dropped.
            0x2F6 -> {
                if (resultCode != Activity.RESULT_OK) return

                registerData = RegisterNameActivity.getRegisterDataFromIntent(data)
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Finishes when no registration data came in.
        if (registerData == null) {
            finish()
        }
    }

    override fun initPreData() {
        super.initPreData()

        val data = intent.getParcelableExtra<RegisterData>(extraDataKey)

        registerData = data
    }

    override fun initListener() {
        super.initListener()

        manBackground?.setOnClickListener {
            // Here 1 stands for the man option and 0 for the woman option, the same values
            // updateGenderSelection checks. The order of storing and redrawing does not matter,
            // since the redraw takes the value as a parameter.
            registerData?.gender = 1
            updateGenderSelection(1)
        }

        // Each check icon forwards to its background, so both tap targets run the same handler.
        manCheckIcon?.setOnClickListener {
            manBackground?.performClick()
        }

        womanBackground?.setOnClickListener {
            updateGenderSelection(0)
            registerData?.gender = 0
        }

        womanCheckIcon?.setOnClickListener {
            womanBackground?.performClick()
        }

        okButton?.setOnClickListener {
            val intent = RegisterNameActivity.createIntent(this@RegisterGenderActivity, registerData)

            RouteNavigator.startIntent(this, intent, 0x2F6)
        }
    }

    override fun initViews() {
        manBackground = findViewById<WeightLinearLayout>(R.id.ll_man_bg)
        womanBackground = findViewById<WeightLinearLayout>(R.id.ll_woman_bg)
        manLabel = findViewById(R.id.tv_man)
        womanLabel = findViewById(R.id.tv_woman)
        manCheckIcon = findViewById(R.id.iv_pick_man)
        womanCheckIcon = findViewById(R.id.iv_pick_woman)
        okButton = findViewById<NextStepButton>(R.id.btn_ok)

        // Restores the stored choice on entry; null leaves both options unselected and the button
        // disabled.
        updateGenderSelection(registerData?.gender)
    }

    private fun updateGenderSelection(gender: Int?) {
        // Both options are reset to the unselected look first, so only the chosen one ends up
        // highlighted.
        manBackground?.setBackgroundResource(R.drawable.shape_regist_gender_background_normal)
        womanBackground?.setBackgroundResource(R.drawable.shape_regist_gender_background_normal)
        manLabel?.setTextColor(Color.parseColor("#4D000000"))
        womanLabel?.setTextColor(Color.parseColor("#4D000000"))

        // The button is enabled for any non-null value, then the else branch disables it again for
        // values other than 0 and 1. For example, gender 2 ends with no option highlighted and the
        // button disabled.
        if (gender != null) {
            okButton?.isEnabled = true
        }

        when (gender) {
            1 -> {
                manBackground?.setBackgroundResource(R.drawable.shape_regist_gender_background_man_selected)
                manLabel?.setTextColor(Color.WHITE)
            }
            0 -> {
                womanBackground?.setBackgroundResource(R.drawable.shape_regist_gender_background_woman_selected)
                womanLabel?.setTextColor(Color.WHITE)
            }
            else -> {
                okButton?.isEnabled = false
            }
        }
    }
}
