/*
 * Wraps either a class or an object and invokes methods on it by name, picking the method from the
 * runtime types of the arguments. call searches the wrapped type and its superclasses for the
 * first method whose name matches and whose parameters accept the arguments. It invokes that
 * method and wraps the result as an object, so calls can be chained, and get unwraps the last
 * result. A void method or a null result wraps null, and a further call on that wrapper throws.
 */
package com.huawei.vision.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls methods by name on a class (static methods) or an object, for hidden platform classes
 * such as android.os.ServiceManager and android.os.SystemProperties. Every failure is thrown as
 * the unchecked ReflectException.
 */
public class Reflect {
    /**
     * Holds a Class when mIsClass is set; otherwise holds the instance, which may be null.
     */
    private final Object mObject;

    /**
     * Separates a wrapped class, whose own static methods are called, from a Class instance passed
     * to on(Object), whose java.lang.Class methods are called.
     */
    private final boolean mIsClass;

    private Reflect(Object object, boolean isClass) {
        mObject = object;
        mIsClass = isClass;
    }

    /**
     * Wraps the class of the given name, for calls of its static methods.
     */
    public static Reflect on(String className) {
        try {
            return new Reflect(Class.forName(className), true);
        } catch (ClassNotFoundException e) {
            throw new ReflectException("class not found: " + className, e);
        }
    }

    /**
     * Wraps an object, for calls of its methods.
     */
    public static Reflect on(Object object) {
        return new Reflect(object, false);
    }

    /**
     * Calls the method of that name whose parameters take the arguments, and wraps its result.
     */
    public Reflect call(String name, Object... args) {
        // A null array passed as the varargs, as in call(name, (Object[]) null), counts as no
        // arguments.
        Object[] arguments = args == null ? new Object[0] : args;
        Class<?> type = mIsClass ? (Class<?>) mObject : (mObject == null ? null : mObject.getClass());
        if (type == null) {
            throw new ReflectException("call " + name + " on null");
        }
        Method method = findMethod(type, name, arguments);
        try {
            // Lets private and hidden methods be invoked; a refusal is a RuntimeException and is
            // wrapped below.
            method.setAccessible(true);
            // On a wrapped class an instance method gets the Class object as its target, so invoke
            // throws IllegalArgumentException, which becomes a ReflectException.
            Object target = Modifier.isStatic(method.getModifiers()) ? null : mObject;
            // The result is wrapped as an object even when it is a Class, so the next call goes to
            // its runtime class.
            return on(method.invoke(target, arguments));
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ReflectException("call " + name + " failed", e);
        }
    }

    /**
     * The wrapped class or object.
     */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        // The cast is unchecked, so a wrong T fails only at the caller's assignment, with
        // ClassCastException.
        return (T) mObject;
    }

    private static Method findMethod(Class<?> type, String name, Object[] args) {
        // Looks only at declared methods of the class and its superclasses, not at interfaces; the
        // first match in getDeclaredMethods order wins among overloads that all accept the
        // arguments.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        throw new ReflectException("no method " + name + " in " + type.getName());
    }

    private static boolean accepts(Class<?>[] parameterTypes, Object[] args) {
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            // A null argument carries no type, so NULL.class marks it for matches.
            Class<?> argType = args[i] == null ? NULL.class : args[i].getClass();
            if (!matches(parameterTypes[i], argType)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(Class<?> parameterType, Class<?> argType) {
        if (argType == NULL.class) {
            // null fits any reference parameter but no primitive one.
            return !parameterType.isPrimitive();
        }
        // Arguments arrive boxed, so a primitive parameter is compared through its wrapper. An
        // Integer matches int, but there is no widening: an Integer does not match long.
        return wrapper(parameterType).isAssignableFrom(argType);
    }

    private static Class<?> wrapper(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        // void is the only primitive type left at this point.
        return Void.class;
    }
}
