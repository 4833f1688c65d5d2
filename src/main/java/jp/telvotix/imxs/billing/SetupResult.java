package jp.telvotix.imxs.billing;

/**
 * The outcome of CHECK_BILLING_SUPPORTED: whether billing is supported for the item type.
 */
public class SetupResult {

	public final boolean supported;
	public final String itemType;

	SetupResult(boolean supported, String itemType) {
		this.supported = supported;
		this.itemType = itemType;
	}
}
