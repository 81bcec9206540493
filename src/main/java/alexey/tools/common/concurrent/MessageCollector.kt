package alexey.tools.common.concurrent

import alexey.tools.common.collections.CompactObjectStorage
import alexey.tools.common.collections.ObjectList
import alexey.tools.common.identity.ObjectProperties
import alexey.tools.common.identity.TypeProperties

/**
 * Double buffer of per-type lists: producers fill bufferOne under the collector's lock, the
 * consumer reads bufferTwo after swap().
 */
class MessageCollector(startSize : Int = 0) {
    private var bufferOne = CompactObjectStorage<ObjectList<Any>>(startSize)
    private var bufferTwo = CompactObjectStorage<ObjectList<Any>>(startSize)

    fun add(m: ObjectProperties<*>) {
        synchronized(this) {
            add0(m)
        }
    }

    fun add(ms: Iterable<*>) {
        synchronized(this) {
            ms.forEach {
                if (it is ObjectProperties<*>) {
                    add0(it)
                }
            }
        }
    }

    fun swap() {
        val temp = bufferOne
        // Stale lists are cleared before they become the write buffer, so producers start from
        // empty lists while keeping their allocated storage.
        bufferTwo.forEach{ it?.clear() }
        // The lock producers hold, so one still adding finishes before the reference changes and
        // later ones add to the new buffer.
        synchronized(this) {
            bufferOne = bufferTwo
        }
        bufferTwo = temp
    }

    operator fun <T> get(typeProperties : TypeProperties<T>) : List<T>{
        // Only messages from before the last swap() are visible; a type with no slot or no list
        // gives an empty list.
        return bufferTwo[typeProperties.id] as? List<T> ?: emptyList()
    }

    fun setSize(newSize: Int){
        bufferTwo.setCapacity(newSize)
        synchronized(this){
            bufferOne.setCapacity(newSize)
        }
    }

    private fun add0(m: ObjectProperties<*>) {
        val index = m.id
        val e : ObjectList<Any> = if (index < bufferOne.size()) {
            bufferOne[index] ?: ObjectList<Any>().also {
                bufferOne.justSet(index, it)
            }
        } else {
            ObjectList<Any>().also {
                // Grows the storage to hold the id, e.g. id 5 with size 3 gives capacity 6.
                bufferOne.setCapacity(index + 1)
                bufferOne.justSet(index, it)
            }
        }
        e.add(m.obj)
    }
}
