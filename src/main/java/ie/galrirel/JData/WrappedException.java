package ie.galrirel.JData;

/**
 * Carries a checked exception through code that has no throws clause.
 */
public class WrappedException extends RuntimeException {
	private final Throwable base;

	public WrappedException(Throwable base) {
		super(base == null ? null : base.getMessage(), base);
		this.base = base;
	}

	public Throwable getBase() {
		return base;
	}
}
