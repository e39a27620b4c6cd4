/*
 * Replacement span that draws two lines, mainText above subText, in place of the spanned
 * characters, with the narrower line centred under or over the wider one. The constructor sizes
 * both paints from dimension resources adjusted for the font scale. It measures both strings and
 * then ellipsizes any string wider than maxWidth. getSize reports the wider width so the layout
 * reserves that space. draw places both lines around the baseline y, with a small horizontal
 * shift.
 */
package app.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.support.appcompat.R;

import fontsize.FontSizeUtil;

public class DualLineSpan extends ReplacementSpan {
    private int padding;
    private int maxWidth;
    private int minWidth;
    private TextPaint mainPaint;
    private TextPaint subPaint;
    private int color;

    private int topMargin;

    private Context context;

    private String mainText;
    private String subText;

    private int mainWidth;
    private int subWidth;
    private boolean alignRight;

    public DualLineSpan(Context context, String mainText, String subText, int maxWidth, int minWidth, int padding, int
            color, Paint paint, boolean aligRight) {
        this.mainText = mainText;
        this.subText = subText;
        this.maxWidth = maxWidth;
        // A negative minimum width is clamped to 0.
        this.minWidth = minWidth < 0 ? 0 : minWidth;
        this.context = context;
        this.padding = padding;
        this.color = color;
        this.alignRight = aligRight;
        // Copied so that the size and colour changes below leave the caller's Paint unchanged.
        this.mainPaint = new TextPaint(paint);
        // initPaints must run first, because it sets mainWidth and subWidth, which truncateTexts
        // compares with maxWidth.
        initPaints();
        truncateTexts();
    }

    private int spaceWidth() {
        // The cast binds before the division, so a space measuring 9.6 px becomes 9 and then 4.
        return (int) mainPaint.measureText(" ")/2;
    }

    private int getGap() {
        // Half the width difference, used to centre the narrower line: widths 100 and 60 give 20.
        return Math.abs(mainWidth - subWidth) / 2;
    }

    private String ellipsize(String source, int maxWidth, TextPaint paint) {
        if (TextUtils.isEmpty(source) || maxWidth < 0) { // maxWidth < 0 throw IllegalArgumentException
            return "";
        }
        // A one-line layout with END ellipsizing returns the text as it fits in maxWidth pixels,
        // ending in an ellipsis when it had to be cut.
        return StaticLayout.Builder.obtain(source, 0, source.length(), paint, maxWidth)
                .setMaxLines(1)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build()
                .getText().toString();
    }

    private int getTotalWidth() {
        // 总宽度是主标题与副标题各自宽度的最大值
        // 主标题或副标题为空时，总宽度是0
        if (!TextUtils.isEmpty(subText) && !TextUtils.isEmpty(mainText)) {
            return Math.max(subWidth, mainWidth);
        }
        return 0;
    }

    private void truncateTexts() {
        // Each shortened string is measured again, so the widths used by getGap and getTotalWidth
        // match the drawn text.
        if (subWidth > maxWidth) {
            subText = ellipsize(subText, maxWidth, subPaint);
            subWidth = (int)(subPaint.measureText(subText));
        }
        if (mainWidth > maxWidth) {
            mainText = ellipsize(mainText, maxWidth, mainPaint);
            mainWidth = (int) (mainPaint.measureText(mainText));
        }
    }

    private void initPaints() {
        float fontScale = context.getResources().getConfiguration().fontScale;
        int mainTextSize = context.getResources().getDimensionPixelSize(R.dimen.coui_btn_desc_text_size);
        int subTextSize = context.getResources().getDimensionPixelSize(R.dimen.coui_btn_desc_sub_text_size);
        // Both sizes pass through FontSizeUtil with the current font scale and the argument 2
        // instead of using the raw pixel sizes.
        mainTextSize = (int)FontSizeUtil.getSuitableFontSize(mainTextSize, fontScale, 2);
        subTextSize = (int)FontSizeUtil.getSuitableFontSize(subTextSize, fontScale, 2);
        mainPaint.setTextSize(mainTextSize);
        mainPaint.setColor(color);
        // subPaint copies mainPaint after its size and colour are set, so it keeps the same
        // typeface and flags and differs only in size.
        subPaint = new TextPaint(mainPaint);
        subPaint.setTextSize(subTextSize);
        subPaint.setColor(color);

        subWidth = (int)subPaint.measureText(subText);
        mainWidth = (int)mainPaint.measureText(mainText);

        topMargin = context.getResources().getDimensionPixelSize(R.dimen.coui_btn_desc_top_margin);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int
            top, int y, int bottom, Paint paint) {

        Paint.FontMetricsInt fontMetricsInt = subPaint.getFontMetricsInt();
        Paint.FontMetricsInt fontMetricsMainInt = mainPaint.getFontMetricsInt();
        // subY is the baseline of the upper line (mainText), raised above y by half the sub line's
        // height plus topMargin. mainY is the lower line's (subText) baseline, placed below it by
        // the main paint's bottom, the sub paint's leading and ascent, and topMargin.
        int subY = y - (fontMetricsInt.descent - fontMetricsInt.ascent + fontMetricsInt.leading
                + topMargin) / 2;
        int mainY = fontMetricsMainInt.bottom + subY + fontMetricsInt.leading + Math.abs
                (fontMetricsInt.ascent) + topMargin;

        int positionX = spaceWidth();
        int gap = getGap();
        // Right alignment moves both lines right by positionX; otherwise they move left by the
        // same amount.
        x = x - (alignRight ? -positionX : positionX);
        if (mainWidth > subWidth) {
            canvas.drawText(mainText, x , subY, mainPaint);
            canvas.drawText(subText, x + gap, mainY, subPaint);
        } else {
            canvas.drawText(mainText, x + gap, subY, mainPaint);
            canvas.drawText(subText, x, mainY, subPaint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint
            .FontMetricsInt fm) {
        // The span's advance is whatever getTotalWidth gives, and fm is left untouched.
        return getTotalWidth();
    }
}
