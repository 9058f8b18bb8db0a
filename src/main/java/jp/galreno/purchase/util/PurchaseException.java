package jp.galreno.purchase.util;

/**
 * Exception type for purchase errors.
 */
public class PurchaseException extends Exception {
	public PurchaseException() {
	}

	public PurchaseException(String reason) {
		super(reason);
	}
}
