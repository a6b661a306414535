/*
 * Runs Google Play in-app purchases through one shared billing client. init_pay builds the client
 * the first time, connects it and loads the requested products' details into products; google_pay
 * can only sell a product after that query has answered. google_pay stores the caller's handler
 * and opens the Play purchase screen. The outcome arrives later in purchasesListener, which
 * consumes each purchase and reports it through paid or fail to the stored handler. close_pay ends
 * the connection and empties products, so init_pay must run again before the next sale.
 */
package com.velrobex.micarpay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velrobex.common.GameValue;
import com.velrobex.common.ResultHandler;
import com.velrobex.ifunSDK;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play in-app purchases for the game. The pay handler gets
 * {"loginid":..,"productid":<Play order id>,"productname":..} for a purchase that went through,
 * and {"error":..} otherwise.
 */
public class IfunPay {
	private static final String TAG = "IfunPay";

	private static BillingClient billingClient;
	/**
	 * Keyed by Play product id and filled asynchronously by init_pay; it stays empty until the
	 * query answers and again after close_pay.
	 */
	private static final Map<String, SkuDetails> products = new HashMap<String, SkuDetails>();
	/**
	 * Belongs to the latest google_pay call; every result, including the later ones from
	 * purchasesListener, goes to it.
	 */
	private static ResultHandler payHandler;

	public static void init_pay(String[] productIds) {
		final List<String> ids = Arrays.asList(productIds);
		// The client is built once and reused, so a second init_pay reconnects the same client and
		// overwrites entries that have the same id.
		if (billingClient == null) {
			billingClient = BillingClient.newBuilder(ifunSDK.getActivity())
					.setListener(purchasesListener).enablePendingPurchases().build();
		}
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				// The null check covers close_pay having run before setup answered.
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || billingClient == null) {
					Log.e(TAG, "billing setup failed: " + result.getResponseCode());
					return;
				}
				SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(ids)
						.setType(BillingClient.SkuType.INAPP).build();
				billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
						// A failed query leaves products unchanged, and google_pay then reports
						// the product as not available.
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
							for (SkuDetails details : list)
								products.put(details.getSku(), details);
						}
					}
				});
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Nothing reconnects here; only another init_pay call starts the connection again.
				Log.w(TAG, "billing service disconnected");
			}
		});
	}

	public static void google_pay(Activity activity, String productId, String usd, String orderId,
			ResultHandler handler) {
		// The handler is stored before the checks so that fail reports to this caller.
		payHandler = handler;
		SkuDetails details = products.get(productId);
		if (billingClient == null || details == null) {
			fail("product not available: " + productId);
			return;
		}
		Log.i(TAG, "pay " + productId + " (" + usd + " USD) for order " + orderId);
		// The game's order id goes to Play as the account id, tying the purchase to the order; usd
		// is only logged.
		BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details)
				.setObfuscatedAccountId(orderId).build();
		BillingResult result = billingClient.launchBillingFlow(activity, params);
		// OK only means the purchase screen opened; the outcome comes through purchasesListener.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
			fail("billing unavailable: " + result.getResponseCode());
	}

	public static void close_pay() {
		if (billingClient != null) {
			billingClient.endConnection();
			billingClient = null;
		}
		products.clear();
	}

	private static final PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
				fail("not paid: " + result.getResponseCode());
				return;
			}
			for (final Purchase purchase : purchases) {
				ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				// A product must be consumed before it can be bought again, and paid runs only
				// after consumption succeeds; each purchase in the list produces its own result.
				billingClient.consumeAsync(params, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult result, String token) {
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
							paid(purchase);
						else
							fail("not consumed: " + result.getResponseCode());
					}
				});
			}
		}
	};

	private static void paid(Purchase purchase) {
		try {
			// Only the purchase's first product id is used; the title falls back to that id when
			// products no longer holds its details, for example after close_pay.
			String productId = purchase.getSkus().get(0);
			SkuDetails details = products.get(productId);
			JSONObject result = new JSONObject();
			result.put("loginid", GameValue.getLoginid());
			// The "productid" key carries the Play order id, not the product id.
			result.put("productid", purchase.getOrderId());
			result.put("productname", details != null ? details.getTitle() : productId);
			payHandler.HandlerResult(result.toString());
		} catch (Exception e) {
			fail(e.toString());
		}
	}

	private static void fail(String reason) {
		Log.w(TAG, reason);
		try {
			// An exception thrown here is only logged, because reporting it through fail would
			// call fail again.
			payHandler.HandlerResult(new JSONObject().put("error", reason).toString());
		} catch (Exception e) {
			Log.e(TAG, "pay result", e);
		}
	}
}
