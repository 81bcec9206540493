package alexey.tools.common.collections;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Array storage addressed by index; slots past the size read as null.
 */
public class ObjectStorage<E> implements Iterable<E> {

	protected Object[] array;
	protected int size;

	/**
	 * The size starts at 0 whatever the capacity.
	 */
	public ObjectStorage(int capacity) {
		array = new Object[capacity];
	}

	// region Access
	public int size() {
		return size;
	}

	public E get(int index) {
		// Callers probe ids they never stored, so an index past the size gives null.
		//noinspection unchecked
		return index < size ? (E) array[index] : null;
	}

	/**
	 * The size is left unchanged, so get() keeps giving null here until the size reaches this
	 * index.
	 */
	public void justSet(int index, E element) {
		array[index] = element;
	}

	/**
	 * E.g. length 8: newSize 9 gives 16, newSize 20 gives 20; shrinking keeps the array.
	 */
	public void extendSetSize(int newSize) {
		// Doubling keeps repeated growth by one cheap; removed slots are nulled, so new ones read null.
		if (newSize > array.length) array = Arrays.copyOf(array, Math.max(newSize, array.length * 2));
		size = newSize;
	}

	public E remove(int index) {
		E element = get(index);
		// E.g. size 4, index 1: moves 2 values, the size drops to 3, then slot 3 is nulled.
		System.arraycopy(array, index + 1, array, index, --size - index);
		array[size] = null;
		return element;
	}
	// endregion Access

	// region Iteration
	@NotNull
	@Override
	public Iterator<E> iterator() {
		return createIterator();
	}

	@NotNull
	protected ObjectStorageIterator createIterator() {
		return new ObjectStorageIterator();
	}

	public class ObjectStorageIterator implements Iterator<E> {

		// Index of the element that next() returned last.
		protected int cursor = -1;

		@Override
		public boolean hasNext() {
			// Compares with the current size, so removals through remove() shorten the run.
			return cursor + 1 < size;
		}

		@Override
		public E next() {
			if (!hasNext()) throw new NoSuchElementException();
			return get(++cursor);
		}

		/**
		 * Must follow next(); before it the cursor is still -1.
		 */
		@Override
		public void remove() {
			// Steps back so the element shifted into this slot is visited next.
			ObjectStorage.this.remove(cursor--);
		}
	}
	// endregion Iteration
}
