package com.dalrovel.Util;

/** Helpers for code that runs outside the SDK (e.g. the crash reporter's own process). */
public class XlUtil {
	/** Id of resource {@code name} of {@code type} in {@code pkg}.R, 0 when absent. */
	public static int GetResourseIdByName(String pkg, String type, String name)
	{
		try {
			return Class.forName(pkg + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
