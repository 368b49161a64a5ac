/*
 * Picks the class loader for resource and class lookups, and loads a fixed list of classes ahead
 * of use.
 */
package CROSS.global.classloaders;

public final class ClassLoaderResolver {

	/** The classes that Globals looks up by name. */
	private static final String[] preloaded = { "CROSS.L17.utilities2.L17HelperTrayIcon" };

	public static ClassLoader getClassLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl != null ? cl : ClassLoaderResolver.class.getClassLoader();
	}

	public static void preloadClassesUsing(ClassLoader cl) throws ClassNotFoundException {
		// With initialize=false the class is loaded but its static initializers do not run; the
		// first missing name throws.
		for (String name : preloaded) Class.forName(name, false, cl);
	}
}
