/*
 * Turns a ClassLoader into both a resource source and a module. Types are loaded through its
 * normal loadClass, and resources found by it are wrapped as URLResource.
 */
package alexey.tools.common.resources

open class ClassLoaderSource(val classLoader:ClassLoader = ClassLoaderSource::class.java.classLoader): ResourceBase(), Module {

    override fun getObject(name:String):Any{
        return getType(name).getDeclaredConstructor().newInstance()
    }

    override fun getType(name:String):Class<*>{
        return classLoader.loadClass(name)
    }

    override fun getResource(relativePath:String):Resource{
        // A missing resource gives Resource.NULL rather than null.
        val resource = classLoader.getResource(relativePath)?:return Resource.NULL
        return URLResource(resource)
    }

    override val resourceType:String
        get() = "class-loader"

    override val path:String
        get() = classLoader.name ?: ""

    override fun canRead():Boolean = false
}
