/*
 * Shows an image picked earlier and, on the function click, uploads it and publishes it as a pick
 * for the activity found in the launch intent. initPreData reads the image path and the wrapped
 * publish info from the intent extras before initViews shows the image and the activity titles.
 * The click chains the upload into the publish request. It then tracks the outcome and hides the
 * loading dialog, and on success it posts the result and returns to the main screen.
 */
package cn.com.cybetix.pick.app.publish

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.main.MainActivity
import cn.com.cybetix.pick.app.pick.entity.ActivityInfoWithPicks
import cn.com.cybetix.pick.app.pick.entity.WrapperPublishPickInfo
import cn.com.cybetix.pick.base.BaseActivity

import app.net.ErrorHandler
import app.pick.list.data.PickRepository
import app.pick.model.EventTracker
import app.pick.publish.PickPublishResult
import app.ui.loading.LoadingDialogManager
import app.upload.photo.UploadModel
import app.util2.ActivityLogger
import app.util2.ImageLoadHelper
import app.util2.UrlBean

import event.hub.EventHub

import com.bumptech.glide.Glide

class PublishActivity : BaseActivity() {

    private var imagePath: String? = null
    var activityInfo: ActivityInfoWithPicks? = null
    var publishInfo:WrapperPublishPickInfo? = null

    override val layoutId: Int? get() {
        return R.layout.activity_publish_test
    }

    override fun onFunClickListener(v: View) {
        super.onFunClickListener(v)
        LoadingDialogManager.showCancelableLoading(this)
        // Because of the safe call, the upload chain is built and subscribed only when
        // disposableBag is non-null.
        disposableBag?.add(UploadModel.uploadImage(imagePath ?: "", 0, 2)
            .flatMap {
                // Publishes using the uploaded content_url. A missing activity falls back to id 0,
                // and a missing URL falls back to an empty string.
                PickRepository.publishPick(activityInfo?.getActivityId()?: 0, 1, 0, it.content_url?:"")
            }
            .subscribe({
                EventTracker.trackPostPick(publishInfo, true)
                ActivityLogger.logInfo("uploadResponse", it.toString())
                LoadingDialogManager.dismissIfHasView(this)
                EventHub.post(PickPublishResult(activityInfo, it))
                // Only a successful publish navigates back to MainActivity.
                val intent = MainActivity.createIntent(activity)
                MainActivity.startIntentWithAnimation(activity, intent)
            },{
                EventTracker.trackPostPick(publishInfo, false)
                ErrorHandler.handleError(it)
                LoadingDialogManager.dismissIfHasView(this)
            }))
    }

    override fun initPreData() {
        super.initPreData()
        imagePath = intent.getStringExtra(BaseActivity.extraDataKey)
        // newIntent never sets this extra, so when launched through it, publishInfo and
        // activityInfo stay null and the titles are left empty.
        publishInfo = intent.getParcelableExtra("RECORD_EXTRA_INFO")
        activityInfo = publishInfo?.activityWithPicks
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.iv_photo)?.let {
            // Loads the local path untransformed, with a cache signature built from the same path.
            ImageLoadHelper.applySignature(UrlBean(imagePath), Glide.with(it).load(imagePath).dontTransform())
                .into(findViewById<ImageView>(R.id.iv_photo))
        }

        findViewById<TextView>(R.id.tv_activity_title)?.apply {
            text = activityInfo?.getTitleName()
        }

        findViewById<TextView>(R.id.tv_sub_title)?.apply {
            text = activityInfo?.getSubTitle()
        }
    }

    companion object{
        /**
         * 创建intent
         */
        fun newIntent(context: Context, path: String): Intent {
            return Intent(context, PublishActivity::class.java).apply {
                putExtra(BaseActivity.extraDataKey, path)
            }
        }
    }
}
