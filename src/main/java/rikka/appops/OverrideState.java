/*
 * Holds one private override flag, with no accessors declared here.
 */
package rikka.appops;

public class OverrideState {
    private boolean override;
}
