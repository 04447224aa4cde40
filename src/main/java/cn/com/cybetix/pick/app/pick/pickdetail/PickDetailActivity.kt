/*
 * Screen that shows one pick, started either with a full ProfilePickInfo or with only a pick id
 * (see createIntent). initPreData reads the extras, initViews builds the list and its adapter, and
 * initData either shows the given info at once or fetches it through loadPickDetail. On success,
 * loadPickDetail stores the result and calls initData again. The options sheet offers share, plus
 * delete for the user's own pick or complaint for someone else's. The current sheet is released
 * when it is replaced and in onDestroy.
 */
package cn.com.cybetix.pick.app.pick.pickdetail

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import account.api.AccountManager
import app.net.ErrorHandler
import app.pick.list.data.PickRepository
import app.pick.model.PickType
import app.util2.PickDialogs
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.profile.entity.ProfilePickInfo
import cn.com.cybetix.pick.app.share.ShareBottomDialog
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.widget.SBottomSheetDialog

class PickDetailActivity : BaseActivity() {
    /**
     * Stays 0 when neither extra carries an id.
     */
    private var pickId: Long = 0
    private var profilePickInfo: ProfilePickInfo? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: PickDetailAdapter? = null
    private var bottomSheetDialog: SBottomSheetDialog? = null

    override fun initPreData() {
        super.initPreData()
        // A passed ProfilePickInfo takes precedence over the bare id extra, and its id is used for
        // reloads.
        profilePickInfo = intent.getParcelableExtra<ProfilePickInfo>(BaseActivity.extraDataKey)
        if (profilePickInfo != null) {
            pickId = profilePickInfo?.pickInfo?.pickId ?: 0
        } else {
            pickId = intent.getLongExtra(BaseActivity.extraData2Key, 0)
        }
    }

    override val layoutId: Int get() {
        return R.layout.activity_pick_detail
    }

    override fun initData() {
        super.initData()
        val pickInfo = profilePickInfo
        if (pickInfo != null) {
            adapter?.setData(listOf(pickInfo))
            // Data that was passed in needs no loading state, so the content view is shown
            // directly.
            loadingEmptyLayoutUI2.showContent()
        } else {
            loadPickDetail()
        }
    }

    override fun initViews() {
        recyclerView = findViewById(R.id.rv_recycle_view)
        if (recyclerView != null) {
            addLoadingView(recyclerView!!)
        }
        adapter = PickDetailAdapter(tracker)
        recyclerView?.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the last options sheet so it does not outlive the activity.
        bottomSheetDialog?.release()
    }


    override fun onRetry() {
        super.onRetry()
        // Retry refetches by the pickId that initPreData set.
        loadPickDetail()
    }

    override fun onFunClickListener(v: View) {
        super.onFunClickListener(v)
        sharePick()
    }

    private fun loadPickDetail() {
        // When data is already shown, a reload keeps the content visible instead of switching to
        // the loading view.
        if (profilePickInfo == null) {
            loadingEmptyLayoutUI2.showLoading()
        } else {
            loadingEmptyLayoutUI2.showContent()
        }
        val disposable = PickRepository
            .getProfilePick(pickId)
            .subscribe({ profilePickInfo ->
                this.profilePickInfo = profilePickInfo
                loadingEmptyLayoutUI2.showContent()
                // profilePickInfo is now set, so this initData call fills the adapter instead of
                // loading again.
                initData()
            }) { throwable ->
                loadingEmptyLayoutUI2.showError()
                ErrorHandler.handleError(throwable)
            }
        // The subscription is handed to disposableBag, and it is not stored when the bag is null.
        disposableBag?.add(disposable)
    }


    private fun sharePick() {
        // There is nothing to share until the pick's data has been loaded.
        val pickInfo = profilePickInfo?.pickInfo ?: return
        val pickId = pickInfo.pickId
        // The share source tells the dialog whether the pick belongs to the current user.
        val pickType = if(profilePickInfo?.pickInfo?.userInfo?.isSelf()==true){
            PickType.selfPickDetail
        }else{
            PickType.otherPickDetail
        }
        val arg = ShareBottomDialog.ShareParamsBuilder().apply {
            setPickId(pickId)
            asPickType()
            setPickInfo(profilePickInfo?.pickInfo)
            setShareFrom(pickType)
        }.build()

        val arguments = ShareBottomDialog.createArguments(arg)
        ShareBottomDialog.show(this, arguments)
    }

    /**
     * Public entry point that opens the options sheet.
     */
    fun showOptions() {
        showOptionsDialog()
    }

    private fun showOptionsDialog() {
        // No sheet is shown until the pick's data is available.
        val pickInfo = profilePickInfo?.pickInfo ?: return
        val items: MutableList<SBottomSheetDialog.Item> = ArrayList()
        val shareItem = PickDialogs.textItem(getString(R.string.post_options_share))
        shareItem.setClickListener { sharePick() }
        items.add(shareItem)

        // Own picks can be deleted, others' picks can only be reported
        if (pickInfo.userInfo?.userId == AccountManager.userId) {
            val deleteItem = PickDialogs.deleteOption()
            deleteItem.setClickListener(
                PickDialogs.pickDeleteItem(
                    disposableBag,
                    pickInfo,
                    object : PickDialogs.OnDeleteListener {
                        override fun onDelete(pickInfo: PickInfo) {
                            // When the delete listener reports the pick deleted, this detail
                            // screen closes.
                            finish()
                        }
                    })
            )
            items.add(deleteItem)
        } else {
            val reportItem = PickDialogs.iconTextItem(R.string.dialog_item_complaint)
            reportItem.setClickListener(PickDeleteClickListener(pickInfo, this))
            items.add(reportItem)
        }
        // Any earlier sheet is released before a new one replaces it, so only one sheet is held at
        // a time.
        bottomSheetDialog?.release()
        val sheetDialog = SBottomSheetDialog(activity)
        sheetDialog.setItems(items)
        sheetDialog.show()
        bottomSheetDialog = sheetDialog
        bottomSheetDialog?.clearItemDecoration()
    }


    companion object {
        /**
         * Returns null for a null context or a non-positive id such as 0 or -1, so callers must
         * check the result before starting the activity.
         */
        fun createIntent(context: Context?, pickId: Long): Intent? {
            if (context != null && pickId > 0) {
                val intent = Intent(context, PickDetailActivity::class.java)
                intent.putExtra(BaseActivity.extraData2Key, pickId)
                return intent
            }
            return null
        }

        /**
         * Returns null when no info is given. The info is stored under extraDataKey, which
         * initPreData checks first.
         */
        fun createIntent(context: Context, profilePickInfo: ProfilePickInfo?): Intent? {
            if (profilePickInfo != null) {
                val intent = Intent(context, PickDetailActivity::class.java)
                intent.putExtra(BaseActivity.extraDataKey, profilePickInfo)
                return intent
            }
            return null
        }
    }
}
