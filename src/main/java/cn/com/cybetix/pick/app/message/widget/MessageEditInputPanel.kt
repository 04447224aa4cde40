/*
 * Implements a chat input bar that switches between typing text, picking emoji and holding a
 * button to record voice, and reports results through OnMessageInputListener. The host must call
 * setActivity before the view is attached, because onAttachedToWindow wires every click, touch and
 * keyboard listener only when an activity is present. Text changes drive the send button between
 * send and more, and pasted fragments are collected to go out with the next sent text. The voice
 * button's touch events drive one AudioRecorder, whose callbacks this class receives itself, while
 * an overlay with a chronometer is added to the window's decor view for the length of the press.
 */
package cn.com.cybetix.pick.app.message.widget

import android.content.Context
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.util2.EmojiManager
import app.util2.ToastUtils
import app.widget.blur.BlurTransform

import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.sys.PermissionModel
import cn.com.cybetix.pick.widget.blurview.BlurConstraintLayout
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout

import com.netease.nimlib.sdk.media.record.AudioRecorder
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback
import com.netease.nimlib.sdk.media.record.RecordType

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil
import cn.dreamtobe.kpswitch.util.KeyboardUtil

import io.reactivex.disposables.CompositeDisposable

import org.jetbrains.anko.imageResource

import java.io.File

class MessageEditInputPanel : FrameLayout, IAudioRecordCallback {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    /**
     * Held only to reach the window and the keyboard helpers; while null, onAttachedToWindow wires
     * nothing and the voice, toast and recording methods return early.
     */
    private var activity: AppCompatActivity? = null
    private var listener: OnMessageInputListener? = null
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var audioRecorder: AudioRecorder? = null

    /**
     * Blurred recording overlay, inflated on first use by showVoiceToast and then reused; it is
     * added to and removed from the decor view on each recording.
     */
    var voiceToast: BlurConstraintLayout? = null
    private var timer: Chronometer? = null
    private var toastText: TextView? = null
    /**
     * Mirrors the send button's icon: true means the button sends the text, false means it calls
     * onMoreClicked.
     */
    private var sendEnabled: Boolean = false
    /**
     * Set by onRecordStart and cleared by completeRecording; it gates the too-short toast and the
     * cancel hint updates.
     */
    private var recording: Boolean = false
    /**
     * Last cancel state shown in the overlay, so the hint text is only rewritten when it changes.
     */
    private var willCancel: Boolean = false
    private var voicePressed: Boolean = false

