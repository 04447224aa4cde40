/*
 * Shows the images of one album directory full-screen in a swipeable pager, lets the user mark
 * images up to a maximum and hands the marked list back to the caller. createIntent packs the
 * launch extras, initPreData unpacks them, and initViews creates the adapter and loader that
 * initListener then wires to buttons, photo taps, page changes and the load callback. Loading
 * starts only after storage permission is granted, and the delivered cursor feeds PhotoAdapter.
 * The selected list is shared state changed by toggleSelection and returned by confirmSelection or
 * onBackPressed.
 */
package cn.com.cybetix.pick.app.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.album.entity.AlbumDirectory
import cn.com.cybetix.pick.app.album.entity.AlbumItem
import cn.com.cybetix.pick.app.album.image.AlbumMediaLoaderManager
import cn.com.cybetix.pick.base.BaseActivity
import cn.com.cybetix.pick.sys.PermissionModel
import cn.com.cybetix.pick.widget.HackyViewPager
import com.github.chrisbanes.photoview.PhotoView
import app.util2.ToastUtils
import app.util2.WindowUtils
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.OnPhotoTapListener
import java.util.ArrayList

class AlbumPreviewActivity : BaseActivity() {

  private var adapter: PhotoAdapter? = null
  var viewPager: HackyViewPager? = null
  private var tagIconView: ImageView? = null
  private var tagView: TextView? = null
  private var countView: TextView? = null
  var layout: RelativeLayout? = null
  var layout2: FrameLayout? = null
  var btnAdd: View? = null
  var btnOk: View? = null

  private var selectedItems: ArrayList<AlbumItem>? = null
  private var directory: AlbumDirectory? = null
  private var position = 0
  private var clickedItem: AlbumItem? = null
  private var maxCount = 0 // Maximum number of selectable images
  private var bottomLayoutY = 0f // Resting y of the bottom bar, captured before its first toggle
  private var mediaLoaderManager: AlbumMediaLoaderManager? =
    null // Loads the media of the directory

  override val layoutId: Int? get() {
    return R.layout.activity_album_preview
  }

  /**
   * Adds or removes the image on the current page. A newly added item goes to the end of the list,
   * so the tag shows the new size, which is its 1-based rank. With two images selected, adding a
   * third shows "3". Once the list size equals maxCount, a toast is shown and nothing changes.
   */
  fun toggleSelection() {
    val index = viewPager?.currentItem ?: 0
    val item = adapter?.getItem(index)
    val currentIndex = selectedItems?.indexOf(item)
    if (currentIndex == -1) {
      if (selectedItems?.size == maxCount) {
        ToastUtils.showFormat(getString(R.string.image_selection_maximum, maxCount))
        return
      }
      if (item != null) {
        selectedItems?.add(item)
      }

      tagIconView?.visibility = View.INVISIBLE
      tagView?.visibility = View.VISIBLE
      tagView?.text = (selectedItems?.size ?: 0).toString()
    } else {
      selectedItems?.remove(item)

      tagIconView?.visibility = View.VISIBLE
      tagView?.visibility = View.GONE
    }

    // The count label is hidden whenever the list is empty.
    if ((selectedItems?.size ?: 0) == 0) {
      countView?.visibility = View.GONE
    } else {
      val size = selectedItems?.size
      countView?.text = getString(R.string.format_selected_image_count, size)
      countView?.visibility = View.VISIBLE
    }
  }

