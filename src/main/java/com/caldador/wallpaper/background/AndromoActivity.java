/*
 * Runs the shared screen start-up: onCreate applies the theme from getThemeStyle, runs the
 * platform setup, has the subclass build its views through initLayout and then, only if the
 * subclass's isAdEnabled returns true, calls loadContentAd, which does nothing unless overridden.
 * Subclasses supply the layout, the ad switch, the title, the screen name and caption support.
 */
package com.caldador.wallpaper.background;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens: it applies the screen's theme, sets its layout and loads its
 * content ad when ads are on.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether ads of a network are on. The network "none" means ads are off.
     */
    public static class AdManager {
        public boolean isAdEnabled(Context context, String network) {
            // Comparing with the literal first means a null network counts as enabled instead of
            // throwing.
            return !"none".equals(network);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that every view the activity and its subclass
        // inflate picks it up.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
        initLayout();
        // The ad step runs after initLayout, so an overriding loadContentAd finds the layout
        // already in place.
        if (isAdEnabled()) {
            loadContentAd();
        }
    }

    /**
     * The theme of the screen. Screens may swap it for a variant, so the base hands them the
     * unpinned style.
     */
    protected int getThemeStyle() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setActivityTitle(int titleId) {
        setTitle(titleId);
    }

    public void loadContentAd() {
    }

    protected abstract boolean supportsCaptions();

    public abstract String[] getActivityClassNames();

    protected abstract String getScreenName();

    protected abstract String getActivityTitle();

    protected abstract boolean isAdEnabled();

    protected abstract void initLayout();
}
