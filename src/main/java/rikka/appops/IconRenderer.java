/*
 * Renders app icons into square ARGB_8888 bitmaps of iconSize pixels. All calls share one Canvas
 * and Rect, so two createIcon calls must not overlap. close resets lastKey and ready, and the
 * constructor calls it so a new renderer starts in that reset state. getDrawer builds its
 * BadgeDrawer only on first use.
 */
package rikka.appops;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class IconRenderer implements AutoCloseable {
	public final boolean allowAdaptive;
	public final int iconSize;

	public final PackageManager packageManager;
	public final Context appContext;
	public final ObjectPool2 pool;
	public final Canvas canvas;
	public final Rect bounds = new Rect();

	public static final boolean supportsAdaptive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	public static final int backgroundColor = Color.rgb(0xf5, 0xf5, 0xf5);

	public BadgeDrawer drawer;
	public BitmapCache cache;
	public Drawable drawable;

	public int lastKey = -1;
	public boolean ready;

	/**
	 * Built without resources, so its reported size is the bitmap's own pixel width and height.
	 */
	public static final class BitmapIconDrawable extends BitmapDrawable {
		public BitmapIconDrawable(Bitmap bitmap) {
			super(null, bitmap);
		}

		@Override
		public int getIntrinsicWidth() {
			return getBitmap().getWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBitmap().getHeight();
		}
	}

	public IconRenderer(Context context, int iconSize) {
		appContext = context.getApplicationContext();
		allowAdaptive = true;
		this.iconSize = iconSize;

		packageManager = appContext.getPackageManager();
		pool = new ObjectPool2();
		canvas = new Canvas();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(backgroundColor);
		paint.setTextSize(20 * context.getResources().getDisplayMetrics().density);

		close();
	}

	public final BadgeDrawer getDrawer() {
		if (drawer == null) {
			drawer = new BadgeDrawer(iconSize, appContext, allowAdaptive);
		}
		return drawer;
	}

	public final Bitmap createIcon(Drawable d, float scale) {
		Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		// A null drawable yields a blank, fully transparent bitmap.
		if (d == null) return bitmap;

		Canvas canvas = this.canvas;
		canvas.setBitmap(bitmap);
		Rect bounds = this.bounds;
		// The drawable's own bounds are saved here and restored after drawing, so the caller's
		// drawable keeps its layout.
		bounds.set(d.getBounds());

		if (supportsAdaptive && NotificationHelper.isAdaptiveIconObject(d)) {
			// inset by at least 1/96 of the icon size
			int inset = (int) Math.ceil(0.010416667f * iconSize);
			// The inset grows with the shrink factor. With iconSize 100 and scale 0.9, the minimum
			// is 2 and round(0.1*100/2) is 5, so the drawable is drawn 90x90 at offset (5,5).
			inset = Math.max(inset, Math.round((1f - scale) * iconSize / 2f));
			d.setBounds(0, 0, iconSize - inset * 2, iconSize - inset * 2);
			canvas.translate(inset, inset);
			if (d instanceof BitmapHolder.BitmapListener) {
				((BitmapHolder.BitmapListener) d).onBitmapReady();
			} else {
				d.draw(canvas);
			}
			canvas.translate(-inset, -inset);
		} else {
			if (d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				if (bd.getBitmap() != null && bd.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
					// A bitmap without density gets the display metrics as its target density, so
					// its intrinsic size reflects screen density.
					bd.setTargetDensity(appContext.getResources().getDisplayMetrics());
				}
			}

			int width = iconSize, height = iconSize;
			int drawableWidth = d.getIntrinsicWidth(), drawableHeight = d.getIntrinsicHeight();
			if (drawableWidth > 0 && drawableHeight > 0) {
				// The drawable is fitted by aspect ratio. With a 200x100 drawable and iconSize
				// 100, the ratio is 2, so the height becomes 50 and the bounds are (0,25,100,75).
				float ratio = (float) drawableWidth / drawableHeight;
				if (drawableWidth > drawableHeight) {
					height = (int) (width / ratio);
				} else if (drawableHeight > drawableWidth) {
					width = (int) (height * ratio);
				}
			}
			int left = (iconSize - width) / 2;
			int top = (iconSize - height) / 2;
			d.setBounds(left, top, left + width, top + height);
			canvas.save();
			// The scale is applied about the bitmap centre, so the shrunken icon stays centred.
			canvas.scale(scale, scale, iconSize / 2, iconSize / 2);
			d.draw(canvas);
			canvas.restore();
		}
		d.setBounds(bounds);
		// Detaching the bitmap lets the shared canvas take another bitmap on the next call.
		canvas.setBitmap(null);

		return bitmap;
	}

	@Override
	public final void close() {
		lastKey = -1;
		ready = false;
	}
}
