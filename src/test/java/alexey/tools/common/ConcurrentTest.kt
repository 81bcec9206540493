/*
 * Exercises the concurrent helpers, often from several threads at once. The message collector and
 * the object collector buffer what producers add until the consumer swaps or collects. The tests
 * also cover the sender that hands batches to an executor, the queued executor, and the runnable
 * that can be reset and awaited. The stress test feeds each buffer from four threads while
 * draining it in a loop, and checks that the total drained equals what was added.
 */
package alexey.tools.common

import alexey.tools.common.collections.ObjectCollection
import alexey.tools.common.concurrent.MessageCollector
import alexey.tools.common.concurrent.MessageSender
import alexey.tools.common.concurrent.ObjectCollector
import alexey.tools.common.concurrent.SyncExecutor
import alexey.tools.common.concurrent.WaitRunnable
import alexey.tools.common.identity.ObjectProperties
import alexey.tools.common.identity.TypeProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.Executor

class ConcurrentTest {

    /**
     * Two message types, with ids 0 and 1, that the tests file messages under.
     */
    private val text = TypeProperties<String>(0)
    private val numbers = TypeProperties<Int>(1)

    @Test
    fun messageCollectorShowsMessagesFromSeveralThreadsAfterSwap() {
        val collector = MessageCollector(2)
        // Each thread adds 100 distinct ints, so together the four give 0 until 400 with no
        // overlap.
        val threads = (0 until 4).map { t ->
            Thread { repeat(100) { collector.add(ObjectProperties(t * 100 + it, numbers)) } }
        }
        threads.forEach(Thread::start)
        threads.forEach(Thread::join)
        // The plain string in the list is not a message, and the assertions below show it lands
        // under neither type.
        collector.add(listOf(ObjectProperties("a", text), "not a message"))
        // Nothing is visible before swap, even after every thread has joined.
        assertEquals(emptyList<Int>(), collector[numbers])
        collector.swap()
        // Sorted because the threads interleave their adds.
        assertEquals((0 until 400).toList(), collector[numbers].sorted())
        assertEquals(listOf("a"), collector[text])
        // The next swap shows only what came after this one.
        collector.add(ObjectProperties("b", text))
        collector.swap()
        assertEquals(listOf("b"), collector[text])
        assertEquals(emptyList<Int>(), collector[numbers])
    }

    @Test
    fun messageCollectorGrowsForLargeIdsAndGivesEmptyListsForUnknownTypes() {
        val collector = MessageCollector()
        val far = TypeProperties<String>(5)
        collector.add(ObjectProperties("far", far))
        collector.swap()
        assertEquals(listOf("far"), collector[far])
        // A slot inside the size that holds no list, and an id past the size.
        assertEquals(emptyList<String>(), collector[text])
        assertEquals(emptyList<String>(), collector[TypeProperties<String>(50)])
        // setSize keeps both buffers in step: a message added after it survives a swap.
        collector.setSize(10)
        collector.add(ObjectProperties("nine", TypeProperties(9)))
        collector.swap()
        assertEquals(listOf("nine"), collector[TypeProperties<String>(9)])
    }

    @Test
    fun messageSenderHandsEachBatchToTheActionOnAnotherThread() {
        val sender = MessageSender()
        val batches = mutableListOf<List<Any>>()
        var thread: Thread? = null
        sender.setAction {
            thread = Thread.currentThread()
            batches.add(toList())
        }
        // Before any send, neither call blocks.
        sender.sendPacket()
        assertNull(sender.getError())
        sender.addMessage("a")
        sender.addMessage("b")
        sender.sendPacket()
        sender.addMessage("c")
        sender.sendPacket()
        assertNull(sender.getError())
        // The first, empty batch comes from the sendPacket made before any message was added;
        // batches arrive in send order.
        assertEquals(listOf(emptyList(), listOf("a", "b"), listOf("c")), batches)
        assertNotSame(Thread.currentThread(), thread)
        // The action ran off the test thread, on a daemon thread.
        assertTrue(thread!!.isDaemon)
    }

