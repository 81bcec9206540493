/*
 * Adapts the index storage to java.util.Collection. An add grows the storage through extendSetSize
 * and then appends. Lookups and removals scan the first size slots by equals or by identity, and
 * removed slots are nulled. removeAll and retainAll go through the Collection default removeIf,
 * which deletes through iterator(), so a subclass iterator's remove() side effects do apply to
 * those two.
 */
package alexey.tools.common.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Growable collection over an array. remove, removeLast and clear work on the array directly,
 * never through iterator(), so subclasses may give their iterator's remove() side effects.
 */
public class ObjectCollection<E> extends ObjectStorage<E> implements Collection<E> {

	public ObjectCollection() {
		this(8);
	}

	public ObjectCollection(int capacity) {
		super(capacity);
	}

	// region Add
	@Override
	public boolean add(E element) {
		// Size grows first, so the new slot at size - 1 lies inside the array.
		extendSetSize(size + 1);
		array[size - 1] = element;
		return true;
	}

	@Override
	public boolean addAll(@NotNull Collection<? extends E> elements) {
		for (E element : elements) add(element);
		// Returns true for any non-empty input, since add never refuses an element.
		return !elements.isEmpty();
	}
	// endregion Add

	// region Remove
	@Override
	public boolean remove(Object element) {
		for (int i = 0; i < size; i++)
			if (Objects.equals(array[i], element)) {
				// Only the first equal element goes; later duplicates stay.
				remove(i);
				return true;
			}
		return false;
	}

	public boolean removeReference(Object element) {
		for (int i = 0; i < size; i++)
			if (array[i] == element) {
				remove(i);
				return true;
			}
		return false;
	}

	public E removeLast() {
		return remove(size - 1);
	}

	@Override
	public void clear() {
		// Nulls the used slots so the array no longer holds the old elements.
		Arrays.fill(array, 0, size, null);
		size = 0;
	}

	@Override
	public boolean removeAll(@NotNull Collection<?> elements) {
		return removeIf(elements::contains);
	}

	@Override
	public boolean retainAll(@NotNull Collection<?> elements) {
		return removeIf(element -> !elements.contains(element));
	}
	// endregion Remove

	// region Query
	@Override
	public boolean contains(Object element) {
		for (int i = 0; i < size; i++)
			if (Objects.equals(array[i], element)) return true;
		return false;
	}

	@Override
	public boolean containsAll(@NotNull Collection<?> elements) {
		for (Object element : elements)
			if (!contains(element)) return false;
		return true;
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@NotNull
	@Override
	public Object[] toArray() {
		return Arrays.copyOf(array, size);
	}

	@NotNull
	@Override
	public <T> T[] toArray(@NotNull T[] target) {
		if (target.length < size) target = Arrays.copyOf(target, size);
		//noinspection SuspiciousSystemArraycopy
		System.arraycopy(array, 0, target, 0, size);
		// Per the Collection contract, a larger target gets null right after the copied elements
		// to mark their end.
		if (target.length > size) target[size] = null;
		return target;
	}
	// endregion Query
}
