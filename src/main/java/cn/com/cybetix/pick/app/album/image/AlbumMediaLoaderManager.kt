/*
 * Loads the media rows of one album directory through the activity's LoaderManager and forwards
 * every finished cursor to a Callback. restartLoader passes the directory in a Bundle, and
 * onCreateLoader reads it back to build the query through MediaLoaderImpl. Lifecycle observation,
 * registered in the constructor, destroys the loader and drops the callback when the activity is
 * destroyed.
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
import cn.com.cybetix.pick.app.album.entity.AlbumDirectory

class AlbumMediaLoaderManager(activity: AppCompatActivity) : LoaderManager.LoaderCallbacks<Cursor>,
    LifecycleObserver {

    private val loaderManager: LoaderManager
    private var callback: Callback? = null

    fun setCallback(callBack: Callback) {
        callback = callBack
    }

    /**
     * A null directory is stored as-is; MediaLoaderImpl then queries with an empty bucket id.
     */
    fun restartLoader(directory: AlbumDirectory?) {
        val bundle = Bundle()
        bundle.putParcelable(directoryExtraKey, directory)
        // Destroying first makes initLoader call onCreateLoader with the new bundle. Otherwise
        // initLoader would reuse the existing loader and ignore the new directory.
        loaderManager.destroyLoader(LOADER_ID)
        loaderManager.initLoader(LOADER_ID, bundle, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // The same key that restartLoader writes; args is null if the loader was started without a
        // bundle.
        val directory = args?.getParcelable<AlbumDirectory>(directoryExtraKey)
        return createLoader(directory)
    }

    /**
     * Unlike AlbumDirectorLoaderManager, every result is forwarded, including reloads after
     * content changes.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        callback?.onLoaded(data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        callback?.onReset()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() {

    }

    fun createLoader(directory: AlbumDirectory?): Loader<Cursor> {
        return MediaLoaderImpl.createLoader(directory)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        loaderManager.destroyLoader(LOADER_ID)
        callback = null
    }

    interface Callback {
        fun onLoaded(cursor: Cursor)
        fun onReset()
    }

    companion object {
        /**
         * Must differ from AlbumDirectorLoaderManager's id 1, because both use the same activity
         * LoaderManager.
         */
        private var LOADER_ID = 2
        private var directoryExtraKey = "extra_album_directory"
    }

    init {
        loaderManager = LoaderManager.getInstance(activity)
        activity.lifecycle.addObserver(this)
    }
}
