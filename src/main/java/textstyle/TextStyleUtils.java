/*
 * Restyles a TextView in place; the bold default typeface replaces whatever font family it had.
 */
package textstyle;

import android.graphics.Typeface;
import android.widget.TextView;

public class TextStyleUtils {
    /**
     * Makes a text read as a button: bold, in the accent colour.
     */
    public static void styleTextButton(TextView view) {
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(view.getContext().getColor(com.oplus.alrivio.R.color.coui_color_primary));
    }
}
