/*
 * Lets the user pick an avatar during registration while carrying a RegisterData object through
 * the step. Tapping the avatar area asks for storage permission and opens the album for one image.
 * The chosen path goes to a crop screen, and the cropped Uri is stored on the data and shown. The
 * next-step button works only once an avatar path exists, and it hands the data to the other-info
 * step, whose returned copy replaces the local one. On finish the current data goes back to the
 * caller under the same extra key.
 */
package cn.com.cybetix.pick.app.account.regist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.account.entity.RegisterData
import cn.com.cybetix.pick.app.album.AlbumActivity
import cn.com.cybetix.pick.app.profile.edit.ProfileEditAvatarActivity
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.sys.PermissionModel
import cn.com.cybetix.pick.widget.NextStepButton
import cn.com.cybetix.pick.widget.WeightImageView
import app.route.RouteNavigator

class RegisterAvatarActivity : BaseActivity() {
    private var avatarLayout: FrameLayout? = null
    private var avatarView: ImageView? = null
    private var cameraIcon: ImageView? = null
    private var moreIcon: ImageView? = null
    private var okButton: Button? = null

    companion object {
        private val extraDataKey = "extra_data"
        /**
         * These request codes let onActivityResult tell the album, crop and other-info results
         * apart, so they must stay distinct from each other.
         */
        private val albumRequestCode = 0xE9
        private val cropRequestCode = 0xEA
        private val mOtherinfoRequestCode = 0x300

        /**
         * Stores the data under extraDataKey, the same key that initPreData reads and finish
         * writes back.
         */
        fun createIntent(context: Context, data: RegisterData?): Intent {
            val intent = Intent(context, RegisterAvatarActivity::class.java)
            intent.putExtra(extraDataKey, data)
            return intent
        }
    }

    private var registerData: RegisterData? = null

    override val layoutId: Int? get() {
        return R.layout.activity_register_avatar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Leaves when no registration data is present; since registerData is null, the overridden
        // finish sets no result.
        if (registerData == null) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == albumRequestCode && resultCode == Activity.RESULT_OK) {
            val items = AlbumActivity.getSelectedItems(data)
            // Only the first selected item is used, and an empty or null list starts nothing.
            if ((items?.size ?: 0) > 0) {
                val item = items?.getOrNull(0)
                val intent = ProfileEditAvatarActivity.createIntent(this, item?.path, true)

                RouteNavigator.startIntent(this, intent, cropRequestCode)
            }
        } else if (requestCode == cropRequestCode && resultCode == Activity.RESULT_OK) {
            // A crop result is ignored when there is no data object to hold it.
            if (registerData == null) return

            val uri = ProfileEditAvatarActivity.getResultUri(data)
            registerData?.localAvatar = uri
            updateAvatar(registerData?.localAvatar)
        } else if (requestCode == mOtherinfoRequestCode && resultCode == Activity.RESULT_OK) {
            // Replaces the local data with the copy the next step returned, so edits made there
            // survive when this screen finishes; if that intent carries no data, registerData
            // becomes null and finish returns no result.
            registerData = RegisterOtherInfoActivity.getRegisterDataFromIntent(data)
        }
    }

    override fun finish() {
        // Returns the possibly updated data with RESULT_OK; without data the activity's default
        // result is left in place.
        if (registerData != null) {
            val intent = Intent()
            intent.putExtra(extraDataKey, registerData)
            setResult(Activity.RESULT_OK, intent)
        }

        super.finish()
    }

    override fun initPreData() {
        super.initPreData()

        registerData = intent.getParcelableExtra(extraDataKey)
    }

    override fun initListener() {
        super.initListener()

        avatarLayout?.setOnClickListener {
            val readStoragePermissions = PermissionModel.storagePermissions
            // The album opens only after storage permission is granted; a denial does nothing.
            PermissionModel(this).requestPermissions(*readStoragePermissions) {
                granted {
                    // 跳转相册
                    RouteNavigator.startIntent(
                        activity,
                        AlbumActivity.createIntent(activity, 1),
                        albumRequestCode
                    )
                }
                denied {
                }
            }
        }

        okButton?.setOnClickListener {
            val intent = RegisterOtherInfoActivity.createIntent(this@RegisterAvatarActivity, registerData)
            RouteNavigator.startIntent(this@RegisterAvatarActivity, intent, mOtherinfoRequestCode)
        }
    }

    override fun initViews() {
        avatarView = findViewById<WeightImageView>(R.id.iv_avatar)
        cameraIcon = findViewById(R.id.iv_camera_icon)
        moreIcon = findViewById(R.id.iv_more)
        okButton = findViewById<NextStepButton>(R.id.btn_ok)
        avatarLayout = findViewById(R.id.fl_avatar_layout)

        // Shows any avatar already on the data, so the icons and button state match it on entry.
        updateAvatar(registerData?.localAvatar)
    }

    private fun updateAvatar(uri: Uri?) {
        // A null Uri has a null path, which counts as empty, so both cases show the default
        // picture and keep the next button disabled.
        if (TextUtils.isEmpty(uri?.path)) {
            avatarView?.setImageResource(R.drawable.default_avatar_xxxhdpi)
            cameraIcon?.visibility = View.VISIBLE
            moreIcon?.visibility = View.GONE
            okButton?.isEnabled = false
        } else {
            // Loads the image by treating the Uri's path as a file path.
            avatarView?.setImageDrawable(BitmapDrawable.createFromPath(uri?.path))
            cameraIcon?.visibility = View.GONE
            moreIcon?.visibility = View.VISIBLE
            okButton?.isEnabled = true
        }
    }
}
