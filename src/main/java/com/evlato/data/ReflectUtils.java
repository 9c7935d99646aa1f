/*
 * Looks up a declared member by name, starting at the object's runtime class and walking up its
 * superclasses, and makes the first match accessible.
 */
package com.evlato.data;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

// find a (maybe) private field or method in the class hierarchy of obj
public class ReflectUtils {

	public static Field findField(Object obj, String name) throws NoSuchFieldException {
		// The walk stops before Object, so members declared on Object are never found; a subclass
		// declaration shadows a superclass one of the same name.
		for (Class<?> clazz = obj.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
			try {
				Field field = clazz.getDeclaredField(name);

				if (field != null) {
					field.setAccessible(true);
					return field;
				}
			} catch (NoSuchFieldException e) {
				// A miss at one level is printed and the walk continues upward.
				e.printStackTrace();
			}
		}
		// The message names only the starting class, not the classes searched.
		throw new NoSuchFieldException("" + obj.getClass().getSimpleName() + " not find " + name);
	}

	public static Method findMethod(Object obj, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
		for (Class<?> clazz = obj.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
			try {
				// Parameter types must match the declaration exactly; no overload resolution or
				// widening is done.
				Method method = clazz.getDeclaredMethod(name, parameterTypes);

				if (method != null) {
					method.setAccessible(true);
					return method;
				}
			} catch (NoSuchMethodException e) {

				e.printStackTrace();
			}
		}
		throw new NoSuchMethodException("" + obj.getClass().getSimpleName() + " not find " + name);
	}
}
