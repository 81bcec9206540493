package alexey.tools.common.identity

/**
 * An object together with the id of its type, so a collector can file it per type.
 */
class ObjectProperties<T>(val obj: T, type: TypeProperties<T>) {
    /**
     * Only the id is kept, not the TypeProperties itself.
     */
    val id = type.id
}
