/*
 * ImageView that tints its background and its image on their own, through a BackgroundTintHelper
 * and an ImageViewHelper. The constructor builds both helpers and loads their attributes. After
 * that, each change of drawable, background or drawable state applies the tint again through the
 * matching helper. The image tint list and mode live in the image helper's TintState, which is
 * created the first time either is set. The levelSet flag records an explicit setImageLevel call,
 * after which drawable swaps stop restoring a drawable's own level.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintImageView extends ImageView {
    public final BackgroundTintHelper backgroundHelper;
    public final ImageViewHelper imageHelper;
    public boolean levelSet;

    public TintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeHelper.ensureTheme(context);
        levelSet = false;
        ColorResolver.resolve(this,getContext());

        // The helpers are assigned only after super returns, and ImageView's constructor can call
        // the overridden setters while these fields are still null; that is why every override
        // checks them for null.
        backgroundHelper = new BackgroundTintHelper(this);
        backgroundHelper.loadAttributes(attrs, defStyleAttr);

        imageHelper = new ImageViewHelper(this);
        imageHelper.loadAttributes(attrs, defStyleAttr);
    }

    @Override
    public final void drawableStateChanged() {
        // super runs first, then both tints are applied again for the new drawable state.
        super.drawableStateChanged();
        if (backgroundHelper != null) {
            backgroundHelper.applyTint();
        }
        if (imageHelper != null) {
            imageHelper.applyTint();
        }
    }

    public ColorStateList getSupportBackgroundTintList() {
        return backgroundHelper != null ? backgroundHelper.getSupportBackgroundTintList() : null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return backgroundHelper != null ? backgroundHelper.getSupportBackgroundTintMode() : null;
    }

    public ColorStateList getSupportImageTintList() {
        ColorStateList list = null;
        if (imageHelper != null) {
            // Returns null both when no TintState exists yet and when one exists without a list.
            TintState tint = imageHelper.tintInfo;
            if (tint != null) {
                list = tint.tintList;
            }
        }
        return list;
    }

    public PorterDuff.Mode getSupportImageTintMode() {
        PorterDuff.Mode mode = null;
        if (imageHelper != null) {
            TintState tint = imageHelper.tintInfo;
            if (tint != null) {
                mode = tint.tintMode;
            }
        }
        return mode;
    }

    @Override
    public final boolean hasOverlappingRendering() {
        // Reports no overlapping rendering when the background of imageHelper.view is a
        // RippleDrawable; otherwise the answer comes from ImageView.
        return !(imageHelper.view.getBackground() instanceof RippleDrawable) && super.hasOverlappingRendering();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (backgroundHelper != null) {
            backgroundHelper.applyBackgroundTint();
        }
    }

    @Override
    public void setBackgroundResource(int backgroundResId) {
        // The resource id goes to the helper's loadBackgroundResource, while setBackgroundDrawable
        // only reapplies the current tint.
        super.setBackgroundResource(backgroundResId);
        if (backgroundHelper != null) {
            backgroundHelper.loadBackgroundResource(backgroundResId);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (imageHelper != null) {
            imageHelper.applyTint();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep the drawable's own level unless a level was set explicitly
        if (imageHelper != null && drawable != null && !levelSet) {
            imageHelper.level = drawable.getLevel();
        }

        super.setImageDrawable(drawable);
        if (imageHelper != null) {
            imageHelper.applyTint();
            // ImageView's own setImageDrawable puts the view's image level onto the new drawable;
            // setting the level saved above brings back the drawable's own level.
            if (!levelSet && imageHelper.view.getDrawable() != null) {
                imageHelper.view.getDrawable().setLevel(imageHelper.level);
            }
        }
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // The flag is never cleared, so from here on setImageDrawable leaves drawable levels as
        // ImageView sets them.
        levelSet = true;
    }

    @Override
    public void setImageResource(int resId) {
        // super is not called; loading the resource is left entirely to
        // imageHelper.setImageResource.
        if (imageHelper != null) {
            imageHelper.setImageResource(resId);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (imageHelper != null) {
            imageHelper.applyTint();
        }
    }

    public void setSupportBackgroundTintList(ColorStateList tint) {
        if (backgroundHelper != null) {
            backgroundHelper.setSupportBackgroundTintList(tint);
        }
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (backgroundHelper != null) {
            backgroundHelper.setSupportBackgroundTintMode(tintMode);
        }
    }

    public void setSupportImageTintList(ColorStateList tint) {
        if (imageHelper != null) {
            // TintState is created on the first image-tint call, and hasTintList is set even for a
            // null list, so null is recorded as an explicit choice.
            if (imageHelper.tintInfo == null) {
                imageHelper.tintInfo = new TintState();
            }
            TintState state = imageHelper.tintInfo;
            state.tintList = tint;
            state.hasTintList = true;
            imageHelper.applyTint();
        }
    }

    public void setSupportImageTintMode(PorterDuff.Mode tintMode) {
        if (imageHelper != null) {
            if (imageHelper.tintInfo == null) {
                imageHelper.tintInfo = new TintState();
            }
            TintState state = imageHelper.tintInfo;
            state.tintMode = tintMode;
            state.hasTintMode = true;
            imageHelper.applyTint();
        }
    }
}
