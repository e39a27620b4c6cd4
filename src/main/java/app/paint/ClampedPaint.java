/*
 * A Paint that can take a Porter-Duff transfer mode at construction, keeps alpha within 0 to 255
 * and ignores text locale changes.
 */
package app.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

public class ClampedPaint extends Paint {

    public ClampedPaint() {
    }

    public ClampedPaint(int flags) {
        super(flags);
    }

    public ClampedPaint(PorterDuff.Mode mode) {
        setXfermode(new PorterDuffXfermode(mode));
    }

    public ClampedPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setAlpha(int a) {
        // Out-of-range values are clamped, not passed on: 300 becomes 255 and -20 becomes 0.
        super.setAlpha(MathUtils.clamp(a, 0, 255));
    }

    @Override
    public void setTextLocales(LocaleList locales) {
        // 有意忽略文本区域设置
    }
}
