/*
 * Wraps a URL as a resource; lookups, reads and writes all go through java.net.
 */
package alexey.tools.common.resources

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

open class URLResource(val url: URL) : Resource {

    override fun getResource(relativePath: String): Resource = URLResource(URL(url, relativePath))

    override val resourceType: String
        get() = "url"

    override val path: String
        get() = url.toString()

    /**
     * Readable means a stream opens; it is closed at once, and only IOException counts as
     * unreadable.
     */
    override fun canRead(): Boolean = try {
        getInputStream().close()
        true
    } catch (e: IOException) {
        false
    }

    override fun getInputStream(): InputStream = url.openStream()

    /**
     * URLConnection refuses output unless doOutput is set before it connects.
     */
    override fun getOutputStream(): OutputStream = url.openConnection().apply { doOutput = true }.getOutputStream()
}
