/*
 * Runs a media picker screen: once storage permission is granted, it loads album directories into
 * a popup on the title bar. Choosing a directory reloads the media grid through a second loader.
 * That loader's cursor goes into AlbumSelection, which drives AlbumAdapter. When AlbumSelection
 * reports a toggled item, the preview page opens with request code 13. Its result either finishes
 * this screen with those items or makes them the current selection. Chosen items go back to the
 * caller as a parcelable list under the extra_data key, which getSelectedItems reads.
 */
package cn.com.cybetix.pick.app.album

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.album.entity.AlbumDirectory
import cn.com.cybetix.pick.app.album.entity.AlbumItem
import cn.com.cybetix.pick.app.album.image.AlbumDirectorLoaderManager
import cn.com.cybetix.pick.app.album.image.AlbumMediaLoaderManager
import app.album.popup.AlbumPopup
import app.album.selection.AlbumSelection
import app.route.RouteNavigator
import cn.com.cybetix.pick.common.ui.setRightDrawable
import app.util2.ToastUtils
import app.util2.WindowUtils
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.sys.PermissionModel
import cn.com.cybetix.pick.widget.recycleview.GridItemDecoration
import cn.com.cybetix.pick.widget.recycleview.OrientationRecyclerView

/**
 * 媒体选择页面
 */
open class AlbumActivity : BaseActivity() {

    /**
     * Intent keys and the request code, used by callers and by the preview round trip in
     * onActivityResult.
     */
    companion object {

        private var extraMaxCountKey: String = "extra_max_count"
        private var extraDataKey4: String = "extra_data"
        /**
         * Used both to start the preview page and to recognise its result in onActivityResult.
         */
        private var requestCodePick = 13
        // 单选时选中后是否需要点击确定按钮，默认false，直接返回
        private var extraNeedConfirmKey:String = "extra_need_confirm"

        /**
         * Only the maximum count is put on the intent, so the confirm flag keeps its false
         * default.
         */
        fun createIntent(context: Context, maxCount: Int): Intent {
            val intent = Intent(context, AlbumActivity::class.java)
            intent.putExtra(getExtraMaxCountKey(), maxCount)
            return intent
        }

        /**
         * Returns null for a null intent or when the extra is absent.
         */
        fun getSelectedItems(intent: Intent?): ArrayList<AlbumItem>? {
            return intent?.getParcelableArrayListExtra(getExtraDataKey())
        }

        fun getExtraDataKey(): String {
            return extraDataKey4
        }

        fun getExtraMaxCountKey(): String {
            return extraMaxCountKey
        }

        fun getRequestCode(): Int {
            return requestCodePick
        }
    }

