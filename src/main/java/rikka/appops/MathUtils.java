package rikka.appops;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MathUtils {

    /**
     * Offers a file (a content uri) to the apps that can send it, with a subject and an optional
     * text.
     */
    public static void shareFile(Context context, String subject, String text, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
