/*
 * Draws a thick ring arc with round ends that opens at the bottom, and over it a gradient-filled
 * band for the current progress, from 0 to 100. onMeasure sets the view size and builds the
 * horizontal gradient shader. onDraw uses that shader, so drawing expects a measure pass to have
 * run first. Each end point on the ring comes from solveQuadratic, which intersects a line through
 * the centre with a circle, and the round ends are circles drawn at mid-stroke radius. setProgress
 * animates a change over 1250 ms and keeps only the newest target requested during an animation;
 * only the progress value is saved and restored with instance state.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.rallerex.vyprvpn.app.R;

import timber.log.Timber;

/**
 * Custom view which renders an arc-shaped progress indicator.
 */
public class ArcProgressView extends View {

    /**
     * Receives each intermediate value on the animator's update callback while setProgress
     * animates.
     */
    public interface ProgressListener
    {
        void onProgressChanged(float value);
    }

    private Path arcPath;

    private Paint backgroundPaint;
    private Paint progressPaint;

    private Shader progressShader;

    private RectF arcRect;

    /**
     * Degrees the ring reaches below the horizontal on each side; the ring sweeps 180 + 2 *
     * arcAngle degrees, so 45 gives a 270-degree ring with a 90-degree gap at the bottom.
     */
    private int arcAngle = 45;
    /**
     * Ring thickness in pixels, which is also the diameter of each round end cap.
     */
    private double strokeWidth = 50.0;

    private int gradientStartColor = Color.rgb(191, 228, 103);
    private int gradientEndColor = Color.rgb(75, 217, 106);
    private int backgroundColor = Color.rgb(241, 241, 241);

    /**
     * Filled share of the ring, expected in 0..100; onDraw turns it into a sweep of progress *
     * (180 + 2 * arcAngle) / 100 degrees.
     */
    private float progress = 0f;
    /**
     * Target requested while an animation was running; a later request overwrites it, and it is
     * replayed when that animation ends.
     */
    private Float pendingProgress = null;
    private ProgressListener progressListener;

    /**
     * Kept so setProgress can tell whether an earlier animation is still running.
     */
    private ValueAnimator progressAnimator;

