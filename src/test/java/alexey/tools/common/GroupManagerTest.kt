/*
 * Tests the two-way links between int entity ids and named groups. A listener logs each link as
 * +id name when it is made and -id name when it is broken. Each test checks both directions and
 * the exact event order, since removals report links in a fixed order.
 */
package alexey.tools.common

import alexey.tools.common.misc.GroupManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GroupManagerTest {

    private val events = mutableListOf<String>()
    private val manager = GroupManager().apply {
        addListener(object : GroupManager.Listener {
            override fun inserted(entityData: GroupManager.EntityData, groupData: GroupManager.GroupData) {
                events.add("+${entityData.id}${groupData.name}")
            }

            override fun removed(entityData: GroupManager.EntityData, groupData: GroupManager.GroupData) {
                events.add("-${entityData.id}${groupData.name}")
            }
        })
    }

    /**
     * Null when the entity is unknown; an entity with no groups gives an empty list.
     */
    private fun groupsOf(id: Int) = manager[id]?.toList()

    /**
     * Reads the group's entities through size and index, in insertion order.
     */
    private fun entitiesOf(name: String) = manager[name]?.let { g -> (0 until g.size()).map { g[it] } }

    @Test
    fun linksEntitiesAndGroupsBothWays() {
        assertTrue(manager.put(3, "a"))
        assertTrue(manager.put(1, listOf("a", "b")))
        // A repeated link returns false and fires no event.
        assertFalse(manager.put(3, "a"))
        assertEquals(listOf("a"), groupsOf(3))
        assertEquals(listOf("a", "b"), groupsOf(1))
        // Entities stay in the order they joined the group.
        assertEquals(listOf(3, 1), entitiesOf("a"))
        assertTrue(manager["a"].contains(1))
        assertTrue(manager[1].contains("b"))
        assertEquals(listOf("+3a", "+1a", "+1b"), events)
    }

    @Test
    fun putSkipsEmptyNamesAndRepeats() {
        // An empty list links nothing, so put returns false.
        assertFalse(manager.put(0, emptyList()))
        // The empty name is skipped and the second a is a repeat, which leaves one link.
        assertTrue(manager.put(0, listOf("a", "", "a")))
        assertFalse(manager.put(0, listOf("a", "")))
        assertEquals(listOf("a"), groupsOf(0))
        // No group is made for the empty name.
        assertNull(manager[""])
        assertEquals(listOf("+0a"), events)
    }

    @Test
    fun removingEveryGroupThroughTheIteratorUnlinksThemAll() {
        manager.put(2, listOf("a", "b", "c"))
        events.clear()
        // Removing through the iterator of the entity's groups unlinks both sides and fires one
        // event per link.
        val it = manager[2].iterator()
        while (it.hasNext()) {
            it.next()
            it.remove()
        }
        assertEquals(emptyList<String>(), groupsOf(2))
        // The groups still exist, now with no entities; unlinking does not delete them.
        assertEquals(listOf(emptyList<Int>(), emptyList(), emptyList()), listOf("a", "b", "c").map(::entitiesOf))
        assertEquals(listOf("-2a", "-2b", "-2c"), events)
    }

    @Test
    fun everyRemovalUnlinksBothSidesAndReportsEachLinkOnce() {
        manager.put(0, listOf("a", "b"))
        manager.put(1, listOf("a", "b"))
        manager.put(2, listOf("c"))
        events.clear()
        assertTrue(manager.remove(0, "a"))
        assertFalse(manager.remove(0, "a"))
        // The failed second remove fires nothing.
        assertEquals(listOf("-0a"), events)
        // Removing group b deletes it and unlinks entity 1 and then entity 0, the reverse of the
        // order they joined in.
        manager.remove("b")
        assertNull(manager["b"])
        assertEquals(emptyList<String>(), groupsOf(0))
        assertEquals(listOf("a"), groupsOf(1))
        // clear empties group a but keeps it, unlike remove.
        manager.clear("a")
        assertEquals(emptyList<Int>(), entitiesOf("a"))
        assertEquals(emptyList<String>(), groupsOf(1))
        // Removing entity 2 deletes it and leaves group c in place but empty.
        manager.remove(2)
        assertNull(manager[2])
        assertEquals(emptyList<Int>(), entitiesOf("c"))
        assertEquals(listOf("-0a", "-1b", "-0b", "-1a", "-2c"), events)

        manager.put(1, listOf("d", "e"))
        events.clear()
        manager.clear(1)
        assertEquals(emptyList<String>(), groupsOf(1))
        assertEquals(listOf(emptyList<Int>(), emptyList()), listOf("d", "e").map(::entitiesOf))
        // clear(1) unlinks the entity's groups, last one first, and keeps the entity with no
        // groups.
        assertEquals(listOf("-1e", "-1d"), events)
        // The link is gone from the group side too.
        assertFalse(manager["d"].removeEntity(1))
    }

    @Test
    fun unknownEntitiesAndGroupsAreNoOps() {
        assertTrue(manager.remove(99, "a"))
        manager.remove(99)
        manager.clear(99)
        manager.remove("none")
        manager.clear("none")
        assertNull(manager[99])
        assertNull(manager["none"])
        // None of the calls on unknown ids or names fires an event or creates an entry.
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun clearGroupsDropsAllSilentlyAndClearAlsoDropsListeners() {
        manager.put(0, listOf("a", "b"))
        events.clear()
        // clearGroups drops every entity and group without telling the listener.
        manager.clearGroups()
        assertNull(manager[0])
        assertNull(manager["a"])
        assertEquals(emptyList<String>(), events)
        // clear also drops the listener, so the next put fires nothing.
        manager.clear()
        manager.put(0, "a")
        assertEquals(listOf("a"), groupsOf(0))
        assertEquals(emptyList<String>(), events)
    }
}
