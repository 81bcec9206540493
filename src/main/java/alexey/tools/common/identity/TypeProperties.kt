package alexey.tools.common.identity

/**
 * The id of one message type; T ties the objects filed under it to that type.
 */
class TypeProperties<T>(val id: Int)
