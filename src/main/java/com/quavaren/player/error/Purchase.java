package com.quavaren.player.error;

/** An item the store sold: its product id, the store's purchase data and its signature. */
public final class Purchase {
	private final String sku;
	private final String purchaseData;
	private final String signature;

	Purchase(String sku, String purchaseData, String signature) {
		this.sku = sku;
		this.purchaseData = purchaseData;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseData() {
		return purchaseData;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		// Gives the product id alone, so a logged purchase leaves out its purchase data and
		// signature.
		return "Purchase: " + sku;
	}
}