    private var maxCount: Int = 0
    private var needConfirm: Boolean = false
    private var recyclerView: RecyclerView? = null
    var bottomBar: View? = null
    var tvCount: TextView? = null
    var btnOk: View? = null
    private var itemSpacing:Int = 0
    private var directoryPopup: AlbumPopup? = null
    private var directorLoaderManager: AlbumDirectorLoaderManager? = null
    var selectionManager: AlbumSelection? = null
    private var mediaLoaderManager: AlbumMediaLoaderManager? = null
    private var currentDirectory: AlbumDirectory? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only preview results that carry data are handled; a null or empty item list leaves the
        // current state as it is.
        if (requestCode == requestCodePick && data != null) {
            val items = AlbumPreviewActivity.getSelectedItems(data)
            if (items?.size ?: 0 == 0) {
                return
            }

            // Any other result code, such as the preview page being cancelled, keeps this screen
            // open.
            if (resultCode == RESULT_OK) {
                // 对预览页选择可以直接提交走
                val intent: Intent = Intent()
                intent.putParcelableArrayListExtra(extraDataKey4, items)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                // 应用预览页选择
                PermissionModel(this).requestPermissions(*PermissionModel.storagePermissions) {
                    // Directories are reloaded and the preview's items become the current
                    // selection.
                    granted {
                        directorLoaderManager?.startLoading()
                        selectionManager?.setItems(items)
                    }
                    // Without storage access nothing can be listed, so the screen closes.
                    denied {
                        ToastUtils.showTextResource(R.string.message_permission_external_storage_not_granted)
                        finish()
                    }
                }
            }
        }
    }

    override val layoutId: Int? get() {
        return R.layout.activity_album_layout
    }

    override fun onDestroy() {
        super.onDestroy()
        selectionManager?.unbind()
        // Listeners are cleared before dismissing, so dismissing here does not run the title-arrow
        // update or a directory selection.
        directoryPopup?.setListener(null)
        directoryPopup?.setOnDismissListener(null)
        directoryPopup?.dismiss2()
    }

    /**
     * Turns the title arrow up and shows the directory popup anchored to the title bar; the
     * dismiss listener set in initViews turns it back down.
     */
    override fun onTitleClickListener(v: View) {
        super.onTitleClickListener(v)
        titleBar?.tvTitle?.setRightDrawable(R.drawable.normal_arrow_top)
        titleBar?.let {
            directoryPopup?.show(it)
        }
    }

    override fun initData() {

    }

    override fun initPreData() {
        // Example: with no extras bundle, value below is null and maxCount ends as 1. With a
        // bundle lacking the key, value is -1 and the 20 set here stands. A passed 9 gives 9.
        maxCount = intent.getIntExtra(extraMaxCountKey, 20)
        needConfirm = intent.getBooleanExtra(extraNeedConfirmKey, false)

        val value: Int? = intent.extras?.getInt(extraMaxCountKey, -1)
        if (value == null || value != -1) {
            maxCount = value ?: 1
        }
    }

    override fun initListener() {
        btnOk?.setOnClickListener {
            returnSelectedItems()
        }

        // Picking a directory sets the title and restarts the media loader for it.
        // currentDirectory is kept so the preview page opens on the same directory.
        directoryPopup?.setListener(object : AlbumPopup.AlbumSelectListener {
            override fun onDirectorySelected(directory: AlbumDirectory?) {
                when {
                    // isAll is checked before isAllVideo, so a directory flagged both ways gets
                    // the default title.
                    directory?.isAll ?: false -> {
                        setTitle(R.string.mis_album_title_default)
                    }
                    directory?.isAllVideo ?: false -> {
                        setTitle("全部视频")
                    }
                    else -> {
                        setTitle(directory?.name)
                    }
                }
                currentDirectory = directory
                mediaLoaderManager?.restartLoader(directory)
            }
        })

        // The directory cursor feeds only the popup; onReset does nothing, so the popup keeps its
        // last cursor.
        directorLoaderManager?.setCallback(object : AlbumDirectorLoaderManager.LoaderCallback {
            override fun onReset() {

            }

            override fun onLoaded(cursor: Cursor) {
                directoryPopup?.updateCursor(cursor)
            }
        })

        mediaLoaderManager?.setCallback(object : AlbumMediaLoaderManager.Callback {
            override fun onLoaded(cursor: Cursor) {
                selectionManager?.swapCursor(cursor)
            }

            override fun onReset() {
                // On reset a null cursor is swapped in, so the selection drops the old one.
                selectionManager?.swapCursor(null)
            }
        })
    }

    override fun initViews() {
        // Loading starts only once storage permission is granted at the end of this method.
        WindowUtils.applyStatusBarStyle(this)
        WindowUtils.setNavigationBarColorDefault(this)

        recyclerView = findViewById<OrientationRecyclerView>(R.id.recycler_view)
        bottomBar = findViewById<FrameLayout>(R.id.bottom_bar)
        tvCount = findViewById<TextView>(R.id.tv_count)
        btnOk = findViewById<Button>(R.id.btn_ok)
        directoryPopup = AlbumPopup(this)
        setTitle(R.string.mis_album_title_default)
        directoryPopup?.setOnDismissListener {
            titleBar?.tvTitle?.setRightDrawable(R.drawable.normal_arrow_bottom)
        }
        directorLoaderManager = AlbumDirectorLoaderManager(this)
        mediaLoaderManager = AlbumMediaLoaderManager(this)

        val mediaAdapter = AlbumAdapter()
        selectionManager = AlbumSelection()
        // maxCount and needConfirm are passed by value at bind time, so later changes to them do
        // not reach AlbumSelection.
        selectionManager?.bind(mediaAdapter, maxCount, needConfirm, object : AlbumSelection.SelectionCallbacks {
            override fun onItemsChanged(items: List<AlbumItem>?) {
                // Example: maxCount 1, needConfirm false, one item picked returns at once. With
                // needConfirm true, the bar shows a count of 1 and waits for btnOk. No items hides
                // the bar.
                if ((items?.size ?: 0) <= 0) {
                    bottomBar?.visibility = View.GONE
                } else if (maxCount == 1 && items != null && items.size == 1 && !needConfirm) {
                    returnSelectedItems()
                } else {
                    tvCount?.text = getString(R.string.mis_selected_count, items?.size ?: 0)
                    bottomBar?.visibility = View.VISIBLE
                }
            }

            override fun onItemToggled(position: Int, item: AlbumItem) {
                // Passes the directory, position and current selection (an empty list if there is
                // no manager) to the preview; its result comes back in onActivityResult.
                val intent = AlbumPreviewActivity.createIntent(this@AlbumActivity, currentDirectory, position, maxCount, selectionManager?.getItems() ?: arrayListOf(), item)
                RouteNavigator.startIntent(this@AlbumActivity, intent, getRequestCode())
            }

            override fun onLimitReached(count: Int) {
                // The limit count is formatted into the toast text.
                ToastUtils.showFormat(getString(R.string.mis_album_max_image_count, count))
            }

        })
        recyclerView?.setHasFixedSize(true)
        recyclerView?.adapter = mediaAdapter
        recyclerView?.addItemDecoration(GridItemDecoration(itemSpacing, false))
        (recyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        PermissionModel(this).requestPermissions(*PermissionModel.storagePermissions) {
            granted {
                directorLoaderManager?.startLoading()
            }
            denied {
                ToastUtils.showTextResource(R.string.message_permission_external_storage_not_granted)
                finish()
            }
        }
    }

    /**
     * Both the confirm button and the single-pick path in onItemsChanged end here. If
     * selectionManager is null, the extra holds null.
     */
    open fun returnSelectedItems() {
        var intent: Intent = Intent()
        intent.putParcelableArrayListExtra(extraDataKey4, selectionManager?.getItems())
        setResult(RESULT_OK, intent)
        finish()
    }

}
