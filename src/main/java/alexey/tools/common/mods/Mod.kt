package alexey.tools.common.mods

import alexey.tools.common.resources.Module
import alexey.tools.common.resources.Resource

/**
 * A mod's code and files; NULL stands where it has none.
 */
class Mod(val module: Module = Module.NULL, val resource: Resource = Resource.NULL)
