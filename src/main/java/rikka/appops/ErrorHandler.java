/*
 * Context element that receives an Owner and a Throwable through onError; Creator.CREATOR is one
 * shared ContextKey typed to ErrorHandler.
 */
package rikka.appops;

import java.lang.reflect.InvocationTargetException;

public interface ErrorHandler extends Owner.ContextElement {
    void onError(Owner owner, Throwable th) throws IllegalAccessException, InvocationTargetException;

    public static final class Creator implements Owner.ContextKey<ErrorHandler> {
        public static final Creator CREATOR = new Creator();
    }
}
