package com.aliyun.demo.recorder.activity

import android.os.Bundle
import android.view.ViewGroup
import com.aliyun.demo.recorder.view.AliyunSVideoRecordView

/**
 * Base of the recorder screens: subclasses set their content in [initLayout]; the record view is
 * then laid under that content. A tap on its photo icon calls [onChoosePhoto].
 */
open class AlivcSvideoRecordActivity : StoryBaseActivity() {

    lateinit var videoRecordView: AliyunSVideoRecordView

    open fun initLayout() {
    }

    open fun onChoosePhoto() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        videoRecordView = AliyunSVideoRecordView(this)
        findViewById<ViewGroup>(android.R.id.content)?.addView(
            videoRecordView, 0,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        videoRecordView.setOnChoosePhotoListener { onChoosePhoto() }
    }
}
