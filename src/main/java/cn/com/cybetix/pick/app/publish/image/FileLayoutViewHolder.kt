/*
 * A list row that loads the available filters into a FilterAdapter and slides a filter panel in or
 * out. Loading runs once, when the holder is built: the filters are read on the IO scheduler and
 * handed to the adapter on the main thread. A tap on the toggle button expands the panel, and a
 * tap anywhere on the row collapses it. Both listeners share isExpanded, so each animation only
 * starts from the opposite state. setFilterListener passes the selection callback through to the
 * adapter.
 */
package cn.com.cybetix.pick.app.publish.image

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.View.ALPHA
import android.view.View.TRANSLATION_Y

import androidx.recyclerview.widget.RecyclerView

import cn.com.cybetix.pick.R
import app.filter.FilterManager
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder

import com.cybetix.filter.FilterData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.IOException

class FileLayoutViewHolder(itemView: View) : BaseViewHolder(itemView) {
    val toggleButton: View? = itemView.findViewById(R.id.toggle_filter_button)
    val filterPanel: View? = itemView.findViewById(R.id.filter_panel)
    val adapter: FilterAdapter? = FilterAdapter()
    private var recyclerView: RecyclerView? = null
    /**
     * Starts collapsed, so the first accepted tap is on the toggle button.
     */
    var isExpanded = false

    init {
        recyclerView = itemView.findViewById(R.id.recycler_view)
        recyclerView?.adapter = adapter

        // The single emitted item only triggers one load, and setData then runs on the main
        // thread.
        val disposable = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(FilterListLoader)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it?.let { filters -> adapter?.setData(filters) }
                }, ErrorIgnorer)
        (itemContext as? BaseActivity)?.run {
            disposableBag?.add(disposable)
        }

        // Collapse the filter panel and bring the toggle button back
        itemView.setOnClickListener {
            if (isExpanded) {
                isExpanded = false
                // The panel moves down by its own height while fading out. For example, a 200px
                // panel goes from 0 to 200. The button starts offset by its height and returns to
                // 0 while fading in. An unmeasured view has height 0 and only fades. The panel's
                // visibility is not changed here.
                val animatorPanel1 = ObjectAnimator.ofFloat(filterPanel, TRANSLATION_Y, 0f, (filterPanel?.height ?: 0) * 1f)
                val animatorPanel2 = ObjectAnimator.ofFloat(filterPanel, ALPHA, 1f, 0f)

                val animatorBtn1 = ObjectAnimator.ofFloat(toggleButton, TRANSLATION_Y, (toggleButton?.height ?: 0) * 1f, 0f)
                val animatorBtn2 = ObjectAnimator.ofFloat(toggleButton, ALPHA, 0f, 1f)

                // All four animators run together for 300 ms.
                AnimatorSet()
                        .setDuration(300)
                        .apply {
                            playTogether(animatorPanel1, animatorPanel2, animatorBtn1, animatorBtn2)
                        }
                        .start()
            }
        }
        // Expand the filter panel and hide the toggle button
        toggleButton?.setOnClickListener {
            if (isExpanded.not()) {
                isExpanded = true
                // The panel is made visible before its height is read. If it has not been laid out
                // yet, the height is 0 and the panel only fades in.
                filterPanel?.visibility = View.VISIBLE
                val animatorPanel1 = ObjectAnimator.ofFloat(filterPanel, TRANSLATION_Y, (filterPanel?.height ?: 0) * 1f, 0f)
                val animatorPanel2 = ObjectAnimator.ofFloat(filterPanel, ALPHA, 0f, 1f)

                // This mirrors the collapse: the button drops by its own height and fades out.
                val animatorBtn1 = ObjectAnimator.ofFloat(toggleButton, TRANSLATION_Y, 0f, (toggleButton?.height ?: 0) * 1f)
                val animatorBtn2 = ObjectAnimator.ofFloat(toggleButton, ALPHA, 1f, 0f)
                AnimatorSet()
                        .setDuration(300)
                        .apply {
                            playTogether(animatorPanel1, animatorPanel2, animatorBtn1, animatorBtn2)
                        }
                        .start()
            }
        }
    }

    /**
     * The listener is kept by the adapter, so this works whether or not the filters have loaded
     * yet.
     */
    fun setFilterListener(listener: FilterAdapter.OnFilterSelectedListener?) {
        adapter?.setListener(listener)
    }

    // Loads the available filters; the input string is ignored
    object FilterListLoader : Function<String, MutableList<FilterData>> {
        @Throws(IOException::class)
        override fun apply(it: String): MutableList<FilterData> {
            // If the result is null, the !! throws, and the error goes to the subscriber's error
            // consumer instead of setData.
            return FilterManager.loadFilters()!!
        }
    }

    // Errors while loading the filters are ignored
    object ErrorIgnorer : Consumer<Throwable> {
        /**
         * Nothing is done, so on failure the adapter keeps whatever data it already had.
         */
        override fun accept(t: Throwable?) {
        }
    }

    companion object
}
