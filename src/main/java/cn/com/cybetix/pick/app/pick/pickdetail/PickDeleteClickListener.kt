/*
 * Click handler for the complaint item in the pick detail options sheet. It requests report
 * content for the pick's id from ReportRepository, passes the result to the shared
 * ReportResultConsumer, and shows any error on the detail activity.
 */
package cn.com.cybetix.pick.app.pick.pickdetail

import android.widget.TextView

import app.net.ErrorHandler
import app.pick.report.ReportResultConsumer
import app.report.ReportRepository
import cn.com.cybetix.pick.app.pick.entity.PickInfo
import cn.com.cybetix.pick.widget.SBottomSheetDialog

import io.reactivex.functions.Consumer

class PickDeleteClickListener(val pickInfo: PickInfo, val activity: PickDetailActivity) :
    SBottomSheetDialog.Item.ItemClickListener {

    override fun onItemClick(view: TextView) {

        ReportRepository.fetchContentWithTypeOne(pickInfo.pickId).subscribe(ReportResultConsumer.INSTANCE,
            object : Consumer<Throwable>{
                override fun accept(t: Throwable) {
                    ErrorHandler.showError(activity,t)
                }
            })
    }
}
