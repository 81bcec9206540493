package alexey.tools.common.resources

import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

/**
 * Base for resources that cannot be streamed themselves.
 */
abstract class ResourceBase : Resource {

    /**
     * Throws at once with the path as the message, so the caller sees which resource failed.
     */
    override fun getInputStream(): InputStream = throw FileNotFoundException(path)

    override fun getOutputStream(): OutputStream = throw FileNotFoundException(path)
}
