/*
 * Batches messages and hands each batch to an action run on the executor. addMessage fills
 * bufferTwo; sendPacket makes it bufferOne, which SendAction reads, and recycles the old bufferOne
 * as the next bufferTwo. Until setAction is called, sendPacket returns at once.
 */
package alexey.tools.common.concurrent

import alexey.tools.common.collections.ObjectCollection
import java.util.concurrent.Executor

class MessageSender {

    private var executor: Executor = DEFAULT_EXECUTOR
    private var sendAction: SendAction? = null
    private var bufferTwo = ObjectCollection<Any>()
    private @Volatile var bufferOne = ObjectCollection<Any>()
    private @Volatile var error: Throwable? = null

    fun sendPacket() {
        val sa = sendAction?: return
        // Kept before bufferOne is reassigned; this previous batch is cleared and becomes the new
        // fill buffer.
        val temp = bufferOne
        sa.await()
        sa.reset()
        bufferOne = bufferTwo
        executor.execute(sa)
        temp.clear()
        bufferTwo = temp
    }

    fun getError(): Throwable? {
        sendAction?.await()
        return error
    }

    fun addMessage(m: Any) {
        bufferTwo.add(m)
    }

    fun setExecutor(executor: Executor) {
        this.executor = executor
    }

    fun setAction(action: Collection<Any>.() -> Unit) {
        sendAction = SendAction(action)
    }

    private inner class SendAction(private val action: Collection<Any>.() -> Unit) : WaitRunnable() {
        override fun action() {
            // Reset on each run, so getError reports only the latest batch's failure.
            error = null
            try {
                action.invoke(bufferOne)
            } catch (e: Throwable) {
                error = e
            }
        }
    }
}
