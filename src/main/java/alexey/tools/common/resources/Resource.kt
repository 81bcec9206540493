/*
 * A location that resolves relative paths to further resources, reports its kind and path, tests
 * readability and opens streams. NULL answers every lookup with itself, and every stream fails
 * through ResourceBase.
 */
package alexey.tools.common.resources

import java.io.InputStream
import java.io.OutputStream

interface Resource {

    fun getResource(relativePath: String): Resource

    val resourceType: String

    val path: String

    fun canRead(): Boolean

    fun getInputStream(): InputStream

    fun getOutputStream(): OutputStream

    companion object {

        /**
         * Reads nothing: every stream fails and every relative resource is NULL again.
         */
        val NULL: Resource = object : ResourceBase() {
            override fun getResource(relativePath: String) = this
            override val resourceType get() = "null"
            override val path get() = ""
            override fun canRead() = false
        }
    }
}
