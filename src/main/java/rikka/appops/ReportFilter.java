/*
 * A Finishable that decides, for each Throwable, whether to report it.
 */
package rikka.appops;

public interface ReportFilter extends Finishable {
    boolean shouldReport(Throwable e);
}
