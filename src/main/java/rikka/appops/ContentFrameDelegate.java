/*
 * Keeps the object passed to the constructor in a final field; this class defines no interface
 * methods.
 */
package rikka.appops;

import androidx.appcompat.widget.ContentFrameLayout;

public final class ContentFrameDelegate implements ContentFrameLayout.a {
    public final androidx.appcompat.app.i delegate;

    public ContentFrameDelegate(androidx.appcompat.app.i impl) {
        this.delegate = impl;
    }
}
