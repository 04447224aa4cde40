/*
 * TabLayout that gives each tab it creates a custom view from a fixed layout resource. After
 * linking to a ViewPager, it sets each tab's icon by position from an adapter that implements
 * TabIconProvider. Icons are applied only inside setupWithViewPager, once per call, after the tabs
 * exist. Adapters without that interface leave the tabs as the super call built them.
 */
package cn.com.cybetix.pick.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cn.com.cybetix.pick.common.TabIconProvider;

public class SodaTabLayout extends TabLayout {

    public SodaTabLayout(Context context) {
        super(context);
    }

    public SodaTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SodaTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public Tab newTab() {
        // Tabs built from a pager adapter are also created through newTab, so they get the custom
        // view too.
        Tab tab = super.newTab();
        tab.setCustomView(2131492961);
        return tab;
    }

    /**
     * Sets each tab's icon from the adapter when the adapter provides tab icons.
     * @param viewPager the pager to link the tabs to
     * @param autoRefresh whether the tabs follow adapter changes
     */
    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager, boolean autoRefresh) {
        // The super call builds the tabs first, so the loop below sees the final tab count.
        super.setupWithViewPager(viewPager, autoRefresh);

        if (viewPager != null && viewPager.getAdapter() instanceof TabIconProvider) {
            TabIconProvider provider = (TabIconProvider) viewPager.getAdapter();
            if (provider != null) {

                // Index i serves as both the tab position and the adapter position.
                for (int i = 0; i < getTabCount(); i++) {
                    TabLayout.Tab tab = getTabAt(i);
                    if (tab != null) {
                        Integer resId = provider.getTabIcon(i);
                        // A null id clears the icon, so a repeated call does not leave an icon
                        // from an earlier adapter.
                        if (resId != null) {
                            tab.setIcon(resId);
                        } else {
                            tab.setIcon(null);
                        }
                    }
                }
            }
        }
    }
}
