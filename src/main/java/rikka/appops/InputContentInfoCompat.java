/*
 * Holds the content URI, description and link URI of content sent by an input method, behind one
 * interface. On API 25 and later it delegates to the platform InputContentInfo; on older versions
 * it keeps the three values in fields.
 */
package rikka.appops;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoCompat {
    public static final class Api25Impl implements InputContentInfoInterface {
        public final InputContentInfo info;

        public Api25Impl(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.info = new InputContentInfo(contentUri, description, linkUri);
        }

        /**
         * Wraps an existing platform object; any other type throws ClassCastException.
         */
        public Api25Impl(Object inputContentInfo) {
            this.info = (InputContentInfo) inputContentInfo;
        }

        @Override
        public Object getInfo() {
            return this.info;
        }

        @Override
        public Uri getLinkUri() {
            return this.info.getLinkUri();
        }

        @Override
        public Uri getContentUri() {
            return this.info.getContentUri();
        }

        @Override
        public ClipDescription getDescription() {
            return this.info.getDescription();
        }

        @Override
        public void requestPermission() {
            this.info.requestPermission();
        }
    }
    public static final class LegacyImpl implements InputContentInfoInterface {
         public final Uri contentUri;
         public final ClipDescription description;
         public final Uri linkUri;

         public LegacyImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
             this.contentUri = contentUri;
             this.description = description;
             this.linkUri = linkUri;
         }

         @Override
         public Object getInfo() {
             // The legacy version has no platform object to return.
             return null;
         }

         @Override
         public Uri getLinkUri() {
             return this.linkUri;
         }

         @Override
         public Uri getContentUri() {
             return this.contentUri;
         }

         @Override
         public ClipDescription getDescription() {
             return this.description;
         }

         /**
          * The legacy version has no permission to request, so this does nothing.
          */
         @Override
         public void requestPermission() {
         }
     }
    public final InputContentInfoInterface impl;
    public InputContentInfoCompat(Uri contentUri, ClipDescription description, Uri linkUri) {
        // InputContentInfo exists only from API 25, so older devices must use the field-based
        // version.
        if (Build.VERSION.SDK_INT >= 25) {
            this.impl = new Api25Impl(contentUri, description, linkUri);
        } else {
            this.impl = new LegacyImpl(contentUri, description, linkUri);
        }
    }

    /**
     * Wraps an existing API 25 implementation without checking the SDK level.
     */
    public InputContentInfoCompat(Api25Impl api25Impl) {
        this.impl = api25Impl;
    }

    public interface InputContentInfoInterface {
        Object getInfo();
        Uri getLinkUri();
        Uri getContentUri();
        ClipDescription getDescription();
        void requestPermission();
    }
}
