/*
 * Keeps mods in insertion order and derives lists of distinct modules and resources from them,
 * skipping the NULL placeholders. A shared identity map counts how many mods reference each module
 * or resource. An item enters its unique list on its first reference and leaves only when its
 * count would drop to zero.
 */
package alexey.tools.common.mods

import alexey.tools.common.collections.ObjectList
import alexey.tools.common.resources.Module
import alexey.tools.common.resources.Resource
import java.util.IdentityHashMap

/**
 * The ModSorter class manages a mod list and tracks the unique resources and modules of its mods.
 */
class ModSorter(unsortedMods: Collection<Mod>) {
    private val modList = ObjectList<Mod>(unsortedMods.size)
    private val uniqueResourceList = ObjectList<Resource>()
    private val uniqueModuleList = ObjectList<Module>()
    /**
     * Holds reference counts for modules and resources together, keyed by object identity rather
     * than equals.
     */
    private val checked = IdentityHashMap<Any, Int>()

    init {
        for (mod in unsortedMods) {
            modList.unsafeAdd(mod)
            putResourceAndModule(mod)
        }
    }

    val uniqueResources: List<Resource>
        get() = uniqueResourceList

    val uniqueModules: List<Module>
        get() = uniqueModuleList

    val mods: List<Mod>
        get() = modList

    fun size() = modList.size

    /**
     * The index refers to uniqueResources, not to mods; the mod list order is unchanged.
     */
    fun makeResourceFirst(index: Int) = uniqueResourceList.makeFirst(index)

    fun putMod(mod: Mod): Mod {
        putResourceAndModule(mod)
        modList.add(mod)
        return mod
    }

    fun removeMod(mod: Mod): Mod {
        removeResourceAndModule(mod)
        modList.removeReference(mod)
        return mod
    }

    /**
     * Counts are cleared together with the lists so that later putMod calls start every item from
     * zero.
     */
    fun clear() {
        checked.clear()
        uniqueResourceList.clear()
        uniqueModuleList.clear()
        modList.clear()
    }

    private fun putResourceAndModule(mod: Mod) {
        val module = mod.module
        val resource = mod.resource
        if (module !== Module.NULL) {
            val amount = checked[module]
            // For example, two mods sharing one module store a count of 2 while uniqueModules
            // holds it once.
            checked[module] =
                if (amount == null) {
                    uniqueModuleList.add(module)
                    1
                } else {
                    amount + 1
                }
        }
        if (resource !== Resource.NULL) {
            val amount = checked[resource]
            checked[resource] =
                if (amount == null) {
                    uniqueResourceList.add(resource)
                    1
                } else {
                    amount + 1
                }
        }
    }

    private fun removeResourceAndModule(mod: Mod) {
        val module = mod.module
        val resource = mod.resource
        if (module !== Module.NULL) {
            // The entry is removed first and written back as count minus one only if other mods
            // still use it, so a count of 1 drops both the map entry and the list entry.
            val amount = checked.remove(module)
            if (amount != null) {
                if (amount == 1) {
                    uniqueModuleList.removeReference(module)
                } else checked[module] = amount - 1
            }
        }
        if (resource !== Resource.NULL) {
            val amount = checked.remove(resource)
            if (amount != null) {
                if (amount == 1) {
                    uniqueResourceList.removeReference(resource)
                } else checked[resource] = amount - 1
            }
        }
    }
}
