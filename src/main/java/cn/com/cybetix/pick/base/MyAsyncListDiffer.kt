package cn.com.cybetix.pick.base

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.Executors

/**
 * Keeps the adapter's list and, for each submitted list, computes the difference off the main
 * thread, then swaps the list in and reports the changed ranges to the adapter on the main
 * thread. Only the latest submitted list is ever applied.
 */
class MyAsyncListDiffer<T>(private val adapter: RecyclerView.Adapter<*>, private val diffCallback: DiffUtil.ItemCallback<T>) {

    /**
     * Receives the range changes of one update, then [onUpdateFinished] once they are all out.
     */
    interface UpdateCallback : ListUpdateCallback {
        fun onUpdateFinished()
    }

    private val updateCallback: UpdateCallback = MyAdapterListUpdateCallback(adapter)
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Counts submissions, so a result computed for an older list is thrown away. */
    private var generation = 0

    /** The list the adapter shows; never null, empty before the first list. */
    var currentList: List<T> = emptyList()
        private set

    fun submitList(newList: List<T>?) {
        val runGeneration = ++generation
        val oldList = currentList
        if (newList === oldList) {
            return
        }
        // Without a list or without an old list there is nothing to compare. An adapter may show
        // placeholder rows for an empty list, so going to or from empty redraws everything.
        if (newList == null || newList.isEmpty()) {
            currentList = emptyList()
            if (oldList.isNotEmpty()) {
                adapter.notifyDataSetChanged()
            }
            updateCallback.onUpdateFinished()
            return
        }
        if (oldList.isEmpty()) {
            currentList = ArrayList(newList)
            adapter.notifyDataSetChanged()
            updateCallback.onUpdateFinished()
            return
        }
        val snapshot = ArrayList(newList)
        diffExecutor.execute {
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = oldList.size

                override fun getNewListSize() = snapshot.size

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = snapshot[newItemPosition]
                    return if (oldItem != null && newItem != null) diffCallback.areItemsTheSame(oldItem, newItem) else oldItem == null && newItem == null
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = snapshot[newItemPosition]
                    return if (oldItem != null && newItem != null) diffCallback.areContentsTheSame(oldItem, newItem) else oldItem == null && newItem == null
                }

                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = snapshot[newItemPosition]
                    return if (oldItem != null && newItem != null) diffCallback.getChangePayload(oldItem, newItem) else null
                }
            })
            mainHandler.post {
                if (generation == runGeneration) {
                    currentList = snapshot
                    result.dispatchUpdatesTo(updateCallback)
                    updateCallback.onUpdateFinished()
                }
            }
        }
    }

    companion object {
        /** Daemon threads, so a pending diff never keeps the process alive. */
        private val diffExecutor = Executors.newFixedThreadPool(2) { runnable ->
            Thread(runnable, "list-differ").apply { isDaemon = true }
        }
    }
}
