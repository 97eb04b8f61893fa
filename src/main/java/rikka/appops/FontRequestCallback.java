/*
 * Receives the outcome of a font request and, unless cancelled, asks the host's FontRequester to
 * check a typeface, clearing its pending flag when the check passes.
 */
package rikka.appops;

import android.graphics.Typeface;

public final class FontRequestCallback extends AllocatorBase {

    public final Host host;
    public final Typeface typeface;
    public boolean cancelled;

    public interface Host {
    }

    /**
     * The host is stored as Host but read back as ListenerAdapter, so it must really be one.
     */
    public FontRequestCallback(ListenerAdapter host, Typeface typeface) {
        this.typeface = typeface;
        this.host = host;
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean isProvidedTypeface) {
        if (cancelled) {
            return;
        }
        FontRequester requester = ((ListenerAdapter) this.host).host;
        if (requester.checkTypeface(typeface)) {
            requester.setPending(false);
        }
    }

    @Override
    public final void onFontRequestFailed(int reason) {
        if (cancelled) {
            return;
        }

        FontRequester requester = ((ListenerAdapter) this.host).host;
        // On failure the typeface given at construction is checked instead of a retrieved one.
        if (requester.checkTypeface(typeface)) {
            requester.setPending(false);
        }
    }
}
