/*
 * Holds one shared java.util.logging logger named "okio.Okio" as a constant.
 */
package rikka.appops;

import java.util.logging.Logger;

public final class OkioLogger {
    public static final Logger LOGGER = Logger.getLogger("okio.Okio");
}
