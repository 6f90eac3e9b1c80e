/*
 * Draws its drawable as a circle filled by a centre-cropped image. onDraw takes the padded content
 * box and gets a bitmap through getBitmap, which caches the bitmap and its BitmapShader for each
 * drawable. It then scales and centres the shader so the bitmap covers a square on the shorter
 * side, and paints a circle of that diameter. A drawable that is not a BitmapDrawable is rendered
 * once into a new bitmap.
 */
package com.talvanix.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片居中裁剪后画成圆形
 */
public class CircularImage extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Drawable cachedDrawable;
	private Bitmap cachedBitmap;
	private BitmapShader shader;

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or the content area is empty.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}
		float size = Math.min(width, height);
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		// The larger ratio makes the bitmap cover the whole circle. For a 200x100 bitmap in a 100
		// px box, the ratios are 0.5 and 1.0, so the scale is 1.0 and 50 px are trimmed on each
		// side.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// shader is set here, because getBitmap builds one whenever it returns a non-null bitmap.
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, size / 2f, paint);
	}

	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable == cachedDrawable && cachedBitmap != null) {
			// A BitmapDrawable whose bitmap was swapped misses the cache even when the drawable
			// itself is the same object.
			if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == cachedBitmap) {
				return cachedBitmap;
			}
		}
		cachedDrawable = drawable;
		cachedBitmap = toBitmap(drawable, width, height);
		shader = cachedBitmap == null ? null
				: new BitmapShader(cachedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		return cachedBitmap;
	}

	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size are rendered at the content size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The original bounds are restored after drawing so the drawable's own placement is left
		// unchanged.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		return bitmap;
	}
}
