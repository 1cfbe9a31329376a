// Stand-in for AnimButtonLayout (com.xiaochen.progressroundbutton, the "progress round button" library): a rounded
// button that shows a text over a progress fill. Only what the app calls: setState(int),
// setProgressText(String, float) - shows "text NN%" and fills NN% of the button - and setCurrentText(CharSequence)
// - shows the text alone. The text lives in a centred child TextView.
package com.xiaochen.progressroundbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class AnimButtonLayout extends FrameLayout {

    /** Meaning of the numbers setState takes (the app passes 1 before it reports progress). */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_DOWNLOADING = 1;

    private static final int COLOR_BACKGROUND = Color.parseColor("#E3ECFD");
    private static final int COLOR_PROGRESS = Color.parseColor("#3385FF");
    private static final int COLOR_TEXT = Color.parseColor("#333333");

    private final TextView textView;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int state = STATE_NORMAL;
    private float progress;

    public AnimButtonLayout(Context context) {
        this(context, null);
    }

    public AnimButtonLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(COLOR_BACKGROUND);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(COLOR_PROGRESS);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(COLOR_TEXT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** 0 = normal (no progress fill), 1 = downloading (the progress fill is drawn). */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    /** Shows {@code text} followed by the progress as a percentage, and fills that share of the button. */
    public void setProgressText(String text, float progress) {
        if (Float.isNaN(progress)) {
            progress = 0f;
        }
        this.progress = Math.max(0f, Math.min(100f, progress));
        String percent = formatPercent(this.progress);
        textView.setText((text == null ? "" : text) + " " + percent + "%");
        invalidate();
    }

    /** Shows {@code text} alone; the progress fill stays as it was. */
    public void setCurrentText(CharSequence text) {
        textView.setText(text);
        invalidate();
    }

    private static String formatPercent(float p) {
        if (p == (int) p) {
            return String.valueOf((int) p);
        }
        return String.format(Locale.US, "%.1f", p);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float radius = h / 2f;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        if (state == STATE_DOWNLOADING && progress > 0f) {
            int save = canvas.save();
            canvas.clipRect(0, 0, w * progress / 100f, h);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
            canvas.restoreToCount(save);
        }
    }
}
