package ie.galrirel.JData;

/**
 * Told when a row becomes dirty (true) or clean again after save or revert (false).
 */
public interface DirtyObserver {
	public void nowDirty(JDataRow source, boolean dirty);
}
