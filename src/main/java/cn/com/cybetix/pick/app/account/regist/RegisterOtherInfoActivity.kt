/*
 * Collects the birthday and city still missing from a RegisterData passed in through the intent,
 * then uploads the local avatar and submits the registration. The RegisterData is read in
 * initPreData and filled in by the date picker, the city picker result or the location callback.
 * Each change calls updateConfirmButton, so confirm is enabled only when both birthday and city
 * are set. Confirm runs uploadAvatar, whose success stores the upload key and image size and then
 * calls submitRegistration. finish hands the edited RegisterData back to the caller as the
 * activity result.
 */
package cn.com.cybetix.pick.app.account.regist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.cybetix.pick.R
import account.api.AccountManager
import cn.com.cybetix.pick.app.account.api.LocationModel
import account.api.sms.SmsCountdown
import cn.com.cybetix.pick.app.account.city.ProfileCityActivity
import cn.com.cybetix.pick.app.account.city.entity.City
import cn.com.cybetix.pick.app.account.entity.POIInfo
import cn.com.cybetix.pick.app.account.entity.RegisterData
import app.login.complete.LoginCompleter
import app.upload.photo.UploadModel
import cn.com.cybetix.pick.app.profile.entity.UserPicVO
import app.route.RouteNavigator
import cn.com.cybetix.pick.app.setting.data.Time
import cn.com.cybetix.pick.base.BaseActivity
import app.net.ErrorHandler
import cn.com.cybetix.pick.sys.PermissionModel
import app.pick.model.EventTracker
import app.util2.ActivityLogger
import app.util2.ErrorConsumerHolder
import app.image.ImageUtil
import app.util2.ToastUtils
import cn.com.cybetix.pick.widget.NextStepButton
import app.ui.loading.LoadingDialog
import app.ui.loading.LoadingDialogManager
import app.ui.picker.DatePickerPopup
import app.ui.picker.PickerBuilder

import com.bigkoo.pickerview.listener.OnTimeSelectListener

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Calendar
import java.util.Date

/**
 * 登录的时候，完善剩余的资料
 */
class RegisterOtherInfoActivity : BaseActivity() {

    /**
     * Turns a location result into a city name from the loaded list. When the first city item has
     * type 1, its name is matched by matchCityName; otherwise its region is looked up among the
     * sub-cities of the last entry of cities. If neither gives a name, the first POI's city is
     * matched. setCity is called even with null, which clears the city and disables confirm.
     */
    private val callback by lazy {
        object : LocationModel.ResultCallback {
            override fun onResult(cityItemList: List<LocationModel.CityItem>, poiInfoList: List<POIInfo>?, errorNo: Int) {
                loadingDialog.dismiss()
                val cityResult = cityItemList.getOrNull(0)
                var cityTitle: String? = null
                if (cityResult != null) {
                    cityTitle = if (cityResult.cityInfo?.type == 1) {
                        matchCityName(cityResult.name)
                    } else {
                        cities?.last()?.cities?.firstOrNull {
                            it.name == cityResult.region
                        }?.name
                    }
                }
                if (cityTitle == null) {
                    cityTitle = matchCityName(poiInfoList?.getOrNull(0)?.city)
                }
                setCity(cityTitle)
            }

            /**
             * The dialog opened in requestLocationPermission is closed, and the user is asked to
             * choose a city by hand.
             */
            override fun onFailure() {
                loadingDialog.dismiss()
                ToastUtils.showFormat("获取位置失败，请手动选择城市")
            }
        }
    }
    /**
     * Province list with nested cities, filled asynchronously in initData; while it is null or
     * empty, matchCityName returns null and the location path yields no city.
     */
    private var cities: List<City>? = null

    // 头像没有
    // 名字
    private var nameView: TextView? = null
    // 生日需要三个部分，年月日
    private var yearView: TextView? = null
    private var monthView: TextView? = null
    private var dayView: TextView? = null
    private var divider1: View? = null
    private var divider2: View? = null
    // 城市
    private var cityView: TextView? = null

    private var confirmButton: Button? = null

    //需要设置的值
    private var registerData: RegisterData? = null

    /**
     * Built once in initViews; its listener writes the chosen date into registerData.
     */
    private var datePicker: DatePickerPopup? = null

    private val loadingDialog by lazy { LoadingDialog(this) }

    private val locationModel by lazy { LocationModel(this, callback) }

    override val layoutId: Int get() {
        return R.layout.activity_register_other_info
    }

    /**
     * Applies the city chosen in ProfileCityActivity; a cancelled pick leaves the current city
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK) {
            setCity(ProfileCityActivity.getResult(data))
        }
    }

    companion object RegisterDataIntent {

        private val EXTRA_DATA = "extra_data"

        /**
         * Request code for the city picker, matched in onActivityResult.
         */
        private const val REQUEST_CODE_CITY = 0x2cf

