package alexey.tools.common.collections;

import java.util.Arrays;

/**
 * Slot storage whose size is its capacity: every slot up to the capacity is addressable.
 */
public class CompactObjectStorage<E> extends ObjectStorage<E> {

	public CompactObjectStorage(int size) {
		super(size);
		this.size = size;
	}

	/**
	 * The size follows the capacity, so shrinking drops every slot past it.
	 */
	public void setCapacity(int capacity) {
		array = Arrays.copyOf(array, capacity);
		size = capacity;
	}
}
