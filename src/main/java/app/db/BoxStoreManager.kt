package app.db

import account.entity.store.BoxStoreFactory
import cn.com.cybetix.pick.utils.AppUtils
import io.objectbox.BoxStore

/**
 * The app's one local store (user info cache), built by [BoxStoreFactory] in the app's files folder
 * on first use. Where the store cannot be opened (for example no native ObjectBox library for this
 * machine) it is null and the app goes on without its local cache.
 */
object BoxStoreManager {

    private var boxStore: BoxStore? = null
    private var failed = false

    @Synchronized
    fun getBoxStore(): BoxStore? {
        if (boxStore == null && !failed) {
            try {
                boxStore = BoxStoreFactory.createStore()
                    .baseDirectory(AppUtils.getApplication().filesDir)
                    .build()
            } catch (e: Throwable) {
                // The native library is missing or the files cannot be opened; no store this run.
                failed = true
                e.printStackTrace()
            }
        }
        return boxStore
    }
}
