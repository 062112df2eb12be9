/*
 * Paints a dark #252830 overlay over the whole view but leaves a circular window. The circle is
 * centred horizontally at one third of the height, and its radius is half the width. For a
 * 1080×1920 view the centre is (540, 640) with radius 540, so the circle spans the full width.
 */
package com.ralvalix.driver.ui.facemask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public final class FocusView extends View {
    public Paint circlePaint;
    public final Path focusPath;
    public Paint pathPaint;

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.focusPath = new Path();
        initPaints();
    }

    /**
     * Both paints get colour 0, which is fully transparent in ARGB, so the visible result of
     * onDraw comes from the clip and drawColor.
     */
    public final void initPaints() {
        Paint paint = new Paint();
        this.circlePaint = paint;
        if (paint != null) {
            paint.setColor(0);
        }
        Paint paint2 = this.circlePaint;
        if (paint2 != null) {
            paint2.setStrokeWidth(10.0f);
        }
        Paint paint3 = new Paint();
        this.pathPaint = paint3;
        if (paint3 != null) {
            paint3.setColor(0);
        }
        Paint paint4 = this.pathPaint;
        if (paint4 != null) {
            paint4.setStrokeWidth(10.0f);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is rebuilt on every draw so that it follows the current width and height after
        // a resize.
        this.focusPath.reset();
        this.focusPath.addCircle(getWidth() / 2.0f, getHeight() / 3.0f, getWidth() / 2.0f, Path.Direction.CW);
        // Everything outside the circle is painted over
        this.focusPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        float width = getWidth() / 2.0f;
        float height = getHeight() / 3.0f;
        float width2 = getWidth() / 2.0f;
        Paint paint = this.circlePaint;
        canvas.drawCircle(width, height, width2, paint);
        Path path = this.focusPath;
        Paint paint2 = this.pathPaint;
        canvas.drawPath(path, paint2);
        // Clipping to the inverse-filled path limits the following drawColor to the area outside
        // the circle.
        canvas.clipPath(this.focusPath);
        canvas.drawColor(Color.parseColor("#252830"));
    }
}
