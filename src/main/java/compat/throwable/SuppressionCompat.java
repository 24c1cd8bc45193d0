/*
 * Finds Throwable.addSuppressed once, when the class loads, and keeps it in a static field for
 * reflective calls.
 */
package compat.throwable;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public abstract class SuppressionCompat {
    // Throwable.addSuppressed(Throwable) looked up reflectively; null when the runtime lacks it.
    public static final Method addSuppressedMethod;

    static {
        Method[] methodArr = Throwable.class.getMethods();
        Intrinsics.checkNotNull(methodArr);
        int length = methodArr.length;
        int i = 0;
        Method method;
        while (true) {
            // method is reset to null on each pass, so if the scan runs off the end the field ends
            // up null rather than holding the last method it examined.
            method = null;
            Object obj = null;
            if (i >= length) {
                break;
            }
            method = methodArr[i];
            if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                // Only an overload with exactly one parameter of type Throwable matches; any other
                // parameter list leaves obj null, so areEqual fails and the scan continues.
                if (parameterTypes.length == 1) {
                    obj = parameterTypes[0];
                }
                if (Intrinsics.areEqual(obj, Throwable.class)) {
                    break;
                }
            }
            i++;
        }
        addSuppressedMethod = method;
        int length2 = methodArr.length;
        int i2 = 0;
        while (true) {
            if (i2 >= length2) {
                break;
            }
            Method candidate = methodArr[i2];
            if (Intrinsics.areEqual(candidate.getName(), "getSuppressed")) {
                break;
            }
            i2++;
        }
    }
}
