/*
 * Executor that queues commands from any thread and runs them when the no-argument execute() is
 * called.
 */
package alexey.tools.common.concurrent

import alexey.tools.common.collections.ObjectCollection
import java.util.concurrent.Executor

class SyncExecutor(
    capacity : Int = 8,
) : Executor{
    private var forRead = ObjectCollection<Runnable>(capacity)
    private var forWrite = ObjectCollection<Runnable>(capacity)
    override fun execute(command: Runnable) {
        synchronized(this){
            forWrite.add(command)
        }
    }

    fun execute(){
        forRead.clear()
        synchronized(this){
            // swap the read and write buffers
            forRead = forWrite.also { forWrite = forRead }
        }
        // Runs outside the lock, so other threads can keep queuing; those commands run on the next
        // call.
        forRead.forEach{ it.run() }
    }

}
