/*
 * Static entry point that forwards Kotlin reflection requests to one factory chosen when the class
 * loads. The full Kotlin reflection implementation is loaded by name when present. If it is
 * missing or cannot be instantiated or cast, the plain ReflectionFactoryBase is used instead.
 */
package unnamed;

public class ReflectionHelper {

    static public final ReflectionFactoryBase factory;

    static {
        ReflectionFactoryBase impl = null;
        try {
            impl = (ReflectionFactoryBase) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Falls back to the default factory below
        }
        factory = impl != null ? impl : new ReflectionFactoryBase();
    }

    public static FunctionInfo registerFunctionReference(FunctionReferenceBase function) {
        factory.registerFunctionReference(function);
        // The register methods return their argument unchanged, so a call can wrap a reference
        // expression in place.
        return function;
    }

    public static KClassType getOrCreateKotlinClass(Class jClass) {
        return factory.getOrCreateKotlinClass(jClass);
    }

    public static KClassNamed getOrCreateKotlinClassDefault(Class jClass) {
        return factory.getOrCreateKotlinClass(jClass, "");
    }

    public static MutableProperty registerMutableProperty(PropertyReference property) {
        factory.registerMutableProperty(property);
        return property;
    }

    public static String renderFunctionType(FunctionTypeBase type) {
        return factory.renderFunctionType(type);
    }
    public static String renderLambda(Lambda lambda) {
        return factory.renderLambda(lambda);
    }

}
