/*
 * A countdown dial that draws a pie slice, with a clock image on top. The slice's size and colour
 * follow the share of the start time still left. The remaining time arrives through setTime or as
 * a Float from an Observable. setStartTime must be called before any time is set or drawn, because
 * both the sweep and the colour divide by the start time.
 */
package se.calnefen.quizkey.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

import se.calnefen.quizkey.library.R;

/**
 * A clock that draws a coloured pie arc for the current time under a clock image.
 * 
 */
public class  TimerClock extends View implements Observer {
    private static final float startAngle = -90;
    private float currentTime, startTime;
    private int color;

    private RectF rect;
    private Paint paint = new Paint();
    private Bitmap imageOverlay;

    public  TimerClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(isInEditMode()) {
            // Show the clock image in the layout editor.
            setBackgroundResource(R.drawable.clock);
        } else {
            color = 0xFF888888;
            rect = new RectF();
            
            imageOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.clock);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!isInEditMode()) {
            // The sweep reduces to -360 times current over start. With start 10, current 10 gives
            // a full -360, current 5 gives -180 and current 0 gives nothing. The negative value
            // draws counter-clockwise from twelve o'clock.
            float sweep = -360 - 360*((currentTime-startTime)/startTime); // Negative arc proportional to currentTime / startTime.

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setStrokeWidth(5);
            
            
            float diameter = getWidth()<getHeight()?getWidth():getHeight(); // Circle diam = the shorter side.
            // With a 200 px shorter side the slice spans 6 to 194, sitting 3% inside the clock
            // image drawn over the full 200.
            float inset = 0.03f*diameter;
            
            rect.set(0+inset, 0+inset, diameter-inset, diameter-inset);
            canvas.drawArc(rect, startAngle, sweep, true, paint);

            // The bitmap is drawn after the arc so it lies on top, scaled into the square.
            rect.set(0, 0, diameter, diameter);
            canvas.drawBitmap(imageOverlay, null, rect, paint);
        }
    }

    public void setStartTime(float seconds) {
        startTime = seconds;
    }

    public void updateColor(int col) {
        this.color = col;
        postInvalidate();
    }

    @Override
    public void update(Observable changing, Object newObject) {

        if(newObject instanceof Float) {
            setTime((Float) newObject);
        }
    }

    public void setTime(Float newTime) {
        if(newTime != currentTime) {
            currentTime = newTime;
            // The proportion reduces to current over start. A full clock is green and an empty one
            // is red; halfway, the hue sits midway between 0 and 120, at 60, which is yellow.
            color = interpolateColor(0xFFFF0000, 0xFF00FF00,
                    (float) (currentTime * (100.0F / startTime) * 0.01)
            );
            postInvalidate();
        }
    }

    private float interpolate(float a, float b, float proportion) {
        return (b - a) * proportion + a;
    }

    private int interpolateColor(int a, int b, float proportion) {
        float[] hsva = new float[3];
        float[] hsvb = new float[3];
        Color.colorToHSV(a, hsva);
        Color.colorToHSV(b, hsvb);
        for (int i = 0; i < 3; i++) {
            hsvb[i] = interpolate(hsva[i], hsvb[i], proportion);
        }
        return Color.HSVToColor(hsvb);
    }
}
