/*
 * Adds tick-mark drawing and tinting for a SeekBar on top of TintHelperBase. loadFromAttributes
 * reads the thumb, the tick-mark drawable and the tick-mark tint list and mode from the
 * AppCompatSeekBar styleable. updateTint then applies the tint to a mutated, wrapped copy of the
 * tick mark. The remaining methods act on the stored tick mark using a canvas or the SeekBar's
 * current drawable state.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarTintHelper extends TintHelperBase
{
    public final SeekBar seekBar;
    public Drawable tickMark;
    public ColorStateList tickMarkTintList = null;
    public PorterDuff.Mode tickMarkTintMode = null;
    /**
     * The two flags record whether the attributes set a tint or a mode, so updateTint alters the
     * drawable only when at least one was given.
     */
    public boolean hasTickMarkTint = false;
    public boolean hasTickMarkTintMode = false;
    public SeekBarTintHelper(SeekBar seekBar)
    {
        super(seekBar);
        this.seekBar = seekBar;
    }
    @Override
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr)
    {
        super.loadFromAttributes(attrs, defStyleAttr);
        TypedArrayWrapper a = TypedArrayWrapper.obtainStyledAttributes(this.seekBar.getContext(), attrs, StyleableIds.AppCompatSeekBar, defStyleAttr, 0);
        ViewTintUtils.saveAttributeDataForStyleable(this.seekBar, this.seekBar.getContext(), StyleableIds.AppCompatSeekBar, attrs, a.getWrappedTypeArray(), defStyleAttr, 0);
        Drawable drawable = a.getDrawableIfKnown(StyleableIds.AppCompatSeekBar_android_thumb);
        if (drawable != null)
        {
            seekBar.setThumb(drawable);
        }
        // setTickMark already calls updateTint, but the tint fields are still unset at that point,
        // so the call after recycle is what applies them.
        this.setTickMark(a.getDrawable(StyleableIds.AppCompatSeekBar_tickMark));
        if (a.hasValue(StyleableIds.AppCompatSeekBar_tickMarkTintMode))
        {
            // The current mode, null unless set before, is the fallback parseTintMode receives.
            this.tickMarkTintMode = TintModeUtils.parseTintMode(a.getInt(StyleableIds.AppCompatSeekBar_tickMarkTintMode, -1), this.tickMarkTintMode);
            this.hasTickMarkTintMode = true;
        }
        if (a.hasValue(StyleableIds.AppCompatSeekBar_tickMarkTint))
        {
            this.tickMarkTintList = a.getColorStateList(StyleableIds.AppCompatSeekBar_tickMarkTint);
            this.hasTickMarkTint = true;
        }
        a.recycle();

        this.updateTint();
    }
    public final void updateTint()
    {
        if (this.tickMark != null && (this.hasTickMarkTint || this.hasTickMarkTintMode))
        {
            // mutate keeps the tint from reaching other drawables that share the same constant
            // state. Wrapping replaces the stored drawable, so its state is set again below.
            this.tickMark = DrawableCompat.wrap(this.tickMark.mutate());
            if (this.hasTickMarkTint)
            {
                DrawableCompat.setTintList(this.tickMark, this.tickMarkTintList);
            }
            if (this.hasTickMarkTintMode)
            {
                DrawableCompat.setTintMode(this.tickMark, this.tickMarkTintMode);
            }

            if (this.tickMark.isStateful())
            {
                this.tickMark.setState(this.seekBar.getDrawableState());
            }
        }
    }
    public void drawTickMarks(Canvas canvas)
    {
        if (this.tickMark != null)
        {
            // Ticks are drawn only when max is above 1, and the loop draws max + 1 marks. For
            // example, max 4 with 400 px between the paddings gives a spacing of 100 and marks at
            // 0, 100, 200, 300 and 400.
            int count = seekBar.getMax();
            if (count > 1)
            {
                int w = this.tickMark.getIntrinsicWidth();
                int h = this.tickMark.getIntrinsicHeight();
                // A negative intrinsic size gives a half-extent of 1, so the mark is 2 px on that
                // axis. Bounds are centred on the origin so that each translate places the mark's
                // centre.
                int halfW = w >= 0 ? w / 2 : 1;
                int halfH = h >= 0 ? h / 2 : 1;
                this.tickMark.setBounds(-halfW, -halfH, halfW, halfH);

                float spacing = ((float)seekBar.getWidth() - (float)seekBar.getPaddingLeft() - (float)seekBar.getPaddingRight()) / (float)count;
                int saveCount = canvas.save();
                // Starts at the left padding and the vertical middle; restoreToCount afterwards
                // undoes every translate.
                canvas.translate((float)seekBar.getPaddingLeft(), (float)(seekBar.getHeight() / 2));

                for (int i = 0; i <= count; ++i)
                {
                    this.tickMark.draw(canvas);
                    canvas.translate(spacing, 0.0F);
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }
    public void updateDrawableState()
    {
        Drawable tickMark = this.tickMark;
        // Invalidates only when setState reports that the drawable's appearance changed.
        if (tickMark != null && tickMark.isStateful() && tickMark.setState(seekBar.getDrawableState()))
        {
            seekBar.invalidateDrawable(tickMark);
        }
    }
    public void jumpDrawableToCurrentState()
    {
        Drawable tickMark = this.tickMark;
        if (tickMark != null)
        {
            tickMark.jumpToCurrentState();
        }
    }
    public void setTickMark(Drawable tickMark)
    {
        if (this.tickMark != null)
        {
            // Detaches the old drawable so it no longer invalidates the SeekBar.
            this.tickMark.setCallback(null);
        }
        this.tickMark = tickMark;
        if (tickMark != null)
        {
            tickMark.setCallback(seekBar);
            DrawableCompat.setLayoutDirection(tickMark, ViewTintUtils.getLayoutDirection(seekBar));
            if (tickMark.isStateful())
            {
                tickMark.setState(seekBar.getDrawableState());
            }
            updateTint();
        }
        seekBar.invalidate();
    }
}
