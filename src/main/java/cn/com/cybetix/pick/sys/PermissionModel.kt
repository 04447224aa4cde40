/*
 * Runs runtime permission requests through RxPermissions for one fragment or activity and follows
 * its lifecycle. requestPermissions stores the caller's callbacks, asks for the permissions,
 * delays each result by 200 ms and delivers it on the main thread. On a denial it shows a dialog
 * chosen by matching the requested array against the companion's predefined sets; the dialog can
 * send the user to the app's settings page. When the screen starts again, onStart rechecks the
 * stored permissions and calls the granted or denied callback. Subscriptions are disposed on
 * ON_DESTROY.
 */
package cn.com.cybetix.pick.sys

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.util2.ResourceUtils
import app.util2.SpannableBuilder
import app.util2.ToastUtils

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.widget.dialog.AlertDialog

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

class PermissionModel : LifecycleObserver {

    private val rxPermissions: com.tbruyelle.rxpermissions2.RxPermissions
    /**
     * Holds the callbacks of the latest requestPermissions call; the result consumer and onStart
     * read it when they run, so a newer request replaces the callbacks of one still waiting.
     */
    private lateinit var callbackBuilder: CallbackBuilder
    /**
     * Created on the first request and disposed in onDestroy.
     */
    private var disposables: io.reactivex.disposables.CompositeDisposable? = null
    /**
     * The fragment's context can be null if it is not attached; denial dialogs need this to be an
     * Activity.
     */
    private var context: Context? = null
    /**
     * Set by the dialog's settings button and cleared by the next onStart, so the recheck runs
     * once per visit to settings.
     */
    private var pendingRequest = false
    private var pendingPermissions: Array<out String>? = null

    /**
     * Registering as a lifecycle observer lets onStart and onDestroy fire for this fragment.
     */
    constructor(fragment: Fragment) {
        fragment.lifecycle.addObserver(this)
        rxPermissions = com.tbruyelle.rxpermissions2.RxPermissions(fragment)
        context = fragment.context
    }

    constructor(activity: FragmentActivity) {
        activity.lifecycle.addObserver(this)
        rxPermissions = com.tbruyelle.rxpermissions2.RxPermissions(activity)
        context = activity
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        disposables?.dispose()
    }

