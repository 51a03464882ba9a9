package unnamed;

/**
 * An item whose value a form submits.
 */
public interface FormField {
	/**
	 * The name the value is submitted under.
	 */
	String getName();

	String getValue();

	/** 0 for the default keys, 1 for the configured ones. */
	int getEncryptType();

	/** 0 for the forward cipher, 1 for the xor cipher. */
	int getKeyType();

	boolean needsSign();

	void clearValue();
}
