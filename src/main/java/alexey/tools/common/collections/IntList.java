/*
 * A growable list of primitive ints kept in an array that doubles when full. Only the first size
 * slots count, and removals either shift later values left or just lower size.
 */
package alexey.tools.common.collections;

import java.util.Arrays;

public class IntList implements ImmutableIntList {

	protected int[] array = new int[4];
	protected int size;

	// region Query
	@Override
	public int size() {
		return size;
	}

	@Override
	public int get(int index) {
		return array[index];
	}

	@Override
	public boolean contains(int value) {
		return indexOf(value) != -1;
	}

	private int indexOf(int value) {
		for (int i = 0; i < size; i++)
			if (array[i] == value) return i;
		return -1;
	}
	// endregion Query

	// region Modify
	public void add(int value) {
		// When the array is full at 4 slots it becomes 8, then 16.
		if (size == array.length) array = Arrays.copyOf(array, size * 2);
		array[size++] = value;
	}

	/**
	 * Removes by value, not by index.
	 */
	public boolean remove(int value) {
		int index = indexOf(value);
		if (index == -1) return false;
		removeAt(index);
		return true;
	}

	public int removeAt(int index) {
		int value = array[index];
		// With size 5 and index 1, size drops to 4 and three values move from slots 2..4 to 1..3.
		// The old last slot keeps a stale value past size.
		System.arraycopy(array, index + 1, array, index, --size - index);
		return value;
	}

	public int removeLast() {
		return array[--size];
	}

	public void clear() {
		size = 0;
	}

	public void clear(int index) {
		removeAt(index);
	}
	// endregion Modify
}
