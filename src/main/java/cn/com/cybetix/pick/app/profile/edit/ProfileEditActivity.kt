/*
 * Edits a user profile that arrives as an intent extra. It shows header, name, gender, birthday,
 * city and description rows plus a photo list in a RecyclerView, and records only changed values
 * in a ProfileEditInfo. Each picker, sub-activity result or photo action updates the row's note
 * and the matching editInfo field, which is set to null when the new value equals the original. It
 * then calls updateSaveState to switch the title-bar save action on or off. Saving first uploads
 * photos that exist only locally and writes their returned URLs back, then sends the profile with
 * removed photos marked and posts the result on the event hub.
 */
package cn.com.cybetix.pick.app.profile.edit

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.city.ProfileCityActivity
import cn.com.cybetix.pick.app.account.entity.UserInfo
import cn.com.cybetix.pick.app.album.AlbumActivity
import app.camera.CameraHelper
import app.json.ContextHolder
import app.net.ErrorHandler
import cn.com.cybetix.pick.app.pick.api.upload.UploadPhotoResponse
import app.profile.api.UserRelationRepository
import cn.com.cybetix.pick.app.profile.entity.ProfileEditInfo
import cn.com.cybetix.pick.app.profile.entity.UserPicVO
import app.profile.model.UserRecord
import app.route.RouteNavigator
import cn.com.cybetix.pick.app.setting.data.Time
import app.shape.dialog.ActionSheetDialog
import app.ui.action.model.TextItem
import app.ui.loading.LoadingDialogManager
import app.ui.picker.DatePickerPopup
import app.ui.picker.PickerBuilder
import app.upload.photo.UploadModel
import app.util2.ImageLoadHelper
import app.util2.PickDialogs
import app.util2.ResourceUtils
import app.util2.ScreenUtils
import app.util2.ToastUtils
import cn.com.cybetix.pick.base.BaseActivity
import event.hub.EventHub
import cn.com.cybetix.pick.sys.PermissionModel
import cn.com.cybetix.pick.widget.SBottomSheetDialog
import cn.com.cybetix.pick.widget.WeightFrameLayout
import cn.com.cybetix.pick.widget.dialog.AlertDialog

import com.bigkoo.pickerview.listener.OnTimeSelectListener

import io.reactivex.functions.Consumer

