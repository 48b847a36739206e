/*
 * Handles the result of a purchase flow. A successful purchase that passes verification is matched
 * by SKU to a product and mapped to its entry. That entry gets status 100 plus the purchase data
 * and signature, and then FrontEnd refreshes. Failed or unverified purchases are only logged.
 */
package com.quavaren.player.activities;

import android.util.Log;

import com.quavaren.player.error.BillingResult;
import com.quavaren.player.error.Purchase;
import com.quavaren.player.error.PurchaseCallback;

final class PurchaseFinishedListener implements PurchaseCallback
{
    final FrontEnd frontEnd;
    
    PurchaseFinishedListener(FrontEnd end)
    {
        this.frontEnd = end;
        return;
    }
    
    @Override
    public final void onPurchaseFinished(BillingResult result, Purchase purchase)
    {
        Log.d("eDitionPlayer.Player", new StringBuilder("purchasePublication: Purchase finished: ").append(result).append(", purchase: ").append(purchase).toString());
        if (!result.isFailure()) {
            if (FrontEnd.verifyPurchase(purchase)) {
                String sku = purchase.getSku();
                // The SKU becomes a product index, and positionOf turns that into the slot in
                // entries to update; both lookups come from publicationIndex.
                int productIndex = this.frontEnd.publicationIndex.indexOfProduct(sku);
                int itemIndex = this.frontEnd.publicationIndex.positionOf(productIndex);
                // Status 100 is the same value InventoryQueryListener sets for verified purchases
                // it finds in the inventory.
                this.frontEnd.publicationIndex.entries[itemIndex].status = 100;
                this.frontEnd.publicationIndex.entries[itemIndex].purchaseData = purchase.getPurchaseData();
                this.frontEnd.publicationIndex.entries[itemIndex].signature = purchase.getSignature();
                this.frontEnd.onRefresh();
                Log.d("eDitionPlayer.Player", "purchasePublication: Purchase successful.");
            } else {
                Log.d("eDitionPlayer.Player", "purchasePublication: Error purchasing. Authenticity verification failed.");
            }
        } else {
            Log.d("eDitionPlayer.Player", new StringBuilder("purchasePublication: Error purchasing: ").append(result).toString());
        }
        return;
    }
}
