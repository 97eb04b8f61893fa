/*
 * Builds app icon bitmaps, badged for the user that owns each app, at a fixed size. loadIcon loads
 * the unbadged icon, takes an IconGenerator from a lock-free pool or creates one, and returns the
 * generator to the pool afterwards, so concurrent calls never share a generator.
 * IconGenerator.createIcon may wrap legacy icons in an adaptive wrapper, renders the bitmap at a
 * computed scale, adds the user badge through PackageManager and wraps the result in a
 * BitmapHolder.
 */
package rikka.appops;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.zhanghai.android.appiconloader.iconloaderlib.FixedScaleDrawable;

public final class AppIconCache {
    /**
     * Pixel size given to every generator this cache creates.
     */
    public final int iconSize;
    /**
     * Passed to createIcon on each load to request adaptive wrapping.
     */
    public final boolean adaptive;
    public final Context context;

    public AppIconCache(int iconSize, Context context, boolean adaptive) {
        this.iconSize = iconSize;
        this.adaptive = adaptive;
        this.context = context;
    }

    /**
     * A generator is created only when the pool is empty, so the pool grows to the peak number of
     * concurrent loadIcon calls.
     */
    public final ConcurrentLinkedQueue<IconGenerator> pool = new ConcurrentLinkedQueue<>();

    public final Bitmap loadIcon(ApplicationInfo info) {
        Context context = this.context;
        PackageManager packageManager = context.getPackageManager();
        Drawable loadUnbadgedIcon = info.loadUnbadgedIcon(packageManager);
        Object lock = Sentinel.lock;
        // The handle comes from the app's uid, so the badge matches the profile that owns the app.
        UserHandle userHandleForUid = UserHandle.getUserHandleForUid(info.uid);
        IconGenerator poll = pool.poll();
        if (poll == null) {
            poll = new IconGenerator(context, iconSize);
        }

        try {
            return poll.createIcon(loadUnbadgedIcon, userHandleForUid, adaptive).bitmap;
        } finally {
            ConcurrentLinkedQueue<IconGenerator> concurrentLinkedQueue = pool;
            concurrentLinkedQueue.offer(poll);
        }
    }

    public static final class IconGenerator extends IconRenderer {
        /**
         * Holds the scale chosen for the icon in its single slot.
         */
        public final float[] scaleBox = new float[1];

        public IconGenerator(Context context, int iconSize) {
            super(context, iconSize);
            int densityDpi = context.getResources().getConfiguration().densityDpi;
            ready = true;
        }

        /**
         * A null drawable skips scaling and is rendered as null; scaleArray[0] then keeps the
         * value from the generator's previous call.
         */
        public final BitmapHolder createIcon(Drawable drawable, UserHandle handle, boolean useAdaptive) {
            AdaptiveIconDrawable adaptiveIconDrawable;
            Drawable drawable2 = drawable;
            float scale;
            float[] scaleBox = this.scaleBox;
            if (scaleBox == null) {
                scaleBox = new float[1];
            }
            float[] scaleArray = scaleBox;
            if (drawable == null) {
                drawable2 = null;
            } else {
                // The adaptive path runs only when the caller asks for it and the platform
                // supports adaptive icons.
                if (useAdaptive && IconRenderer.supportsAdaptive) {
                    // The wrapper is loaded once per generator and mutated so that changes to it
                    // do not reach other drawables loaded from the same resource.
                    if (this.drawable == null) {
                        this.drawable = this.appContext.getDrawable(IconDrawableIds.adaptive_icon_drawable_wrapper).mutate();
                    }
                    adaptiveIconDrawable = SystemCompat.castToAdaptiveIcon(this.drawable);
                    NotificationBuilderCompat.prepareIcon(adaptiveIconDrawable);
                    boolean[] zArr = new boolean[1];
                    // zArr goes to getScale as an out flag; if it comes back true, or the drawable
                    // is already adaptive, the icon is left unwrapped.
                    scale = this.getDrawer().getScale(drawable, CompatApi.getIconMaskPath(adaptiveIconDrawable), zArr);
                    if (!NotificationHelper.isAdaptiveIconObject(drawable) && !zArr[0]) {
                        // Wraps a legacy icon into the adaptive icon wrapper, scaled down to fit its mask
                        FixedScaleDrawable fixedScaleDrawable = (FixedScaleDrawable) SystemCompat.getForeground(adaptiveIconDrawable);
                        fixedScaleDrawable.setDrawable(drawable);
                        float height = (float) fixedScaleDrawable.getIntrinsicHeight();
                        float width = (float) fixedScaleDrawable.getIntrinsicWidth();
                        // Both axes start at scale × 0.46669, then the longer side's ratio shrinks
                        // one axis; with scale 1.0 and a 100×200 drawable, 没收桌子 becomes 100/200 ×
                        // 0.46669 ≈ 0.2333 while 右舷鱼雷接近 stays 0.46669.
                        float legacyScale = scale * 0.46669f;
                        fixedScaleDrawable.没收桌子 = legacyScale;
                        fixedScaleDrawable.右舷鱼雷接近 = legacyScale;
                        float adjustedScale;
                        if (height > width && width > 0.0f) {
                            adjustedScale = width / height * legacyScale;
                            fixedScaleDrawable.没收桌子 = adjustedScale;
                        } else if (width > height && height > 0.0f) {
                            adjustedScale = height / width * legacyScale;
                            fixedScaleDrawable.右舷鱼雷接近 = adjustedScale;
                        }
                        // After wrapping, the scale is recomputed for the wrapper itself, with no
                        // mask path.
                        scale = this.getDrawer().getScale(adaptiveIconDrawable, null, null);
                        ((ColorDrawable) NotificationBuilderCompat.getBackground(adaptiveIconDrawable)).setColor(this.lastKey);
                        drawable2 = adaptiveIconDrawable;
                    }
                } else {
                    // Without adaptive handling the scale comes from the drawable alone.
                    scale = this.getDrawer().getScale(drawable, null, null);
                }

                scaleArray[0] = scale;
            }


            Bitmap bitmap = this.createIconBitmap(drawable2, scaleArray[0]);
            // Adaptive results get an extra render pass: the canvas is bound to the bitmap, the
            // cache is created on first use, and rendering is done under the cache's lock because
            // one cache object is shared by every icon this generator renders.
            if (IconRenderer.supportsAdaptive && NotificationHelper.isAdaptiveIcon(drawable2)) {
                this.canvas.setBitmap(bitmap);
                if (this.cache == null) {
                    this.cache = new BitmapCache(this.iconSize);
                }

                BitmapCache bitmapCache = this.cache;
                // render receives a copy of the bitmap while the canvas draws into the original.
                Bitmap copy = Bitmap.createBitmap(bitmap);
                Canvas canvas = this.canvas;
                synchronized (bitmapCache) {
                    bitmapCache.render(copy, bitmapCache.renderParams, canvas);
                }

                // The canvas is unbound so it no longer refers to the returned bitmap.
                this.canvas.setBitmap((Bitmap) null);
            }

            // The badged drawable's bitmap is used directly when it is a BitmapDrawable; otherwise
            // it is drawn again at scale 1.0.
            if (handle != null) {
                IconRenderer.BitmapIconDrawable cloneIcon = new IconRenderer.BitmapIconDrawable(bitmap);
                Drawable drawable3 = this.packageManager.getUserBadgedIcon(cloneIcon, handle);
                if (drawable3 instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable3).getBitmap();
                } else {
                    bitmap = this.createIconBitmap(drawable3, 1.0f);
                }
            }

