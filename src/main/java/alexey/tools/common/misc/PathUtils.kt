/*
 * Turns a dotted class name into the class file's path under a class path root.
 */
package alexey.tools.common.misc

object PathUtils {

    /**
     * `a.b.C` to `a/b/C.class`.
     */
    fun classNameToPath(name: String) = name.replace('.', '/') + ".class"
}
