/*
 * Stand-in for the Play Store's billing service, not rebuilt here. It sells nothing by itself:
 * it knows only the products and purchases that a test's own calls put in it, and its purchase
 * screen gives no result unless a test delivers one. Nothing binds it by itself.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreBillingService extends IInAppBillingService.Stub
{
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    static final int PAGE_SIZE = 10;
    static final int BILLING_UNAVAILABLE = 3;

    private final Context context;
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, String[]> purchases = new LinkedHashMap<>();
    private boolean available = true;

    public StoreBillingService(Context context)
    {
        this.context = context;
    }

    public void addProduct(String productId, String title, long priceAmountMicros, String currencyCode, String price) throws JSONException
    {
        JSONObject json = new JSONObject()
                .put("productId", productId)
                .put("type", "inapp")
                .put("price", price)
                .put("price_amount_micros", priceAmountMicros)
                .put("price_currency_code", currencyCode)
                .put("title", title);
        products.put(productId, json.toString());
    }

    public void recordPurchase(String purchaseToken, String purchaseData, String signature)
    {
        purchases.put(purchaseToken, new String[] { purchaseData, signature });
    }

    /** Without a signed-in store account every call answers BILLING_UNAVAILABLE. */
    public void setBillingAvailable(boolean available)
    {
        this.available = available;
    }

    private Bundle response()
    {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", available ? 0 : BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        // Only "inapp" counts as supported here, and apiVersion and packageName are ignored, while
        // the store's version 3 service also supports the "subs" type.
        return available && "inapp".equals(type) ? 0 : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids != null)
        {
            for (String id : ids)
            {
                if (products.containsKey(id))
                {
                    details.add(products.get(id));
                }
            }
        }
        Bundle result = response();
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Intent purchaseScreen = new Intent(ACTION_PURCHASE)
                .setPackage("com.android.vending")
                .putExtra("packageName", packageName)
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle result = response();
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        int start = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
        ArrayList<String[]> all = new ArrayList<>(purchases.values());
        int end = Math.min(all.size(), start + PAGE_SIZE);
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : all.subList(start, end))
        {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle result = response();
        // Type and packageName are ignored, so every recorded purchase is listed whatever is
        // asked, and this bundle lacks the INAPP_PURCHASE_ITEM_LIST of product ids that the
        // store's version 3 service also returns.
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        if (end < all.size())
        {
            result.putString("INAPP_CONTINUATION_TOKEN", Integer.toString(end));
        }
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        if (!available)
        {
            return BILLING_UNAVAILABLE;
        }
        return purchases.remove(purchaseToken) != null ? 0 : 8;
    }
}
