// Stand-in for XBanner's com.stx.xhb.androidx.entity.SimpleBannerInfo (XBanner is served by no registry): base class for banner models.
package com.stx.xhb.androidx.entity;

/**
 * Base class for banner models; subclasses supply {@link #getXBannerUrl()}.
 */
public abstract class SimpleBannerInfo implements BaseBannerInfo {
}
