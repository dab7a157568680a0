/*
 * Holds a drop shadow's blur radius (a), x and y offsets (b, c) and ARGB color (d). It can apply
 * the shadow to a paint, fade its color by an opacity, or map it through a matrix, and e is
 * scratch space reused by that mapping.
 */
package com.airbnb.lottie.utils;

import android.graphics.Color;
import android.graphics.Matrix;

import graphics.CompatPaint;

import v4.MatrixUtils;
import v4.OpacityUtils;

public final class a_2
{
	public float a = 0.0f;
	public float b = 0.0F;
	public float c = 0.0F;
	public int d = 0;
	public float[] e;

	public a_2()
	{
	}

	public a_2(a_2 paramDropShadow)
	{
		this.a = paramDropShadow.a;
		this.b = paramDropShadow.b;
		this.c = paramDropShadow.c;
		this.d = paramDropShadow.d;
		// The scratch array is not copied, so each copy allocates its own on first mapping.
		this.e = null;
	}

	public final void a(int paramInt, CompatPaint paramPaint)
	{
		int i = Color.alpha(this.d);
		paramInt = OpacityUtils.toAlpha(paramInt);
		Matrix matrix = MatrixUtils.sharedMatrix;
		// Multiplies the color's alpha by the given opacity, both as fractions of 255: color alpha
		// 128 with opacity alpha 255 gives 128, and an opacity of 0 gives 0, which clears the
		// shadow.
		i = (int)(i / 255.0F * paramInt / 255.0F * 255.0F);
		if (i > 0)
		{
			paramInt = Color.argb(i, Color.red(this.d), Color.green(this.d), Color.blue(this.d));
			// The radius is floored at Float.MIN_VALUE, so a zero or negative radius is passed as
			// the smallest positive float.
			paramPaint.setShadowLayer(Math.max(this.a, Float.MIN_VALUE), this.b, this.c, paramInt);
			return;
		}
		paramPaint.clearShadowLayer();
	}

	public final void b(int paramInt)
	{
		int i = Color.alpha(this.d);
		// Scales the stored alpha in place with rounding: alpha 200 with opacity alpha 128 becomes
		// round(100.4) = 100, and repeated calls compound.
		this.d = Color.argb(Math.round(OpacityUtils.toAlpha(paramInt) * i / 255.0F), Color.red(this.d), Color.green(this.d), Color.blue(this.d));
	}

	public final void c(Matrix paramMatrix)
	{
		if (this.e == null)
			this.e = new float[2];
	    float[] thmp = this.e;
	    thmp[0] = b;
	    thmp[1] = c;
	    // mapVectors ignores translation, so the offsets are only rotated, scaled or skewed.
	    paramMatrix.mapVectors(thmp);
	    this.b = thmp[0];
	    this.c = thmp[1];
	    this.a = paramMatrix.mapRadius(this.a);
	}
}
