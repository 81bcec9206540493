/*
 * Tests loading classes and files through resources. The class loader modules are built over the
 * compiled test classes, and a module searches its dependencies before its own resource. The tests
 * also cover class loader sources, URL resources over temporary folders and a local HTTP server,
 * and the mod sorter's count of distinct modules and resources. The platform class loader is the
 * parent, so classes come from the module and not from the test's own loader.
 */
package alexey.tools.common

import alexey.tools.common.mods.Mod
import alexey.tools.common.mods.ModSorter
import alexey.tools.common.resources.ClassLoaderModule
import alexey.tools.common.resources.ClassLoaderSource
import alexey.tools.common.resources.Module
import alexey.tools.common.resources.Resource
import alexey.tools.common.resources.URLResource
import alexey.tools.common.resources.URLWithCookiesResource
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLClassLoader
import java.nio.file.Files
import java.nio.file.Path
import java.util.function.Supplier

class ResourcesTest {

    /**
     * The code source location is the root the compiled Plugin class came from, so a module over
     * it can find Plugin again.
     */
    private val testClasses = URLResource(Plugin::class.java.protectionDomain.codeSource.location)
    /**
     * The platform loader cannot see the test classes, so a module with it as parent loads its own
     * copy of Plugin.
     */
    private val platform = ClassLoader.getPlatformClassLoader()
    private val pluginName = Plugin::class.java.name

    /**
     * Reads the whole resource as text and closes the stream.
     */
    private fun Resource.text() = getInputStream().use { String(it.readBytes()) }

    private fun folder(dir: Path, vararg files: Pair<String, String>): URLResource {
        files.forEach { (name, text) -> Files.writeString(dir.resolve(name), text) }
        // Path.toUri gives an existing directory a trailing slash, so relative names resolve
        // inside that directory.
        return URLResource(dir.toUri().toURL())
    }

    @Test
    fun classLoaderModuleLoadsAClassFromItsResource() {
        val module = ClassLoaderModule(testClasses, parent = platform)
        val plugin = module.loadClass(pluginName)
        assertSame(module, plugin.classLoader)
        // The module defined this class itself, so it is a second copy and not the class the test
        // runs with.
        assertNotSame(Plugin::class.java, plugin)
        // getObject returns an instance of the class, checked here by its toString.
        assertEquals("plugin", module.getObject(pluginName).toString())
        assertSame(plugin, module.getType(pluginName))
        assertThrows<ClassNotFoundException> { module.loadClass("alexey.tools.common.Missing") }
    }

    @Test
    fun classLoaderModuleAsksItsDependenciesBeforeItsOwnResource() {
        val dependency = ClassLoaderModule(testClasses, parent = platform)
        val module = ClassLoaderModule(testClasses, listOf(Supplier { Mod(dependency) }), platform)
        // The dependency's loader defines the class, even though the module's own resource holds
        // it too.
        assertSame(dependency, module.loadClass(pluginName).classLoader)
        // getType skips the dependencies.
        assertSame(module, module.getType(pluginName).classLoader)
    }

    @Test
    fun classLoaderModuleFindsFilesInDependenciesThenItsOwnResource(@TempDir dir: Path) {
        val own = folder(Files.createDirectory(dir.resolve("own")), "both.txt" to "own", "own.txt" to "only own")
        val other = folder(Files.createDirectory(dir.resolve("other")), "both.txt" to "other")
        val module = ClassLoaderModule(own, listOf(Supplier { Mod(resource = other) }), platform)
        // both.txt exists in both folders, and the dependency's copy wins.
        assertEquals("other", module.getResourceAsStream("both.txt")!!.use { String(it.readBytes()) })
        assertEquals("only own", module.getResourceAsStream("own.txt")!!.use { String(it.readBytes()) })
        assertNull(module.getResourceAsStream("none.txt"))
        assertEquals("only own", module.getResource("own.txt")!!.openStream().use { String(it.readBytes()) })
        // The module hands out URLs with its own resource protocol, and they still open as
        // streams.
        assertEquals("resource", module.getResource("own.txt")!!.protocol)
    }

    @Test
    fun classLoaderSourceLooksUpThroughItsClassLoader() {
        val source = ClassLoaderSource(Plugin::class.java.classLoader)
        assertSame(Plugin::class.java, source.getType(pluginName))
        assertEquals("plugin", source.getObject(pluginName).toString())
        // The same path that PathUtils.classNameToPath builds.
        val file = source.getResource(pluginName.replace('.', '/') + ".class")
        assertTrue(file is URLResource && file.canRead())
        // A missing file gives the shared NULL instance rather than null.
        assertSame(Resource.NULL, source.getResource("none.txt"))
        // A loader made without a name still gives a path.
        assertEquals("", ClassLoaderSource(URLClassLoader(arrayOf())).path)
    }

    @Test
    fun urlResourceReadsRelativeFiles(@TempDir dir: Path) {
        val root = folder(dir, "a.txt" to "text")
        assertEquals("text", root.getResource("a.txt").text())
        assertTrue(root.getResource("a.txt").canRead())
        // Opening a missing file URL fails with an IOException, so canRead is false.
        assertFalse(root.getResource("b.txt").canRead())
    }

    @Test
    fun urlWithCookiesResourceSendsItsCookiesOnEveryRead() {
        val cookies = mutableListOf<String?>()
        // Port 0 lets the system pick a free port, and the handler records each request's Cookie
        // header.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            cookies.add(exchange.requestHeaders.getFirst("Cookie"))
            val body = "hello".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val resource = URLWithCookiesResource("http://localhost:${server.address.port}/page", "id=7; theme=dark")
            assertEquals("hello", resource.text())
            assertTrue(resource.canRead())
            // text() and canRead() each open a stream, and both requests carry the whole cookie
            // string.
            assertEquals(listOf("id=7; theme=dark", "id=7; theme=dark"), cookies)
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun modSorterListsEachModuleAndResourceOnceUntilItsLastModGoes() {
        val shared = URLResource(URL("file:/shared"))
        val own = URLResource(URL("file:/own"))
        val module = object : Module {}
        val first = Mod(module, shared)
        val second = Mod(resource = shared)
        val empty = Mod()
        val sorter = ModSorter(listOf(first, second, empty))
        // size counts every mod, the empty one included.
        assertEquals(3, sorter.size())
        // shared is listed once though two mods use it. The empty mod's NULL module and resource
        // are not listed.
        assertEquals(listOf(shared), sorter.uniqueResources)
        assertEquals(listOf(module), sorter.uniqueModules)
        val third = sorter.putMod(Mod(resource = own))
        // Moves own, at index 1 of the resource list, to the front, while the mods keep their
        // order.
        sorter.makeResourceFirst(1)
        assertEquals(listOf(own, shared), sorter.uniqueResources)
        assertEquals(listOf(first, second, empty, third), sorter.mods)
        sorter.removeMod(first)
        // shared stays while second still uses it, but module goes with its only mod.
        assertEquals(listOf(own, shared), sorter.uniqueResources)
        assertEquals(emptyList<Module>(), sorter.uniqueModules)
        sorter.removeMod(second)
        // Removing the last mod that uses shared drops it.
        assertEquals(listOf(own), sorter.uniqueResources)
        sorter.clear()
        assertEquals(0, sorter.size())
        assertEquals(emptyList<Resource>(), sorter.uniqueResources)
    }
}
