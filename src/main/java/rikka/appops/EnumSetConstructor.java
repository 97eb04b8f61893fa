/*
 * Makes an empty EnumSet for the generic type given at construction. create() takes the first type
 * argument of a ParameterizedType and passes it to EnumSet.noneOf, so each call returns a new
 * empty set.
 */
package rikka.appops;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public final class EnumSetConstructor implements Factory<Object> {
    public final Type type;

    public EnumSetConstructor(Type type) {
        this.type = type;
    }

    @Override
    public final Object create() {
        Type type = this.type;
        // A raw EnumSet type carries no type arguments and is rejected here.
        if (!(type instanceof ParameterizedType)) {
            throw new InvalidTypeException("Invalid EnumSet type: " + type.toString());
        }
        Type type2 = ((ParameterizedType) type).getActualTypeArguments()[0];
        // A wildcard or type variable argument is not a Class, so it is rejected too.
        if (!(type2 instanceof Class)) {
            throw new InvalidTypeException("Invalid EnumSet type: " + type.toString());
        }
        return EnumSet.noneOf((Class) type2);
    }
}