    private val disposable by lazy { CompositeDisposable() }
    /**
     * Pasted strings since the last send; handed to onTextSent and then cleared, so they
     * accumulate across pastes until text is actually sent.
     */
    private val pasteText by lazy { mutableListOf<String>() }

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.layout_message_edit_input_panel, this)
    }

    /**
     * All listener wiring happens here rather than in init, since it needs the activity; a view
     * re-attached after detach wires everything again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        activity?.let { act ->
            keyboardListener = KeyboardUtil.attach(
                act,
                findViewById<KPSwitchPanelLinearLayout>(R.id.panel_root),
                object : KeyboardUtil.OnKeyboardShowingListener {
                    // Only the showing edge matters: both icons return to their default images and
                    // the listener hears about focus; a hidden keyboard changes nothing.
                    override fun onKeyboardShowing(visible: Boolean) {
                        if (visible) {
                            findViewById<ImageButton>(R.id.btn_sound).imageResource = R.drawable.message_audio
                            findViewById<ImageButton>(R.id.btn_emoji).imageResource = R.drawable.message_smile
                            listener?.onInputFocused()
                        }
                    }
                }
            )
            KPSwitchConflictUtil.attach(
                findViewById<KPSwitchPanelLinearLayout>(R.id.panel_root),
                findViewById<ImageButton>(R.id.btn_emoji),
                findViewById<MessageP2PEditText>(R.id.ed_content),
                object : KPSwitchConflictUtil.SwitchClickListener {
                    // A true flag routes to showKeyboardMode, which clears focus and swaps the
                    // emoji icon; false routes to showTextInput, which refocuses the text field.
                    override fun onClickSwitch(view: View, hasFocus: Boolean) {
                        if (hasFocus) {
                            showKeyboardMode()
                            listener?.onInputFocused()
                        } else {
                            showTextInput()
                        }
                    }
                }
            )
            findViewById<EmojiPickerView>(R.id.emoji_view)?.setOnEmojiClickListener(object : EmojiPickerView.EmojiClickListener{
                    // Replaces the current selection with the emoji and puts the caret after it,
                    // e.g. text "ab" with the caret at 1 and a two-char emoji gives a four-char
                    // text with the caret at 3.
                    override fun onEmojiClick(emoji: String?) {
                        emoji?.let {
                            var start = findViewById<MessageP2PEditText>(R.id.ed_content).selectionStart
                            var end = findViewById<MessageP2PEditText>(R.id.ed_content).selectionEnd
                            findViewById<MessageP2PEditText>(R.id.ed_content).isEnabled = false

                            // A selection of -1 is clamped to 0, so the emoji is inserted at the
                            // start.
                            if (start < 0) {
                                start = 0
                            }
                            if (end < 0) {
                                end = 0
                            }
                            findViewById<MessageP2PEditText>(R.id.ed_content).text?.replace(start, end, emoji)

                            // The whole edited text is passed to EmojiManager after the insertion,
                            // not only the new emoji.
                            EmojiManager.getInstance(context).replaceEmoji(findViewById<MessageP2PEditText>(R.id.ed_content).text)

                            val newStart = start + it.length
                            findViewById<MessageP2PEditText>(R.id.ed_content).setSelection(if (newStart < 0) 0 else newStart)
                            findViewById<MessageP2PEditText>(R.id.ed_content).isEnabled = true
                        }

                    }

                    // Deletion is done by sending a DEL key-down to the field, so it removes the
                    // char before the caret or the selection as a hardware backspace would.
                    override fun onDeleteClick() {
                        findViewById<MessageP2PEditText>(R.id.ed_content).dispatchKeyEvent(
                            KeyEvent(
                                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL
                            )
                        )
                    }

                })

            findViewById<ImageButton>(R.id.btn_sound).setOnClickListener { onClick(it) }
            findViewById<ImageButton>(R.id.btn_send_message)
                .setOnClickListener {
                    run {
                        // The send button has two roles chosen by sendEnabled, which
                        // afterTextChanged keeps in step with the text.
                        if (sendEnabled) {
                            val s = findViewById<MessageP2PEditText>(R.id.ed_content).text.toString()
                            // The field is cleared in both branches, but pasteText is only cleared
                            // when text was actually sent.
                            if (!TextUtils.isEmpty(s)) {
                                listener?.onTextSent(s, pasteText)
                                pasteText.clear()
                            }
                            findViewById<MessageP2PEditText>(R.id.ed_content).text?.clear()
                        } else {
                            listener?.onMoreClicked()
                        }
                    }

                }
            findViewById<MessageP2PEditText>(R.id.ed_content)
                .addTextChangedListener(object : TextWatcher {
                    // Trims chars at or below a space from both ends by hand and enables sending
                    // only if something is left; "  hi " gives st=2, en=3 and "hi", while "   "
                    // ends with st=3 past en=2 and an empty result.
                    override fun afterTextChanged(editable: Editable?) {
                        val content = editable.toString()
                        var st = 0
                        var en = content.length - 1
                        var next = 0
                        while (st <= en) {
                            // next is 0 while scanning from the front and 1 once a visible char is
                            // found, after which the scan moves in from the back.
                            val currentChar = content[if (next == 0) st else en]
                            if (next == 0) {
                                if (currentChar <= ' ') {
                                    st++
                                } else {
                                    next = 1
                                }
                            } else {
                                if (currentChar <= ' ') {
                                    en--
                                } else {
                                    break
                                }
                            }
                        }
                        val newTxt = content.subSequence(st, en + 1)
                        if (!TextUtils.isEmpty(newTxt.toString())) {
                            updateSendButton(true)
                        } else {
                            updateSendButton(false)
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                })

            findViewById<MessageP2PEditText>(R.id.ed_content).setOnPasteListener(object: MessageP2PEditText.OnPasteListener{
                override fun onPaste(text: String) {
                    pasteText.add(text)
                }

            })

            // Down starts a recording, up or cancel ends it, and moves only update the cancel
            // hint; returning false lets the button keep its own touch handling so later events
            // still arrive.
            findViewById<Button>(R.id.btn_voice)
                .setOnTouchListener { view, e ->
                    if (e.action == MotionEvent.ACTION_DOWN) {
                        voicePressed = true
                        ensureAudioRecorder()
                        startRecording()
                    } else if (e.action == MotionEvent.ACTION_CANCEL || e.action == MotionEvent.ACTION_UP) {
                        voicePressed = false
                        // Releasing outside the button's zone cancels the recording instead of
                        // sending it.
                        completeRecording(isTouchOutside(view, e))
                    } else if (e.action == MotionEvent.ACTION_MOVE) {
                        voicePressed = true
                        setWillCancel(isTouchOutside(view, e))
                    }
                    return@setOnTouchListener false
                }
        }
    }

    /**
     * Releases the recorder and nulls it so ensureAudioRecorder builds a fresh one after
     * re-attach, and detaches the keyboard listener added on attach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable.dispose()
        KeyboardUtil.detach(activity, keyboardListener)
        audioRecorder?.destroyAudioRecorder()
        audioRecorder = null
    }


    /**
     * The too-short toast appears only while the recording flag is still set.
     */
    override fun onRecordFail() {
        if (recording) {
            ToastUtils.showTextResource(R.string.message_audio_for_once_less_than_one_seconds)
        }
    }

    /**
     * On reaching the maximum the recording is ended with the given time and the overlay removed,
     * though the button text and screen-on flag are reset only on release.
     */
    override fun onRecordReachedMaxTime(maxTime: Int) {
        audioRecorder?.handleEndRecord(true, maxTime)
        hideVoiceToast()
    }

    override fun onRecordStart(audioFile: File?, recordType: RecordType?) {
        recording = true
    }

    /**
     * A null file is dropped silently; otherwise the file and length go to the listener.
     */
    override fun onRecordSuccess(audioFile: File?, audioLength: Long, recordType: RecordType?) {
        audioFile ?: return
        listener?.onVoiceRecorded(audioFile, audioLength)
    }

    override fun onRecordCancel() {
    }

    override fun onRecordReady() {
        // 不处理
    }

    fun setOnMessageInputListener(listener: OnMessageInputListener) {
        this.listener = listener
    }

    fun setActivity(activity: AppCompatActivity) {
        this.activity = activity
    }


    /**
     * Built lazily on the first press; 59 is the recorder's maximum duration argument, and
     * reaching it triggers onRecordReachedMaxTime.
     */
    private fun ensureAudioRecorder() {
        if (audioRecorder == null) {
            audioRecorder = AudioRecorder(
                context, RecordType.AAC, 59, this
            )
        }
    }

    /**
     * Keeps the screen on for the recording, switches the button to its pressed look, shows the
     * overlay with the release-to-send hint and resets willCancel after starting.
     */
    private fun startRecording() {
        activity ?: return
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        if (!voicePressed) {
            return
        }
        findViewById<Button>(R.id.btn_voice).apply {
            setText(R.string.message_input_audio_record_on)
            setBackgroundResource(R.drawable.common_bg_corner_full_gray_10RGB_alpha90)
        }
        showVoiceToast()
        setCancelHint(false)
        audioRecorder?.startRecord()
        willCancel = false
    }

    /**
     * Returns early without an activity; the overlay blurs the content view using the decor's
     * background and is centred as a wrap-content child of the decor view.
     */
    private fun showVoiceToast() {
        val win = activity?.window ?: return
        val decorView = (win?.decorView) as ViewGroup
        val decorContent = decorView.findViewById<View>(android.R.id.content) as ViewGroup
        val background = decorView.background

        if (voiceToast == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.message_audio_record_layout, null)
            val params: LayoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            view.layoutParams = params
            timer = view.findViewById(R.id.chronometer)
            toastText = view.findViewById(R.id.text_view)

            voiceToast = view as BlurConstraintLayout?
            voiceToast?.installBlur(decorContent)
                ?.setBackground(background)
                ?.setTransform(BlurTransform(activity!!))
                ?.setRadius(25f)
                ?.setAutoUpdate(true)
        }
        // Added on every call, so each call must be paired with hideVoiceToast before the next.
        decorView.addView(voiceToast)
        // Starting the base one second back makes the chronometer read one second at once.
        timer?.base = SystemClock.elapsedRealtime() - 1000
        timer?.start()
    }


    fun showTextInput() {
        findViewById<ImageButton>(R.id.btn_emoji).imageResource = R.drawable.message_smile
        findViewById<MessageP2PEditText>(R.id.ed_content).requestFocus()
    }

    fun hideEmojiPanel() {
        KPSwitchConflictUtil.hidePanelAndKeyboard(findViewById<KPSwitchPanelLinearLayout>(R.id.panel_root))
        findViewById<ImageButton>(R.id.btn_emoji).imageResource = R.drawable.message_smile
    }

    /**
     * Returns from voice to text mode; the sound button stays disabled until the delayed keyboard
     * request runs 100 ms later.
     */
    private fun showTextMode() {
        findViewById<ImageButton>(R.id.btn_sound).isEnabled = false
        findViewById<ImageButton>(R.id.btn_sound).imageResource = R.drawable.message_audio
        findViewById<MessageP2PEditText>(R.id.ed_content).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_voice).visibility = View.GONE

        handler.postDelayed({
            KPSwitchConflictUtil.showKeyboard(
                findViewById<KPSwitchPanelLinearLayout>(R.id.panel_root),
                findViewById<MessageP2PEditText>(R.id.ed_content)
            )
            findViewById<ImageButton>(R.id.btn_sound).isEnabled = true
        }, 100)
    }

    /**
     * Clears focus from the field and marks the emoji button with its alternate icon while keeping
     * the text field visible.
     */
    private fun showKeyboardMode() {
        findViewById<MessageP2PEditText>(R.id.ed_content).clearFocus()
        findViewById<ImageButton>(R.id.btn_sound).imageResource = R.drawable.message_audio
        findViewById<ImageButton>(R.id.btn_emoji).imageResource = R.drawable.message_smile_2
        findViewById<MessageP2PEditText>(R.id.ed_content).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_voice).visibility = View.GONE
    }

    /**
     * Hides both the panel and the keyboard, then shows the hold-to-talk button in place of the
     * text field.
     */
    private fun showVoiceMode() {
        findViewById<ImageButton>(R.id.btn_emoji).setImageResource(R.drawable.message_smile)
        findViewById<ImageButton>(R.id.btn_sound).setImageResource(R.drawable.message_smile_2)
        KPSwitchConflictUtil.hidePanelAndKeyboard(findViewById<KPSwitchPanelLinearLayout>(R.id.panel_root))
        findViewById<Button>(R.id.btn_voice).visibility = View.VISIBLE
        findViewById<MessageP2PEditText>(R.id.ed_content).visibility = View.GONE
    }

    /**
     * Toggles between voice and text; nothing happens without an activity or unless the listener
     * returns true from canStartVoice, and entering voice mode also requires the audio permission
     * to be granted.
     */
    private fun onClick(v: View) {
        activity ?: return
        if (listener?.canStartVoice() != true) {
            return
        }
        // A visible voice button means voice mode is active, so the click goes back to text.
        val shouldShowText = findViewById<Button>(R.id.btn_voice).isShown
        if (shouldShowText) {
            showTextMode()
        } else {
            PermissionModel(activity!!).requestPermissions(
                *PermissionModel.audioPermissions
            ) {
                granted { showVoiceMode() }
            }
        }
    }

    private fun hideVoiceToast() {
        activity ?: return
        val decorView = (activity?.window?.decorView) as ViewGroup
        decorView?.removeView(voiceToast)
        timer?.stop()
    }


    /**
     * Outside means left or right of the button, or more than 160 pixels above its top edge; being
     * below it never counts as outside.
     */
    private fun isTouchOutside(view: View, event: MotionEvent): Boolean {
        val array = IntArray(2)
        view.getLocationOnScreen(array)
        return event.rawX < array[0] || event.rawX > array[0] + view.width || event.rawY < array[1] - 160
    }

    /**
     * Lets a tap on another view close the panel and keyboard, except in voice mode; returning
     * false leaves the tapped view's own handling intact.
     */
    fun attachTouchDismissListener(view: View) {
        view.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (!findViewById<Button>(R.id.btn_voice).isShown) {
                    hideEmojiPanel()
                }
            }
            false
        }
    }

    /**
     * Clears the recording flag before the activity check, so it is reset even when nothing else
     * runs.
     */
    private fun completeRecording(cancel: Boolean) {
        recording = false
        activity ?: return
        activity?.window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        audioRecorder?.completeRecord(cancel)
        findViewById<Button>(R.id.btn_voice).apply {
            setText(R.string.message_input_audio_record)
            setBackgroundResource(R.drawable.common_bg_corner_full_gray_10RGB_alpha75)
        }
        hideVoiceToast()
    }

    private fun updateSendButton(isHasText: Boolean) {
        if (isHasText) {
            sendEnabled = true
            findViewById<ImageButton>(R.id.btn_send_message).imageResource = R.drawable.message_send_message
        } else {
            sendEnabled = false
            findViewById<ImageButton>(R.id.btn_send_message).imageResource = R.drawable.message_more
        }
    }

    /**
     * Consumes only a back key release while the panel root is not GONE, closing it; every other
     * event returns false for the caller to handle.
     */
    fun handleBackKey(event: KeyEvent?): Boolean {
        if (null != event && event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<KPSwitchPanelLinearLayout>(R.id.panel_root).visibility != View.GONE) {
                hideEmojiPanel()
                return true
            }
        }
        return false
    }

    private fun setCancelHint(cancel: Boolean) {
        toastText?.apply {
            if (cancel) {
                setText(R.string.message_chat_release_to_cancel_audio)
            } else {
                setText(R.string.message__chat_let_go_of_the_message)
            }
        }}

    /**
     * Ignored unless recording, and only a change of state rewrites the hint.
     */
    private fun setWillCancel(cancel: Boolean) {
        if (!recording) {
            return
        } else if (willCancel != cancel) {
            willCancel = cancel
            setCancelHint(cancel)
        }
    }


    /**
     * 输入面板回调接口，通知外层发送文本、语音以及焦点状态。
     */
    interface OnMessageInputListener {
        /**
         * The list passed is the panel's own and is cleared right after this returns, so an
         * implementation that keeps it must copy it.
         */
        fun onTextSent(text: String, pasteText: MutableList<String>)
        /**
         * Called only from onRecordSuccess and only with a non-null file.
         */
        fun onVoiceRecorded(file: File, duration: Long)
        /**
         * Checked before every voice or text toggle; without a listener the toggle never happens.
         */
        fun canStartVoice(): Boolean
        fun onInputFocused()
        /**
         * Called when the send button is tapped while there is no visible text.
         */
        fun onMoreClicked()
    }

}
