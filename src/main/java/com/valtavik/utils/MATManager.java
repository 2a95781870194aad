/*
 * Reports installs, named events and purchases to the Tune tracking library, tagged with the
 * device identifiers cached by UDID. One shared instance is used. init must run before action or
 * purchase, because both use the Tune instance it stores. UDID.initialize must run before init, or
 * the identifiers it sends are still null.
 */
package com.valtavik.utils;

import android.content.Context;
import android.content.Intent;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;
import com.tune.TuneTracker;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class MATManager {
    private static MATManager mInstance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static MATManager getInstance() {
        if(mInstance == null) {
            mInstance = new MATManager();
        }
        return mInstance;
    }

    private Tune matInstance;

    public void init(String advertiserId, String conversionKey) {
        Tune.init(UnityPlayer.currentActivity.getApplicationContext(),advertiserId,conversionKey);

        matInstance = Tune.getInstance();

        // The advertising ID and its limit-ad-tracking flag are sent when they were read;
        // otherwise the Android ID is sent instead.
        if (UDID.isGoogleAIDAvailable()) {
            matInstance.setGoogleAdvertisingId(UDID.getGoogleAID(), UDID.isLATEnabled());
        } else {
            matInstance.setAndroidId(UDID.getAndroidId());
        }

        matInstance.setDeviceId(UDID.getDeviceId());

        // The MAC address is skipped when it is null or empty, which is what UDID stores when
        // reading it fails.
        if (UDID.getMacAddr() != null && !UDID.getMacAddr().isEmpty()) {
            matInstance.setMacAddress(UDID.getMacAddr());
        }
    }

    public void action(String accountId, String actionName) {
        matInstance.setUserId(accountId);
        matInstance.measureEvent(actionName);
    }

    public void purchase(String accountId, String productId, double realAmount, String refId) {

        // Revenue is 70% of the price: a realAmount of 10.0 gives a unit price of 10.0 and a
        // revenue of 7.0, and the event reuses that revenue in USD.
        TuneEventItem item = new TuneEventItem(productId)
                .withQuantity(1)
                .withUnitPrice(realAmount)
                .withRevenue(1.0 * realAmount * 0.7);

        ArrayList<TuneEventItem> lst = new ArrayList<>();
        lst.add(item);

        matInstance.setUserId(accountId);
        matInstance.measureEvent(new TuneEvent("purchase")
            .withEventItems(lst)
            .withRevenue(item.revenue)
            .withCurrencyCode("USD")
                .withAdvertiserRefId(refId));
    }

    public void receiveInstall(Context ctx, Intent intent) {
        TuneTracker tracker = new TuneTracker();
        tracker.onReceive(ctx, intent);
    }
}
