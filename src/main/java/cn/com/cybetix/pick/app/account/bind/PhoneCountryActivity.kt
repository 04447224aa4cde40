/*
 * Shows a country list and returns the chosen dialing code to the caller.
 * CountryRepository.loadCountryList feeds a mix of HeaderItem entries and "name|code" strings into
 * CountryAdapter, which renders headers as plain titles and strings as two-column rows. Tapping a
 * row passes the code through OnCountrySelectedListener back to the activity, which stores it
 * under BaseActivity.extraDataKey as an OK result and finishes. Callers start the screen with
 * createIntent and read the code back with parseResult.
 */
package cn.com.cybetix.pick.app.account.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import account.api.CountryRepository
import account.api.HeaderItem
import app.pick.model.Tracker as PageTracker
import app.util2.ErrorConsumerHolder
import app.util2.WindowUtils as ViewUtils
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.BaseDiffAdapter
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

/**
 * Country picker: the chosen code is returned as the result under BaseActivity.extraDataKey and
 * read back with getCountryCode.
 */
class PhoneCountryActivity : BaseActivity() {

    private var recyclerView: RecyclerView? = null
    private var adapter: CountryAdapter? = null

    override val layoutId: Int get() {
        return R.layout.activity_phone_country
    }

    override fun initData() {
        // The subscription writes through adapter?.setData, so the list only reaches the screen if
        // initViews has already created the adapter; if the data arrives before that, it is
        // dropped.
        disposableBag?.add(
            CountryRepository.loadCountryList()
                .subscribe(
                    { adapter?.setData(it) },
                    ErrorConsumerHolder.errorConsumer
                )
        )
    }

    override fun initViews() {
        recyclerView = findViewById(R.id.recycler_view)

        ViewUtils.applyStatusBarStyle(this)

        recyclerView?.setHasFixedSize(true)
        // The listener ignores position and returns only the code, so the result carries just the
        // string taken from the tapped row.
        adapter = CountryAdapter(tracker2,
            object : CountryAdapter.OnCountrySelectedListener {
                override fun onCountrySelected(position: Int, code: String) {
                    val data = Intent()
                    data.putExtra(BaseActivity.extraDataKey, code)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        )
        recyclerView?.adapter = adapter
    }

    private class CountryAdapter(
        tracker: PageTracker,
        private val listener: OnCountrySelectedListener
    ) : BaseDiffAdapter(tracker) {

        interface OnCountrySelectedListener {
            fun onCountrySelected(position: Int, code: String)
        }

        companion object {
            private const val TYPE_HEADER = 0
            private const val TYPE_ITEM = 1
        }

        /**
         * The view type is chosen from the runtime class of the item: String items become
         * TYPE_ITEM rows, HeaderItem entries become TYPE_HEADER, and anything else falls back to
         * the base adapter's type.
         */
        override fun getItemViewType(position: Int): Int {
            val item = getItem(position)
            return if (item is String) TYPE_ITEM else if (item is HeaderItem) TYPE_HEADER else super.getItemViewType(position)
        }

        /**
         * Returns null for any view type other than the two declared here, which is what the base
         * adapter's fallback type produces.
         */
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder? {
            return if (viewType == TYPE_HEADER) {
                TitleViewHolder.create(parent, tracker)
            } else if (viewType == TYPE_ITEM) {
                ItemViewHolder.create(parent, tracker, listener)
            } else {
                null
            }
        }

        /**
         * The safe casts mean a holder whose class does not match the item is left unbound rather
         * than throwing.
         */
        override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
            val data = getItem(position)
            if (data is HeaderItem) {
                (holder as? TitleViewHolder)?.bindTitle(data.headerTie)
            } else if (data is String) {
                (holder as? ItemViewHolder)?.bind(data)
            }
        }
    }

    private class TitleViewHolder(itemView: View, tracker: PageTracker?) :
        BaseViewHolder(itemView, tracker) {

        fun bindTitle(title: String?) {
            (itemView as? TextView)?.text = title
        }

        companion object {
            fun create(parent: ViewGroup, tracker: PageTracker?): TitleViewHolder {
                val itemView = ViewUtils.inflate(2131492927, parent)
                return TitleViewHolder(itemView, tracker)
            }
        }
    }

    private class ItemViewHolder(
        itemView: View,
        tracker: PageTracker?,
        listener: CountryAdapter.OnCountrySelectedListener?
    ) : BaseViewHolder(itemView, tracker) {

        private val titleView: TextView
        private val contentView: TextView
        /**
         * Holds the split fields of the row most recently bound to this holder, so the click
         * handler always reports the current row even after recycling.
         */
        private var parts = null as Array<String>?

        init {
            titleView = itemView.findViewById(R.id.tv_title)
            contentView = itemView.findViewById(R.id.tv_content)
            itemView.setOnClickListener {
                // For a row bound to "Name|+1", this reports "+1"; a row with no second field
                // reports an empty string instead of null.
                listener?.onCountrySelected(layoutPosition, parts?.getOrNull(1) ?: "")
            }
        }

        fun bind(content: String) {
            // The regex "[|]" matches a literal pipe. Dropping trailing empty strings turns
            // "Name|" into ["Name"], so the content view is cleared and a click yields "".
            parts = content.split("[|]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            titleView.text = parts?.getOrNull(0)
            contentView.text = parts?.getOrNull(1)
        }

        companion object {
            fun create(
                parent: ViewGroup,
                tracker: PageTracker?,
                listener: CountryAdapter.OnCountrySelectedListener
            ): ItemViewHolder {
                val itemView = ViewUtils.inflate(2131492928, parent)
                return ItemViewHolder(itemView, tracker, listener)
            }
        }
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, PhoneCountryActivity::class.java)
        }

        /**
         * Returns null when the intent is null or carries no string under the key, for example
         * when the user backs out without choosing.
         */
        fun parseResult(data: Intent?): String? {
            return data?.getStringExtra(BaseActivity.extraDataKey)
        }
    }
}