  /**
   * If nothing was marked, the image on screen becomes the selection. The result is empty only
   * when no cursor is loaded and getItem returns null.
   */
  fun confirmSelection() {
    if ((selectedItems?.size ?: 0) == 0 && adapter != null) {
      adapter!!.getItem(viewPager?.currentItem ?: 0)?.let {
        selectedItems?.add(it)
      }
    }

    val intent = Intent()
    intent.putParcelableArrayListExtra(extraDataKey, selectedItems)
    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  /**
   * The edited list is attached even on cancel, so getSelectedItems still sees it.
   */
  override fun onBackPressed() {
    val intent = Intent()
    intent.putParcelableArrayListExtra(extraDataKey, selectedItems)
    setResult(Activity.RESULT_CANCELED, intent)
    super.onBackPressed()
  }

  override fun onDestroy() {
    super.onDestroy()

    mediaLoaderManager = null
    viewPager?.clearOnPageChangeListeners()

    adapter?.setPhotoTapListener(null)
    adapter = null

    selectedItems?.clear()
    selectedItems = null
  }

  /**
   * Missing extras fall back to page 0, a maximum of 20 and an empty selection.
   */
  override fun initPreData() {
    val intent = intent
    directory = intent.getParcelableExtra("extra_directory")
    position = intent.getIntExtra("extra_which", 0)
    clickedItem = intent.getParcelableExtra("extra_click_which")
    maxCount = intent.getIntExtra("extra_max_count", 20)
    selectedItems = intent.getParcelableArrayListExtra(extraDataKey)
    if (selectedItems == null) {
      selectedItems = ArrayList()
    }
  }

  override fun initListener() {
    btnAdd?.setOnClickListener { toggleSelection() }
    btnOk?.setOnClickListener { confirmSelection() }
    findViewById<ImageButton>(R.id.btn_back)?.setOnClickListener { finish() }
    // Each photo tap toggles both bars. The top bar slides up by its own height when its y is 0,
    // otherwise it returns to 0.
    adapter?.setPhotoTapListener { view, x, y ->
      if (layout != null) {
        if (layout?.y == 0f) {
          layout?.animate()?.translationY(-layout!!.height.toFloat())
              ?.setDuration(300)
              ?.setInterpolator(LinearOutSlowInInterpolator())
              ?.start()
        } else {
          layout?.animate()?.translationY(0f)
              ?.setDuration(300)
              ?.setInterpolator(LinearOutSlowInInterpolator())
              ?.start()
        }
      }

      if (layout2 != null) {
        // The first toggle records the bottom bar's resting y, and later toggles compare against
        // it. With a height of 120 and a rest y of 1800, one toggle moves it to 1920 and the next
        // moves it back to 1800.
        if (bottomLayoutY == 0f) {
          bottomLayoutY = layout2!!.y
        }
        if (layout2?.y == bottomLayoutY) {
          layout2?.animate()?.translationYBy(layout2!!.height.toFloat())
              ?.setDuration(300)
              ?.setInterpolator(LinearOutSlowInInterpolator())
              ?.start()
        } else {
          layout2?.animate()?.translationYBy(-layout2!!.height.toFloat())
              ?.setDuration(300)
              ?.setInterpolator(LinearOutSlowInInterpolator())
              ?.start()
        }
      }
    }
    // The same toggle runs once during setup, independent of any tap.
    layout?.let {
      if (it.y == 0f) {
        it.animate().translationY(-it.height.toFloat())
            .setDuration(300)
            .setInterpolator(LinearOutSlowInInterpolator())
            .start()
      } else {
        it.animate()?.translationY(0f)
            ?.setDuration(300)
            ?.setInterpolator(LinearOutSlowInInterpolator())
            ?.start()
      }
    }

    if (layout2 != null) {
      // This setup pass is where bottomLayoutY is normally first captured, so the tap handler
      // compares against this value.
      if (bottomLayoutY == 0f) {
        bottomLayoutY = layout2!!.y
      }
      if (layout2?.y == bottomLayoutY) {
        layout2?.animate()?.translationYBy(layout2!!.height.toFloat())
            ?.setDuration(300)
            ?.setInterpolator(LinearOutSlowInInterpolator())
            ?.start()
      } else {
        layout2?.animate()?.translationYBy(-layout2!!.height.toFloat())
            ?.setDuration(300)
            ?.setInterpolator(LinearOutSlowInInterpolator())
            ?.start()
      }
    }
    viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
      override fun onPageSelected(position: Int) {
        // With no cursor loaded, there is no item whose tag could be shown.
        if (adapter != null && adapter!!.getCount() == 0) {
          return
        }
        updateSelectionState(position)
      }

      override fun onPageScrollStateChanged(state: Int) {}
    })
    if (mediaLoaderManager != null) {
      mediaLoaderManager?.setCallback(object : AlbumMediaLoaderManager.Callback {
        // When the start position is 0, only the tag is refreshed. Otherwise the pager jumps
        // without animation to the requested position, but only if that row exists and either no
        // clicked item was passed or its id matches.
        override fun onLoaded(cursor: Cursor) {
          adapter?.swapCursor(cursor)
          if (position == 0) {
            updateSelectionState(0)
          } else {
            try {
              val currentItem = adapter?.getItem(position)
              if (clickedItem == null && currentItem != null) {
                viewPager?.setCurrentItem(position, false)
                return
              } else if (clickedItem != null && currentItem != null && clickedItem!!.id == currentItem.id) {
                viewPager?.setCurrentItem(position, false)
                return
              }
              // When the row at position holds a different id, the code looks for the clicked item
              // elsewhere. If the row does not exist, moveToPosition fails and the pager stays on
              // page 0.
              if (clickedItem == null) return
              if (currentItem != null && currentItem.id == clickedItem!!.id) return

              // The clicked image is searched from the current location to the left.
              if (cursor.moveToPosition(position)) {
                // Only earlier rows are searched. For example, if row 5 holds the wrong id, rows
                // 4, 3 and so on down to 0 are checked for a matching _id.
                while (cursor.moveToPrevious()) {
                  val id = cursor.getLong(cursor.getColumnIndex("_id"))
                  if (clickedItem != null && id == clickedItem!!.id) {
                    val newIndex = cursor.position
                    viewPager?.setCurrentItem(newIndex, false)
                    return
                  }
                }
              }
            } catch (e: Exception) {
              // Any failure while reading rows falls back to refreshing the tag for the page
              // currently shown, provided any pages exist.
              e.printStackTrace()
              if ((adapter?.getCount() ?: 0) > 0) {
                updateSelectionState(viewPager?.currentItem ?: 0)
              }
            }
          }
        }

        // Drops the cursor so the pager reports zero pages instead of reading stale rows.
        override fun onReset() {
          adapter?.swapCursor(null)
        }
      })
    }

