/*
 * Turns a Call<R> into some T: responseType names the type the response is read as, and
 * Factory.get chooses an adapter from a return type and annotations, with static helpers
 * delegating to Utils.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public interface CallAdapter<R, T> {

  Type responseType();

  T adapt(Call<R> call);

  abstract class Factory {

    public abstract CallAdapter<?, ?> get(Type returnType,
        Annotation[] annotations, Retrofit retrofit);

    public static Class<?> getRawType(Type type) {
      return Utils.getRawType(type);
    }

    public static Type getParameterUpperBound(int index, ParameterizedType type) {
      return Utils.getParameterUpperBound(index, type);
    }

  }

}
