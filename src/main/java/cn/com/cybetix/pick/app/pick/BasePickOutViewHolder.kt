/*
 * Base holder for a pick row that keeps the bound WrapperPickInfo, opens the pick's detail
 * activity when the row is tapped, builds a start-pick section from a ViewStub on demand, and
 * shows a loading overlay while the pick is loading. Binding runs bind, then bindAt, which calls
 * the updateBackground hook and then updateLoadingState; bindStartPick is a separate call.
 * actionCallback relays events to the callback given to the constructor.
 */
package cn.com.cybetix.pick.app.pick

import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import cn.com.cybetix.pick.R
import cn.com.cybetix.pick.app.pick.actdetail.PickActDetailActivity
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickInfo
import cn.com.cybetix.pick.app.pick.entity.WrapperPickUserGuideInfo
import cn.com.cybetix.pick.app.pick.viewholder.BasePickViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.PickMusicOutViewHolder
import cn.com.cybetix.pick.app.pick.viewholder.StartPickViewHolder
import cn.com.cybetix.pick.base.viewholder.BaseViewHolder
import app.pick.activity.LoadState
import app.pick.click.PickAdapterListener
import app.pick.click.PickCallback
import app.pick.model.Tracker
import app.route.RouteNavigator
import java.lang.ref.WeakReference

open class BasePickOutViewHolder(
  itemView: View,
  pageTracker: Tracker?,
  callback: PickCallback?
) : BaseViewHolder(itemView, pageTracker) {

  /**
   * Set by bind and bindAt and read by the row click listener, bindStartPick and
   * updateLoadingState; while it is null a row tap does nothing.
   */
  var pickInfo: WrapperPickInfo? = null
    private set

  private var startPickHolder: StartPickViewHolder? = null
  var primaryPickViewHolder: BasePickViewHolder? = null
  var secondaryPickViewHolder: BasePickViewHolder? = null
  private val startPickStub: ViewStub?
  private val loadingView: View?
  private var heldNonRecyclable = false

  init {
    startPickStub = itemView.findViewById(R.id.stub_start_pick)
    loadingView = itemView.findViewById(R.id.loading_layout)
    // Opens the activity detail page of the bound pick
    itemView.setOnClickListener {
      pickInfo?.let {
        PickActDetailActivity.create(itemView.context, it)
          .let { intent -> RouteNavigator.startIntent(itemView.context, intent) }
      }
    }
  }

  /**
   * The viewHolder argument from the inner caller is always replaced with a weak reference to this
   * outer holder, and onAnimFinish also replaces the position with this holder's own
   * adapterPosition.
   */
  val actionCallback: PickCallback = object : PickAdapterListener {
    override fun onPickClicked(
      position: Int,
      info: PickInfo?,
      wrapper: WrapperPickInfo?,
      viewHolder: WeakReference<BaseViewHolder>
    ) {
      callback?.onPickClicked(
        position,
        info,
        wrapper,
        WeakReference(this@BasePickOutViewHolder)
      )
    }

    override fun onPickViewClicked(
      position: Int,
      info: PickInfo?,
      wrapper: WrapperPickInfo?,
      viewHolder: WeakReference<BaseViewHolder>,
      view: WeakReference<View>?
    ) {
      callback?.onPickViewClicked(
        position,
        info,
        wrapper,
        WeakReference(this@BasePickOutViewHolder),
        view
      )
    }

    override fun onAnimFinish(
      weakItemView: WeakReference<View>,
      info: PickInfo?,
      viewHolder: WeakReference<BaseViewHolder>?,
      adapterPosition: Int
    ) {
      // onAnimFinish and onGuide are forwarded only when the callback is a PickAdapterListener;
      // otherwise, including a null callback, they are dropped.
      if (callback is PickAdapterListener) {
        callback.onAnimFinish(
          weakItemView,
          info,
          WeakReference(this@BasePickOutViewHolder),
          this@BasePickOutViewHolder.adapterPosition
        )
      }
    }

    override fun onGuide(
      info: WrapperPickUserGuideInfo?,
      wrapper: WrapperPickInfo?
    ) {
      if(callback is PickAdapterListener){
        callback.onGuide(info,wrapper)
      }
    }

  }

  /**
   * Binds without a position by passing -1 to bindAt; bindAt sets pickInfo again, so subclasses
   * that override bindAt still see it set.
   */
  open fun bind(wrapperPickInfo: WrapperPickInfo?) {
    pickInfo = wrapperPickInfo
    bindAt(-1, wrapperPickInfo)
  }

  open fun bindAt(position: Int, wrapperPickInfo: WrapperPickInfo?) {
    pickInfo = wrapperPickInfo
    updateBackground(wrapperPickInfo)
    updateLoadingState()
  }

  open fun updateBackground(info: WrapperPickInfo?) {
  }

  fun bindStartPick() {
    var pickInfo = pickInfo
    // Without start-pick data the section is hidden if it was ever created; if it was never
    // inflated there is nothing to hide.
    if (pickInfo?.startPickInfo == null) {
      startPickHolder?.hideView()
    } else {
      // Inflation happens only while startPickHolder is still null and is skipped while the stub
      // is in a layout pass; if ll_start_pick_layout is not found after inflating, startPickHolder
      // stays null and the bind below does nothing.
      if (startPickHolder == null && startPickStub != null) {
        val checkInLayout = startPickStub.isInLayout
        if (!checkInLayout) {
          startPickStub.inflate()
          (itemView.findViewById<View>(R.id.ll_start_pick_layout) as LinearLayout?)?.let {
            startPickHolder = StartPickViewHolder(
              it,
              listener,
              this is PickMusicOutViewHolder,
              WeakReference(this)
            )
          }
        }
      }
      startPickHolder?.bind(pickInfo)
    }
  }

  fun updateLoadingState() {
    // The flag pairs each false with one later true: two binds in LOADING followed by one bind in
    // another state give one setIsRecyclable(false) and then one setIsRecyclable(true).
    if (pickInfo?.pickStatus == LoadState.LOADING) {
      loadingView?.visibility = View.VISIBLE
      if (!heldNonRecyclable) {
        setIsRecyclable(false)
        heldNonRecyclable = true
      }
    } else {
      loadingView?.visibility = View.GONE
      if (heldNonRecyclable) {
        setIsRecyclable(true)
        heldNonRecyclable = false
      }
    }
  }


}
