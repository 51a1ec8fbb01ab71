/*
 * Provides two reflection helpers. One returns the given object, or builds a default when it is
 * null: a zero-valued box for six wrapper types, otherwise a no-argument instance. The other
 * resolves a Method by widening its search from public members, to members declared on the class,
 * to a name-and-type scan up the superclass chain. Both print reflection failures. The first
 * rethrows them as IllegalArgumentException, and the second throws NoSuchMethodException only
 * after every search step misses.
 */
package com.welnotix.android.sdk.lib.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p/>
 * 描述 ：反射工具类
 */
public class ReflectUtils {

    @SuppressWarnings("all")
    public static <T> T instantiateOrDefault(final T object, Class<T> cls) {
        // A non-null argument is returned unchanged and cls is not consulted.
        if (object == null) {
            try {
                Constructor<T> constructor;
                T newObject;
                // Each wrapper type is built through its primitive-typed constructor with zero or
                // false, e.g. cls Integer.class yields an Integer of 0.
                if (cls == Integer.class) {
                    constructor = cls.getDeclaredConstructor(Integer.TYPE);
                    constructor.setAccessible(true);
                    newObject = constructor.newInstance(0);
                } else if (cls == Long.class) {
                    constructor = cls.getDeclaredConstructor(Long.TYPE);
                    constructor.setAccessible(true);
                    newObject = constructor.newInstance(0L);
                } else if (cls == Float.class) {
                    constructor = cls.getDeclaredConstructor(Float.TYPE);
                    constructor.setAccessible(true);
                    newObject = constructor.newInstance(0f);
                } else if (cls == Double.class) {
                    constructor = cls.getDeclaredConstructor(Double.TYPE);
                    constructor.setAccessible(true);
                    newObject = constructor.newInstance(0d);
                } else if (cls == Boolean.class) {
                    constructor = cls.getDeclaredConstructor(Boolean.TYPE);
                    constructor.setAccessible(true);
                    newObject = constructor.newInstance(false);
                } else if (cls == Byte.class) {
                    constructor = cls.getDeclaredConstructor(Byte.TYPE);
                    constructor.setAccessible(true);
                    newObject = constructor.newInstance((byte) 0);
                } else {
                    // Any other class, including Short and Character, goes through
                    // Class.newInstance, which needs an accessible no-argument constructor;
                    // otherwise it throws into the catches below.
                    newObject = cls.newInstance();
                    return newObject;
                }
                return newObject;
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new IllegalArgumentException(
                        "assetNull InstantiationException: Class["
                                + cls + "]");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new IllegalArgumentException(
                        "assetNull IllegalAccessException: Class["
                                + cls + "]");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new IllegalArgumentException(
                        "assetNull NoSuchMethodException: Class["
                                + cls + "]");
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                throw new IllegalArgumentException(
                        "assetNull InvocationTargetException: Class["
                                + cls + "]");
            }
        }
        return object;
    }

    /**
     * Lookup order: public methods, including inherited ones; then methods declared on clz at any
     * visibility; then a scan of the methods declared on clz and each superclass, at any
     * visibility, by name and parameter type names. Throws NoSuchMethodException only when all
     * three miss.
     */
    public static Method findMethod(Class clz, String methodName,
                                    Class<?>... parameters) throws NoSuchMethodException {
        Method method = null;

        try {
            // 公共方法
            method = clz.getMethod(methodName, parameters);
        } catch (Exception e) {
            try {
                // 私有方法
                method = clz.getDeclaredMethod(methodName, parameters);
            } catch (Exception e1) {
                // 父类
                Class superClz = clz;
                do {
                    Method[] methods;
                    try {
                        // If getDeclaredMethods throws for a class, its public methods are scanned
                        // instead; if that throws too, the class is skipped.
                        methods = superClz.getDeclaredMethods();
                    } catch (Exception e2) {
                        try {
                            methods = superClz.getMethods();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            superClz = superClz.getSuperclass();
                            // In a do-while, continue jumps to the loop condition, so the already
                            // advanced superClz is tested for null before the next pass.
                            continue;
                        }
                    }
                    try {
                        boolean found;
                        for (Method tryMethod : methods) {
                            if (tryMethod.getName().equals(methodName)) {
                                // more reflection magic to see whether the method matches.
                                Class<?>[] tryMethodParamTypes = tryMethod.getParameterTypes();
                                found = false;
                                // The labeled do-while(false) runs once. A plain break leaves with
                                // found false, break matching exits from inside the for loop on a
                                // type mismatch, and falling through sets found true.
                                matching:
                                do {
                                    if (parameters == null && tryMethodParamTypes == null) {
                                        found = true;
                                        break;
                                    }
                                    // Arity must match first, e.g. looking for foo(String) skips
                                    // foo() and foo(String, int) before any type is compared.
                                    if (parameters == null || tryMethodParamTypes == null
                                            || parameters.length != tryMethodParamTypes.length) {
                                        break;
                                    }
                                    for (int i = 0, n = parameters.length; i < n; ++i) {
                                        final Class<?> parameterCandidate = parameters[i];
                                        final Class<?> tryMethodParamTypeCandidate = tryMethodParamTypes[i];
                                        // Types are compared by fully qualified name, not by Class
                                        // identity, so a same-named class from another class
                                        // loader still matches; primitives compare by names such
                                        // as int.
                                        if (!parameterCandidate.getName().equals(tryMethodParamTypeCandidate.getName())) {
                                            break matching;
                                        }
                                    }
                                    found = true;
                                } while (false);
                                if (found) {
                                    // The first match wins and the most-derived class is scanned
                                    // first, so an override hides the superclass declaration with
                                    // the same signature.
                                    return tryMethod;
                                }
                            }
                        }
                    } catch (Exception e4) {
                        // A failure while scanning one class is printed, and the search moves on
                        // to its superclass.
                        e4.printStackTrace();
                    }
                    superClz = superClz.getSuperclass();
                } while (superClz != null);
                // Reached once the last class in the chain, whose superclass is null, has been
                // scanned without a match.
                throw new NoSuchMethodException(methodName + " not found in class " + clz.getName());
            }
        }
        return method;
    }

}
