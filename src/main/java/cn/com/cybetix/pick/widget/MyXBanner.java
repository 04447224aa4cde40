package cn.com.cybetix.pick.widget;

import androidx.annotation.NonNull;

import com.stx.xhb.androidx.XBanner;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

import java.util.List;

public class MyXBanner extends XBanner {
    /**
     * Protected, so only subclasses or classes in this package can construct it.
     */
    protected MyXBanner() {
        super(null);
    }

    @Override
    public void setBannerData(@NonNull List<? extends BaseBannerInfo> modelList) {
        super.setBannerData(modelList);
    }
}
