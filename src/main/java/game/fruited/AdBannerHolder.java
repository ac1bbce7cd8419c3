/*
 * Holds the state behind one banner ad: the hosting activity, the Show object that initShow
 * creates from an ad key, and absolute-layout parameters that start wrapped to content at the
 * origin and are moved by setLayoutBounds. getShow returns null until initShow has run.
 */
package game.fruited;

import android.app.Activity;
import android.widget.AbsoluteLayout;

import com.ishow.Show;
import com.ishow.aw.AdWhirlInterface;
import com.ishow.aw.AdWhirlManager;

public final class AdBannerHolder implements AdWhirlInterface {
    private Activity activity;
    private Show adShow;
    private AbsoluteLayout.LayoutParams layoutParams;

    public AdBannerHolder(Activity activity) {
        this.activity = activity;
        // -2 is the wrap-content size constant for both width and height, and x and y start at 0.
        this.layoutParams = new AbsoluteLayout.LayoutParams(-2, -2, 0, 0);
    }

    public final AbsoluteLayout.LayoutParams getLayoutParams() {
        return this.layoutParams;
    }

    public final void setLayoutBounds(int x, int y, int width, int height) {
        this.layoutParams.x = x;
        this.layoutParams.y = y;
        this.layoutParams.height = height;
        this.layoutParams.width = width;
    }

    public final void adWhirlGeneric() {
    }

    public final void initShow(String adKey) {
        AdWhirlManager.setConfigExpireTimeout(300000L);
        this.adShow = new Show(this.activity, adKey);
    }

    public final Show getShow() {
        return this.adShow;
    }
}
