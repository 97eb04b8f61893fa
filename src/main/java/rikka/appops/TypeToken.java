/*
 * Captures a generic Java type at runtime. It stores the canonical form of the type, its raw
 * class, and its cached hash. equals and hashCode both use the canonical type, so two tokens built
 * from the same generic type compare equal.
 */
package rikka.appops;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
  /**
   * The raw (non-generic) type for this type.
   */
  public final Class<? super T> class_my_love_;

  /**
   * The underlying Java type which this type token represents.
   */
  public final Type type_my_love_;

  public final int hash_;

  public TypeToken(Type type) {
    // Dereferences the argument so that a null type fails here, before any field is set.
    type.getClass();
    this.type_my_love_ = TypeUtils.canonicalize(type);
    this.class_my_love_ = (Class<? super T>) TypeUtils.getRawType(this.type_my_love_);
    this.hash_ = this.type_my_love_.hashCode();
  }

  /**
   * Meant for anonymous subclasses: new TypeToken<List<String>>(){} captures List<String> from the
   * subclass's generic superclass.
   */
  public TypeToken() {
    // This reads the generic superclass of the runtime subclass.
    Type superclass = getClass().getGenericSuperclass();
    // A direct, raw instantiation has a plain Class as its superclass with no type argument to
    // read, so it is rejected.
    if (superclass instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    this.type_my_love_ = TypeUtils.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    this.class_my_love_ = (Class<? super T>) TypeUtils.getRawType(this.type_my_love_);
    this.hash_ = this.type_my_love_.hashCode();
  }

  @Override
  public final int hashCode() {
    return hash_;
  }

  @Override
  public final boolean equals(Object o) {
    return o instanceof TypeToken
        && TypeUtils.typesEqual(type_my_love_, ((TypeToken<?>) o).type_my_love_);
  }

  @Override
  public final String toString() {
    return TypeUtils.typeToString(type_my_love_);
  }
}
