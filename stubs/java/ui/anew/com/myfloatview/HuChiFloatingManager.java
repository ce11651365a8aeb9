// Replacement for the floating button manager: puts one HuChiFloatView (48dp, near the top
// left) on the activity's decor view on attach, takes it off on detach, and drops it on remove.
package ui.anew.com.myfloatview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HuChiFloatingManager {
    private static HuChiFloatingManager sInstance;
    private HuChiFloatView mFloatView;

    public static synchronized HuChiFloatingManager getInstance() {
        if (sInstance == null) {
            sInstance = new HuChiFloatingManager();
        }
        return sInstance;
    }

    public void attach(Activity activity) {
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        if (mFloatView == null) {
            mFloatView = new HuChiFloatView(activity);
        }
        if (mFloatView.getParent() == decor) {
            return;
        }
        if (mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int size = Math.round(48 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        params.topMargin = Math.round(120 * density);
        decor.addView(mFloatView, params);
    }

    public void detach(Activity activity) {
        if (mFloatView != null && mFloatView.getParent() == activity.getWindow().getDecorView()) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
    }

    public void remove() {
        if (mFloatView != null && mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
        mFloatView = null;
    }
}
