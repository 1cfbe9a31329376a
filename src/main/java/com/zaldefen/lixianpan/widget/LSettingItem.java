package com.zaldefen.lixianpan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One row of the 我的 screen: a text on the left, an arrow on the right; a click on the row calls
 * OnLSettingItemClick.click(false). The left text can also be given in XML as android:text.
 */
public class LSettingItem extends RelativeLayout {
    private TextView mLeftText;
    private OnLSettingItemClick mOnLSettingItemClick;

    public LSettingItem(Context context) {
        this(context, null);
    }

    public LSettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        int padding = dp(16);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(dp(50));
        setClickable(true);
        setFocusable(true);
        TypedValue outValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                && outValue.resourceId != 0) {
            setBackgroundResource(outValue.resourceId);
        }

        mLeftText = new TextView(context);
        mLeftText.setId(View.generateViewId());
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftText.setTextColor(Color.parseColor("#333333"));
        mLeftText.setGravity(Gravity.CENTER_VERTICAL);
        mLeftText.setSingleLine(true);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mLeftText, leftParams);

        TextView mRightArrow = new TextView(context);
        mRightArrow.setId(View.generateViewId());
        mRightArrow.setText(">");
        mRightArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightArrow.setTextColor(Color.parseColor("#999999"));
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mRightArrow, rightParams);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                mLeftText.setText(text);
            }
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLSettingItemClick != null) {
                    mOnLSettingItemClick.click(false);
                }
            }
        });
    }

    public void setLeftText(String info) {
        mLeftText.setText(info);
    }

    public void setmOnLSettingItemClick(OnLSettingItemClick mOnLSettingItemClick) {
        this.mOnLSettingItemClick = mOnLSettingItemClick;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnLSettingItemClick {
        void click(boolean isChecked);
    }
}