    @Test
    fun messageSenderReportsTheErrorOfTheLastSendOnlyAndUsesTheGivenExecutor() {
        val sender = MessageSender()
        val failure = IllegalStateException("send failed")
        var runs = 0
        // Counts each task the sender hands over and runs it inline.
        sender.setExecutor(Executor { runs++; it.run() })
        sender.setAction { if (contains("bad")) throw failure }
        sender.addMessage("bad")
        sender.sendPacket()
        // The exact exception thrown is kept, and the next clean send clears it to null.
        assertSame(failure, sender.getError())
        sender.addMessage("good")
        sender.sendPacket()
        assertNull(sender.getError())
        // One executor task per sendPacket.
        assertEquals(2, runs)
    }

    @Test
    fun objectCollectorDeliversWhatCameBeforeCollectOnce() {
        val collector = ObjectCollector<String>()
        collector.add("a")
        collector.addAll(ObjectCollection<String>().apply { add("b"); add("c") })
        val seen = mutableListOf<String>()
        collector.collect { seen.add(it) }
        // The second collect delivers nothing, because each item goes out once.
        collector.collect { seen.add(it) }
        assertEquals(listOf("a", "b", "c"), seen)
        collector.add("d")
        val destination = ObjectCollection<String>()
        collector.collect(destination)
        collector.collect(destination)
        assertEquals(listOf("d"), destination.toList())
    }

    @Test
    fun syncExecutorRunsTheQueueOnlyWhenAskedAndDefersWhatIsQueuedMeanwhile() {
        val executor = SyncExecutor(1)
        val log = mutableListOf<String>()
        // This task queues another while it runs, and that one must not run in the same execute()
        // call.
        executor.execute(Runnable { log.add("first"); executor.execute(Runnable { log.add("queued while running") }) })
        executor.execute(Runnable { log.add("second") })
        assertEquals(emptyList<String>(), log)
        executor.execute()
        assertEquals(listOf("first", "second"), log)
        // Two more drains are allowed before the deferred task must show up.
        executor.execute()
        executor.execute()
        assertEquals(listOf("first", "second", "queued while running"), log)
    }

    @Test
    fun doubleBuffersLoseNothingAddedWhileTheyAreSwapped() {
        val messages = MessageCollector()
        // Four threads times 500000 adds gives 2000000. Any item lost or delivered twice during a
        // concurrent swap would change the total.
        assertEquals(2000000, countWhileAdding({ messages.add(ObjectProperties(it, numbers)) }) {
            messages.swap()
            messages[numbers].size
        })
        val objects = ObjectCollector<Int>()
        assertEquals(2000000, countWhileAdding(objects::add) { var n = 0; objects.collect { n++ }; n })
        val executor = SyncExecutor()
        var runs = 0
        // Each task bumps runs, so the rise over one execute() is the number of tasks it ran.
        assertEquals(2000000, countWhileAdding({ executor.execute(Runnable { runs++ }) }) {
            val before = runs
            executor.execute()
            runs - before
        })
    }

    // Four threads add 500000 items each while the consumer drains in a loop; gives what was drained.
    private fun countWhileAdding(add: (Int) -> Unit, drain: () -> Int): Int {
        val threads = (0 until 4).map { Thread { repeat(500000, add) } }
        threads.forEach(Thread::start)
        var count = 0
        while (threads.any(Thread::isAlive)) count += drain()
        // A last drain after every producer has finished picks up whatever arrived after the
        // previous drain.
        return count + drain()
    }

    @Test
    fun waitRunnableBlocksAfterResetUntilItsActionHasRun() {
        var done = false
        val runnable = object : WaitRunnable() {
            override fun action() {
                done = true
            }
        }
        // Before any reset, await returns at once.
        runnable.await()
        runnable.reset()
        var sawDone = false
        val waiter = Thread { runnable.await(); sawDone = done }.apply { start() }
        // The waiter is still blocked after 200 ms, which shows that reset closed the gate.
        waiter.join(200)
        assertTrue(waiter.isAlive)
        runnable.run()
        waiter.join(5000)
        // sawDone shows that action() had finished before await returned.
        assertTrue(sawDone)
    }
}
