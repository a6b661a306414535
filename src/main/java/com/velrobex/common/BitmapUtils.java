/*
 * Crops a bitmap to a square and masks it to a circle, returning a new ARGB_8888 bitmap whose side
 * is the shorter input side; wide images are cropped from the horizontal centre and tall ones from
 * the top.
 */
package com.velrobex.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtils {
	public static Bitmap toCircle(Bitmap bitmap) {
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float radius;
		float trimLeft;

		float srcLeft;
		float srcTop;
		float srcRight;
		float srcBottom;
		float dstLeft;
		float dstTop;
		float dstRight;
		float dstBottom;

		// For a 100x60 bitmap: radius 30, trimLeft 20, src (20,0,80,60), dst (0,0,60,60). A tall
		// 60x100 bitmap keeps src (0,0,60,60). Integer division truncates, so a side of 61 gives
		// radius 30.
		if (width <= height) {
			radius = width / 2;
			trimLeft = 0;
			srcLeft = 0;
			srcTop = 0;
			srcRight = width;
			srcBottom = width;
			dstLeft = 0;
			dstTop = 0;
			dstRight = width;
			dstBottom = width;
			// Shrinking the longer side makes the output bitmap square.
			height = width; 
		} else {
			radius = height / 2;
			trimLeft = (width - height) / 2;
			srcLeft = trimLeft;
			srcTop = 0;
			srcRight = width - trimLeft;
			srcBottom = height;
			dstLeft = 0;
			dstTop = 0;
			dstRight = height;
			dstBottom = height;
			width = height; 
		}
		Bitmap positionedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(positionedBitmap);
		Paint paint = new Paint();
		Rect src = new Rect((int) srcLeft, (int) srcTop, (int) srcRight, (int) srcBottom);
		Rect dst = new Rect((int) dstLeft, (int) dstTop, (int) dstRight, (int) dstBottom);
		RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// Clearing to fully transparent keeps every pixel outside the circle transparent.
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(0xff424242);
		// A rounded rectangle whose corner radius is half its side is a filled circle; its colour
		// does not matter, because SRC_IN only uses its alpha.
		canvas.drawRoundRect(rectF, radius, radius, paint);

		// SRC_IN keeps the source bitmap's pixels only where the circle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return positionedBitmap;
	}
}
