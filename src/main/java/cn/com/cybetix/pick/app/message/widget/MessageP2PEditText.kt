/*
 * An EditText that reports pasted text to a listener. onTextContextMenuItem raises the pasting
 * flag only while the platform paste action runs. The watcher, registered only while the view is
 * attached to a window, reads the inserted range on the first text change it sees inside that
 * window and clears the flag. As a result, a single paste produces at most one onPaste call.
 */
package cn.com.cybetix.pick.app.message.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class MessageP2PEditText : AppCompatEditText {

    /**
     * Set just before the paste action and cleared in finally, so a paste that inserts nothing
     * cannot leave the flag set for later typing.
     */
    private var pasting: Boolean = false

    /**
     * A single lazy instance lets onDetachedFromWindow remove the same watcher that
     * onAttachedToWindow added.
     */
    private val textWatcher: PasteWatcher by lazy {
        PasteWatcher()
    }
    private var pasteListener: OnPasteListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addTextChangedListener(textWatcher)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(textWatcher)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.paste) {
            pasting = true
            try {
                return super.onTextContextMenuItem(id)
            } finally {
                pasting = false
            }
        }
        return super.onTextContextMenuItem(id)
    }


    private inner class PasteWatcher : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (pasting) {
                // The flag is cleared here so that any further changes made during the same paste
                // are not reported.
                pasting = false
                s?.let {
                    // The inserted text spans start to start + count; for example, start 3 and
                    // count 5 takes characters 3 to 7.
                    val pastedStr = s.subSequence(start, count + start)
                    pasteListener?.onPaste(pastedStr.toString())
                }

            }
        }

        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

    }

    interface OnPasteListener {
        fun onPaste(str: String)
    }

    fun setOnPasteListener(pasteListener: OnPasteListener) {
        this.pasteListener = pasteListener
    }
}
