/*
 * Double buffer: any thread adds to bufferOne under the collector's lock, while one consumer calls
 * swap and then reads, copies or clears bufferTwo without locking.
 */
package alexey.tools.common.concurrent

import alexey.tools.common.collections.ObjectCollection

class ObjectCollector<T>{
    private var bufferOne: ObjectCollection<T> = ObjectCollection()
    private var bufferTwo: ObjectCollection<T> = ObjectCollection()

    val buffer : Iterable<T>
    get() = bufferTwo

    fun add(o: T) {
        synchronized(this){
            bufferOne.add(o)
        }
    }

    fun addAll(o: ObjectCollection<T>){
        synchronized(this){
            bufferOne.addAll(o)
        }
    }

    /**
     * Takes the adders' lock so adds in progress finish before consumers read the old write buffer.
     */
    fun swap(){
        val t = bufferOne
        synchronized(this){
            bufferOne = bufferTwo
        }
        bufferTwo = t
    }

    /**
     * If skipped, these items end up in the write buffer, and the next swap delivers them again
     * with the new adds.
     */
    fun clear(){
        bufferTwo.clear()
    }

    inline fun collect(action: (T) -> Unit){
        swap()
        buffer.forEach(action)
        clear()
    }

    fun collect(destination : ObjectCollection<T>){
        swap()
        copyTo(destination)
        clear()
    }

    fun copyTo(destination : ObjectCollection<T>){
        destination.addAll(bufferTwo)
    }
}