            // Samples a grid of pixels: for a 192×192 bitmap, step = (int) sqrt(36864 / 20) = 42,
            // giving 5 × 5 = 25 samples.
            if (!this.ready) {
                // Samples the bitmap to score its dominant hue and colors
                ObjectPool2 extractor = this.pool;
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                int step = (int) Math.sqrt(height * width / 20);
                // Bitmaps with fewer than 20 pixels would give step 0, which would never advance
                // the loops.
                if (step < 1) {
                    step = 1;
                }
                float[] hsv = extractor.hsv;
                Arrays.fill(hsv, 0.0f);
                float[] hueScores = extractor.hueScores;
                Arrays.fill(hueScores, 0.0f);
                int[] samples = extractor.samples;
                Arrays.fill(samples, 0);
                int bestHue = -1;
                int sampleCount = 0;
                float bestHueScore = -1.0f;
                for (int y = 0; y < height; y += step) {
                    for (int x = 0; x < width; x += step) {
                        int pixel = bitmap.getPixel(x, y);
                        // Only pixels with alpha of at least 128 count, and their alpha is then
                        // forced to fully opaque.
                        if ((pixel >> 24 & 0xff) >= 128) {
                            int opaquePixel = pixel | 0xff000000;
                            Color.colorToHSV(opaquePixel, hsv);
                            int hue = (int) hsv[0];
                            // Hues outside the score array are skipped so they cannot index past
                            // its end.
                            if (hue >= 0 && hue < hueScores.length) {
                                // Only the first 20 counted pixels are kept for the second pass,
                                // though every one of them adds to the hue scores.
                                if (sampleCount < 20) {
                                    samples[sampleCount] = opaquePixel;
                                    sampleCount++;
                                }
                                // Each pixel adds saturation × value to its whole-degree hue
                                // bucket, so grey or dark pixels add little.
                                float score = hsv[1] * hsv[2];
                                float hueScore = hueScores[hue] + score;
                                hueScores[hue] = hueScore;
                                if (hueScore > bestHueScore) {
                                    bestHueScore = hueScore;
                                    bestHue = hue;
                                }
                            }
                        }
                    }
                }
                SparseArray<Float> colorScores = extractor.colorScores;
                colorScores.clear();
                float bestColorScore = -1.0f;
                for (int i = 0; i < sampleCount; i++) {
                    Color.colorToHSV(samples[i], hsv);
                    // The second pass only scores stored samples whose hue equals the winning hue.
                    if ((int) hsv[0] == bestHue) {
                        float saturation = hsv[1];
                        float value = hsv[2];
                        // Saturation and value are packed into one key, for example s = 0.5 and v
                        // = 0.8 give 50 + 8000 = 8050.
                        int key = (int) (100.0f * saturation) + (int) (10000.0f * value);
                        float score = saturation * value;
                        Float previous = colorScores.get(key);
                        // Samples that share a key add their scores together.
                        if (previous != null) {
                            score += previous;
                        }
                        colorScores.put(key, score);
                        if (score > bestColorScore) {
                            bestColorScore = score;
                        }
                    }
                }
            }

            BitmapHolder result;
            // A drawable that is a BitmapListener supplies its own holder; otherwise the rendered
            // bitmap is wrapped in a new one.
            if (drawable2 instanceof BitmapHolder.BitmapListener) {
                BitmapHolder.BitmapListener icon = (BitmapHolder.BitmapListener) drawable2;
                float scale_ = scaleArray[0];
                result = icon.getHolder();
            } else {
                result = new BitmapHolder(bitmap);
            }
            return result;
        }
    }
}
