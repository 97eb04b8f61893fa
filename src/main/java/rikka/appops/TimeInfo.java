/*
 * DEFAULT is a shared instance, and on every instance the start time and time zone are null.
 */
package rikka.appops;

import java.util.TimeZone;

public final class TimeInfo {
    public static final TimeInfo DEFAULT = new TimeInfo();
    public final Long startTime = null;
    public final TimeZone timeZone = null;
}
