package rikka.appops;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;

public final class EnumMapFactory implements Factory<Object> {

    public final Type javaType;

    public EnumMapFactory(final Type memberType) {
        javaType = memberType;
    }

    /**
     * Creates a new empty {@link EnumMap} keyed by the class given as the first type argument of the type.
     *
     * @return a new empty {@link EnumMap}
     * @throws InvalidTypeException if the type is not parameterized with a class as its first type argument
     */
    @SuppressWarnings("rawtypes")
    @Override
    public final Object create()
    {
        // A raw EnumMap type is a plain Class, not a ParameterizedType, so it reaches the throw.
        if(javaType instanceof ParameterizedType) {
            // Only the key argument is used: for EnumMap<Color, String> the map is keyed by Color.
            final Type types = ((ParameterizedType) javaType).getActualTypeArguments()[0];

            // A wildcard or type variable as the key argument is not a Class and also ends in the
            // throw.
            if (types instanceof Class)
                return new EnumMap((Class<?>) types);
        }
        throw new InvalidTypeException("Invalid EnumMap type: " + javaType.toString());
    }
}
