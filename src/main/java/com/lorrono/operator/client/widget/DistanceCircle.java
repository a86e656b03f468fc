/*
 * Draws a circle of a given radius around a point: a thin stroked outline, a translucent filled
 * disc of the same size, and a red centre dot 3 dp in radius. setRad sets the centre and radius
 * and requests a redraw. Before it is called, the radius is 0 at the origin, so only the dot is
 * drawn.
 */
package com.lorrono.operator.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.lorrono.operator.client.utils.DensityUtil;

public class DistanceCircle extends View{
    private float x = 0.0F ;
    private float y = 0.0F ;
    private float rad ;
    private final Paint paint;
    public DistanceCircle(Context context, AttributeSet attrs){
        super(context,attrs);
        paint = new Paint();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#8fb7ed"));
        canvas.drawCircle(x,y,rad,paint);
        // reset puts the style back to the default FILL, so the second and third circles are
        // filled rather than outlined.
        paint.reset();
        // The leading 80 in this colour is the alpha channel, about half opacity, so content
        // beneath the disc stays visible.
        paint.setColor(Color.parseColor("#80b3e6d8"));
        canvas.drawCircle(x,y,rad,paint);
        paint.reset();
        paint.setColor(Color.RED);
        canvas.drawCircle(x,y, DensityUtil.dip2px(getContext(),3f),paint);
    }

    public void setRad(Point point, float rad){
        x = point.x ;
        y = point.y ;
        this.rad = rad ;
        invalidate();
    }
}
