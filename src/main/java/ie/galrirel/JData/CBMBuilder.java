package ie.galrirel.JData;

/**
 * Builds the display text of one business object in a combo box model.
 */
public interface CBMBuilder {
	public String formatRow(BusinessObject bo);
}