    // Re-checks the permissions after the user comes back from the app settings screen
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        if (pendingRequest) {
            pendingRequest = false
            // Starts false, so a null or empty pendingPermissions counts as denied; the loop stops
            // at the first missing grant, e.g. READ granted and WRITE refused ends with false.
            var granted: Boolean = false
            val permissions = pendingPermissions
            if (permissions != null) {
                for (permission in permissions) {
                    granted = rxPermissions.isGranted(permission)
                    if (!granted) break
                }
            }
            // The lateinit check keeps an uninitialized callbackBuilder from throwing here.
            if (this::callbackBuilder.isInitialized) {
                if (granted) callbackBuilder.onGranted?.invoke() else callbackBuilder.onDenied?.invoke()
            }
        }
    }

    fun requestPermissions(vararg permissions: String, callback: CallbackBuilder.() -> Unit) {
        val builder = CallbackBuilder()
        // Applies the caller's block to a fresh builder, e.g.
        // requestPermissions(*storagePermissions) { granted { ... } denied { ... } }.
        builder.callback()
        callbackBuilder = builder
        // RxPermissions emits one Boolean that is true only if every permission was granted; an
        // error in the chain is reported as a denial.
        val d = rxPermissions.request(*permissions)
            .concatMap(DelayedBooleanMapper)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(RequestResultConsumer(permissions), Consumer<Throwable> { callbackBuilder.onDenied?.invoke() })
        if (disposables == null) disposables = io.reactivex.disposables.CompositeDisposable()
        disposables?.add(d)
    }

    /**
     * The setters are private, so callbacks can only be set through granted and denied inside the
     * request block.
     */
    open class CallbackBuilder {

        var onGranted: (() -> Unit)? = null
            private set
        var onDenied: (() -> Unit)? = null
            private set

        fun granted(action: () -> Unit) {
            onGranted = action
        }

        fun denied(action: () -> Unit) {
            onDenied = action
        }
    }

    /**
     * Re-emits each result unchanged after a 200 ms timer; the timer runs off the main thread,
     * which is why the chain switches back with observeOn.
     */
    private object DelayedBooleanMapper : Function<Boolean, io.reactivex.Observable<Boolean>> {
        override fun apply(value: Boolean): io.reactivex.Observable<Boolean> {
            return io.reactivex.Observable.timer(200L, TimeUnit.MILLISECONDS).map(Function<Long, Boolean> { value })
        }
    }

    /**
     * Keeps the requested array so the dialog message and the later recheck in onStart use the
     * same permissions.
     */
    private inner class RequestResultConsumer(val permissions: Array<out String>) : Consumer<Boolean> {
        override fun accept(b: Boolean) {
            // If the context is not an Activity, or the Activity is destroyed, a denial invokes no
            // callback and shows nothing.
            if (b) {
                callbackBuilder.onGranted?.invoke()
            } else {
                (context as? Activity)?.let { context ->
                    if (!context.isDestroyed) {
                        // Stays null when the array matches none of the four sets by content and
                        // order; for example, WRITE before READ matches nothing.
                        var builder: AlertDialog.Builder? = null
                        // Compares contents: a vararg spread (*storagePermissions) always hands over
                        // a copy, so an identity check would never pick a message.
                        if (permissions contentEquals storagePermissions) {
                            builder = AlertDialog.Builder(context)
                            builder.setMessage(context.getString(R.string.permissions_storage))
                        } else if (permissions contentEquals audioPermissions) {
                            builder = AlertDialog.Builder(context)
                            builder.setMessage(context.getString(R.string.permissions_audio))
                        } else if (permissions contentEquals locationPermissions) {
                            builder = AlertDialog.Builder(context)
                            builder.setMessage(context.getString(R.string.permissions_location))
                        } else if (permissions contentEquals allPermissions) {
                            builder = AlertDialog.Builder(context)
                            builder.setTitle(context.getString(R.string.permissions))
                            val spannable = SpannableBuilder()
                            spannable.append(context.getString(R.string.permissions_readme))
                            spannable.color(ResourceUtils.getColor(R.color.colorThemeGray))
                            builder.setMessage(spannable.build())
                        }
                        // The settings button stores the state onStart needs before leaving the
                        // app, and the cancel button reports the denial.
                        if (builder != null) {
                            builder.setPositiveButton("去设置") { _, _ ->
                                pendingRequest = true
                                pendingPermissions = permissions
                                openAppSettings(context)
                            }
                            builder.setNegativeButton("取消") { _, _ ->
                                callbackBuilder.onDenied?.invoke() ?: ToastUtils.showTextResource(R.string.cease_permissions_operation)
                            }
                            builder.show2()
                        } else {
                            // invoke() returns Unit, which is non-null, so the toast appears only
                            // when no denied callback was set.
                            callbackBuilder.onDenied?.invoke() ?: ToastUtils.showTextResource(R.string.cease_permissions_operation)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The dialog in RequestResultConsumer is chosen by comparing the requested array with
         * these arrays, so callers get a message only when they pass one of them.
         */
        val storagePermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val audioPermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
        val locationPermissions = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val allPermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
        )

        /**
         * Opens this app's details page in system settings, retrying with a plain "package:" URI
         * if the first intent fails. If both attempts fail, nothing is shown and pendingRequest
         * stays set until the next ON_START.
         */
        private fun openAppSettings(context: Context) {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", context.packageName, null)
            try {
                context.startActivity(intent)
            } catch (localException1: Exception) {
                // Fall back to the details settings action with a package URI
                try {
                    val localIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    localIntent.data =
                        Uri.parse("package:" + context.packageName)
                    context.startActivity(localIntent)
                } catch (localException2: Exception) {
                }
            }
        }
    }
}