        /**
         * Returns null when registerData is null, so callers must handle getting no intent back.
         */
        fun createIntent(context: Context, registerData: RegisterData?): Intent? {
            if (registerData != null) {
                val intent = Intent(context, RegisterOtherInfoActivity::class.java)
                intent.putExtra(EXTRA_DATA, registerData)
                return intent
            }
            return null
        }

        /**
         * Reads a RegisterData stored under EXTRA_DATA, the same key finish uses for the result
         * intent.
         */
        fun getRegisterDataFromIntent(intent: Intent?): RegisterData? {
            if (intent != null) {
                return intent.getParcelableExtra(EXTRA_DATA)
            }
            return null
        }
    }

    /**
     * If registerData is still null once super.onCreate returns, the screen closes at once, and
     * finish then sets no result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (registerData == null) {
            finish()
        }
    }

    override fun initPreData() {
        super.initPreData()
        registerData = intent.getParcelableExtra(EXTRA_DATA)
    }

    /**
     * Loads the province and city list used by matchCityName; an error goes to the shared error
     * consumer and leaves cities null.
     */
    override fun initData() {
        super.initData()
        disposableBag?.add(AccountManager.loadCities().subscribe({
            cities = it
        }, ErrorConsumerHolder.instance.errorConsumer))
    }

    override fun initViews() {
        nameView = findViewById(R.id.tv_name)
        yearView = findViewById(R.id.tv_year)
        monthView = findViewById(R.id.tv_month)
        dayView = findViewById(R.id.tv_day)
        divider1 = findViewById(R.id.reference_1)
        divider2 = findViewById(R.id.reference_2)
        cityView = findViewById(R.id.tv_city)
        confirmButton = findViewById<NextStepButton>(R.id.btn_ok)
        // Birthday and city are shown only when already present, and the button state is then
        // computed from them.
        nameView?.text = registerData?.name
        if (registerData?.timeBirthDay != null) {
            showBirthday(registerData?.timeBirthDay?.date)
        }
        if (!TextUtils.isEmpty(registerData?.city)) {
            cityView?.text = registerData?.city
            cityView?.setTextColor(Color.BLACK)
        }
        updateConfirmButton()
        // The picker opens at the stored birthday, or at 1 January 1990 when none is set.
        val calendar = getBirthCalendar()
        val pickerBuilder = PickerBuilder(this, OnTimeSelectListener { date1, _ ->
            registerData?.timeBirthDay = Time(date1.time)
            showBirthday(date1)
            updateConfirmButton()
        })
        pickerBuilder.setDate(calendar)
        datePicker = pickerBuilder.build()
    }

    /**
     * Keeps the label, registerData and the button state in step whenever the city changes.
     */
    private fun setCity(city: String?) {
        cityView?.text = city
        registerData?.city = city
        updateConfirmButton()
    }

    override fun initListener() {
        confirmButton?.setOnClickListener {
            uploadAvatar()
        }
        // Tapping the birthday row opens the date picker, the city label opens the city list, and
        // the address button starts a location lookup.
        findViewById<LinearLayout>(R.id.layout)?.setOnClickListener {
            showDatePicker()
        }
        cityView?.setOnClickListener {
            openCityPicker()
        }
        findViewById<TextView>(R.id.btn_address)?.setOnClickListener {
            requestLocationPermission()
        }
    }

    /**
     * Scans provinces in order and returns the first province whose name appears in cityTitle, or
     * else the first of its sub-cities whose name appears there. For example, with cityTitle
     * "Shenzhen City", a province "Guangdong" does not match, but its sub-city "Shenzhen" does, so
     * "Shenzhen" is returned. A null cityTitle matches nothing and gives null.
     */
    private fun matchCityName(cityTitle: String?): String? {
        var resultCity: String? = null
        if (cities?.isNotEmpty() == true) {
            resultCity = cities?.mapNotNull {
                val parentName = it.name ?: ""
                if (cityTitle?.contains(parentName) == true) {
                    return@mapNotNull it.name
                }
                return@mapNotNull it.cities
                        ?.firstOrNull { cityTitle?.contains(it.name ?: "") ?: false }?.name
            }
                    ?.firstOrNull()
        }
        return resultCity
    }

    /**
     * On grant, the loading dialog stays up until the location callback dismisses it; on denial,
     * an explanation is shown instead.
     */
    private fun requestLocationPermission() {
        PermissionModel(this).requestPermissions(*PermissionModel.locationPermissions) {
            granted {
                loadingDialog.show()
                locationModel.startLocation()
            }
            denied {
                loadingDialog.hide()
                ToastUtils.showTextResource(R.string.app_permission_reason_location)
            }
        }
    }

    /**
     * Re-syncs the picker to the stored birthday each time, so it opens at the last choice.
     */
    private fun showDatePicker() {
        datePicker?.setSelectedDate(getBirthCalendar())
        datePicker?.show()
    }

    /**
     * Besides building the calendar, this redraws the birthday labels when a birthday is stored.
     */
    private fun getBirthCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        if (registerData != null) {
            if (registerData?.timeBirthDay != null) {
                showBirthday(registerData?.timeBirthDay?.date)
                calendar.time = registerData?.timeBirthDay?.date
            } else {
                calendar.set(1990, Calendar.JANUARY, 1)
            }
        } else {
            calendar.set(1990, Calendar.JANUARY, 1)
        }
        return calendar
    }

    /**
     * Confirm is enabled only when both a birthday and a non-empty city are set.
     */
    private fun updateConfirmButton() {
        confirmButton?.isEnabled = registerData?.timeBirthDay != null && !TextUtils.isEmpty(registerData?.city)
    }

    /**
     * Calendar.MONTH is zero-based, so March gives 2 and is shown as 3. Month, day and both
     * dividers are made visible here, so a set birthday always shows all three parts.
     */
    private fun showBirthday(date: Date?) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        yearView?.text = getString(R.string.format_year, year)
        yearView?.setTextColor(Color.BLACK)
        divider1?.visibility = View.VISIBLE
        monthView?.visibility = View.VISIBLE
        monthView?.text = getString(R.string.format_month, month)
        monthView?.setTextColor(Color.BLACK)
        divider2?.visibility = View.VISIBLE
        dayView?.visibility = View.VISIBLE
        dayView?.text = getString(R.string.format_day, day)
        dayView?.setTextColor(Color.BLACK)
    }

    private fun openCityPicker() {
        RouteNavigator.startIntent(this, ProfileCityActivity.createIntent(this), REQUEST_CODE_CITY)
    }

    /**
     * Uploads the local avatar file, passing an empty path when none is set.
     */
    private fun uploadAvatar() {
        val filePath = registerData?.localAvatar?.path
        LoadingDialogManager.showCancelableLoading(activity)
        disposableBag?.add(UploadModel.uploadFile(filePath ?: "")
                .subscribe({ uploadResponse ->
                    registerData?.avatar = uploadResponse.ossKey
                    // The stored key becomes the only entry of userPicList, with its width and
                    // height read from the same local file.
                    val pair = ImageUtil.instance.getImageSize(registerData?.localAvatar?.path ?: "")
                    registerData?.userPicList = arrayListOf(
                            UserPicVO(registerData?.avatar,
                                    pair.first,
                                    picHeight = pair.second))
                    ActivityLogger.instance.logInfo("uploadResponse", uploadResponse.toString())
                    // Registration starts only after the upload succeeds, so the avatar key is
                    // part of the submitted data.
                    submitRegistration()
                }, { throwable ->
                    ErrorHandler.handleError(throwable)
                    // The loading dialog is closed here because submitRegistration is never
                    // reached on upload failure.
                    LoadingDialogManager.dismissIfHasView(activity)
                }))
    }

    private fun submitRegistration() {
        if (registerData == null) {
            return
        }
        // Results are observed on the main thread because both handlers touch dialogs, toasts and
        // the next screen.
        disposableBag?.add(
                AccountManager.register(registerData!!)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            LoadingDialogManager.dismissIfHasView(activity)
                            // On success, the SMS countdown is reset before LoginCompleter takes
                            // over.
                            SmsCountdown.getInstance().reset()
                            LoginCompleter.completeLogin(activity, response, false)
                        }, { throwable ->
                            EventTracker.instance.trackRegisterFinish(tracker2, false)
                            LoadingDialogManager.dismissIfHasView(activity)
                            // Null-pointer and illegal-argument errors get a generic failure
                            // toast; all other errors go to ErrorHandler.
                            if (throwable is java.lang.NullPointerException || throwable is IllegalArgumentException) {
                                ToastUtils.showFormat("注册失败")
                            } else {
                                ErrorHandler.handleError(throwable)
                            }
                        }))
    }

    /**
     * Returns the edited RegisterData to the caller under EXTRA_DATA, so birthday, city and avatar
     * changes made here reach the caller.
     */
    override fun finish() {
        if (registerData != null) {
            val intent = Intent()
            intent.putExtra(EXTRA_DATA, registerData)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    /**
     * Both dialogs are dismissed so none is left attached to the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        datePicker?.dismiss()
        loadingDialog.dismiss()
    }

}
