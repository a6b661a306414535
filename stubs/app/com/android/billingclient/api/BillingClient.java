/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing is not served
 * here). There is no store: connecting succeeds, every product asked for is listed under its own id,
 * and every purchase flow ends unpaid (USER_CANCELED, no purchases). Results arrive on the main
 * looper, as the real client delivers them. Only a test may hand in a Checkout that pays.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** Decides how a purchase flow ends; null (the default) ends it unpaid. */
    public interface Checkout {
        List<Purchase> pay(Activity activity, BillingFlowParams params);
    }

    public static Checkout checkout;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(), connected ? details : null));
    }

    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        if (!connected) {
            return result();
        }
        Log.i("BillingClient", "purchase flow for " + params.getSkuDetails().getSku());
        main.post(() -> {
            List<Purchase> purchases = checkout == null ? null : checkout.pay(activity, params);
            listener.onPurchasesUpdated(new BillingResult(purchases == null
                    ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), purchases);
        });
        return result();
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        main.post(() -> responseListener.onConsumeResponse(result(), params.getPurchaseToken()));
    }

    private BillingResult result() {
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
