package cn.com.cybetix.pick.widget.recycleview

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager that survives the layout pass RecyclerView runs while its adapter's data
 * changed without the matching notify call: the inconsistency is logged instead of crashing.
 */
class WrapContentGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("WrapContentLayout", "inconsistent adapter data", e)
        }
    }
}
