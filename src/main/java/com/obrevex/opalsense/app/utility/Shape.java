/*
 * A custom view whose setters only store state and call invalidate, so onDraw can rebuild the
 * whole picture from those fields on each pass. The three Paint objects are shared between passes,
 * and their colour and text size are set again just before each shape is drawn. The lines are
 * drawn before the circle, so the circle covers the segment ends at the centre. The badge reuses
 * fillPaint after the main circle, which is why its colour is set again. animateIn is separate
 * from drawing and only changes the view's scale and alpha.
 */
package com.obrevex.opalsense.app.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle with centred text, an optional small badge (text2) at the bottom right, and
 * optional vertical line segments above and below the centre.
 *
 * The circle is drawn only once text has been set (setText with any non-null text, even ""), so
 * a view that only gets line calls draws just the line segments. setText(null) hides the circle
 * again.
 */
public class Shape extends View {

    private static final long ANIMATION_DURATION = 300;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String text;
    private String text2;
    private int backgroundColor = Color.GRAY;
    private int foregroundColor = Color.WHITE;
    private int text2BackgroundColor = Color.DKGRAY;
    private boolean lineTop;
    private boolean lineBottom;

    public Shape(Context context) {
        super(context);
        init();
    }

    public Shape(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Line thickness is fixed at 2 dp once, when the view is built, through
        // ConnectivityUtils.dpToPx.
        linePaint.setStrokeWidth(ConnectivityUtils.dpToPx(2, getContext()));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Text of the small badge; null removes the badge.
     */
    public void setText2(String text2) {
        this.text2 = text2;
        invalidate();
    }

    public void setText2backgroundColor(int color) {
        this.text2BackgroundColor = color;
        invalidate();
    }

    /**
     * Sets the fill colour of the circle and the lines. The view background itself is not painted.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    /**
     * Sets the colour of the circle's text.
     */
    public void setForegroundColor(int color) {
        this.foregroundColor = color;
        invalidate();
    }

    /**
     * Draws a line from the top edge to the centre.
     */
    public void setLineTop(boolean lineTop) {
        this.lineTop = lineTop;
        invalidate();
    }

    /**
     * Draws a line from the centre to the bottom edge.
     */
    public void setLineBottom(boolean lineBottom) {
        this.lineBottom = lineBottom;
        invalidate();
    }

    /**
     * Grows and fades the view in from nothing.
     */
    public void animateIn() {
        setScaleX(0);
        setScaleY(0);
        setAlpha(0);
        animate().scaleX(1).scaleY(1).alpha(1).setDuration(ANIMATION_DURATION).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size and centre are measured inside the padding, so the circle keeps clear of padded
        // edges.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        linePaint.setColor(backgroundColor);
        if (lineTop) {
            // The lines use the raw view edges, 0 and getHeight, and ignore padding, so segments
            // from stacked views can join up across their padding.
            canvas.drawLine(cx, 0, cx, cy, linePaint);
        }
        if (lineBottom) {
            canvas.drawLine(cx, cy, cx, getHeight(), linePaint);
        }

        // The radius is half the smaller inner side: a 100 by 60 inner area gives a radius of 30.
        float radius = Math.min(width, height) / 2f;
        // Before layout the size is 0, so nothing besides the lines is drawn. Returning here also
        // skips the badge.
        if (text == null || radius <= 0) {
            return;
        }

        fillPaint.setColor(backgroundColor);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        drawText(canvas, text, cx, cy, radius, foregroundColor);

        if (text2 != null) {
            // Badge centred on the circle's edge towards the bottom right corner.
            float badgeRadius = radius * 0.4f;
            float offset = radius * 0.7f;
            // Clamping keeps the whole badge inside the view. With r = 30, the badge radius is 12
            // and the offset is 21; on a 60 px wide view, cx + 21 = 51 is more than 60 - 12 = 48,
            // so bx becomes 48.
            float bx = Math.min(cx + offset, getWidth() - badgeRadius);
            float by = Math.min(cy + offset, getHeight() - badgeRadius);

            fillPaint.setColor(text2BackgroundColor);
            canvas.drawCircle(bx, by, badgeRadius, fillPaint);
            // The badge text is always white; only the badge fill can be set, through
            // setText2backgroundColor.
            drawText(canvas, text2, bx, by, badgeRadius, Color.WHITE);
        }
    }

    /**
     * Draws text centred on (x, y), sized to the circle of the given radius.
     */
    private void drawText(Canvas canvas, String value, float x, float y, float radius, int color) {
        textPaint.setColor(color);
        // The text height tracks the radius, so the badge text comes out at 0.4 times the main
        // text size.
        textPaint.setTextSize(radius);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyph box is centred on y.
        float baseline = y - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(value, x, baseline, textPaint);
    }
}
