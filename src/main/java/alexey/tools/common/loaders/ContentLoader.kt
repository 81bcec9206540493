/*
 * Sends each load request to the Group registered for the requested class, with classes compared
 * by identity. Setting a group closes the one it replaces. Unload closes every group and then
 * forgets them all.
 */
package alexey.tools.common.loaders

import java.io.Closeable
import java.util.IdentityHashMap

/**
 * Content loader that delegates loading to a group registered per content type.
 */
open class ContentLoader: Closeable {
    protected val groups: MutableMap<Class<*>, Group<*>> = IdentityHashMap()

    fun load(type: Class<*>, name: String) = getGroup(type).load(name)

    fun <T: Any> loadNow(type: Class<T>, name: String) = getGroup(type).loadNow(name)

    /**
     * The cast is unchecked, and a class with no registered group makes the cast of null throw.
     */
    fun <T> getGroup(type: Class<T>) = groups[type] as Group<T>

    fun <T> setGroup(type: Class<T>, group: Group<T>) {
        groups.put(type, group)?.close()
    }

    inline fun <reified T> setGroup(group: Group<T>) = setGroup(T::class.java, group)

    override fun close() = groups.values.forEach(Closeable::close)

    fun unload() {
        close()
        groups.clear()
    }

    interface Group<T>: Closeable {
        fun load(path: String)
        fun reload(path: String)

        fun loadNow(path: String): T
        fun reloadNow(path: String): T

        fun get(path: String): T?
        fun unload()
        override fun close() {}
    }
}
