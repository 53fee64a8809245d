/*
 * Keeps the app's premium state in the private "launch_prefs" preferences and uses a billing
 * service to check for and start purchases. launchPurchaseFlow first calls hasActivePurchase,
 * which asks for owned subscriptions and then owned one-time items. If a known SKU turns up, the
 * purchase is recorded locally, ads are disabled and the flow stops. Otherwise it requests a buy
 * intent and launches it, and the outcome comes back to the calling activity's onActivityResult.
 * isPremiumActive reads the flag that setInAppPurchased writes, together with a "rewardvideo"
 * timestamp used as an end time, while ServerReportTask posts a JSON report off the UI thread and
 * logs the reply.
 */
package com.valnelin.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.ads.helper.AdManager;
import com.valnelin.numbercoloring.R;
import com.store.billing.service.BillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BillingHelper {

    private final static List<String> countryCodesIn = new ArrayList<>(Arrays.asList("IN"));

    private final static List<String> countryCodesMx = new ArrayList<>(Arrays.asList("MXXX"));

    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    private static final Long oneHourMillis = 1000l * 60l * 60l;

    /**
     * Stores the premium flag read by isInAppPurchased and isPremiumActive; commit() writes
     * synchronously, and any failure is only logged, leaving the previous value in place.
     */
    public static void setInAppPurchased(Context context, boolean purchased) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("inapppurchase", purchased);
            editor.commit();

        } catch (Throwable t) {
            Log.v("KM", "Error while registering app launch", t);
        }

    }

    public static boolean isInAppPurchased(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        // An absent key counts as not purchased.
        boolean inAppPurchased = sharedPref.getBoolean("inapppurchase", false);
        return inAppPurchased;

    }

    /**
     * Premium is active if the purchase flag is set or the stored "rewardvideo" time still lies in
     * the future.
     */
    public static boolean isPremiumActive(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("launch_prefs", Context.MODE_PRIVATE);
        boolean inAppPurchased = sharedPref.getBoolean("inapppurchase", false);
        if(inAppPurchased) {
            return true;
        }
        Long rewardVideoTime = sharedPref.getLong("rewardvideo", 0);
        Long now = System.currentTimeMillis();
        // Example: a stored value of now + 3,600,000 gives a difference of 3,600,000 > 0, so
        // premium is active; a missing key reads as 0, which makes the difference negative and the
        // result false.
        Long differenceMillis = rewardVideoTime -now;
        if(differenceMillis > 0) {
            return true;
        }

        return false;

    }

    /**
     * Sends the payload as a JSON body and parses the reply as JSON; any failure, such as a
     * network error or a reply that is not JSON, yields null instead of an exception.
     */
    private static JSONObject postPurchaseReport(JSONObject jsonObject) {

        try {
            HttpClient httpClient = new DefaultHttpClient();

            StringEntity se = new StringEntity(jsonObject.toString());

            HttpPost httpPost = new HttpPost("http://report.example//adserver/api/2/inapppurcase");

            httpPost.setEntity(se);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = httpClient.execute(httpPost);
            JSONObject responseJson = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
            return responseJson;

        }catch(Throwable t) {
            Log.v("KM", "Error while creating connection: ", t);
            return null;

        }
    }

    /**
     * Checks subscriptions first and then one-time purchases, returning true at the first SKU that
     * matches case-insensitively; a non-zero RESPONSE_CODE or an exception in one query falls
     * through to the next step, so the result is false only when neither query finds a match.
     */
    public static boolean hasActivePurchase(BillingService mService, android.app.Activity activity) {

        try{
            // API version 3 with a null continuation token, so only the first page of owned items
            // is examined.
            Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), "subs", (String) null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                Log.v("KM", "ownedSkus ==" + ownedSkus);
                for (int i = 0; i < ownedSkus.size(); ++i) {
                    String sku = ownedSkus.get(i);
                    Log.v("KM", "Owned sku=" + sku);
                    if ("numbercoloring.subscription.weekly03".equalsIgnoreCase(sku)) {
                        return true;
                    }  else if ("numbercoloring.subscription.weekly01".equalsIgnoreCase(sku)) {
                        return true;
                    } else if ("numbercoloring.subscription.weekly02".equalsIgnoreCase(sku)) {
                        return true;
                    } else if ("numbercoloring.subscription.monthly01".equalsIgnoreCase(sku)) {
                        return true;
                    }
                }
            }
        }catch(Throwable t) {
            Log.v("KM", "Error while trying to check active subscription." ,t);
        }

        // Check one-time in-app purchases
        try{
            Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), "inapp", (String) null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                Log.v("KM", "ownedSkus ==" + ownedSkus);
                for (int i = 0; i < ownedSkus.size(); ++i) {
                    String sku = ownedSkus.get(i);
                    Log.v("KM", "Owned sku=" + sku);
                    if ("numbercoloring.onetime01".equalsIgnoreCase(sku)) {
                        return true;
                    }
                }
            }
        }catch(Throwable t) {
            Log.v("KM", "Error while trying to check active subscription." ,t);
        }
        return false;
    }

    /**
     * Called with a SKU such as one returned by InAppPurchaseOptionsActivity; an existing purchase
     * short-circuits to marking the profile as premium instead of starting a second purchase.
     */
    public static void launchPurchaseFlow(BillingService mService, android.app.Activity activity, String purchaseSku) {
        try {

            if(hasActivePurchase(mService, activity)) {
                Log.v("KM", "Already purchased so updating profile");
                setInAppPurchased(activity, true);
                AdManager.setDisableAds(true);
                Toast.makeText(activity, activity.getString(R.string.already_purcahsed), Toast.LENGTH_LONG).show();
                return;
            }

            Bundle buyIntentBundle;
            // Only the exact one-time SKU is bought as type "inapp"; every other SKU is requested
            // as a subscription. The developer payload is the activity's local class name with
            // "Discount" appended.
            if("numbercoloring.onetime01".equals(purchaseSku) ) {
                buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(),
                    purchaseSku, "inapp",
                        activity.getLocalClassName() +"Discount"
                );
            } else {
                buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(),
                        purchaseSku, "subs",
                        activity.getLocalClassName() +"Discount"
                );
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            // Without a BUY_INTENT the request ends quietly, with no error shown to the user.
            if(pendingIntent != null) {
                Log.v("KM", "starting  Purchase  request:");
                // Request code 2001 is what the calling activity must match in onActivityResult to
                // pick up the purchase result; the fill-in intent is empty and all flag values are
                // zero.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        2001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            }
        }catch(RemoteException e) {
            Log.v("KM", "Error while trying to buy" ,e);

        }catch(IntentSender.SendIntentException e) {
            Log.v("KM", "Error while trying to buy with send intent" ,e);

        }
    }

    /**
     * One-shot task that posts the payload given at construction; doInBackground runs on a worker
     * thread, and the result is delivered to onPostExecute on the UI thread.
     */
    public static class ServerReportTask extends AsyncTask<Void, Integer, JSONObject> {

        private JSONObject payload;

        public ServerReportTask(JSONObject payload) {
            this.payload = payload;
        }
        /** The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute() */
        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // postPurchaseReport already catches its own errors, so a null result here means
                // the post or the parsing failed.
                return postPurchaseReport(payload);
            }catch(Throwable t) {
                Log.v("KM", "Error while creating connection: ", t);
                return null;
            }

        }

        /** The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground() */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            logResponse(jsonObject);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Logs the server reply, which is "null" when the report failed.
         */
        protected void logResponse(JSONObject jsonObject) {
            Log.v("KM", "Server response: "+ jsonObject);
        }
    }
}
