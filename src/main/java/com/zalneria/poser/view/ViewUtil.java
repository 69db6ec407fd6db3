/*
 * Gives a view a radial gradient background built from two color strings.
 */
package com.zalneria.poser.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.view.View;

public class ViewUtil {
	@SuppressLint("NewApi")
	public static void setBackgroundGradient(final View view, final String startColor, final String endColor) {		
		// Posted so width and height come from a finished layout. A 400x800 view gets a gradient
		// centered at (200, 400) with radius 800, and CLAMP paints endColor beyond that radius.
		// Color.parseColor throws IllegalArgumentException on a string it does not recognize.
		view.post(new Runnable() {
			@Override
			public void run() {
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.setDither(true);
				
				final RadialGradient radialGradient = new RadialGradient(view.getWidth()/2, view.getHeight()/2, view.getHeight(),
					Color.parseColor(startColor), Color.parseColor(endColor), Shader.TileMode.CLAMP);
					
				final Paint paint = drawable.getPaint();
				paint.setShader(radialGradient);
	
				// setBackground exists from JELLY_BEAN; older versions use setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackground(drawable);
				} else {
					view.setBackgroundDrawable(drawable);
				}
			}
		});
	}
}
