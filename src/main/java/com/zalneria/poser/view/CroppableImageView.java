/*
 * Shows a bitmap drawable scaled to fill the view's padded area, trimming equal amounts from the
 * two overflowing edges instead of distorting it. onMeasure sizes the view with
 * MathUtils.calculateCropSize from the drawable's intrinsic size. draw then cuts out the centered
 * region whose aspect ratio matches the content area and scales it to fit.
 */
package com.zalneria.poser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zalneria.poser.R;
import com.zalneria.poser.util.MathUtils;

public class CroppableImageView extends View {

    public CroppableImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
        
        TypedArray attributeArray = getContext().obtainStyledAttributes(attributes, R.styleable.CroppableImageView);
        // The source must be a BitmapDrawable or this cast throws. A missing source is only
        // logged, and the later measure and draw calls would then fail on the null drawable.
        this.drawable = (BitmapDrawable) attributeArray.getDrawable(R.styleable.CroppableImageView_android_src);        
        if (this.drawable == null) {
            Log.e(TAG, "unable to obtain drawable for 'src'");
        }
        attributeArray.recycle();        
    }
      
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The crop Rect starts at 0,0, so its right and bottom are the measured width and height.
        Rect cropSize = MathUtils.calculateCropSize(drawable, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(cropSize.right, cropSize.bottom);
    }
    
    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first so the background and base drawing sit under the bitmap.
        super.draw(canvas);
        
        RectF canvasRect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float canvasRectAspectRatio = canvasRect.width() / canvasRect.height();        
        float drawableAspectRatio = MathUtils.calculateAspectRatio(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        
        Bitmap bitmap;
        Matrix matrix = new Matrix();
 
        // When the canvas is wider than the image, the full width is kept and rows are trimmed
        // from the top and bottom.
        if (canvasRectAspectRatio > drawableAspectRatio) {
            // base scale factor on canvas width
            float scale = canvasRect.width() / drawableWidth;
            matrix.setScale(scale, scale);
          
            // Example: a 400x200 area (ratio 2) over a 300x300 bitmap gives scale 4/3, a kept
            // height of 150 and a delta of 150. Rows 75 to 225 are taken and scaled to 400x200.
            drawableHeight = drawableWidth / canvasRectAspectRatio;
            float delta = drawable.getIntrinsicHeight() - drawableHeight;

            bitmap = Bitmap.createBitmap(
                    drawable.getBitmap(), 
                    0, 
                    (int) (delta / 2), 
                    drawable.getIntrinsicWidth(), 
                    (int) (drawable.getIntrinsicHeight() - delta), 
                    matrix, 
                    true);            
            
        } else {
            // Base scale factor on canvas height
            float scale = canvasRect.height() / drawable.getIntrinsicHeight();
            matrix.setScale(scale, scale);
            
            // Example: a 200x400 area (ratio 0.5) over a 300x300 bitmap gives scale 4/3 and a kept
            // width of 150 starting at column 75, scaled to 200x400.
            drawableWidth = drawableHeight * canvasRectAspectRatio;
            float delta = drawable.getIntrinsicWidth() - drawableWidth;
        
            bitmap = Bitmap.createBitmap(
                    drawable.getBitmap(), 
                    (int) (delta / 2), 
                    0, 
                    (int) (drawable.getIntrinsicWidth() - delta), 
                    drawable.getIntrinsicHeight(), 
                    matrix, 
                    true);            
        }    
       
        // The bitmap, rebuilt on each draw call, is placed at the padding offset so it fills the
        // content area.
        canvas.drawBitmap(bitmap, getPaddingLeft(), getPaddingTop(), null);
    }
 
    /**
     * Set once at construction from the android:src attribute.
     */
    private final BitmapDrawable drawable;   
    
    private static final String TAG = CroppableImageView.class.getName();

}