    public ArcProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Attribute indices follow R.styleable.ArcProgressView, and every read must
        // happen before recycle().
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ArcProgressView, defStyle, 0);
        strokeWidth = a.getDimensionPixelSize(5, (int) strokeWidth);
        arcAngle = a.getInteger(0, arcAngle);

        //Init colors
        gradientStartColor = a.getColor(4,
                gradientStartColor);

        gradientEndColor = a.getColor(3,
                gradientEndColor);

        backgroundColor = a.getColor(2,
                backgroundColor);

        // Initial progress is read as an integer attribute, so layouts can only set whole
        // percentages.
        progress = a.getInteger(1, (int) progress);

        a.recycle();

        // Paint class holds the style and color information about how to draw geometries, text and bitmaps.
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        // No color here; onDraw gives this paint the gradient shader built in onMeasure.
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);

        arcRect = new RectF();
        arcPath = new Path();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Center point of View
        double centerX = (double) getWidth() / 2;
        // Centre Y is set equal to centre X, so the ring's bounding square is width by width from
        // the top-left corner; every quadratic below also relies on centerX == centerY, because
        // its coefficients were simplified with that equality.
        double centerY = centerX;

        // Line definition
        double a = Math.tan(arcAngle * 0.0174532925);

        // Solve for the points on the arc
        double leftTrailingHeadCenterX =
                solveQuadratic(1 + a * a,
                        -2 * (centerY + a * a * centerX),
                        (centerY * centerY + a * centerX * (a * centerX) - (centerX - strokeWidth) * (centerX - strokeWidth)),
                        true);
        // a = tan(arcAngle) is the slope of the line from the centre to the ring's ends;
        // solveQuadratic intersects it with a circle around the centre, and addition true takes
        // the root right of centre, the lower-right end. This point uses radius centerX -
        // strokeWidth, the inner edge: with width 400, strokeWidth 50 and arcAngle 45, a = 1 and x
        // = 200 + 150 / sqrt(2) ≈ 306.1, and y follows from y = a * (x - centerX) + centerY.
        double leftTrailingHeadCenterY = -a * (centerX - leftTrailingHeadCenterX) + centerY;

        // Same intersection at radius centerX, the outer edge.
        double leftMiddleX =
                solveQuadratic(1 + a * a,
                        -2 * (centerY + a * a * centerX),
                        (centerY * centerY + a * centerX * (a * centerX) - (centerX) * (centerX)),
                        true);
        double leftMiddleY = -a * (centerX - leftMiddleX) + centerY;
        // Mirroring x about the centre gives the matching outer point at the lower-left end; y is
        // shared because the ring is symmetric.
        double rightMiddleX = centerX - leftMiddleX + centerX;

        // Same intersection at mid-stroke radius, the centre of the round cap; the example numbers
        // give x = y ≈ 323.7.
        double leftHeadCenterX =
                solveQuadratic(1 + a * a,
                        -2 * (centerY + a * a * centerX),
                        (centerY * centerY + a * centerX * (a * centerX) - (centerX - (strokeWidth / 2)) * (centerX - (strokeWidth / 2))),
                        true);
        double leftHeadCenterY = -a * (centerX - leftHeadCenterX) + centerY;
        // Cap centre at the lower-left end, by the same mirroring.
        double rightHeadCenterX = centerX - leftHeadCenterX + centerX;

        // Outer bounds of the arc
        arcRect.left = 0;
        // Outer edge circle spans the full width square.
        arcRect.top = 0;
        arcRect.right = getWidth();
        arcRect.bottom = getWidth();

        // draw background ring
        arcPath.reset();
        // Android counts angles clockwise from three o'clock, so starting at 180 - arcAngle and
        // sweeping 180 + 2 * arcAngle runs from the lower-left end over the top to the lower-right
        // end.
        arcPath.addArc(arcRect, 180 - arcAngle, (arcAngle * 2) + 180);
        // Joins the outer edge to the inner edge at the same end, so the path becomes a closed
        // band once the inner arc is added.
        arcPath.lineTo((float) leftTrailingHeadCenterX, (float) leftTrailingHeadCenterY);
        // The round end is a separate circle of diameter strokeWidth; it is painted in the same
        // color as the band.
        canvas.drawCircle((float) leftHeadCenterX, (float) leftHeadCenterY, (float) strokeWidth / 2, backgroundPaint);

        // Add circle radius from square points
        arcRect.left = (float) strokeWidth;
        // Insetting every side by strokeWidth gives the inner edge circle; right and bottom still
        // hold the width here, so they become width - strokeWidth.
        arcRect.top = (float) strokeWidth;
        arcRect.right = arcRect.right - (float) strokeWidth;
        arcRect.bottom = arcRect.bottom - (float) strokeWidth;
        // The inner edge is traced backwards, anticlockwise from the right end to the left, so the
        // outline stays one continuous loop.
        arcPath.addArc(arcRect, arcAngle, -((arcAngle * 2) + 180));
        // Closes back to the outer point at the lower-left end.
        arcPath.lineTo((float) rightMiddleX, (float) leftMiddleY);
        canvas.drawCircle((float) rightHeadCenterX, (float) leftHeadCenterY, (float) strokeWidth / 2, backgroundPaint);
        // Both caps and the band share backgroundPaint, so they merge into one shape.
        canvas.drawPath(arcPath, backgroundPaint);

        // draw content
        arcPath.reset();
        // A progress of exactly zero draws no band and no caps.
        if (progress != 0) {
            // Line definition
            double progressAngle = (180) + (progress * ((arcAngle * 2) + 180)) / 100 - arcAngle;
            // progressAngle moves from 180 - arcAngle at 0 to the right end at 100; with arcAngle
            // 45 it is 135 + 2.7 * progress, so 50 gives 270, straight up. The root choice follows
            // progress > 50: up to half, the head lies left of centre and the smaller root
            // applies; past half, it lies right and the larger root applies.
            a = Math.tan(progressAngle * 0.0174532925);

            // progress heads center points
            double progressHeadCenterX =
                    solveQuadratic(1 + a * a,
                            -2 * (centerY + a * a * centerX),
                            (centerY * centerY + a * centerX * (a * centerX) - (centerX - strokeWidth) * (centerX - strokeWidth)),
                            progress > 50);
            // Since y(x) = ax+b - solving for y
            double progressHeadCenterY = -a * (centerX - progressHeadCenterX) + centerY;

            // progress heads center points
            double progressHeadCenterX2 =
                    solveQuadratic(1 + a * a,
                            -2 * (centerY + a * a * centerX),
                            (centerY * centerY + a * centerX * (a * centerX) - (centerX - (strokeWidth / 2))
                                    * (centerX - (strokeWidth / 2))),
                            progress > 50);
            // Since y(x) = ax+b - solving for y
            double progressHeadCenterY2 = -a * (centerX - progressHeadCenterX2) + centerY;

            // At exactly 270 degrees the line is vertical and its tangent has no usable value, so
            // the head points are set directly: x at the centre, the inner-edge point at y =
            // strokeWidth and the cap centre at strokeWidth / 2, since width - centerX - centerY
            // is zero.
            if (progressAngle == 270) {
                // Workaround for the progress head center point at the top of the arc
                progressHeadCenterX2 = getWidth() / 2;
                progressHeadCenterY2 = progressHeadCenterY = (getWidth() - centerX - centerY) + strokeWidth;
                progressHeadCenterY2 -= (strokeWidth / 2);
                progressHeadCenterX = progressHeadCenterX2;
            }

            // width of the outer arc
            arcRect.left = 0;
            // Back to the full square, because the background pass left arcRect inset.
            arcRect.top = 0;
            arcRect.right = getWidth();
            arcRect.bottom = getWidth();

            // use shader to colorize arc
            float sweep = (progress * ((arcAngle * 2) + 180)) / 100;
            // The sweep matches the angle math above; with arcAngle 45 and progress 50 it is 135
            // degrees, ending at the top.
            arcPath.addArc(arcRect, 180 - arcAngle, sweep);
            // The shader is assigned only in onMeasure, so the band's gradient comes from the last
            // measure pass.
            progressPaint.setShader(progressShader);
            // Connects the outer edge to the inner edge at the moving head.
            arcPath.lineTo((float) progressHeadCenterX, (float) progressHeadCenterY);
            // Round cap at the moving head, centred at mid-stroke radius.
            canvas.drawCircle((float) progressHeadCenterX2, (float) progressHeadCenterY2, (float) strokeWidth / 2, progressPaint);

            arcRect.left = (float) strokeWidth;
            arcRect.top = (float) strokeWidth;
            arcRect.right = arcRect.right - (float) strokeWidth;
            arcRect.bottom = arcRect.bottom - (float) strokeWidth;

            // The inner edge runs back from the head angle by the same sweep to the start.
            arcPath.addArc(arcRect, (float) progressAngle, -(sweep));
            arcPath.lineTo((float) rightMiddleX, (float) leftMiddleY);
            // Fixed cap at the start of the ring, at the same place as the background's lower-left
            // cap.
            canvas.drawCircle((float) rightHeadCenterX, (float) leftHeadCenterY, (float) strokeWidth / 2, progressPaint);
            canvas.drawPath(arcPath, progressPaint);

        }
    }

    /**
     * Returns one root of a*x^2 + b*x + c = 0: for positive a, the larger root when addition is
     * true, else the smaller. If the circle misses the line, the discriminant is negative and
     * Math.sqrt yields NaN.
     */
    private static double solveQuadratic(double a, double b, double c, boolean addition) {
        return (addition ? (-b + Math.sqrt(b * b - 4 * a * c)) :
                (-b - Math.sqrt(b * b - 4 * a * c))) / (2 * a);
    }

    /**
     * Sizes the view from the width spec: the height becomes the lowest drawn point, unless that
     * exceeds a non-zero height spec, in which case the width is reduced to fit the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Center point
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Same cap-centre intersection as onDraw, here to find how far down the arc reaches.
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int centerX = width / 2;
        final int centerY = centerX;

        // Line definition
        final double a = Math.tan(arcAngle * 0.0174532925);

        // Height bottom of arc
        double leftHeadCenterX =
                solveQuadratic(1 + a * a,
                        -2 * (centerY + a * a * centerX),
                        (centerY * centerY + a * centerX * (a * centerX) - (centerX - (strokeWidth / 2))
                                * (centerX - (strokeWidth / 2))),
                        true);
        double leftHeadCenterY = -a * (centerX - leftHeadCenterX) + centerY;
        // Lowest drawn point is the cap centre's y plus half a stroke; width 400, strokeWidth 50
        // and arcAngle 45 give 323.7 + 25 ≈ 348.7, measured as 349.
        double bottomHeight = leftHeadCenterY + strokeWidth / 2;

        // A height spec of size zero skips the shrink branch.
        Timber.d("SAMSUNG: bottom point: %f, width: %d, height: %d", bottomHeight, width, height);
        // make sure arcAngle point will fit
        if (0 != height && bottomHeight > height) {
            // if height is getting clipped, reduce the width to that of the height (causes a symmetrical resizing of arc)
            int horizontalResize = (int) ((height - height * Math.sin(arcAngle * 0.0174532925) + strokeWidth) * 2.0);
            // Shrunk width is 2 * (height - height * sin(arcAngle) + strokeWidth); height 300,
            // arcAngle 45 and strokeWidth 50 give 2 * (300 - 212.1 + 50) ≈ 275.7, truncated to
            // 275.
            Timber.d("SAMSUNG: Setting width: %d, height: %d", horizontalResize, height);
            // The gradient runs from x = 0 to the measured width, so its end colors sit at the far
            // left and far right of the ring.
            progressShader = new LinearGradient(0, 0, horizontalResize, 0, gradientStartColor,
                    gradientEndColor, Shader.TileMode.CLAMP);
            // Height keeps the spec value, while onDraw still lays the ring out from getWidth.
            setMeasuredDimension(horizontalResize, height);
        } else {
            progressShader = new LinearGradient(0, 0,
                    width, 0, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
            Timber.d("SAMSUNG: Setting width: %d, height: %d", MeasureSpec.getSize(widthMeasureSpec), (int) Math.ceil(bottomHeight));
            // Width comes straight from the spec and height is the rounded-up lowest point,
            // regardless of the height spec.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) Math.ceil(bottomHeight));

        }
    }

    /**
     * Gets the color used to paint the arc background.
     */
    public int getProgressBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Takes a color resource id, resolved through the context; getProgressBackgroundColor returns
     * the resolved color value, not the id.
     */
    public void setProgressBackgroundColor(@ColorRes int color) {
        backgroundColor = ContextCompat.getColor(getContext(), color);
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    /**
     * Gets the progress.
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Sets the progress.
     */
    public final void setProgress(float value) {
        // An equal value starts nothing and makes no listener call.
        if (value != progress) {
            // A finished animator reports not running, so it is replaced by a new one below.
            if (progressAnimator != null && progressAnimator.isRunning()) {
                // animation in progress, remember the latest request
                pendingProgress = value;
                return;
            }
            // Nothing is animating at this point, so the new animation starts from the settled
            // progress value.
            progressAnimator = ValueAnimator.ofFloat(progress, value);
            progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            progressAnimator.setDuration(1250);
            // Each frame stores the value, passes it to progressListener and redraws; the listener
            // is called with no null check, so setProgressAnimationUpdateListener must be called
            // before setProgress.
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progressValue = (Float) animation.getAnimatedValue();
                    progress = progressValue;
                    progressListener.onProgressChanged(progressValue);
                    invalidate();
                }
            });
            progressAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Replays the queued target as a new animation from where this one stopped; a
                    // queued value equal to the current progress is dropped, and the queue is
                    // cleared either way.
                    if (pendingProgress != null) {
                        setProgress(pendingProgress);
                    }
                    pendingProgress = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            progressAnimator.start();
        }
    }

    public ProgressListener getProgressAnimationUpdateListener() {
        return progressListener;
    }

    public void setProgressAnimationUpdateListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only progress is saved; colors, sizes and any queued target are not.
        Parcelable superState = super.onSaveInstanceState();
        ArcSavedState ss = new ArcSavedState(superState);
        ss.progress = progress;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state not produced by onSaveInstanceState goes straight to the superclass.
        if (!(state instanceof ArcSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        ArcSavedState ss = (ArcSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Progress is set directly, with no animation and no listener call.
        this.progress = ss.progress;
    }

    /**
     * Parcelable holder for the saved progress; writeToParcel and the Parcel constructor must
     * write and read the float in the same order, after the superclass data.
     */
    static final class ArcSavedState extends BaseSavedState {
        /**
         * Android finds this creator by the CREATOR field name when it rebuilds the state from a
         * parcel.
         */
        public static final Creator<ArcSavedState> CREATOR = new Creator<ArcSavedState>() {
            @Override
            public ArcSavedState createFromParcel(Parcel source) {
                return new ArcSavedState(source);
            }

            @Override
            public ArcSavedState[] newArray(int size) {
                return new ArcSavedState[size];
            }
        };
        float progress;

        ArcSavedState(Parcel in) {
            super(in);
            this.progress = in.readFloat();
        }

        ArcSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(progress);
        }
    }
}
