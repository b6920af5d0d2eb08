// Stand-in for rmn.androidscreenlibrary.ASSL (Android Screen Scaling Library, not served): scales
// a view tree laid out for a fixed design size (here 720x1134 px) to the real screen.
package rmn.androidscreenlibrary;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ASSL {

    // Screen size over design size; kept static so later DoMagic calls and offsets use them.
    private static float xScale = 1f;
    private static float yScale = 1f;

    /**
     * Works out the scale from the display metrics and scales rootView's tree. keepAspect uses the
     * smaller of the two factors both ways, so the tree keeps its shape (popups).
     */
    public ASSL(Activity activity, ViewGroup rootView, int designHeight, int designWidth, boolean keepAspect) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        xScale = dm.widthPixels / (float) designWidth;
        yScale = dm.heightPixels / (float) designHeight;
        if (keepAspect) {
            xScale = yScale = Math.min(xScale, yScale);
        }
        DoMagic(rootView);
    }

    public static float Yscale() {
        return yScale;
    }

    /** Scales the view's fixed sizes, margins, paddings and text, then its children's. */
    public static void DoMagic(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only fixed sizes; MATCH_PARENT (-1) and WRAP_CONTENT (-2) stay as they are.
            if (lp.width > 0) lp.width = scale(lp.width, xScale);
            if (lp.height > 0) lp.height = scale(lp.height, yScale);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(scale(mlp.leftMargin, xScale), scale(mlp.topMargin, yScale),
                        scale(mlp.rightMargin, xScale), scale(mlp.bottomMargin, yScale));
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(scale(view.getPaddingLeft(), xScale), scale(view.getPaddingTop(), yScale),
                scale(view.getPaddingRight(), xScale), scale(view.getPaddingBottom(), yScale));

        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * Math.min(xScale, yScale));
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DoMagic(group.getChildAt(i));
            }
        }
    }

    // A non-zero size stays at least 1 px so thin lines do not vanish.
    private static int scale(int value, float factor) {
        if (value == 0) return 0;
        int scaled = (int) (value * factor);
        return scaled == 0 ? (value > 0 ? 1 : -1) : scaled;
    }
}
