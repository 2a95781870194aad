/*
 * Runs a single purchase flow for BillingManager. It launches the PendingIntent passed in the
 * extras, and in onActivityResult turns a successful result into JSON for
 * BillingManager.EventSink_purchaseProductSuccess. The activity then finishes, and onDestroy
 * reports a failure for the product if no success was recorded. The product ID is saved across
 * recreation so that a failure report still names it.
 */
package com.valtavik.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.valtavik.utils.Log;

import org.json.JSONObject;

public class BillingActivity extends Activity {
    private String m_ProductID = null;
    private boolean m_Success = false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The flow is launched only on a fresh creation; a recreated activity just waits for the
        // pending result.
        if (savedInstanceState == null) {
            Bundle params = getIntent().getExtras();
            m_ProductID = params.getString( "productID" );
            PendingIntent pendingIntent = params.getParcelable( "pendingIntent" );
            // Finishing here, with m_Success still false, makes onDestroy report the purchase as
            // failed.
            if (pendingIntent == null) {
                finish();
                return;
            }

            Log.d( "Buy product: " + m_ProductID );
            try {
                startIntentSenderForResult( pendingIntent.getIntentSender(), BillingManager.BILLING_REQUEST_CODE, new Intent(), 0, 0, 0 );
            } catch (IntentSender.SendIntentException e) {
                Log.e( "Buy " + e.getMessage() );
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );

        // Only the product ID is saved. m_Success restarts at false after recreation, which is
        // harmless because it is set just before finish().
        outState.putString( "productID", m_ProductID );
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState( savedInstanceState );

        m_ProductID = savedInstanceState.getString( "productID" );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e( "Buy onDestroy " + isFinishing() + " with " + m_Success );
        // isFinishing keeps a configuration-change destroy from reporting a failure; only a real
        // finish without success does.
        if (isFinishing() && !m_Success)
            BillingManager.EventSink_purchaseProductFailed( m_ProductID, "Unable to buy item." );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // A cancelled result or another request code skips to finish(), which leads to the failure
        // report in onDestroy.
        if (requestCode == BillingManager.BILLING_REQUEST_CODE && resultCode == RESULT_OK) {
            int responseCode = BillingManager.getResponseCode( data );

            // billing response code 0 means the purchase succeeded
            if (responseCode == 0) {
                String purchaseData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
                try {
                    // The JSON gets the signature and the raw purchase string added, so the
                    // receiver gets both the parsed fields and the exact signed text.
                    JSONObject json = new JSONObject( purchaseData );
                    json.put( "signature", data.getStringExtra( "INAPP_DATA_SIGNATURE" ) );
                    json.put( "originalJson", purchaseData );
                    BillingManager.EventSink_purchaseProductSuccess( json.toString() );
                    m_Success = true;
                } catch (Exception ignored) {
                }
            }
        }

        Log.e( "Buy onActivityResult " + requestCode + " with result " + resultCode );
        finish();
    }
}
