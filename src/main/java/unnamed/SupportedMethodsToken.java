/*
 * Captures ArrayList<SupportedMethod> as a full generic type for Gson decoding.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class SupportedMethodsToken extends TypeToken<ArrayList<SupportedMethod>> {
}
