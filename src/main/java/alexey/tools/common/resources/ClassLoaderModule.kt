/*
 * Loads classes and resources for one module from its own Resource and from the modules and
 * resources of dependency mods. loadClass runs through justLoadClass, while getType defines
 * classes only from this module's own resource. Resource lookups return URLs that use a custom
 * "resource" protocol. Each connection on such a URL resolves its path against the dependency
 * resources first and this module's resource last.
 */
package alexey.tools.common.resources

import alexey.tools.common.misc.PathUtils
import alexey.tools.common.mods.Mod
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import java.net.ProtocolException
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.Enumeration
import java.util.function.Supplier

class ClassLoaderModule(
        private val resource:Resource,
        private val dependencies:Iterable<Supplier<Mod>> = emptyList(),
        parent:ClassLoader? = ClassLoaderModule::class.java.classLoader
):ClassLoader(parent), Module {


    /**
     * Builds the object with the class's declared no-argument constructor, and throws if there is
     * none.
     */
    override fun getObject(name:String):Any{
        return getType(name).getDeclaredConstructor().newInstance()
    }

    /**
     * Skips the parent and the dependencies. Holding the per-name lock stops two threads from both
     * defining the same class, which defineClass would reject with a LinkageError.
     */
    override fun getType(name:String):Class<*>{
        synchronized(getClassLoadingLock(name)){
            return findLoadedClass(name) ?: findClass(name)
        }
    }

    override fun loadClass(name:String, resolve:Boolean):Class<*>{
        // Takes the same per-name lock as getType, so the two paths never define one class at the
        // same time.
        synchronized(getClassLoadingLock(name)){
            val c:Class<*> = findLoadedClass(name) ?: justLoadClass(name)
            if(resolve)
                resolveClass(c)
            return c
        }
    }

    // Parent first, then the dependencies' modules, then this module's own resource.
    private fun justLoadClass(name:String):Class<*>{
        try {
            return parent.loadClass(name)
        } catch(e:Throwable){
            // A failing dependency is ignored so the next one gets tried. Only a failure of this
            // module's own lookup is reported, wrapped with the class name.
            dependencies.forEach {
                try {
                    return it.get().module.getType(name)
                } catch(ignored:Throwable){}
            }
            try {
                return findClass(name)
            } catch(e:Throwable){
                throw ClassNotFoundException(name, e)
            }
        }
    }

    override fun findClass(name:String):Class<*>{
        val path = PathUtils.classNameToPath(name)
        // use closes the stream once the bytes are fully read.
        val bytes = resource.getResource(path).getInputStream().use { it.readBytes() }
        // Defines the package, with no attributes and no sealing, before the class that belongs to
        // it.
        defineBasicPackage(name)
        return defineClass(name, bytes, 0, bytes.size)
    }

    private fun defineBasicPackage(name:String) {
        val i = name.lastIndexOf('.')
        // A class in the default package has no dot, so it gets no package.
        if (i == -1) return
        val packageName = name.substring(0, i)
        if(getDefinedPackage(packageName) != null) return
        try {
            definePackage(packageName, null, null, null, null, null, null, null)
        } catch(e:IllegalArgumentException){
            if(getDefinedPackage(packageName) == null) throw AssertionError("Cannot find package $packageName")
        }
    }

    override fun getResourceAsStream(name:String):InputStream?{
        // Dependency resources come before this module's own, and the parent loader is never
        // asked. Resource.NULL and any exception count as not found, and null is returned when
        // nothing matches.
        dependencies.forEach {
            try {
                val res = it.get().resource.getResource(name)
                if(res != Resource.NULL)
                    return res.getInputStream()
            } catch(ignored:Throwable){}
        }
        try {
            val res = resource.getResource(name)
            if(res != Resource.NULL)
                return res.getInputStream()
        } catch(ignored:Throwable){}
        return null
    }

    override fun findResource(name:String):URL{
        // Nothing is looked up here, so the URL is built even for a missing resource. The lookup
        // happens only when the handler opens a connection.
        return URL("resource", "", -1, name, resourceURLStreamHandler)
    }

    override fun findResources(name:String):Enumeration<URL>{
        // Yields exactly one element, the same URL that findResource gives for the name.
        return object : Enumeration<URL> {
            var next = true
            override fun hasMoreElements():Boolean = next
            override fun nextElement():URL {
                val url = findResource(name)
                next = false
                return url
            }
        }
    }

    private val resourceURLStreamHandler = ResourceURLStreamHandler()

    private fun findResource(url:URL) :Resource{
        val path = url.file
        dependencies.forEach {
            try {
                // Only readable resources count here. getResourceAsStream instead accepts anything
                // that is not Resource.NULL.
                it.get().resource.getResource(path)
                        .takeIf { it.canRead() }
                        ?.also { return it }
            } catch(ignored:Throwable){}
        }
        try {
            resource.getResource(path)
                    .takeIf { it.canRead() }
                    ?.also { return it }
        } catch(ignored:Throwable){}
        return Resource.NULL
    }

    private inner class ResourceURLStreamHandler :URLStreamHandler() {
        override fun openConnection(u:URL):ResourceURLConnection {
            return ResourceURLConnection(u)
        }
    }

    private inner class ResourceURLConnection(url:URL):URLConnection(url) {

        private var resource:Resource

        init {
            // The resource is resolved once, when the connection is built, so connect has nothing
            // left to do.
            resource = findResource(url)
        }

        override fun connect(){
        }

        @Throws(FileNotFoundException::class, ProtocolException::class)
        override fun getInputStream():InputStream{
            if(doInput) return resource.getInputStream()
            throw ProtocolException("doInput=false - call setDoInput(true)")
        }

        @Throws(FileNotFoundException::class, ProtocolException::class)
        override fun getOutputStream():OutputStream{
            // URLConnection leaves doOutput false by default, so writing needs setDoOutput(true)
            // first.
            if(doOutput) return resource.getOutputStream()
            throw ProtocolException("doOutput=false - call setDoOutput(true)")
        }
    }
}
