/*
 * Shows chat image attachments full screen on a black background, one swipeable page per
 * attachment. Callers go through start, which puts the list and the first index into the intent.
 * onCreate reads both back, builds a PhotoPagerAdapter over the list and jumps to that page
 * without animation.
 */
package cn.com.cybetix.pick.app.message

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.com.cybetix.pick.R
import app.util2.WindowUtils
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import kotlinx.android.synthetic.main.activity_chat_message_photo.*

class ChatMessagePhotoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_message_photo)
        WindowUtils.setStatusBarColorAndStyle(this, Color.BLACK)
        WindowUtils.setNavigationBarColor(this, Color.BLACK)
        btn_back.setOnClickListener { onBackPressed() }
        // The list extra must be present, because this cast has no fallback; start always supplies
        // it.
        val e: ArrayList<*> = intent.getSerializableExtra(EXTRA_DATA) as ArrayList<*>

        // Keeps every other page alive around the current one, so 5 images give a limit of 4 and a
        // swiped-to page keeps its loaded image.
        view_pager.offscreenPageLimit = e.size - 1
        view_pager.adapter = PhotoPagerAdapter(supportFragmentManager, e)
        (view_pager.setCurrentItem(intent.getIntExtra(EXTRA_WICH, 0), false))
    }

    // Elements are cast to ImageAttachment only when their page's fragment is first built.
    class PhotoPagerAdapter(fm: FragmentManager, val images: ArrayList<*>) :
            FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): ChatMessagePhotoFragment {
            return ChatMessagePhotoFragment.newInstance(images[position] as ImageAttachment)
        }

        override fun getCount(): Int {
            return images.size
        }
    }

    companion object {
        private val EXTRA_DATA = "extra_data"
        private val EXTRA_WICH = "extra_which"

        /**
         * which is the zero-based index of the page shown first, for example 2 opens the third
         * image.
         */
        fun start(context: Context, list: ArrayList<ImageAttachment>, which: Int) {
            context.startActivity(Intent(context, ChatMessagePhotoActivity::class.java).apply {
                this.putExtra(EXTRA_DATA, list)
                this.putExtra(EXTRA_WICH, which)
            })
        }
    }
}
