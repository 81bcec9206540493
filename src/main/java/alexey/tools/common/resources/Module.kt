/*
 * Declares class and object lookup, where both methods throw UnsupportedOperationException by
 * default. NULL overrides neither, so every call on it throws.
 */
package alexey.tools.common.resources

interface Module {

    fun getObject(name:String):Any { throw UnsupportedOperationException("getObject")}

    fun getType(name:String):Class<*> { throw UnsupportedOperationException("getType")}

    companion object {

        val NULL = object :Module{}
    }
}
