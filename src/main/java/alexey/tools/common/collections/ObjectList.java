package alexey.tools.common.collections;

import java.util.ArrayList;

public class ObjectList<E> extends ArrayList<E> {

	public ObjectList() {
	}

	public ObjectList(int capacity) {
		super(capacity);
	}

	/**
	 * Adds where the caller already set the capacity.
	 */
	public void unsafeAdd(E element) {
		// A plain add; ArrayList still grows if the capacity was not set.
		add(element);
	}

	/**
	 * Matches by identity, so an equal but distinct object stays.
	 */
	public boolean removeReference(Object element) {
		for (int i = 0; i < size(); i++)
			if (get(i) == element) {
				remove(i);
				return true;
			}
		return false;
	}

	/**
	 * Moves the element to the front; the others keep their order.
	 */
	public void makeFirst(int index) {
		// E.g. [a, b, c, d] with index 2 gives [c, a, b, d].
		add(0, remove(index));
	}
}
