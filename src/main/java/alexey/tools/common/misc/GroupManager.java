/*
 * Keeps a two-way many-to-many link between integer entity ids and string group names. One side is
 * a map from each group name to that group's entity list; the other is a collection indexed by
 * entity id that holds each entity's group names. Each add or remove made through a GroupList or
 * EntityList updates the opposite side and then calls every registered listener. Groups and entity
 * records are created lazily by the create0 helpers, which the public API and the inner classes
 * share.
 */
package alexey.tools.common.misc;

import alexey.tools.common.collections.ImmutableIntList;
import alexey.tools.common.collections.IntList;
import alexey.tools.common.collections.ObjectCollection;
import alexey.tools.common.collections.ObjectStorage;

import java.util.Collection;
import java.util.HashMap;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class GroupManager {

	private final HashMap<String, EntityList> entitiesByGroups = new HashMap<>();
	/**
	 * Indexed directly by entity id, so its size is one past the highest id ever created; slots of
	 * removed or never-created entities hold null.
	 */
	private final ObjectCollection<GroupList> groupsByEntities = new ObjectCollection<>();

	private final ObjectCollection<Listener> listeners = new ObjectCollection<>(2);

	// region Management
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public GroupData create(String groupName) {
		return create0(groupName);
	}

	public EntityData create(int entityId) {
		return create0(entityId);
	}

	public GroupData get(String groupName) {
		return entitiesByGroups.get(groupName);
	}

	public EntityData get(int entityId) {
		return groupsByEntities.get(entityId);
	}

	/**
	 * Creates the group if needed; returns false when the entity was already in it.
	 */
	public boolean put(int entityId, String groupName) {
		return create(groupName).addEntity(entityId);
	}

	/**
	 * Creates the entity record if needed and returns true only if at least one new group was
	 * linked.
	 */
	public boolean put(int entityId, Collection<String> groups) {
		return create(entityId).addGroups(groups);
	}

	public boolean remove(int entityId, String groupName) {
		EntityData list = get(entityId);
		if (list == null) return true;
		return list.removeGroup(groupName);
	}

	public void remove(String groupName) {
		EntityList group = entitiesByGroups.get(groupName);
		if (group == null) return;
		group.remove();
	}

	public void remove(int entityId) {
		GroupList list = groupsByEntities.get(entityId);
		if (list == null) return;
		list.remove();
	}

	public void clear(String groupName) {
		EntityList group = entitiesByGroups.get(groupName);
		if (group == null) return;
		group.clear();
	}

	public void clear(int entityId) {
		GroupList list = groupsByEntities.get(entityId);
		if (list == null) return;
		list.clear();
	}

	/**
	 * Drops both indexes without calling any listener, unlike the remove and clear methods, which
	 * notify for each link they break.
	 */
	public void clearGroups() {
		entitiesByGroups.clear();
		groupsByEntities.clear();
	}

	public void clearListeners() {
		listeners.clear();
	}

	public void clear() {
		clearListeners();
		clearGroups();
	}

	// endregion Management

	@NotNull
	private GroupList create0(int entityId) {
		GroupList list;
		// Example: with size 3, id 1 reuses or fills slot 1, while id 5 grows the collection to
		// size 6 and fills slot 5.
		if (entityId < groupsByEntities.size()) {
			list = groupsByEntities.get(entityId);
			if (list == null) {
				list = new GroupList(entityId);
				groupsByEntities.justSet(entityId, list);
			}
		} else {
			groupsByEntities.extendSetSize(entityId + 1);
			list = new GroupList(entityId);
			groupsByEntities.justSet(entityId, list);
		}
		return list;
	}

	@NotNull
	private EntityList create0(String groupName) {
		EntityList group = entitiesByGroups.get(groupName);
		if (group == null) {
			group = new EntityList(groupName);
			entitiesByGroups.put(groupName, group);
		}

		return group;
	}

	// region Inner Classes
	public interface Listener {

		/**
		 * Both hooks default to no-ops and fire after the link has been added to, or removed from,
		 * both sides.
		 */
		default void inserted(EntityData entityData, GroupData groupData) {
		}

		default void removed(EntityData entityData, GroupData groupData) {
		}
	}

	public interface GroupData extends ImmutableIntList {

		String getName();

		boolean addEntity(int entityId);

		boolean removeEntity(int entityId);

		void remove();
	}

	public interface EntityData extends Iterable<String> {

		int getId();

		boolean addGroup(String groupName);

		boolean addGroups(Collection<String> groups);

		boolean removeGroup(String groupName);
		
		boolean contains(Object group);

		void remove();
	}

	private class GroupList extends ObjectCollection<String> implements EntityData {

		public final int entityId;

		public GroupList(int entityId) {
			this.entityId = entityId;
		}

		@Override
		public int getId() {
			return entityId;
		}

		@Override
		public boolean addGroup(String groupName) {
			if (super.contains(groupName)) return false;
			// Links the group side with the plain IntList add rather than addEntity, which would
			// add this name a second time and notify twice; listeners run only after both sides
			// hold the link.
			EntityList group = create0(groupName);
			group.add(entityId);
			super.add(groupName);
			for (Listener listener : listeners) {
				listener.inserted(this, group);
			}
			return true;
		}

		@Override
		public boolean addGroups(@NotNull Collection<String> groups) {
			if (groups.isEmpty()) return false;
			boolean changed = false;
			for (String groupName : groups) {
				// Empty names and names already held are skipped, so the result is true only when
				// some group was actually added.
				if (groupName.isEmpty() || super.contains(groupName)) continue;
				EntityList group = create0(groupName);
				group.add(entityId);
				super.add(groupName);
				for (Listener listener : listeners) {
					listener.inserted(this, group);
				}
				changed = true;
			}
			return changed;
		}

		@Override
		public boolean removeGroup(String groupName) {
			if (super.remove(groupName)) {
				// The map lookup relies on every name in this list having a matching group entry.
				EntityList group = entitiesByGroups.get(groupName);
				group.remove(entityId);
				for (Listener listener : listeners) {
					listener.removed(this, group);
				}
				return true;
			}
			return false;
		}

		@Override
		public void remove() {
			// Unlinks every group first so that listeners are notified, then nulls the slot; the
			// collection is not shrunk.
			clear();
			groupsByEntities.justSet(entityId, null);
		}

		@Override
		public void clear() {
			// Each pass pops the last name and unlinks the entity from that group, so a listener
			// sees both sides already updated.
			while (size > 0) {
				EntityList group = entitiesByGroups.get(super.removeLast());
				group.remove(entityId);
				for (Listener listener : listeners) {
					listener.removed(this, group);
				}
			}
		}

		@NotNull
		@Contract(value = " -> new", pure = true)
		@Override
		protected ObjectStorage<String>.ObjectStorageIterator createIterator() {
			return new EntityGroupListIterator();
		}

		// Removing through the iterator also unlinks the entity from the group and notifies listeners
		private class EntityGroupListIterator extends ObjectStorage<String>.ObjectStorageIterator {

			@Override
			public void remove() {
				// Removes at the cursor position and steps back so the group shifted into that slot
				// is still visited, then unlinks the entity from that group on the other side.
				EntityList group = entitiesByGroups.get(GroupList.this.remove(cursor--));
				group.remove(entityId);
				for (Listener listener : listeners) {
					listener.removed(GroupList.this, group);
				}
			}
		}
	}

	private class EntityList extends IntList implements GroupData {

		public final String groupName;

		public EntityList(String groupName) {
			this.groupName = groupName;
		}

		@Override
		public String getName() {
			return groupName;
		}

		@Override
		public boolean addEntity(int entityId) {
			if (super.contains(entityId)) return false;
			super.add(entityId);
			// Mirrors addGroup from the other side: the plain add on the entity's list avoids
			// re-entering addGroup and a second notification.
			GroupList list = create0(entityId);
			list.add(groupName);
			for (Listener listener : listeners) {
				listener.inserted(list, this);
			}
			return true;
		}

		@Override
		public boolean removeEntity(int entityId) {
			if (super.remove(entityId)) {
				// Reads the entity's record directly, relying on it existing whenever the entity
				// is in this group.
				GroupList list = groupsByEntities.get(entityId);
				list.remove(groupName);
				for (Listener listener : listeners) {
					listener.removed(list, this);
				}
				return true;
			}
			return false;
		}

		@Override
		public void remove() {
			// Clears with notifications before removing the map entry, so a later create of the
			// same name starts with an empty group.
			clear();
			entitiesByGroups.remove(groupName);
		}

		@Override
		public void clear() {
			while (size > 0) {
				GroupList list = groupsByEntities.get(super.removeLast());
				list.remove(groupName);
				for (Listener listener : listeners) {
					listener.removed(list, this);
				}
			}
		}

		/**
		 * Index-based removal that also drops this group's name from the removed entity's record
		 * and notifies listeners.
		 */
		@Override
		public void clear(int index) {
			GroupList list = groupsByEntities.get(super.removeAt(index));
			list.remove(groupName);
			for (Listener listener : listeners) {
				listener.removed(list, this);
			}
		}
	}
	// endregion Inner Classes
}
