/*
 * Bridges a Unity game to the in-app billing store service through a bound AIDL interface. The
 * call order matters: initialize binds, then onServiceConnected stores the binder and checks
 * support. Only after that do purchaseProduct, requestProducts, requestPurchases and
 * consumePurchase go ahead. Queries run in AsyncTasks started from the UI thread. Results go back
 * as string messages, often JSON, through the static EventSink_ methods to the Unity target
 * "Payment". m_BillingService and m_BillingSupported are the shared state that gates each public
 * call, and isInitialized decides whether a lost connection is bound again.
 */
package com.valtavik.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.unity3d.player.UnityPlayer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements ServiceConnection
{
	public static final int	BILLING_REQUEST_CODE = 1188679;

	/**
	 * Set from the binder in onServiceConnected and cleared in onServiceDisconnected; null means
	 * there is no live connection.
	 */
	private IInAppBillingService m_BillingService = null;
	/**
	 * True only after isBillingSupported returned 0 for this package; reset to false by
	 * unitialize.
	 */
	private boolean m_BillingSupported = false;
	private String m_PackageName = "";

	/**
	 * When true, a service disconnect leads to an automatic rebind in onServiceDisconnected.
	 */
	private boolean isInitialized = false;

	public BillingManager() {}

	public void initialize()
	{
		// The flag is set before binding so that any later disconnect already sees it and rebinds.
		isInitialized = true;
		// Captured once here and passed as the package argument to every billing API call.
		m_PackageName = UnityPlayer.currentActivity.getPackageName();
		reconnect();
	}

	public void unitialize()
	{
		// Clearing the flag first stops onServiceDisconnected from rebinding; m_BillingSupported
		// going false makes every public call refuse afterwards.
		isInitialized = false;
		if (m_BillingService != null)
			UnityPlayer.currentActivity.unbindService(this);
		m_BillingSupported = false;
	}

	/**
	 * A bind failure is reported to Unity as OnBillingNotSupported, while success is only logged;
	 * readiness is signalled later from onServiceConnected.
	 */
	private void reconnect()
	{
		if (bindToService(UnityPlayer.currentActivity))
		{
			Log.d("Service bind successful.");
		}
		else
		{
			EventSink_billingNotSupported("Could not bind to the InAppBillingService.");
		}
	}

	/**
	 * Asks the service for a buy intent (API version 3, type "inapp"). On response 0 with a
	 * BUY_INTENT present, it hands the PendingIntent and product ID to BillingActivity; the
	 * purchase result is not handled in this method. Each failure path sends
	 * OnPurchaseProductFailed.
	 */
	public void purchaseProduct(final String productID, final String developerPayload)
	{
		if (m_BillingService == null || !m_BillingSupported)
		{
			EventSink_purchaseProductFailed(productID, "Billing service is not initialized");
			return;
		}

		try {
			final Bundle buyIntentBundle = m_BillingService.getBuyIntent(3, m_PackageName, productID, "inapp", developerPayload);
			final int response = getResponseCode(buyIntentBundle);
			// 0 is the success code, and getResponseCode also yields 0 when RESPONSE_CODE is
			// absent.
			if (response == 0) {
				final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if (pendingIntent == null) {
					EventSink_purchaseProductFailed(productID, "Cant buy product");
				} else {
					final Bundle extras = new Bundle();
					// The keys productID and pendingIntent are the extras placed for
					// BillingActivity.
					extras.putString("productID", productID);
					extras.putParcelable("pendingIntent", pendingIntent);

					Intent intent = new Intent(UnityPlayer.currentActivity, BillingActivity.class);
					intent.putExtras(extras);

					UnityPlayer.currentActivity.startActivity(intent);
				}
			}
			else
			{
				EventSink_purchaseProductFailed(productID, "Unable to buy item. Response Code:" + response);
			}
		} catch (RemoteException e)
		{
			EventSink_purchaseProductFailed(productID, e.toString());
		}
	}

	/**
	 * The requestID is echoed in both the success and the failure JSON, which lets the caller
	 * match replies to overlapping requests.
	 */
	public void requestProducts(final int requestID, final String[] productIDs)
	{
		if (m_BillingService == null || !m_BillingSupported)
		{
			EventSink_requestProductsFailed(requestID, "Billing service is not initialized");
			return;
		}

		// The AsyncTask is created on the UI thread, so onPostExecute, which sends the result,
		// runs there while the remote call runs on a worker thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AsyncTask<Void, Void, ArrayList<JSONObject>>()
				{
					@Override
					protected ArrayList<JSONObject> doInBackground(Void... args)
					{
						ArrayList<JSONObject> skuDetails = null;
						try {
							// Any exception, such as a RemoteException or malformed detail JSON,
							// is only logged and leaves skuDetails null, which onPostExecute
							// reports as "Cant get products".
							skuDetails = requestProducts(productIDs, m_BillingService, m_PackageName);
						}
						catch (Exception e) {
							Log.d(e.toString());
						}
						return skuDetails;
					}

					@Override
					protected void onPostExecute(final ArrayList<JSONObject> products)
					{
						if (products == null) {
							EventSink_requestProductsFailed(requestID, "Cant get products");
						} else {
							try {
								EventSink_requestProductsSuccess(requestID, products);
							} catch (final Exception e)
							{
								EventSink_requestProductsFailed(requestID, e.toString());
							}
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * Returns null for a nonzero response code and an empty list when DETAILS_LIST is absent, so a
	 * failed query differs from one that found nothing. For example, response 0 with no
	 * DETAILS_LIST leads to a success message with an empty products array.
	 */
	private static ArrayList<JSONObject> requestProducts(final String[] productIDs, final IInAppBillingService service, final String packageName)
			throws RemoteException, JSONException
	{
		ArrayList<JSONObject> skuDetails;
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Arrays.asList(productIDs)));
		Bundle skuDetailsBundle = service.getSkuDetails(3, packageName, "inapp", querySkus);
		final int response = getResponseCode(skuDetailsBundle);
		if (response != 0) {
			skuDetails = null;
		} else {
			skuDetails = new ArrayList<>();
			ArrayList<String> responseList = skuDetailsBundle.getStringArrayList("DETAILS_LIST");
			if (responseList != null) {
				final int size = responseList.size();
				for (int i = 0; i < size; ++i) {
					skuDetails.add(new JSONObject(responseList.get(i)));
				}
			}
		}
		return skuDetails;
	}

	/**
	 * Returns silently when billing is not ready; unlike the other public calls, it sends nothing
	 * to Unity and only logs the outcome from a background thread.
	 */
	public void consumePurchase(final String purchaseToken)
	{
		if (m_BillingService == null || !m_BillingSupported)
		{
			return;
		}

		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... args)
					{
						consumePurchase(purchaseToken, m_BillingService, m_PackageName);
						return null;
					}
				}.execute();
			}
		});
	}

	private void consumePurchase(final String purchaseToken,final IInAppBillingService service, final String packageName)
	{
		try
		{
			final int response = service.consumePurchase(3, packageName, purchaseToken);
			if (response == 0)
			{
				Log.d("Successfully consumed purchase with token: " + purchaseToken);
			}
			else
			{
				Log.d("Error consuming consuming purchase with token: " + purchaseToken + ". Response Code: " + response);
			}
		}
		catch (RemoteException e)
		{
			Log.d(e.toString());
		}
	}

	/**
	 * Gathers the owned in-app purchases in the background and sends them as one JSON object
	 * holding a purchases array.
	 */
	public void requestPurchases()
	{
		if (m_BillingService == null || !m_BillingSupported)
		{
			EventSink_requestPurchasesFailed("Billing service is not initialized");
			return;
		}

		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AsyncTask<Void, Void, ArrayList<JSONObject>>()
				{
					@Override
					protected ArrayList<JSONObject> doInBackground(Void... args)
					{
						ArrayList<JSONObject> skuDetails = null;
						try {
							skuDetails = requestPurchases(m_BillingService, m_PackageName);
						}
						catch (Exception e )
						{
							 Log.d(e.toString());
						}
						return skuDetails;
					}

					@Override
					protected void onPostExecute(final ArrayList<JSONObject> purchases)
					{
						if (purchases == null) {
							EventSink_requestPurchasesFailed("Cant get purchases");
						} else {
							try {
								final JSONObject json = new JSONObject();
								json.put("purchases", new JSONArray(purchases));
								EventSink_requestPurchasesSuccess(json.toString());
							} catch (final Exception e)
							{
								EventSink_requestPurchasesFailed(e.toString());
							}
						}
					}
				}.execute();
			}
		});
	}

	/**
	 * Uses the device's default locale for layout and the given ISO 4217 code for the symbol, so
	 * "EUR" and 1.5 in an en-US locale give "€1.50". Currency.getInstance throws
	 * IllegalArgumentException for an unknown code.
	 */
	public String formatPrice(final String currencyCode, final double price)
	{
		NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(Locale.getDefault());
		currencyInstance.setCurrency(Currency.getInstance(currencyCode));
		return currencyInstance.format(price);
	}

	/**
	 * Pages through getPurchases: the first call passes a null token, and the loop repeats while
	 * the service returns a non-empty INAPP_CONTINUATION_TOKEN. A nonzero response on any page
	 * discards the items gathered so far and returns null.
	 */
	private static ArrayList<JSONObject> requestPurchases(final IInAppBillingService service, final String packageName)
			throws RemoteException, JSONException
	{
		ArrayList<JSONObject> items = new ArrayList<>();
		String continueToken = null;
		do
		{
			final Bundle purchases = service.getPurchases(3, packageName, "inapp", continueToken);
			final int response = getResponseCode(purchases);
			if (response != 0) {
				items = null;
				break;
			}
			ArrayList<String> purchaseData = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signatures are paired by index. Each item keeps its signature plus the raw
			// string under originalJson, so the exact signed text survives next to the parsed
			// fields.
			if (purchaseData != null && signatures != null) {
				int length = purchaseData.size();
				for (int i = 0; i < length; ++i) {
					JSONObject item = new JSONObject(purchaseData.get(i));
					item.put("signature", signatures.get(i));
					item.put("originalJson", purchaseData.get(i));
					items.add(item);
				}
			}
			continueToken = purchases.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));

		return items;
	}

	/**
	 * Returns false when bindService reports failure or throws; the exception is only logged.
	 */
	private boolean bindToService(final Context context)
	{
		boolean bind = false;
		try
		{
			Intent service = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// setPackage makes the intent explicit, since newer Android versions reject implicit
			// intents for bindService.
			service.setPackage("com.android.vending");
			// BIND_AUTO_CREATE starts the store service if it is not running.
			bind = context.bindService(service, this, Context.BIND_AUTO_CREATE);
		} catch (Exception e)
		{
			Log.d("Can't bind to store service");
			Log.d(e.toString());
		}

		return bind;
	}

	/**
	 * On a nonzero code or an exception, it sends OnBillingNotSupported with the detail.
	 * onServiceConnected then sends a second, generic OnBillingNotSupported.
	 */
	private boolean checkBillingSupported(final IInAppBillingService service)
	{
		try
		{
			final int response = service.isBillingSupported(3, m_PackageName, "inapp");
			if (response == 0) return true;

			EventSink_billingNotSupported("Billing not supported. Response Code:" + response);
		} catch (Exception e)
		{
			EventSink_billingNotSupported(e.toString());
		}

		return false;
	}

	/**
	 * ServiceConnected is sent before the support check, so Unity gets it even when billing turns
	 * out unsupported. m_BillingSupported is set only after the check, so public calls made in
	 * between are refused.
	 */
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		Log.d("Store service connected");
		m_BillingService = IInAppBillingService.Stub.asInterface(binder);
		EventSink_ServiceConnected();
		m_BillingSupported = checkBillingSupported(m_BillingService);

		if (m_BillingSupported)
		{
			EventSink_billingSupported();
		} else
		{
			EventSink_billingNotSupported("Billing not supported for this app");
		}
	}

	/**
	 * Drops the binder so public calls fail fast, then rebinds through reconnect only if
	 * initialize was called and unitialize was not.
	 */
	public void onServiceDisconnected(ComponentName name)
	{
		Log.d("Store service disconnected");
		m_BillingService = null;

		EventSink_ServiceDisconnected();

		Log.d("Dervice must be initialized? " + isInitialized);

		if (isInitialized) {
			reconnect();
		}
	}

	/**
	 * Accepts the code as Integer or Long, narrowing a Long with a plain cast. A missing code
	 * counts as success (0), and any other type throws RuntimeException.
	 */
	public static int getResponseCode(Bundle bundle)
	{
		Object obj = bundle.get("RESPONSE_CODE");
		int response;

		if (obj == null)
		{
			Log.d("Bundle with null response code, assuming OK (known issue)");
			response = 0;
		}
		else if (obj instanceof Integer)
		{
			response = ((Integer)obj).intValue();
		}
		else if (obj instanceof Long)
		{
			response = (int)((Long)obj).longValue();
		}
		else
		{
			throw new RuntimeException("Unexpected type for bundle response code: " + obj.getClass().getName());
		}

		return response;
	}

	/**
	 * Same rules as the Bundle version, read from the intent's extras, which must be non-null.
	 */
	public static int getResponseCode(Intent intent)
	{
		Object obj = intent.getExtras().get("RESPONSE_CODE");
		int response;

		if (obj == null)
		{
			Log.d("Intent with no response code, assuming OK (known issue)");
			response = 0;
		}
		else if (obj instanceof Integer)
		{
			response = ((Integer)obj).intValue();
		}
		else if (obj instanceof Long)
		{
			response = (int)((Long)obj).longValue();
		}
		else
		{
			throw new RuntimeException("Unexpected type for intent response code: " + obj.getClass().getName());
		}

		return response;
	}

	/**
	 * Every event goes to the Unity target "Payment", and null data becomes an empty string.
	 */
	private static void sendMessage(final String method, final String data)
	{
		HWUtils.UnitySendMessage("Payment", method, data == null ? "" : data);
	}

	public static void EventSink_billingSupported()
	{
		sendMessage("OnBillingSupported", "");
	}

	public static void EventSink_billingNotSupported(final String error)
	{
		Log.d(error);
		sendMessage("OnBillingNotSupported", error == null ? "" : error);
	}

	public static void EventSink_requestPurchasesSuccess(final String purchases)
	{
		sendMessage("OnRequestPurchasesSuccess", purchases == null ? "" : purchases);
	}

	public static void EventSink_requestPurchasesFailed(final String error)
	{
		Log.d(error);
		sendMessage("OnRequestPurchasesFailed", error == null ? "" : error);
	}

	/**
	 * The list goes under "products" next to the requestID; if a JSONException occurs it is only
	 * logged, and no message reaches Unity.
	 */
	public static void EventSink_requestProductsSuccess(int requestID, final ArrayList<JSONObject> products)
	{
		try
		{
			final JSONObject json = new JSONObject();
			json.put("requestID", requestID);
			json.put("products", new JSONArray(products));
			sendMessage("OnRequestProductsSuccess", json.toString() == null ? "" : json.toString());
		} catch (final JSONException ex)
		{
			Log.e("Can't create JSON: " + ex.getMessage());
		}
	}

	/**
	 * For example, requestID 7 and error "Cant get products" become a JSON object with requestID 7
	 * and that error string.
	 */
	public static void EventSink_requestProductsFailed(int requestID, final String error)
	{
		Log.d(error);
		try
		{
			final JSONObject json = new JSONObject();
			json.put("requestID", requestID);
			json.put("error", error);
			sendMessage("OnRequestProductsFailed", json.toString() == null ? "" : json.toString());
		} catch (final JSONException ex)
		{
			Log.e("Can't create JSON: " + ex.getMessage());
		}

	}

	public static void EventSink_purchaseProductSuccess(final String purchaseData)
	{
		sendMessage("OnPurchaseProductSuccess", purchaseData == null ? "" : purchaseData);
	}

	/**
	 * JSONObject.put with a null value removes the key, so a null productID or error leaves that
	 * key out, down to "{}" when both are null.
	 */
	public static void EventSink_purchaseProductFailed(final String productID, final String error)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("product", productID);
			json.put("error", error);
		}
		catch (Exception e) {}

		Log.d(error);
		sendMessage("OnPurchaseProductFailed", json.toString() == null ? "" : json.toString());
	}

	public static void EventSink_ServiceConnected()
	{
		sendMessage("ServiceConnected", "");
	}

	public static void EventSink_ServiceDisconnected()
	{
		sendMessage("ServiceDisconnected", "");
	}
}
