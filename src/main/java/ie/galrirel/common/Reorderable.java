package ie.galrirel.common;

/**
 * A model whose rows can be moved.
 */
public interface Reorderable {
	/**
	 * Moves the row at fromIndex to toIndex.
	 */
	public void reorder(int fromIndex, int toIndex);
}
