/*
 * Tests BillingManager against a StoreBillingService bound as the in-app billing service, checking
 * the messages Unity records for connection, product queries, purchases, consumption and failures.
 * connectStore registers the binding, calls initialize and idles so the connection callbacks have
 * run before any billing call; tests that skip it see the not-initialized errors. A purchase goes
 * through a BillingActivity screen that purchaseProduct starts, and the result handed to that
 * screen produces the success or failure message. Most messages read as "Name: payload", and the
 * payload is parsed as JSON after cutting off the prefix.
 */
package com.valtavik.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.StoreBillingService;
import com.valtavik.Unity;
import com.valtavik.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest
{
    /**
     * Action that the bind intent is matched on in connectStore, and that
     * withoutAStoreBillingIsNotSupported declares unbindable.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private MainActivity activity;
    private StoreBillingService store;
    private final BillingManager billing = new BillingManager();

    @Before
    public void setUp() throws Exception
    {
        activity = Unity.start();
        store = new StoreBillingService(RuntimeEnvironment.getApplication());
        // Only chips_1000 is registered, so a request that also names chips_unknown returns one
        // product.
        store.addProduct("chips_1000", "1000 chips", 1990000, "USD", "$1.99");
    }

    private void connectStore()
    {
        // Binding succeeds only for an intent with this action and package; the store is then
        // handed to BillingManager as the bound service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "InAppBillingService"), store);
        billing.initialize();
        // The connection callbacks run only when idle drains the queue, giving ServiceConnected
        // and then OnBillingSupported.
        Unity.idle();
    }

    private String purchaseData(String token)
    {
        // The exact string is later compared with originalJson, so its spacing and key order must
        // stay as they are.
        return "{\"productId\":\"chips_1000\",\"purchaseToken\":\"" + token + "\"}";
    }

    @Test
    public void productsArePurchasedThroughTheStoreScreenAndConsumed() throws Exception
    {
        connectStore();
        assertEquals(List.of("Payment.ServiceConnected: ", "Payment.OnBillingSupported: "), Unity.messages());

        // nextMessage runs the call and returns the message it produced. requestID 5 is echoed
        // back, and the unknown id is left out of the product list.
        String products = Unity.nextMessage(() -> billing.requestProducts(5, new String[] { "chips_1000", "chips_unknown" }));
        JSONObject answer = new JSONObject(products.substring("Payment.OnRequestProductsSuccess: ".length()));
        assertEquals(5, answer.getInt("requestID"));
        assertEquals(1, answer.getJSONArray("products").length());
        assertEquals("$1.99", answer.getJSONArray("products").getJSONObject(0).getString("price"));

        billing.purchaseProduct("chips_1000", "payload-1");
        // purchaseProduct does not launch the buy flow itself: it starts BillingActivity with a
        // pendingIntent extra, and that screen sends it as an intent sender request.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<BillingActivity> screen = Robolectric.buildActivity(BillingActivity.class, started).setup();
        PendingIntent buyIntent = started.getParcelableExtra("pendingIntent");
        assertEquals(buyIntent.getIntentSender(), shadowOf(screen.get()).getLastIntentSenderRequest().intentSender);

        // Response code 0 with purchase data and a signature; the success message read after the
        // screen is torn down carries the token, the signature and the raw JSON.
        shadowOf(screen.get()).callOnActivityResult(BillingManager.BILLING_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData("t1")).putExtra("INAPP_DATA_SIGNATURE", "sig-1"));
        screen.pause().stop().destroy();
        JSONObject bought = new JSONObject(Unity.last().substring("Payment.OnPurchaseProductSuccess: ".length()));
        assertEquals("t1", bought.getString("purchaseToken"));
        assertEquals("sig-1", bought.getString("signature"));
        assertEquals(purchaseData("t1"), bought.getString("originalJson"));

        // Recording the purchase gives consumePurchase a token to remove; the requestPurchases
        // that follows then reports an empty list.
        store.recordPurchase("t1", purchaseData("t1"), "sig-1");
        billing.consumePurchase("t1");
        assertEquals("Payment.OnRequestPurchasesSuccess: {\"purchases\":[]}", Unity.nextMessage(billing::requestPurchases));
    }

    @Test
    public void aCancelledPurchaseFails()
    {
        // Built by hand without connectStore, with a pendingIntent for a plain "buy" action; only
        // the cancelled result below is under test.
        Intent intent = new Intent(activity, BillingActivity.class).putExtra("productID", "chips_1000")
                .putExtra("pendingIntent", PendingIntent.getActivity(activity, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
        ActivityController<BillingActivity> screen = Robolectric.buildActivity(BillingActivity.class, intent).setup();
        // RESULT_CANCELED with no data gives "Unable to buy item." with no response code appended.
        shadowOf(screen.get()).callOnActivityResult(BillingManager.BILLING_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        screen.pause().stop().destroy();
        assertEquals("Payment.OnPurchaseProductFailed: {\"product\":\"chips_1000\",\"error\":\"Unable to buy item.\"}", Unity.last());
    }

    @Test
    public void purchasesAreGatheredAcrossPagesWithTheirSignatures() throws Exception
    {
        connectStore();
        // All 23 records must come back, in recording order, since index 22 holds t22's data and
        // signature.
        for (int i = 0; i < 23; i++)
            store.recordPurchase("t" + i, purchaseData("t" + i), "sig-" + i);

        String message = Unity.nextMessage(billing::requestPurchases);
        JSONArray purchases = new JSONObject(message.substring("Payment.OnRequestPurchasesSuccess: ".length())).getJSONArray("purchases");
        assertEquals(23, purchases.length());
        assertEquals("sig-22", purchases.getJSONObject(22).getString("signature"));
        assertEquals(purchaseData("t22"), purchases.getJSONObject(22).getString("originalJson"));
    }

    @Test
    public void callsBeforeTheStoreConnectsFail()
    {
        // Four calls give three messages: each fails with "Billing service is not initialized",
        // and consumePurchase sends nothing.
        billing.purchaseProduct("chips_1000", "");
        billing.requestProducts(3, new String[] { "chips_1000" });
        billing.requestPurchases();
        billing.consumePurchase("t1");
        assertEquals(List.of("Payment.OnPurchaseProductFailed: {\"product\":\"chips_1000\",\"error\":\"Billing service is not initialized\"}",
                "Payment.OnRequestProductsFailed: {\"requestID\":3,\"error\":\"Billing service is not initialized\"}",
                "Payment.OnRequestPurchasesFailed: Billing service is not initialized"), Unity.messages());
    }

    @Test
    public void withoutAStoreBillingIsNotSupported()
    {
        // With binding refused, initialize reports OnBillingNotSupported at once, with no idle
        // needed.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        billing.initialize();
        assertEquals(List.of("Payment.OnBillingNotSupported: Could not bind to the InAppBillingService."), Unity.messages());
    }

    @Test
    public void aStoreThatCantBillIsNotSupported()
    {
        // Billing is turned off before connecting: after ServiceConnected come two
        // OnBillingNotSupported messages, the first with response code 3.
        store.setBillingAvailable(false);
        connectStore();
        assertEquals(List.of("Payment.ServiceConnected: ", "Payment.OnBillingNotSupported: Billing not supported. Response Code:3",
                "Payment.OnBillingNotSupported: Billing not supported for this app"), Unity.messages());
    }

    @Test
    public void aStoreErrorFailsTheRequestAndALostConnectionBindsAgain() throws Exception
    {
        connectStore();
        // With billing turned off after a successful connection, each call fails with its own
        // text, and only the purchase failure appends the response code.
        store.setBillingAvailable(false);
        assertEquals("Payment.OnRequestProductsFailed: {\"requestID\":1,\"error\":\"Cant get products\"}", Unity.nextMessage(() -> billing.requestProducts(1, new String[] { "chips_1000" })));
        assertEquals("Payment.OnRequestPurchasesFailed: Cant get purchases", Unity.nextMessage(billing::requestPurchases));
        billing.purchaseProduct("chips_1000", "");
        assertEquals("Payment.OnPurchaseProductFailed: {\"product\":\"chips_1000\",\"error\":\"Unable to buy item. Response Code:3\"}", Unity.last());

        store.setBillingAvailable(true);
        // Calling onServiceDisconnected directly reports the disconnect and binds again; after
        // idle the last three messages show the reconnection.
        billing.onServiceDisconnected(null);
        Unity.idle();
        assertEquals(List.of("Payment.ServiceDisconnected: ", "Payment.ServiceConnected: ", "Payment.OnBillingSupported: "),
                Unity.messages().subList(Unity.messages().size() - 3, Unity.messages().size()));

        // After unitialize, calls fail just as they do before any connection.
        billing.unitialize();
        billing.requestPurchases();
        assertEquals("Payment.OnRequestPurchasesFailed: Billing service is not initialized", Unity.last());
    }

    @Test
    public void responseCodesAndPrices()
    {
        // getResponseCode returns 0 for a missing key, reads int or long values from a Bundle or
        // an Intent, and throws for a String value.
        Bundle bundle = new Bundle();
        assertEquals(0, BillingManager.getResponseCode(bundle));
        bundle.putInt("RESPONSE_CODE", 7);
        assertEquals(7, BillingManager.getResponseCode(bundle));
        // putLong replaces the int under the same key, so this checks the long path.
        bundle.putLong("RESPONSE_CODE", 4L);
        assertEquals(4, BillingManager.getResponseCode(bundle));
        assertEquals(6, BillingManager.getResponseCode(new Intent().putExtra("RESPONSE_CODE", 6L)));
        assertEquals(0, BillingManager.getResponseCode(new Intent().putExtra("other", 1)));
        assertThrows(RuntimeException.class, () -> BillingManager.getResponseCode(new Intent().putExtra("RESPONSE_CODE", "5")));
        bundle.putString("RESPONSE_CODE", "0");
        assertThrows(RuntimeException.class, () -> BillingManager.getResponseCode(bundle));

        // The expected symbols and two decimals depend on the default locale, so it is set to US
        // first.
        Locale.setDefault(Locale.US);
        assertEquals("€1.99", billing.formatPrice("EUR", 1.99));
        assertEquals("$5.00", billing.formatPrice("USD", 5));
        // An unknown four-letter currency code must raise IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> billing.formatPrice("XYZW", 1));
    }
}