    // Nothing is loaded until storage permission is granted. If it is denied, a message is shown
    // and the screen closes.
    PermissionModel(this).requestPermissions(*PermissionModel.storagePermissions) {
      granted {
        if (mediaLoaderManager != null) {
          mediaLoaderManager?.restartLoader(directory)
        }
      }
      denied {
        ToastUtils.showTextResource(R.string.permission_storage_denied)
        finish()
      }
    }
  }

  /**
   * Creates the adapter and loader manager that initListener depends on. If they did not exist
   * yet, its ?. calls would silently do nothing. The adapter starts with no cursor, so the pager
   * is empty.
   */
  override fun initViews() {
    WindowUtils.setStatusBarColorAndStyle(this, Color.BLACK)
    WindowUtils.setNavigationBarColor(this, Color.WHITE)

    tagIconView = findViewById<ImageView>(R.id.iv_tag_icon)
    tagView = findViewById<TextView>(R.id.tv_tag)
    viewPager = findViewById<HackyViewPager>(R.id.view_pager)
    countView = findViewById<TextView>(R.id.tv_count)
    layout = findViewById<RelativeLayout>(R.id.layout)
    layout2 = findViewById<FrameLayout>(R.id.layout2)
    btnAdd = findViewById(R.id.btn_add)
    btnOk = findViewById<Button>(R.id.btn_ok)
    adapter = PhotoAdapter()
    viewPager?.adapter = adapter
    mediaLoaderManager = AlbumMediaLoaderManager(this)
  }

  /**
   * The tag shows the item's 1-based index in the selection list. An item at index 2 shows "3",
   * and an unselected item shows the empty icon.
   */
  private fun updateSelectionState(position: Int) {
    val item = adapter?.getItem(position)
    val currentIndex: Int = if (selectedItems != null && item != null) {
      selectedItems?.indexOf(item) ?: -1
    } else {
      -1
    }

    if (currentIndex != -1) {
      tagIconView?.visibility = View.INVISIBLE
      tagView?.visibility = View.VISIBLE
      tagView?.text = (currentIndex + 1).toString()
    } else {
      tagIconView?.visibility = View.VISIBLE
      tagView?.visibility = View.GONE
    }

    if ((selectedItems?.size ?: 0) == 0) {
      countView?.visibility = View.GONE
    } else {
      val size = selectedItems?.size
      countView?.text = getString(R.string.format_selected_image_count, size)
      countView?.visibility = View.VISIBLE
    }
  }

  /**
   * Pages over the rows of a cursor. Each page is a PhotoView that also serves as the key object,
   * which is why isViewFromObject compares by identity.
   */
  class PhotoAdapter : PagerAdapter() {
    private var cursor: Cursor? = null
    private var photoTapListener: OnPhotoTapListener? = null

    fun setPhotoTapListener(listener: OnPhotoTapListener?) {
      this.photoTapListener = listener
    }

    /**
     * The pager is notified so it recounts pages from the new cursor.
     */
    fun swapCursor(c: Cursor?) {
      cursor = c
      notifyDataSetChanged()
    }

    fun isCursorValid(cursor: Cursor?): Boolean {
      return cursor != null && !cursor.isClosed
    }

    /**
     * A null or closed cursor counts as zero pages.
     */
    override fun getCount(): Int = if (isCursorValid(cursor)) (cursor?.count ?: 0) else 0

    override fun isViewFromObject(view: View, `object`: Any)
        : Boolean = view === `object`

    /**
     * Moves the shared cursor as a side effect, so callers must not rely on the cursor's position
     * afterwards.
     */
    fun getItem(position: Int): AlbumItem? {
      return if (isCursorValid(cursor)) {
        cursor?.moveToPosition(position)
        AlbumItem.fromCursor(cursor)
      } else {
        null
      }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
      val photoView = PhotoView(container.context)
      // The validity check is skipped here because the pager only asks for positions below
      // getCount, which is 0 for an invalid cursor.
      cursor?.moveToPosition(position)
      val item = AlbumItem.fromCursor(cursor)

      Glide.with(container).load(item.path).into(photoView)
      container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      photoView.setOnPhotoTapListener(photoTapListener)
      return photoView
    }

    /**
     * Detaches the tap listener before the view leaves the container.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
      val photoView = `object` as? PhotoView
      photoView?.setOnPhotoTapListener(null)
      container.removeView(`object` as View)
    }
  }

  /**
   * The extra keys written here must match the ones initPreData reads.
   */
  companion object IntentBuilder {
    fun createIntent(
      context: Context,
      directory: AlbumDirectory?,
      position: Int, // location of the clicked image
      maxCount: Int,
      selectedItems: ArrayList<AlbumItem>,
      clickedItem: AlbumItem
    ): Intent {
      val intent = Intent(context, AlbumPreviewActivity::class.java)
      intent.putExtra("extra_directory", directory)
      intent.putExtra("extra_which", position)
      intent.putExtra("extra_click_which", clickedItem)
      intent.putExtra("extra_max_count", maxCount)
      intent.putExtra(BaseActivity.extraDataKey, selectedItems)
      return intent
    }

    /**
     * The result intent carries the list under extraDataKey for both OK and cancel.
     */
    fun getSelectedItems(data: Intent): ArrayList<AlbumItem>? {
      return data.getParcelableArrayListExtra(BaseActivity.extraDataKey)
    }
  }
}
