/*
 * Handles the billing inventory query. On success it walks every publication entry. Each entry
 * with status 3 whose product has a verified purchase in the inventory is set to status 100 and
 * given that purchase's data and signature. FrontEnd then refreshes and its loading view is
 * hidden. On failure, the result text is stored in FrontEnd.errorMessage and an ErrorToastTask is
 * posted to the handler.
 */
package com.quavaren.player.activities;

import android.util.Log;

import com.quavaren.player.error.BillingResult;
import com.quavaren.player.error.Inventory;
import com.quavaren.player.error.InventoryQueryCallback;
import com.quavaren.player.error.Purchase;

final class InventoryQueryListener implements InventoryQueryCallback {
    final FrontEnd frontEnd;

    InventoryQueryListener(FrontEnd end)
    {
        this.frontEnd = end;
    }

    @Override
    public final void onQueryInventoryFinished(BillingResult result, Inventory inventory)
    {
        Log.d("eDitionPlayer.Player", "initializeGooglePlayBilling: Query inventory finished.");
        if (!result.isFailure()) {
            Log.d("eDitionPlayer.Player", "initializeGooglePlayBilling: Query inventory was successful.");
            int i = 0;
            while (i < this.frontEnd.publicationIndex.entries.length) {
                // Only status-3 entries are looked up; entries with any other status are left as
                // they are.
                if (this.frontEnd.publicationIndex.entries[i].status == 3) {
                    Purchase purchase = inventory.getPurchase(this.frontEnd.publicationIndex.entries[i].productId);
                    // An entry with no purchase in the inventory, or whose purchase fails
                    // FrontEnd.verifyPurchase, keeps status 3.
                    if (purchase != null && FrontEnd.verifyPurchase(purchase)) {
                        this.frontEnd.publicationIndex.entries[i].status = 100;
                        Log.d("eDitionPlayer.Player", new StringBuilder("initializeBilling: Product Id ").append(this.frontEnd.publicationIndex.entries[i].productId).append(" purchased").toString());
                        this.frontEnd.publicationIndex.entries[i].purchaseData = purchase.getPurchaseData();
                        this.frontEnd.publicationIndex.entries[i].signature = purchase.getSignature();
                    }
                }
                i = (i + 1);
            }
            this.frontEnd.onRefresh();
            Log.d("eDitionPlayer.Player", "initializeGooglePlayBilling.End");
            // Visibility 8 is View.GONE.
            this.frontEnd.loadingView.setVisibility(8);
        } else {
            Log.d("eDitionPlayer.Player", new StringBuilder("initializeGooglePlayBilling: Failed to query inventory: ").append(result).toString());
            // The loading view goes and the store's answer is shown.
            this.frontEnd.errorMessage = result.toString();
            // ErrorToastTask runs later on the handler's thread and reads the errorMessage set
            // just above, so that assignment has to come first.
            this.frontEnd.handler.post(new ErrorToastTask(this.frontEnd));
        }
    }
}
