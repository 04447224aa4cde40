// Stand-in for Anko 0.10 sdk25-coroutines: replaces org.jetbrains.anko.sdk25.coroutines.onClick with a plain click listener (no coroutines).
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

/** Sets a click listener that runs [handler] on the main thread with the clicked view. */
fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
