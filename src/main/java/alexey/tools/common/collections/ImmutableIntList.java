package alexey.tools.common.collections;

/**
 * The read side of an int list.
 */
public interface ImmutableIntList {

	/**
	 * The read side only: nothing here changes the list.
	 */
	int size();

	int get(int index);

	boolean contains(int value);
}
