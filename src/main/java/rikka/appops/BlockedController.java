/*
 * A BaseController whose isBlocked always reports false and which subclasses cannot override.
 */
package rikka.appops;

public class BlockedController extends BaseController {

    @Override
    public final boolean isBlocked() {
        return false;
    }

}