import org.jetbrains.anko.textColorResource

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ProfileEditActivity : BaseActivity() {

    /**
     * Original profile read from the intent; comparisons against it decide whether a field in
     * editInfo is pending or cleared back to null.
     */
    private var userInfo: UserInfo? = null

    /**
     * Mirrors whether the save action is enabled; onSaveClick ignores clicks while false and
     * onBackPressed only asks before leaving when true.
     */
    private var editable = false
    /**
     * Recreated on every showPhotoSheet call and kept so the permission callbacks can release the
     * sheet once they start the camera or album.
     */
    private var sheetDialog: SBottomSheetDialog? = null

    /**
     * Holds only pending edits, where a null field means unchanged. Its two photo lists are the
     * original list, used for diffing, and the working list that deletes, reorders and new photos
     * change.
     */
    private val editInfo = ProfileEditInfo()

    private var funFrame: FrameLayout? = null
    private var funTextView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ProfileEditAdapter? = null

    init {
        ResourceUtils.getColor(R.color.colorBlackDarkTitle)
    }

    private var titleColor = Color.BLACK
    /**
     * Row models for the adapter in display order; the TextItem rows are matched by identity in
     * onContentClick, so the same instances must stay in this list.
     */
    private val items = ArrayList<Any>()
    
    private val headerItem = HeaderItem()
    private val nameRow = TextItem(R.string.mine_edit_nick)
    private val genderRow = TextItem(R.string.mine_edit_sex)
    private val birthdayRow = TextItem(R.string.mine_edit_birth)
    private val cityRow = TextItem(R.string.mine_edit_city)
    private val descRow = TextItem(R.string.mine_edit_text, 1)

    /**
     * Created once in initViews and reused, with its selected date reset from getBirthdayCalendar
     * before each show.
     */
    private var birthdayPicker: DatePickerPopup? = null
    /**
     * Built on the first showGenderDialog call and reused afterwards, so its items read the
     * current gender through getGenderValue when they bind.
     */
    private var genderDialog: ActionSheetDialog? = null

    companion object {
        /**
         * Packs the profile under extraDataKey, the same key initPreData reads back with
         * getParcelableExtra.
         */
        fun createIntent(context: Context, userInfo: UserInfo): Intent {
            return Intent(context, ProfileEditActivity::class.java).apply {
                putExtra(BaseActivity.extraDataKey, userInfo)
            }
        }

        /**
         * Each code is distinct, so onActivityResult can route every returning result to exactly
         * one branch.
         */
        var cityRequestCode = 311
        var nameRequestCode = 310
        var descRequestCode = 338
        private var photoCropRequestCode = 339
        private var avatarCropRequestCode = 334
        private var albumPhotoRequestCode = 337
        private var albumAvatarRequestCode = 333
        private var cameraPhotoRequestCode = 340
        private var cameraAvatarRequestCode = 341

    }

    /**
     * Save is enabled only while editInfo reports something pending, so reverting every field to
     * its original disables it again.
     */
    private fun updateSaveState() {
        setEditable(!editInfo.isEmpty())
    }

    /**
     * Closes the sheet 200 ms after a choice, through a Handler on the calling thread, so the
     * refreshed check icon is drawn before the sheet goes away.
     */
    private fun dismissGenderDialog() {
        Handler().postDelayed({
            genderDialog?.dismissIfShowing()
        }, 200)
    }

    /**
     * Returns the live instance, so the listeners' writes through it change the same state that
     * updateSaveState checks.
     */
    fun getEditInfo(): ProfileEditInfo {
        return editInfo
    }

    /**
     * The default is 1990-01-01 00:00:00, and the month is zero-based, so 0 is January. The pending
     * birthday, or else the stored "yyyy-MM-dd" birthday, replaces it when present. A parse failure
     * is printed and the default is kept.
     */
    private fun getBirthdayCalendar(): Calendar {
        val cal = Calendar.getInstance()
        cal.set(1990, 0, 1, 0, 0, 0)
        if (editInfo.birthday != null || userInfo?.birthDay != null){
            try {
                cal.time = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(editInfo.birthday ?: userInfo?.birthDay)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return cal
    }

    /**
     * Pending gender first, then the original, then 0. For example, with no pending value and
     * original gender 1 it returns 1, and when both are null the female option (0) shows as
     * selected.
     */
    private fun getGenderValue(): Int {
        return editInfo.gender ?: userInfo?.gender ?: 0
    }

    /**
     * Empty marker types added to items to stand for the header, divider and spacer positions.
     */
    class HeaderItem
    class DividerItem
    class SpacerItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Two fixed options (1 for male, 0 for female) whose check icons come from getGenderValue, so
     * they reflect a pending choice and not just the stored one.
     */
    private fun showGenderDialog() {
        if (genderDialog == null) {
            val items = ArrayList<SBottomSheetDialog.Item>()

            val boySubItem = object: SBottomSheetDialog.Item() {
                override fun onBind(textView: TextView) {
                    textView.setText(R.string.common_male)
                    textView.setTextColor(titleColor)
                    val padding: Int = ScreenUtils.dpToPx(23f)
                    val paddingVertical: Int = ScreenUtils.dpToPx(16f)
                    textView.setPadding(padding, paddingVertical, padding, paddingVertical)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (getGenderValue() == 1) R.mipmap.pick_ic_selbox_sel else R.mipmap.pick_ic_selbox_nor, 0)
                }
            }.apply {
                setClickListener(object: SBottomSheetDialog.Item.ItemClickListener {
                    override fun onItemClick(textView: TextView) {
                        // Choosing the gender the user already has clears the pending value
                        // instead of storing a duplicate. With original gender 1, tapping male
                        // sets gender to null and getGenderValue still returns 1.
                        if (userInfo?.gender == 1) {
                            getEditInfo().gender = null
                        } else {
                            getEditInfo().gender = 1
                        }
                        // The note is set to male even when the pending value was cleared, because
                        // the effective gender is male either way.
                        genderRow.note = getString(R.string.common_male)
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (getGenderValue() == 1) R.mipmap.pick_ic_selbox_sel else R.mipmap.pick_ic_selbox_nor, 0)
                        adapter?.notifyDataSetChanged()
                        genderDialog?.refreshList()
                        updateSaveState()
                        dismissGenderDialog()
                    }
                })
            }
            items.add(boySubItem)

            val girlSubItem = object: SBottomSheetDialog.Item() {
                override fun onBind(textView: TextView) {
                    textView.setText(R.string.common_female)
                    textView.setTextColor(titleColor)
                    val padding: Int = ScreenUtils.dpToPx(23f)
                    val paddingVertical: Int = ScreenUtils.dpToPx(16f)
                    textView.setPadding(padding, paddingVertical, padding, paddingVertical)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (getGenderValue() == 0) R.mipmap.pick_ic_selbox_sel else R.mipmap.pick_ic_selbox_nor, 0)
                }
            }.apply {
                setClickListener(object : SBottomSheetDialog.Item.ItemClickListener {
                    override fun onItemClick(textView: TextView) {
                        // Same toggle for 0: re-choosing the original female value clears the
                        // pending gender, and any other original stores 0.
                        if (userInfo?.gender == 0) {
                            getEditInfo().gender = null
                        } else {
                            getEditInfo().gender = 0
                        }
                        genderRow.note = getString(R.string.common_female)
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (getGenderValue() == 0) R.mipmap.pick_ic_selbox_sel else R.mipmap.pick_ic_selbox_nor, 0)
                        adapter?.notifyDataSetChanged()
                        genderDialog?.refreshList()
                        updateSaveState()
                        dismissGenderDialog()
                    }
                })
            }
            items.add(girlSubItem)

            genderDialog = ActionSheetDialog(activity).apply {
                setMessage("性别")
                setItems(items, false)
                setContentMargins(27, 0, 27, 0)
            }
        }

        genderDialog?.show()
    }

    /**
     * Does nothing while not editable. A valid edit shows a loading dialog and either uploads
     * photos first, when the photo list differs from the original, or saves directly. An invalid
     * edit closes the screen with RESULT_OK without sending anything.
     */
    private fun onSaveClick() {
        if (editable) {
            if (editInfo.isValid) {
                LoadingDialogManager.showCancelableLoading(activity)
                // The lists are compared by content and order, so a delete, an addition or a
                // reorder all lead through the upload path.
                if (editInfo.userPicList != editInfo.originUserPicList) {
                    uploadPendingPhotos()
                } else {
                    saveProfile()
                }
            } else {
                setResult(RESULT_OK)
                finish()
            }

        }
    }

    /**
     * The title-bar action button is the save trigger.
     */
    override fun onFunClickListener(view: View) {
        super.onFunClickListener(view)
        onSaveClick()
    }

    /**
     * Collects the photos that have a local path but no remote URL. paths and newItems are filled
     * together so their indexes match, and the upload response is mapped back by that index. With
     * none to upload it goes straight to saveProfile.
     */
    private fun uploadPendingPhotos() {
        LoadingDialogManager.showCancelableLoading(activity)
        if (editInfo.userPicList != editInfo.originUserPicList) {
            val newItems = ArrayList<UserPicVO>()
            val paths = ArrayList<String>()
            val iterator = editInfo.userPicList.iterator()
            while (iterator.hasNext()) {
                val imageItem = iterator.next()
                if (!TextUtils.isEmpty(imageItem.localUrl) && TextUtils.isEmpty(imageItem.photoUrl)) {
                    // Provides a non-null value for the nullable local path; the isEmpty check
                    // above already excludes null.
                    val uploadPath = imageItem.localUrl ?: continue
                    paths.add(uploadPath)
                    newItems.add(imageItem)
                }
            }


            if (paths.size > 0) {
                disposableBag?.add(UploadModel.uploadImages(paths, 0, 1, null)
                    .subscribe(Consumer<ArrayList<UploadPhotoResponse?>> { uploadList ->
                        // Fill in the uploaded URLs in upload order
                        for (i in 0..uploadList.size) {
                            // getOrNull on both lists keeps a response shorter or longer than
                            // newItems from throwing; an unmatched item keeps a null photoUrl.
                            newItems.getOrNull(i)?.let {
                                it.photoUrl = uploadList.getOrNull(i)?.content_url
                            }
                        }
                        saveProfile()
                    }, Consumer<Throwable> { error ->
                        LoadingDialogManager.dismissIfHasView(activity)
                        ErrorHandler.handleError(error)
                    })
                )
            } else {
                saveProfile()
            }

        }


    }

    /**
     * Sends the current photos in their current order, followed by copies of the removed originals
     * with picStatus 404. For example, original [A, B, C] and current [C, A] send [C, A, B(404)].
     * removeAll matches by equals. When the current list is empty, newList stays empty and no
     * removed originals are added.
     */
    private fun saveProfile() {
        val newList = ArrayList<UserPicVO>()
        if (editInfo.userPicList.size > 0) {
            val delList = ArrayList<UserPicVO>()
            newList.addAll(editInfo.userPicList)
            delList.addAll(editInfo.originUserPicList)
            delList.removeAll(newList)
            // Photos removed from the original list are sent along with status 404
            delList.forEach {
                newList.add(it.copy(picStatus = 404))
            }
        }
        // Sends a copy with the merged list, so editInfo's own working list keeps only the live
        // photos.
        val userData = editInfo.copy(userPicList = newList)
        disposableBag?.add(UserRelationRepository.updateProfile(userData).subscribe(
            Consumer<UserInfo> {
                LoadingDialogManager.dismissIfHasView(activity)
                setResult(RESULT_OK)
                ToastUtils.showFormat("资料已更新")
                EventHub.post(UserRecord(it.userId, it))
                finish()
            }, Consumer<Throwable> {
                LoadingDialogManager.dismissIfHasView(activity)
                ErrorHandler.handleError(it)
            })
        )
    }

    override fun initData() {
        super.initData()
    }

    override val layoutId: Int get() {
        return R.layout.activity_pick_mine_info
    }

    /**
     * Reads the profile and builds the row list that the adapter created in initViews displays.
     * The gender note shows male only for 1; any other value, including null, shows female.
     */
    override fun initPreData() {
        super.initPreData()

        userInfo = intent.getParcelableExtra(BaseActivity.extraDataKey)

        items.add(headerItem)
        items.add(SpacerItem())

        nameRow.note = userInfo?.userName
        items.add(nameRow)
        genderRow.note = getString(if (userInfo?.gender == 1) R.string.common_male else R.string.common_female)
        items.add(genderRow)

        birthdayRow.note = userInfo?.birthDay
        items.add(birthdayRow)

        cityRow.note = userInfo?.city
        items.add(cityRow)

        items.add(DividerItem())

        items.add(SpacerItem())

        // The description is flattened to one line for the row. That flattened note is what is
        // later handed to the description editor.
        descRow.note = userInfo?.desc?.replace("\n", " ")?.trim()
        items.add(descRow)

        items.add(DividerItem())


        // The same photos go into both lists; the original list stays untouched for the diff in
        // onSaveClick and saveProfile.
        editInfo.originUserPicList.addAll(userInfo?.userPicList ?: ArrayList())
        editInfo.userPicList.addAll(userInfo?.userPicList ?: ArrayList())

    }

    override fun initViews() {
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // The non-null assertion throws if the layout has no title_bar view.
        val llFun = findViewById<LinearLayout>(R.id.title_bar)!!
        funFrame = llFun.findViewById<WeightFrameLayout>(R.id.fl_fun)
        funTextView = llFun.findViewById<TextView>(R.id.tv_fun)
        // Save starts disabled, since nothing is pending yet.
        setEditable(false)

        // The chosen date is formatted as yyyy-MM-dd and compared with the stored birthday string.
        // A match clears the pending birthday, so picking the original date again disables save if
        // nothing else changed.
        birthdayPicker = PickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                val birthdayString = Time(date).formatTime("yyyy-MM-dd")
                birthdayRow.note = birthdayString
                adapter?.notifyDataSetChanged()
                if (birthdayString == userInfo?.birthDay) {
                    editInfo.birthday = null
                } else {
                    editInfo.birthday = birthdayString
                }
                updateSaveState()
            }
        }).apply {
            setDate(getBirthdayCalendar())
        }.build()

        // The adapter starts from the profile's own photo list, and later changes are pushed to it
        // through setPics with editInfo's working list.
        adapter = ProfileEditAdapter(userInfo?.userPicList, items, object : ProfileEditAdapter.ProfileEditListener {
            override fun onDeletePhoto(index: Int) {
                // An out-of-range index removes nothing, but the save state is still recomputed.
                if (editInfo.userPicList.size > index) {
                    editInfo.userPicList.removeAt(index)
                    adapter?.setPics(editInfo.userPicList)
                }
                updateSaveState()
            }

            override fun onAddPhoto() {
                showPhotoSheet(false)
            }

            override fun onCover() {
                showPhotoSheet(true)
            }

            // Rebuilds the working list from the adapter's mixed list after a drag, keeping only
            // UserPicVO entries in their new order.
            override fun onOrder(userPicList: ArrayList<Any>) {
                editInfo.userPicList.clear()
                userPicList.forEach {
                    if (it is UserPicVO) {
                        editInfo.userPicList.add(it)
                    }
                }
                updateSaveState()
            }

            override fun onContentClick(t: TextItem?) {
                if (t == nameRow) {
                    // Pre-fills the name editor with the pending name when it is non-empty, else
                    // the original name, else an empty string.
                    val name = if (!TextUtils.isEmpty(getEditInfo().name)) { getEditInfo().name ?: "" } else { userInfo?.userName ?: "" }
                    RouteNavigator.startIntent(activity, ProfileEditNameActivity.createIntent(activity, name), nameRequestCode)
                } else if (t == birthdayRow) {
                    birthdayPicker?.setSelectedDate(getBirthdayCalendar())
                    birthdayPicker?.show()
                } else if (t == genderRow) {
                    showGenderDialog()
                } else if (t == cityRow) {
                    RouteNavigator.startIntent(activity, ProfileCityActivity.createIntent(activity), cityRequestCode)
                } else if (t == descRow) {
                    RouteNavigator.startIntent(activity, ProfileEditNameActivity.createIntent(activity, descRow.note ?: "", 1), descRequestCode)
                }
            }
        })

        recyclerView?.adapter = adapter

    }

    /**
     * With pending edits, back asks whether to save or discard instead of leaving at once.
     */
    override fun onBackPressed() {
        if (editable) {
            showDiscardDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Confirm runs the same path as the save button, which finishes only after a successful
     * request or when editInfo is invalid. Cancel finishes at once and drops the edits.
     */
    private fun showDiscardDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.mine_message3)
        builder.setPositiveButton(R.string.mine_confirm, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                onSaveClick()
            }
        })
        builder.setNegativeButton(R.string.common_cancel, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                finish()
            }
        })
        builder.show2()
    }

    /**
     * Sets the enabled state of the title-bar action frame and records the flag that onSaveClick
     * and onBackPressed read.
     */
    private fun setEditable(newState: Boolean) {
        if (newState) {
            funFrame?.isEnabled = true
            funTextView?.textColorResource = R.color.colorBlack
        } else {
            funTextView?.textColorResource = R.color.colorBlack
            funFrame?.isEnabled = false
        }
        this.editable = newState
    }

    /**
     * Only RESULT_OK results are handled; cancelled sub-screens leave rows and editInfo unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            when (requestCode) {
                nameRequestCode -> {
                    val newName = ProfileEditNameActivity.getNameFromIntent(data)
                    nameRow.note = newName
                    adapter?.notifyDataSetChanged()

                    // Without an original profile the row still shows the new name, but no edit is
                    // recorded.
                    if (userInfo == null) return

                    if (userInfo?.userName == newName) {
                        editInfo.name = null
                    } else {
                        editInfo.name = newName
                    }
                    updateSaveState()
                }
                descRequestCode -> {
                    val desc = ProfileEditNameActivity.getNameFromIntent(data)
                    descRow.note = desc
                    adapter?.notifyDataSetChanged()

                    // null and an empty string count as equal on both sides, so clearing an absent
                    // description records nothing.
                    if ((userInfo?.desc ?: "") == (desc ?: "")) {
                        editInfo.desc = null
                    } else {
                        editInfo.desc = desc
                    }
                    updateSaveState()
                }
                cityRequestCode -> {
                    val newCity = ProfileCityActivity.getResult(data)
                    cityRow.note = newCity
                    adapter?.notifyDataSetChanged()

                    if (userInfo == null) return

                    // Kotlin's nullable String.equals treats two nulls as equal, so a missing city
                    // compared with a missing result clears the pending city.
                    if (userInfo?.city.equals(newCity)) {
                        editInfo.city = null
                    } else {
                        editInfo.city = newCity
                    }
                    updateSaveState()
                }

                // Album picks are not applied directly; the first selected item goes to the crop
                // screen under the avatar or photo crop code, which decides how it is applied.
                albumAvatarRequestCode -> {
                    val selected = AlbumActivity.getSelectedItems(data)
                    var item = selected?.getOrNull(0)
                    if (selected != null && item != null) {
                        RouteNavigator.startIntent(this, ProfileEditAvatarActivity.createIntent(this, item.path, false), avatarCropRequestCode)
                    }
                }

                albumPhotoRequestCode -> {
                    val selected = AlbumActivity.getSelectedItems(data)
                    var item = selected?.getOrNull(0)
                    if (selected != null && item != null) {
                        RouteNavigator.startIntent(this, ProfileEditAvatarActivity.createIntent(this, item.path, false), photoCropRequestCode)
                    }
                }

                // Both crop results end in applyPhotoPath; a missing URI or path returns without
                // changes.
                avatarCropRequestCode, photoCropRequestCode -> {
                    val result = ProfileEditAvatarActivity.getResultUri(data) ?: return
                    applyPhotoPath(result.path?:return, requestCode)
                }
                // The camera writes to CameraHelper.savePath, and only an existing file at that
                // path goes on to cropping.
                cameraPhotoRequestCode -> {
                    val path = CameraHelper.savePath
                    val imageFile: File? = path?.let {
                        return@let File(it)
                    }
                    if (imageFile?.exists() == true) {
                        RouteNavigator.startIntent(activity, ProfileEditAvatarActivity.createIntent(this, path, false), photoCropRequestCode)
                    }
                }
                cameraAvatarRequestCode -> {
                    val path = CameraHelper.savePath
                    val imageFile: File? = path?.let {
                        return@let File(it)
                    }
                    if (imageFile?.exists() == true) {
                        RouteNavigator.startIntent(activity, ProfileEditAvatarActivity.createIntent(this, path, false), avatarCropRequestCode)
                    }
                }

            }
        }
    }




    /**
     * Builds a local-only photo item with its measured size. Photo codes and an empty list append
     * it; otherwise the avatar result replaces index 0. For example, [A, B] with an avatar crop X
     * becomes [X, B]. The photo then has no photoUrl, so uploadPendingPhotos picks it up on save.
     */
    private fun applyPhotoPath(photo: String, requestCode: Int) {
        val size = ImageLoadHelper.getImageSize(photo)
        val imageItem = UserPicVO(picWidth = size.first, picHeight = size.second, localUrl = photo)
        if (editInfo.userPicList.size == 0 || requestCode == albumPhotoRequestCode || requestCode == photoCropRequestCode) {
            editInfo.userPicList.add(imageItem)
        } else {
            editInfo.userPicList[0] = imageItem
        }
        adapter?.setPics(editInfo.userPicList)
        updateSaveState()
    }


    /**
     * isAvatar chooses which request-code pair is used, which later decides in applyPhotoPath
     * between replacing the first photo and appending.
     */
    private fun showPhotoSheet(isAvatar: Boolean) {
        sheetDialog = SBottomSheetDialog(activity)

        val cameraReqCode = if (isAvatar) cameraAvatarRequestCode else cameraPhotoRequestCode
        val albumReqCode = if (isAvatar) albumAvatarRequestCode else albumPhotoRequestCode

        val items = ArrayList<SBottomSheetDialog.Item>()

        // The item factory can return null, so each item is only configured and added when
        // present.
        val cameraItem = PickDialogs.coloredTextItem("拍照", 17, Color.BLACK)
        cameraItem?.setClickListener(object : SBottomSheetDialog.Item.ItemClickListener {
            override fun onItemClick(textView: TextView) {
                // The camera needs the full permission set and the album only storage. On grant,
                // the picker starts and the sheet is released; on denial nothing happens and the
                // sheet stays open.
                PermissionModel(this@ProfileEditActivity).requestPermissions(*PermissionModel.allPermissions) {
                    granted { CameraHelper.takePhoto(ContextHolder(activity), cameraReqCode)
                        sheetDialog?.release()
                    }
                    denied {
                        // 如果用户没有给予权限
                    }
                }
            }
        })
        cameraItem?.let {
            items.add(it)
        }

        val albumItem = PickDialogs.coloredTextItem("从相册选择", 17, Color.BLACK)
        albumItem?.setClickListener(object : SBottomSheetDialog.Item.ItemClickListener {
            override fun onItemClick(textView: TextView) {
                PermissionModel(this@ProfileEditActivity).requestPermissions(*PermissionModel.storagePermissions) {
                    granted {
                        RouteNavigator.startIntent(activity, AlbumActivity.createIntent(activity, 1), albumReqCode)
                        sheetDialog?.release()
                    }
                    denied {
                        // 如果用户没有给予权限
                    }
                }
            }
        })
        albumItem?.let {
            items.add(it)
        }
        sheetDialog?.setItems(items)
        sheetDialog?.show()
    }


}
