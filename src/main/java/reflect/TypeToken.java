/*
 * Captures a full generic Type, canonicalized with Gson's internal $Gson$Types, together with its
 * raw class. Instances come from the static factories or from the generic superclass of a direct
 * subclass. The hash is computed once at construction, and equality compares canonical types
 * through $Gson$Types.
 */
package reflect;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public final class TypeToken<T> {
   private final Type type;
   private final Class<? super T> rawType;
   private final int hash;

   /**
    * Reads the type argument from the subclass's generic superclass. A raw subclass, or one whose
    * parent is not TypeToken, throws IllegalStateException.
    */
   protected TypeToken() {
      Type superclass = this.getClass().getGenericSuperclass();
      if (superclass instanceof ParameterizedType) {
         ParameterizedType par = (ParameterizedType)superclass;
         if (par.getRawType() == TypeToken.class) {
            this.type = $Gson$Types.canonicalize(par.getActualTypeArguments()[0]);
            this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
            this.hash = this.type.hashCode();
            return;
         }
      }

      if (superclass == TypeToken.class) {
         throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
      } else {
         throw new IllegalStateException("Must only create direct subclasses of TypeToken");
      }
   }

   public static <T> TypeToken<T> of(Class<T> type) {
      return new TypeToken(type);
   }

   public static TypeToken<?> ofType(Type type) {
      return new TypeToken(type);
   }

   /**
    * Null is rejected up front. The canonical type, raw class and hash are fixed here, so getters
    * never recompute them.
    */
   private TypeToken(Type type) {
      super();
      Objects.requireNonNull(type);
      this.type = $Gson$Types.canonicalize(type);
      this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
      this.hash = this.type.hashCode();
   }

   public final Class<? super T> getRawType() {
      return this.rawType;
   }

   public final Type getType() {
      return this.type;
   }

   @Override
   public final boolean equals(Object o) {
      // Two tokens are equal when their canonical types match, even if they were built by
      // different factories.
      return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken)o).type);
   }

   @Override
   public final int hashCode() {
      return this.hash;
   }

   @Override
   public final String toString() {
      return $Gson$Types.typeToString(this.type);
   }
}
