/*
 * Provides one shared instance whose string form is "kotlin.Unit".
 */
package rikka.appops;

public final class UnitSingleton{

    @Override
    public String toString() {
        return "kotlin.Unit";
    }

    public static final UnitSingleton INSTANCE = new UnitSingleton();
}
