/*
 * XBanner subclass that can only be built through the two-argument constructor and hands banner
 * data straight to its base.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.stx.xhb.androidx.XBanner;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

import java.util.List;

public class MyXBanner extends XBanner {
    /**
     * The constructor a layout inflates the banner with.
     */
    public MyXBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Delegates unchanged and adds no handling of the list.
     */
    @Override
    public void setBannerData(@NonNull List<? extends BaseBannerInfo> modelList) {
        super.setBannerData(modelList);
    }
}
