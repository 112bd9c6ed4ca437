/*
 * Writes chosen fields of an object, found by reflection on the given class, as name=value pairs
 * joined by semicolons, and sets them back from such a string. Semicolons and backslashes in
 * values are escaped so that a value never splits a pair.
 */
package com.fs.starfarer.loading;

import java.lang.reflect.Field;

/**
 * Packs named fields of an object into one string ("name=value;...") and back, for fields that
 * are saved inside another field.
 */
public class FieldPacker {

	public static java.lang.String pack(Object object, Class<?> type, java.lang.String ... names) {
		StringBuilder result = new StringBuilder();
		try {
			for (java.lang.String name : names) {
				// getDeclaredField sees only fields declared on type itself, not inherited ones;
				// an unknown name ends in a RuntimeException.
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				Object value = field.get(object);
				// Null fields are left out, so unpack leaves those fields as they are.
				if (value == null) continue;
				if (result.length() > 0) result.append(';');
				// Example: a=1.5 and b="x;y" pack as a=1.5;b=x\sy.
				result.append(name).append('=').append(value.toString().replace("\\", "\\\\").replace(";", "\\s"));
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return result.toString();
	}

	/** Sets the named fields from a packed string; a null string, or a name it lacks, changes nothing. */
	public static void unpack(Object object, Class<?> type, java.lang.String packed, java.lang.String ... names) {
		if (packed == null) return;
		try {
			for (java.lang.String pair : packed.split(";")) {
				// Only the first = splits, so a value may itself contain =.
				int eq = pair.indexOf('=');
				if (eq < 0) continue;
				java.lang.String name = pair.substring(0, eq);
				java.lang.String value = pair.substring(eq + 1).replace("\\s", ";").replace("\\\\", "\\");
				if (!java.util.Arrays.asList(names).contains(name)) continue;
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				Class<?> t = field.getType();
				// Only float, int and boolean are parsed; any other field gets the text itself. A
				// bad number throws NumberFormatException, and any text but true reads as false.
				if (t == float.class) field.setFloat(object, Float.parseFloat(value));
				else if (t == int.class) field.setInt(object, Integer.parseInt(value));
				else if (t == boolean.class) field.setBoolean(object, Boolean.parseBoolean(value));
				else field.set(object, value);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
