package com.welnotix.android.widget.common.shimmer;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welnotix.android.R;

public class ShimmerViewHelper {

	private View view;
	private Paint paint;
	private LinearGradient gradient;
	private Matrix matrix;
	private int primaryColor;
	private int centerColor;
	private boolean initialized;
	private float translateX;
	private AnimationSetupCallback setupCallback;
	private boolean shimmering;

	public ShimmerViewHelper(View view, Paint textPaint, AttributeSet attrs) {
		this.view = view;
		this.paint = textPaint;

		// White stays the center color when attrs are missing or the color cannot be read.
		this.centerColor = Color.WHITE;

		if (attrs != null) {
			// Initialize attributes from XML
			TypedArray typedArray = this.view.getContext().obtainStyledAttributes(attrs, R.styleable.ShimmerView, 0, 0);
			if (typedArray != null) {
				try {
					// Initialize values from attrs.xml, if they are defined
					this.centerColor = typedArray.getColor(R.styleable.ShimmerView_shimmer_reflectionColor,
							Color.WHITE);
				} catch (Exception e) {
					Log.e("ShimmerTextView", "Error while creating the view:", e);
				} finally {
					// Recycled even when reading the color fails.
					typedArray.recycle();
				}
			}
		}
		this.matrix = new Matrix();
	}

	public final void setShimmering(boolean shimmering) {
		this.shimmering = shimmering;
	}

	/**
	 * Sets how far updateShaderMatrix() moves the gradient; the sweep animates it as "gradientX".
	 */
	public final void setGradientX(float gradientX) {
		this.translateX = gradientX;
	}

	/**
	 * Sets the callback that initialize() notifies once the gradient is first set up.
	 */
	public final void setAnimationSetupCallback(AnimationSetupCallback setupCallback) {
		this.setupCallback = setupCallback;
	}

	public final void setPrimaryColor(int primaryColor) {
		this.primaryColor = primaryColor;
		// Before initialize() there is no gradient yet. initialize() builds it later and picks up
		// this color.
		if (initialized) {
			updateGradient();
		}
	}

	private void updateGradient() {
		// The gradient spans one view width to the left of x=0, so the highlight starts off the
		// view. It fades primaryColor to white and back to primaryColor.
		gradient = new LinearGradient(-view.getWidth(), 0, 0, 0, new int[] { primaryColor,
				centerColor,
				primaryColor },
				new float[] { 0, 0.5f, 1 },
				Shader.TileMode.CLAMP);
		paint.setShader(gradient);
	}

	protected final void initialize() {
		// Rebuild the gradient, then notify the setup callback the first time
		updateGradient();
		// The setup callback fires only once. Later calls only rebuild the gradient.
		if (!initialized) {
			initialized = true;
			if (setupCallback != null) {
				setupCallback.onAnimationSetup();
			}
		}
	}

	/**
	 * Update local matrix based on the translation of the shader.
	 */
	public final void updateShaderMatrix() {
		if (shimmering) {
			// The shader is removed while not shimmering, so it is put back before moving the
			// gradient.
			if (paint.getShader() == null) {
				paint.setShader(gradient);
			}

			// The shift is double translateX. For example, a translateX of 100 moves the gradient
			// 200 px.
			matrix.setTranslate(2f * translateX, 0);
			gradient.setLocalMatrix(matrix);
		} else {
			paint.setShader(null);
		}
	}

	public interface AnimationSetupCallback {
		/**
		 * Called once the helper has set up its gradient for the first time
		 */
		void onAnimationSetup();
	}

}
