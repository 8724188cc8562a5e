/*
 * Resolves the class named by an accessibility node to a Class object so it can be tested against
 * known types. A lookup tries, in turn, a cache of found classes by name, a per-package record of
 * names that failed, this app's class loader, and a class loader from a package context of the
 * node's package. Both caches are static maps shared across threads, each guarded by its own lock,
 * so repeated lookups skip class loading.
 */
package com.garleza.extrazoom;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.HashMap;
import java.util.HashSet;

public class UtilReflection {
	private static final String TAG = UtilReflection.class.getSimpleName();
	
	public static boolean instanceOf(Context context, AccessibilityNodeInfo node, Class<?> type) {
		if (node == null || type == null) return false;
		Class<?> theClass = loadClass(context, node);
		// True for an exact match or when the loaded class extends or implements type.
		if (theClass != null) return type.equals(theClass) ? true : type.isAssignableFrom(theClass);
		return false;
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Keyed by class name alone, so the same name in two packages shares whichever class loaded
	 * first.
	 */
	private static final HashMap<String, Class<?>> KNOWN_CLASSES = new HashMap<String, Class<?>>();
	private static final HashMap<String, HashSet<String>> NOT_FOUND_CLASSES = new HashMap<String, HashSet<String>>();
	public static Class<?> loadClass(Context context, AccessibilityNodeInfo node) {
		return node == null ? null : 
			loadClass(context, node.getClassName(), node.getPackageName());
	}
	public static Class<?> loadClass(Context context, CharSequence charClassName, CharSequence charPackageName) {
		// Empty or null class names resolve to null without touching the caches.
		if (TextUtils.isEmpty(charClassName)) {
			Log.d(TAG, "loadClass : Class name is empty or null !");
			return null;
		}
		final String className = charClassName.toString();
		
		synchronized (KNOWN_CLASSES) {
			Class<?> output = KNOWN_CLASSES.get(className);
			if (output != null) return output;
		}

		String packageName;
		
		if (TextUtils.isEmpty(charPackageName)) {
			// Takes the package from the class name itself; for example, "android.widget.TextView"
			// gives "android.widget".
			int index = className.lastIndexOf('.');
			if (index < 0) {
				Log.d(TAG, "loadClass : Class haven't package name : " + className);
				return null;
			}
			packageName = className.substring(0, index);
		} else packageName = charPackageName.toString();
		synchronized (NOT_FOUND_CLASSES) {
			HashSet<String> hasNotFound = NOT_FOUND_CLASSES.get(packageName);
			if (hasNotFound != null && hasNotFound.contains(className)) {
				Log.d(TAG, "loadClass : " + className + " previously known has not found");
				return null;
			}
		}				
		// The app's own loader is tried first, which resolves framework classes without a package
		// context.
		Class<?> output = loadAndCacheClass(UtilReflection.class.getClassLoader(), className);
		
		if (output == null) {
			if (context == null) {
				Log.d(TAG, "loadClass : Context is null");
				return null;
			}
			ClassLoader classLoader;
			try {
				// CONTEXT_INCLUDE_CODE makes the package's code loadable. Any failure, such as an
				// unknown package, is treated as having no loader.
				Context packageContext = context.createPackageContext(packageName,
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				classLoader = packageContext.getClassLoader();
			} catch (Exception e) {
				classLoader = null;
			}
			if (classLoader == null) {
				Log.d(TAG, "loadClass : No class loader found for package " + packageName + " when load class " + className);
				storeHasNotFound(className, packageName);
				return null;
			}
			output = loadAndCacheClass(classLoader, className);
			if (output == null) storeHasNotFound(className, packageName);
		}
		return output;			
	}
	
	private static Class<?> loadAndCacheClass(ClassLoader loader, String className) {
		try {
			// ClassLoader.loadClass throws when the class is missing rather than returning null;
			// that exception is caught and yields null.
			Class<?> output = loader.loadClass(className);
			if (output != null) synchronized (KNOWN_CLASSES) {
				KNOWN_CLASSES.put(className, output);
				return output;
			}
		} catch (Exception e) {
		}
		return null;
	}
	private static void storeHasNotFound(String className, String packageName) {
		synchronized (NOT_FOUND_CLASSES) {
			HashSet<String> hasNotFound = NOT_FOUND_CLASSES.get(packageName);
			if (hasNotFound == null) {
				hasNotFound = new HashSet<String>();
				NOT_FOUND_CLASSES.put(packageName, hasNotFound);
			}
			hasNotFound.add(className);
		}		
	}

	/**
	 * Stops at the first matching type, and a null array gives false.
	 */
	public static boolean matchAtLeastOneOf(Context context, AccessibilityNodeInfo node, Class<?> ... types) {
		if (node == null || types == null) return false;
		for (Class<?> type : types) {
			if (instanceOf(context, node, type)) return true;
		}
		return false;
	}
}
