package alexey.tools.common;

/**
 * Loaded by ResourcesTest from target/test-classes through a ClassLoaderModule.
 */
public class Plugin {

	/**
	 * Its fixed text lets tests tell an instance is a Plugin after loading it through another
	 * class loader.
	 */
	@Override
	public String toString() {
		return "plugin";
	}
}
