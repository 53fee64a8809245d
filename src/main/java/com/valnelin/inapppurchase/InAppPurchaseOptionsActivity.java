/*
 * Presents the purchase choices and closes with a result for the caller. Closing gives
 * RESULT_CANCELED with no SKU, while each purchase button gives RESULT_OK with a SKU string under
 * the extra key "purcaseType". These are the same SKU strings that BillingHelper checks for.
 */
package com.valnelin.inapppurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valnelin.numbercoloring.R;

public class InAppPurchaseOptionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase_options);
    }

    public void onClickInAppClose(View view) {

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    public void onClickSubscribeWeekly(View view) {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("purcaseType", "numbercoloring.subscription.weekly03");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void onClickSubscribeYearly(View view) {
        Intent returnIntent = new Intent();
        // Sends the monthly subscription SKU.
        returnIntent.putExtra("purcaseType", "numbercoloring.subscription.monthly01");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    public void onClickSubscribeOneTime(View view) {
        Intent returnIntent = new Intent();
        // launchPurchaseFlow buys this SKU with type "inapp", not "subs".
        returnIntent.putExtra("purcaseType", "numbercoloring.onetime01");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
