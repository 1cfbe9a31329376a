// Stand-in for AnimButtonLayout (com.xiaochen.progressroundbutton): a rounded button showing a text (a centred child
// TextView) over a progress fill, which is drawn in state 1.
package com.xiaochen.progressroundbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AnimButtonLayout extends FrameLayout {

    private final TextView text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private float progress;

    public AnimButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /** Shows "text NN%" and fills NN% of the button. */
    public void setProgressText(String text, float progress) {
        this.progress = progress;
        this.text.setText(text + " " + (int) progress + "%");
        invalidate();
    }

    public void setCurrentText(CharSequence text) {
        this.text.setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        paint.setColor(0xFFE3ECFD);
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        if (state == 1) {
            canvas.save();
            canvas.clipRect(0, 0, w * progress / 100, h);
            paint.setColor(0xFF3385FF);
            canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
            canvas.restore();
        }
    }
}
