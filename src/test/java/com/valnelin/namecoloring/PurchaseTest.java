package com.valnelin.namecoloring;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valnelin.inapppurchase.BillingHelper;
import com.valnelin.inapppurchase.InAppPurchaseOptionsActivity;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.numbercoloring.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase path: the options screen, HomeScreen and the store's billing service. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIns.prepare();
        StandInServer.REPORTS.clear();
    }

    private HomeScreen startHome() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void optionsReturnProductIdToHomeWhichBuysThroughStoreAndReportsFailure() throws Exception {
        BillingHelper.setInAppPurchased(app, false);
        AppPreferences.setLaunchCount(app, 2);
        HomeScreen home = startHome();
        ShadowActivity.IntentForResult options = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(InAppPurchaseOptionsActivity.class.getName(), options.intent.getComponent().getClassName());

        int[] buttons = {R.id.btn_subscribe_weekly, R.id.btn_subscribe_yearly, R.id.btn_subscribe_onetime};
        String[] skus = {"numbercoloring.subscription.weekly03", "numbercoloring.subscription.monthly01", "numbercoloring.onetime01"};
        String[] types = {"subs", "subs", "inapp"};
        for (int i = 0; i < 3; i++) {
            ShadowActivity.IntentSenderRequest buy = choose(home, options, buttons[i]);
            assertEquals(2001, buy.requestCode);
            buy.send();
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(skus[i], store.getStringExtra("sku"));
            assertEquals(types[i], store.getStringExtra("type"));
        }
        ShadowActivity.IntentSenderRequest last = shadowOf(home).getLastIntentSenderRequest();
        assertSame(last, choose(home, options, R.id.btn_inapp_close));
        assertFalse(BillingHelper.isInAppPurchased(app));

        shadowOf(home).callOnActivityResult(2001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        for (int i = 0; i < 200 && StandInServer.REPORTS.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        JSONObject report = new JSONObject(StandInServer.REPORTS.get(0));
        assertEquals("FAIL", report.getString("RESULT"));
        assertEquals(1, report.getInt("RESPONSE_CODE"));
        assertFalse(BillingHelper.isInAppPurchased(app));
    }

    private ShadowActivity.IntentSenderRequest choose(HomeScreen home, ShadowActivity.IntentForResult options, int button) {
        InAppPurchaseOptionsActivity screen = Robolectric.buildActivity(InAppPurchaseOptionsActivity.class, options.intent).setup().get();
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(options.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getLastIntentSenderRequest();
    }

    @Test
    public void paidSubscriptionIsCheckedAtLaunchAndClearedWhenStoreListsNone() throws Exception {
        BillingHelper.setInAppPurchased(app, true);
        startHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(BillingHelper.isInAppPurchased(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 200 && BillingHelper.isInAppPurchased(app); i++) {
            Thread.sleep(50);
        }
        assertFalse(BillingHelper.isInAppPurchased(app));
    }
}
