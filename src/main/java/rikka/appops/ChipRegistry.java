/*
 * Holds one process-wide map whose iteration follows insertion order.
 */
package rikka.appops;

import java.util.LinkedHashMap;

public final class ChipRegistry {

    public static final LinkedHashMap entries = new LinkedHashMap();
}
