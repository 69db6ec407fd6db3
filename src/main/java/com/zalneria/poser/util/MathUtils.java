/*
 * Computes view measurement sizes from a drawable's intrinsic size and Android measure specs, and
 * offers small numeric helpers for aspect ratios, dp conversion, tolerance checks and orientation
 * comparison. The three calculateCropSize overloads all lead into the int version. That version
 * returns a Rect anchored at 0,0 whose right and bottom hold the chosen width and height, and it
 * keeps the drawable's aspect ratio wherever a dimension is left free.
 */
package com.zalneria.poser.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View.MeasureSpec;

public class MathUtils {

    public static final String TAG = MathUtils.class.getName();

    private MathUtils() {
    }

    /**
     * This is float division, so a zero height yields infinity or NaN rather than throwing. Every
     * crop calculation below multiplies or divides by this ratio.
     */
    public static float calculateAspectRatio(int width, int height) {
        return (float) width / (float) height;
    }

    public static Rect calculateCropSize(Drawable drawable, int widthSpec, int heightSpec) {
        return calculateCropSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), widthSpec, heightSpec);
    }

    public static Rect calculateCropSize(Rect rect, int widthSpec, int heightSpec) {
        // Only the rectangle's width and height are used; its position is dropped.
        return calculateCropSize(rect.right - rect.left, rect.bottom - rect.top, widthSpec, heightSpec);
    }

    public static Rect calculateCropSize(int intrinsicWidth, int intrinsicHeight, int widthSpec, int heightSpec) {
        // left and top stay 0 in every branch, so callers read right and bottom as the width and
        // height.
        Rect desiredRect = new Rect(0, 0, intrinsicWidth, intrinsicHeight);

        int widthSpecMode = MeasureSpec.getMode(widthSpec);
        int heightSpecMode = MeasureSpec.getMode(heightSpec);

        float drawableAspectRatio = calculateAspectRatio(intrinsicWidth, intrinsicHeight);

        if (widthSpecMode == MeasureSpec.UNSPECIFIED && heightSpecMode == MeasureSpec.UNSPECIFIED) {

            // Size to intrinsic dimensions
            desiredRect.right = intrinsicWidth;
            desiredRect.bottom = intrinsicHeight;

        } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {

            // Size to measure spec (we don't care what the drawable's dimensions are)
            desiredRect.right = MeasureSpec.getSize(widthSpec);
            desiredRect.bottom = MeasureSpec.getSize(heightSpec);

        } else if (widthSpecMode == MeasureSpec.UNSPECIFIED) {

            // Height mode is either AT_MOST or EXACTLY
            desiredRect.bottom =
                    heightSpecMode == MeasureSpec.EXACTLY ?
                            MeasureSpec.getSize(heightSpec) :
                            Math.min(desiredRect.bottom, MeasureSpec.getSize(heightSpec)); // AT_MOST

            // Example: a 300x200 drawable (ratio 1.5) with height AT_MOST 100 gets bottom min(200,
            // 100) = 100, then right 150.
            desiredRect.right = (int) (desiredRect.bottom * drawableAspectRatio);

        } else if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.UNSPECIFIED) {

            // Width is exact, or at most with an unspecified height
            int desiredWidth = MeasureSpec.getSize(widthSpec);
            // This branch covers width EXACTLY with any height mode, and width AT_MOST with
            // UNSPECIFIED height, because && binds tighter than || in the condition.
            desiredRect.right = desiredWidth;

            // Height follows the width at the drawable's aspect ratio, so a landscape 400-wide
            // spec at ratio 2 asks for height 200.
            int desiredHeight = (int) (desiredWidth / drawableAspectRatio);

            // The derived height is capped by the height limit whenever one exists, so the ratio
            // holds only if it fits. For example, 400 wide at ratio 1.5 gives 266, which is cut to
            // 200 under a 200 height limit.
            desiredHeight =
                    heightSpecMode != MeasureSpec.UNSPECIFIED ?
                            Math.min(desiredHeight, MeasureSpec.getSize(heightSpec)) :
                            desiredHeight;

            desiredRect.bottom = desiredHeight;

        } else if (widthSpecMode == MeasureSpec.AT_MOST) {

            // wrap_content

            if (heightSpecMode == MeasureSpec.EXACTLY) {
                // Width AT_MOST with height EXACTLY: the width follows the exact height at the
                // ratio and is then clipped to the width limit. Clipping here changes the shape
                // instead of shrinking the height.
                int desiredWidth = (int) (MeasureSpec.getSize(heightSpec) * drawableAspectRatio);
                desiredRect.bottom = MeasureSpec.getSize(heightSpec);
                desiredRect.right = desiredWidth > MeasureSpec.getSize(widthSpec) ? MeasureSpec.getSize(widthSpec) : desiredWidth;
            } else {
                // Both at most: the drawable shrinks to fit inside both limits at its aspect ratio
                desiredRect.bottom = Math.min(desiredRect.bottom, MeasureSpec.getSize(heightSpec));
                // Example: a 300x200 drawable with limits of 120 wide and 150 tall gets bottom 150
                // and right 225. Since 225 exceeds 120, right becomes 120 and bottom is recomputed
                // to 80.
                desiredRect.right = (int) (desiredRect.bottom * drawableAspectRatio);
                if (desiredRect.right > MeasureSpec.getSize(widthSpec)) {
                    desiredRect.right = MeasureSpec.getSize(widthSpec);
                    desiredRect.bottom = (int) (desiredRect.right / drawableAspectRatio);
                }
            }

        } else {
            // Reached only for a spec mode outside UNSPECIFIED, EXACTLY and AT_MOST, because the
            // branches above cover every pairing of those three.
            throw new RuntimeException("Unexpected conditions met: width spec=" + MeasureSpec.toString(widthSpec) + "height spec=" + MeasureSpec.toString(heightSpec));
        }

        return desiredRect;
    }

    public static float convertDpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adds 0.5 before truncating to round to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) ((dp * metrics.density) + 0.5);
    }

    public static boolean isWithinThreshold(float target, float threshold, float value) {
        float min = target - threshold;
        float max = target + threshold;

        Log.d(TAG, String.format("min=%s, max=%s, target=%s, value=%s", min, max, target, value));

        // Both bounds are exclusive. A value exactly at target minus or plus threshold returns
        // false, and a threshold of zero never matches.
        return (value > min && value < max);
    }

    public static boolean isOrientationEqual(float width1, float height1, float width2, float height2) {
        boolean isPortrait1 = height1 > width1;
        boolean isPortrait2 = height2 > width2;
        // True when both shapes are portrait or both are not. A square counts as not portrait, so
        // it matches landscape shapes.
        return !(isPortrait1 ^ isPortrait2);
    }

}
