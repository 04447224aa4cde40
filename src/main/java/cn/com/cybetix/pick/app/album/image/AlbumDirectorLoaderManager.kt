/*
 * Loads the album directory list through the activity's LoaderManager and passes the cursor to a
 * LoaderCallback. The constructor registers this object as a lifecycle observer, so the loader is
 * destroyed and the callback dropped on ON_DESTROY. Set the callback before startLoading: a result
 * that arrives with no callback is still marked delivered and is not sent again.
 */
package cn.com.cybetix.pick.app.album.image

import android.database.Cursor
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

class AlbumDirectorLoaderManager(activity: AppCompatActivity) : LoaderManager.LoaderCallbacks<Cursor>,
    LifecycleObserver {
    private val loaderManager: LoaderManager?
    private var callback: LoaderCallback? = null
    /**
     * Reset by onCreateLoader and set by the first onLoadFinished, so later results from the same
     * loader are ignored.
     */
    private var loaded = false

    fun getLoaderId(): Int {
        return LOADER_ID
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        loaded = false
        return createLoader()
    }

    // Only the first result after a (re)created loader is delivered
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        if (!loaded) {
            loaded = true
            callback?.onLoaded(data)
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        callback?.onReset()
    }

    fun createLoader(): Loader<Cursor> {
        return DirectorLoaderImpl.createLoader()
    }

    fun startLoading() {
        // If a loader with this id already exists, initLoader reuses it instead of creating one,
        // so calling this again does not rerun the query.
        loaderManager?.initLoader(getLoaderId(), null, this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        loaderManager?.destroyLoader(getLoaderId())
        callback = null
    }

    fun setCallback(callBack: LoaderCallback) {
        callback = callBack
    }

    interface LoaderCallback {
        fun onLoaded(cursor: Cursor)
        fun onReset()
    }

    companion object {
        /**
         * This class and AlbumMediaLoaderManager share the activity's LoaderManager, so their ids
         * (1 and 2) must stay different.
         */
        private var LOADER_ID = 1
    }

    init {
        activity.lifecycle.addObserver(this)
        loaderManager = LoaderManager.getInstance(activity)
    }
}
