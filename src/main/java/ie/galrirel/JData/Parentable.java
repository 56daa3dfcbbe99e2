package ie.galrirel.JData;

/**
 * A detail business object that takes its master row before it is first saved.
 */
public interface Parentable {
	public void setParent(JDataRow parent);
}
