/*
 * Adds or removes an unlock overlay in a container according to the global enabled flag. It adds
 * an overlay only when none is found and wires the overlay's button to a navigation click
 * listener.
 */
package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.button.MaterialButton;

public final class UnlockOverlayHelper {
    public static void toggleUnlockOverlay(ViewGroup container) {
        // When enabled, any existing overlay is removed; if none is present, nothing happens.
        if (AppGlobals.isEnabled()) {
            View overlay = container.findViewById(R.id.unlock_overlay);
            if (overlay != null) {
                container.removeView(overlay);
            }
        } else if (container.findViewById(R.id.unlock_overlay) == null) {
            View overlay = LayoutInflater.from(container.getContext()).inflate(R.layout.unlock_overlay, container, false);
            container.addView(overlay);
            MaterialButton button = (MaterialButton) overlay.findViewById(android.R.id.button1);
            // The button lookup runs after addView, so when the button is missing, the overlay
            // stays attached while the NullPointerException propagates.
            if (button == null) {
                String resourceName = overlay.getResources().getResourceName(android.R.id.button1);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            // The overlay root is expected to be a FrameLayout.
            FrameLayout root = (FrameLayout) overlay;
            button.setOnClickListener(new NavClickListener(0));
        }
    }
}
