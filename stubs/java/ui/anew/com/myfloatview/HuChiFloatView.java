// Replacement for the floating button view: a small round button (a coloured oval drawn in code,
// no art) that opens the side menu through BELSANO.startMM() when tapped. ImageViewVisible /
// ImageViewGone show or hide the current button (and any made later).
package ui.anew.com.myfloatview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.belsano.main.BELSANO;

public class HuChiFloatView extends ImageView {
    private static HuChiFloatView sCurrent;
    private static boolean sVisible = true;

    public HuChiFloatView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xCC2D7DD2);
        background.setStroke(Math.round(2 * context.getResources().getDisplayMetrics().density), 0xFFFFFFFF);
        setBackground(background);
        setContentDescription("HuChiFloatView");
        setVisibility(sVisible ? View.VISIBLE : View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BELSANO.getInstance().startMM();
            }
        });
        sCurrent = this;
    }

    public static void ImageViewVisible() {
        sVisible = true;
        if (sCurrent != null) {
            sCurrent.setVisibility(View.VISIBLE);
        }
    }

    public static void ImageViewGone() {
        sVisible = false;
        if (sCurrent != null) {
            sCurrent.setVisibility(View.GONE);
        }
    }
}
