package com.rallerex.vyprvpn.app.frontend.ui.custom.dottedchar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rallerex.vyprvpn.app.R;

/**
 * Displays a single ASCII character in a retro style dot-matrix font
 */
public class DottedCharView extends View  {

    /**
     * The grid size is read once from the glyph for 'A'. onDraw indexes every glyph over these
     * bounds, so every glyph in DotMatrixFont must have the same number of rows and columns.
     */
    private final int widthInDots;
    private final int heightInDots;

    private char currentChar = ' ';

    /**
     * Paint object used to draw the solid dots
     */
    private Paint solidPaint = new Paint();

    /**
     * Paint object used to draw the faint dots
     */
    private Paint faintPaint = new Paint();

    /**
     * The size (in pixels) of a single dot cell, both solid and faint
     */
    private float cellSize;

    private float dotRadius;

    /**
     * Creates a new DottedCharView
     */
    public DottedCharView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Obtain the dimensions in dots of every glyph by taking the glyph "A" as a prototype:
        byte[][] glyph = DotMatrixFont.getCharMap('A');
        widthInDots = glyph[0].length;
        heightInDots = glyph.length;

        // Reading XML attributes for solid and faint dot colors
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DottedCharView, 0, 0);
        // Styleable index 1 holds the solid colour and index 0 the faint one. DottedStringView
        // reads them in the same order.
        int solidDotColor = a.getColor(1, Color.CYAN);
        int faintDotColor = a.getColor(0, Color.DKGRAY);
        a.recycle();

        solidPaint.setColor(solidDotColor);
        faintPaint.setColor(faintDotColor);

        solidPaint.setAntiAlias(true);
        faintPaint.setAntiAlias(true);
    }

    /**
     * Sets the displayed character. If the character has no mapping in the
     * bitmap font a space is displayed instead.
     * @param c char to display
     */
    public void setChar(char c) {
        // Unmapped characters fall back to a space, so onDraw never looks up a glyph for a
        // character without a mapping.
        currentChar = (DotMatrixFont.getCharMap(c) == null) ? ' ' : c;
        invalidate();
    }

    /**
     * Changes the color to be used for solid dots
     * @param color ARGB color value in the format: 0xAARRGGBB
     */
    public void setSolidDotColor(int color) {
        solidPaint.setColor(color);
        invalidate();
    }

    /**
     * Changes the color to be used for faint dots
     * @param color ARGB color value in the format: 0xAARRGGBB
     */
    public void setFaintDotColor(int color) {
        faintPaint.setColor(color);
        invalidate();
    }

    public int getWidthInDots() {
        return widthInDots;
    }

    public int getHeightInDots() {
        return heightInDots;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // This only sets a provisional size; setMeasuredDimension below replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int specW = MeasureSpec.getSize(widthMeasureSpec);
        int specH = MeasureSpec.getSize(heightMeasureSpec);

        float charW = specW;
        float charH = specH;
        float cellW = charW / widthInDots;
        float cellH = charH / heightInDots;

        // Keep whichever scaling gives the smaller cell so the glyph fits both limits. For a grid
        // 5 dots wide and 7 tall with a spec of 100x210, cellW is 20 and cellH is 30. Width wins,
        // so charH becomes 140.
        if (specW != 0 && (specH == 0 || !(cellH < cellW))) {

            // Width scaling yields characters no larger than height scaling: fit to the width
            if (specH == 0 || cellW <= cellH) {
                charH = heightInDots * cellW;
            }

        } else {

            // No width given or height scaling yields smaller characters: fit to the height
            charW = widthInDots * cellH;
        }

        // This is possible because we always scale 1:1
        cellSize = charW / widthInDots;

        // A radius of 0.4 cell leaves a gap of 0.2 cell between neighbouring dots. A 20px cell
        // gives an 8px radius and a 4px gap.
        dotRadius = cellSize * 0.4f;

        // Rounding can move the view size by a fraction of a pixel away from cellSize times the
        // dot count.
        setMeasuredDimension(Math.round(charW), Math.round(charH));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Rendering the current glyph
        byte[][] glyph = DotMatrixFont.getCharMap(currentChar);

        float centerX, centerY;
        // Dot centres start half a cell in from the top-left corner. Each column steps by one
        // cell, and the x position resets at the end of every row.
        centerX = cellSize / 2;
        centerY = centerX;

        for (int row=0; row < heightInDots; row++) {

            for (int col=0; col < widthInDots; col++) {

                // Only the value 1 draws a solid dot; any other value draws a faint one.
                canvas.drawCircle(centerX, centerY, dotRadius, (glyph[row][col] == 1) ? solidPaint : faintPaint);

                centerX += cellSize;
            }

            centerX = cellSize / 2;

            centerY += cellSize;
        }

    }

}
