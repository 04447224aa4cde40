// Stand-in for XBanner's com.stx.xhb.androidx.entity.BaseBannerInfo (XBanner is served by no registry): what a banner item offers.
package com.stx.xhb.androidx.entity;

/**
 * One banner item. The url is whatever the item's loader understands (a URL string, or a drawable
 * resource id when no {@link com.stx.xhb.androidx.XBanner.XBannerAdapter} is set).
 */
public interface BaseBannerInfo {
    Object getXBannerUrl();
}
