package ie.galrirel.JData;

/**
 * Something that tells its observer when it becomes dirty or clean.
 */
public interface DirtyObservable {
	public void addDirtyObserver(DirtyObserver observer);

	public void removeDirtyObserver(DirtyObserver observer);

	public boolean isDirty();
}
