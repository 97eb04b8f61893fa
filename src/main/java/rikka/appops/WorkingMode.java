package rikka.appops;

/**
 * The working mode picked on the chooser page: its "impl" value (3 the privileged service), -1
 * while none is picked.
 */
public final class WorkingMode {
    public int type;
}
