/*
 * Holds at most one object per class key, with classes compared by identity. Obtain returns the
 * stored object, or builds one through create and stores it.
 */
package alexey.tools.common.loaders

import java.util.IdentityHashMap

/**
 * Class that allows you to get and set objects by class.
 */
open class ObjectBundle {
    private val bundle = IdentityHashMap<Class<*>, Any?>()

    fun set(obj: Any) {
        // The key is the object's runtime class, not the declared type.
        bundle[obj.javaClass] = obj
    }

    operator fun <T> set(type: Class<T>, obj: T) {
        bundle[type] = obj
    }

    operator fun <T> get(type: Class<T>) = bundle[type] as T?

    fun <T> obtain(type: Class<T>): T = get(type)
        ?: create(type).also {
            this[type] = it
        }

    fun clear() = bundle.clear()

    protected open fun <T> create(type: Class<T>): T = type.getDeclaredConstructor().newInstance()
}
