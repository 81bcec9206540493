/*
 * Checks dispatch by class. The message receiver calls only the listeners registered for a
 * message's exact class. The content loader hands each call to the group filed for the type, and
 * closes the groups it replaces or unloads. The object bundle stores or creates one object per
 * class key.
 */
package alexey.tools.common

import alexey.tools.common.connections.Connection
import alexey.tools.common.connections.MessageReceiver
import alexey.tools.common.loaders.ContentLoader
import alexey.tools.common.loaders.ObjectBundle
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DispatchTest {

    /**
     * Connection declares no methods, so an empty object is enough to pass as the source.
     */
    private val connection = object : Connection<Any, Any> {}

    @Test
    fun messageReceiverCallsTheListenersOfTheMessagesExactClass() {
        val receiver = MessageReceiver<Any, Any>()
        val log = mutableListOf<String>()
        receiver.register(String::class.java, MessageReceiver.Listener<Any, Any, String> { c, m ->
            assertSame(connection, c)
            log.add("string $m")
        })
        receiver.register(CharSequence::class.java, MessageReceiver.Listener<Any, Any, CharSequence> { _, m ->
            log.add("char sequence $m")
        })
        receiver.onRead(connection, "hi")
        // No listener is registered for Integer, so 42 is dropped without error. The CharSequence
        // listener is not called for a String either.
        receiver.onRead(connection, 42)
        assertEquals(listOf("string hi"), log)
    }

    @Test
    fun messageReceiverUnregistersByReference() {
        val receiver = MessageReceiver<Any, Any>()
        val log = mutableListOf<String>()
        val first = MessageReceiver.Listener<Any, Any, String> { _, m -> log.add("first $m") }
        val second = MessageReceiver.Listener<Any, Any, String> { _, m -> log.add("second $m") }
        receiver.register(String::class.java, first)
        receiver.register(String::class.java, second)
        receiver.unregister(String::class.java, first)
        // Int::class.java is the primitive int class, which has no listeners here; this call must
        // not throw or touch the String listeners.
        receiver.unregister(Int::class.java, MessageReceiver.Listener<Any, Any, Int> { _, _ -> })
        receiver.onRead(connection, "x")
        assertEquals(listOf("second x"), log)
    }

    /**
     * Logs load and close. loadNow returns name:path, so the caller can see which group answered.
     */
    private class Group(private val log: MutableList<String>, private val name: String) : ContentLoader.Group<String> {
        override fun load(path: String) { log.add("$name load $path") }
        override fun reload(path: String) {}
        override fun loadNow(path: String) = "$name:$path"
        override fun reloadNow(path: String) = path
        override fun get(path: String): String? = null
        override fun unload() {}
        override fun close() { log.add("$name closed") }
    }

    @Test
    fun contentLoaderGoesToTheGroupOfTheType() {
        val log = mutableListOf<String>()
        val loader = ContentLoader()
        // The one-argument setGroup must file the group where String lookups find it.
        loader.setGroup(Group(log, "text"))
        loader.load(String::class.java, "a.txt")
        assertEquals("text:b.txt", loader.loadNow(String::class.java, "b.txt"))
        // Only load reaches the log; loadNow returns its value instead.
        assertEquals(listOf("text load a.txt"), log)
    }

    @Test
    fun contentLoaderClosesDisplacedAndUnloadedGroupsAndStaysUsable() {
        val log = mutableListOf<String>()
        val loader = ContentLoader()
        loader.setGroup(String::class.java, Group(log, "old"))
        loader.setGroup(String::class.java, Group(log, "new"))
        // Replacing a group closes the old one.
        assertEquals(listOf("old closed"), log)
        loader.close()
        assertEquals(listOf("old closed", "new closed"), log)
        // close() leaves the group in place, since unload() closes it a second time. After unload
        // the type has no group, and load fails with NullPointerException.
        loader.unload()
        assertEquals(listOf("old closed", "new closed", "new closed"), log)
        assertThrows<NullPointerException> { loader.load(String::class.java, "a.txt") }
        // A new group makes the type usable again.
        loader.setGroup(String::class.java, Group(log, "again"))
        assertEquals("again:c", loader.loadNow(String::class.java, "c"))
    }

    class Settings

    @Test
    fun objectBundleStoresAndCreatesObjectsByClass() {
        val bundle = ObjectBundle()
        assertNull(bundle[Settings::class.java])
        // obtain creates a Settings on the first call and returns that same one later.
        val settings = bundle.obtain(Settings::class.java)
        assertSame(settings, bundle.obtain(Settings::class.java))
        // set files the value under its runtime class, String, while the indexed set files it
        // under CharSequence, a separate key.
        bundle.set("text")
        bundle[CharSequence::class.java] = "sequence"
        assertEquals("text", bundle[String::class.java])
        assertEquals("sequence", bundle[CharSequence::class.java])
        // clear drops both the set and the obtained objects.
        bundle.clear()
        assertNull(bundle[String::class.java])
        assertNull(bundle[Settings::class.java])
    }
}
