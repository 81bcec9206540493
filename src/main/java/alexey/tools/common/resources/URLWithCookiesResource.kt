/*
 * Reads a URL while sending a fixed Cookie header. The cookie string goes out exactly as given.
 */
package alexey.tools.common.resources

import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL

open class URLWithCookiesResource(url: URL, val cookies:String):URLResource(url) {

    /**
     * A malformed URL string throws MalformedURLException.
     */
    @Throws(MalformedURLException::class)
    constructor(url: String, cookies:String): this (URL(url), cookies)

    override fun getInputStream(): InputStream {
        val con = url.openConnection()
        // With caching off, each call fetches the content again.
        con.useCaches = false
        con.setRequestProperty("Cookie", cookies)
        return con.getInputStream()
    }
}
