/*
 * Sizes itself to 50 by 30 dp unless the parent's spec limits it, and draws from isChecked on each
 * pass: a green track with the thumb at the right when checked, grey with the thumb at the left
 * otherwise.
 */
package com.lorrono.operator.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off toggle drawn as a rounded track with a round thumb. A click toggles it; state and
 * listener are those of CompoundButton.
 */
public class SwitchView extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the wanted size when unspecified, caps it at the limit under AT_MOST,
        // and takes the given size under EXACTLY.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        paint.setColor(isChecked() ? Color.parseColor("#4cd864") : Color.parseColor("#dcdcdc"));
        canvas.drawRoundRect(0, 0, getWidth(), height, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb's centre sits one radius in from the chosen end, and its radius is 2 dp
        // smaller than half the track height, leaving a rim.
        float thumbX = isChecked() ? getWidth() - radius : radius;
        canvas.drawCircle(thumbX, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
