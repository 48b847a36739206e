package com.quavaren.player.error;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import store.PlayStore;

/**
 * In-app billing against the store: setup, the inventory of owned items, and purchase flows.
 * Results reach their callbacks on the thread that made the helper.
 */
public final class BillingHelper {
	private final Context context;
	/** The app's public key, which purchases are signed for. */
	final String publicKey;
	/**
	 * Made by initialize(), which must run first on a thread with a Looper; all three billing
	 * calls post through it.
	 */
	private Handler handler;
	/**
	 * Set by startSetup. Until then queryInventory still returns the owned items, but with code 6.
	 */
	private boolean ready;

	public BillingHelper(Context context, String publicKey) {
		this.context = context;
		this.publicKey = publicKey;
	}

	public void initialize() {
		handler = new Handler();
	}

	public void startSetup(final BillingSetupCallback callback) {
		ready = PlayStore.isAvailable();
		// Code 3 when the store is unavailable. The result is fixed now and delivered later on the
		// handler's thread.
		final BillingResult result = ready ? new BillingResult(0, "Setup successful.") : new BillingResult(3, "Billing service unavailable on device.");
		handler.post(new Runnable() {
			public void run() {
				callback.onSetupFinished(result);
			}
		});
	}

	/** Whether the purchase data carries the store's signature for the app's public key. */
	public boolean verify(Purchase purchase) {
		// An empty key or a missing signature fails without reaching the crypto classes.
		if (publicKey.length() == 0 || purchase.getSignature() == null) {
			return false;
		}
		try {
			final Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			signature.update(purchase.getPurchaseData().getBytes("UTF-8"));
			return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch (Exception e) {
			Log.e("eDitionPlayer.Player", "verify: " + e.getMessage());
			return false;
		}
	}

	/** Asks the store which items are owned, each with its purchase data and signature. */
	public void queryInventory(final InventoryQueryCallback callback) {
		// The store is read off the calling thread; only the callback is posted back.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				for (Map.Entry<String, String[]> item : PlayStore.ownedItems().entrySet()) {
					// Each owned item's array holds the purchase data at 0 and the signature at 1.
					inventory.purchases.put(item.getKey(), new Purchase(item.getKey(), item.getValue()[0], item.getValue()[1]));
				}
				final BillingResult result = ready ? new BillingResult(0, "Inventory refreshed.") : new BillingResult(6, "Billing not set up.");
				handler.post(new Runnable() {
					public void run() {
						callback.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}, "queryInventory").start();
	}

	/** Buys one item; the callback gets the purchase, or a failure when nothing was bought. */
	public void launchPurchaseFlow(final String sku, final PurchaseCallback callback) {
		Log.d("eDitionPlayer.Player", "launchPurchaseFlow: " + sku + " in " + context.getPackageName());
		handler.post(new Runnable() {
			public void run() {
				// The purchase counts only if the store lists the item as owned afterwards.
				// Anything else is reported as code 1 with a null purchase.
				if (PlayStore.buy(sku) && PlayStore.ownedItems().containsKey(sku)) {
					final String[] item = PlayStore.ownedItems().get(sku);
					callback.onPurchaseFinished(new BillingResult(0, "Success."), new Purchase(sku, item[0], item[1]));
				} else {
					callback.onPurchaseFinished(new BillingResult(1, "User canceled."), null);
				}
			}
		});
	}
}
