/*
 * Main screen that shows the art-source tabs, sends a chosen entry to the coloring screens, and
 * runs the purchase and ad flow. onCreate builds the tabs from the categories array and binds to
 * the Play billing service. Purchased users get no ads and a delayed subscription recheck; other
 * users get a native ad and the purchase screen on every third launch. onActivityResult dispatches
 * by request code: a gallery pick (121) leads to a crop (101), which opens image coloring, and the
 * purchase options screen (104) leads to the purchase flow, whose result (2001) is reported to a
 * server. The cropped image reaches the coloring screen through the static
 * CropFragment.croppedBitmap, not through an intent.
 */
package com.valnelin.namecoloring;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.helper.AdManager;
import com.ads.helper.NativeAdHelper;
import com.valnelin.inapppurchase.BillingHelper;
import com.valnelin.inapppurchase.InAppPurchaseOptionsActivity;
import com.valnelin.namecoloring.adapter.PageFragmentAdapter;
import com.valnelin.namecoloring.appintro.ui.mainTabs.intro.MainHelp;
import com.valnelin.namecoloring.fragment.ImageSelectionFragment;
import com.valnelin.namecoloring.fragment.UserArtFragment;
import com.valnelin.namecoloring.fragment.PhotoArtFragment;
import com.valnelin.namecoloring.model.OnEntryChosenListener;
import com.valnelin.namecoloring.util.AlarmScheduler;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.namecoloring.util.Fonts;
import com.valnelin.numbercoloring.R;
import com.km.cropperlibrary.CropFragment;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreen extends AppCompatActivity implements PhotoArtFragment.UserArtListener,OnEntryChosenListener {

    /**
     * Read once in onCreate from the stored purchase state. It also decides whether Back shows the
     * exit ad dialog.
     */
    boolean isPurchased;

    /**
     * Null until the billing connection reports connected, and set back to null on disconnect.
     * onDestroy uses this null check to decide whether to unbind, and the purchase calls receive
     * the field as it stands, null or not.
     */
    private com.a.a.a.a billingService;
    private ViewPager viewPager;
    /**
     * Tab titles. The index of each entry also picks which fragment setupTabs creates, so this
     * must be loaded before setupTabs runs.
     */
    private String[] categories;

    /**
     * Receives the callbacks for the bindService call in onCreate. Both callbacks arrive
     * asynchronously on the main thread.
     */
    private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = com.a.a.a.a.a_2.a(service);
        }
    };
    private TextView numberTitle;
    private TextView colorTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        numberTitle = findViewById(R.id.txtTitleNumber);
        colorTitle = findViewById(R.id.txtTitleColor);

        // Both title halves use the same pixel font.
        numberTitle.setTypeface(Fonts.loadPixelFont(this));
        colorTitle.setTypeface(Fonts.loadPixelFont(this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        categories = getResources().getStringArray(R.array.categories);
        viewPager = (ViewPager) findViewById(R.id.pager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Depends on categories and viewPager being assigned above.
        setupTabs();

        // Binds explicitly to the Play Store package. The connection arrives later, so
        // billingService is still null right after this call.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        isPurchased = BillingHelper.isInAppPurchased(this);
        FrameLayout adContainer = findViewById(R.id.adViewBottom);
        // For purchased users the ad container is removed and the tools layout takes the freed
        // space with a weight of 8.
        if (isPurchased) {
            adContainer.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 8);
            findViewById(R.id.layout_tools).setLayoutParams(params);
            AdManager.init(HomeScreen.this, getApplication(), true);
            // The recheck runs 3000 ms later on the main thread's handler. This gives the bind
            // above time to connect; if it has not, billingService is still null when the task
            // uses it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new SubscriptionCheckTask().execute();
                }
            }, 3000);
        } else {
            AdManager.init(getApplication());
            NativeAdHelper.loadNativeAd(HomeScreen.this, adContainer);
            // The count is increased, stored, then read back. The purchase options screen opens
            // when the new count is a multiple of 3, for example on the 3rd, 6th and 9th launch.
            incrementLaunchCount();
            launchCount = AppPreferences.getLaunchCount(this);
            if ((launchCount % 3) == 0) {
                Intent intent = new Intent(HomeScreen.this, InAppPurchaseOptionsActivity.class);
                startActivityForResult(intent, 104);
            }
        }

        // Checked separately from isPurchased: the daily alarm is scheduled whenever premium is
        // not active.
        if (!BillingHelper.isPremiumActive(this))
            AlarmScheduler.scheduleDailyAlarm(this);
    }

    @Override
    public void onBackPressed() {
        // The exit ad dialog replaces the normal Back only when ads are available and the user has
        // not purchased.
        if (AdManager.isAdsAvailable(getApplication()) && !isPurchased)
            AdManager.showExitDialog(this);
        else
            super.onBackPressed();
    }

    /**
     * A saved project is looked up as projectsDir + thumbName.hashCode() + ".art", so a hash code
     * of -42 gives "-42.art". If that file exists, the user picks resume or restart; otherwise
     * coloring starts from the thumbnail name. Premium entries first need an active premium;
     * otherwise the purchase options screen opens with request code 104, which onActivityResult
     * turns into the purchase flow.
     */
    @Override
    public void onEntryChosen(int position, String thumbName, boolean isPremiumArt) {
        String projectThumbName = ArtResources.getProjectsDir(getBaseContext()) + thumbName.hashCode() + ".art";
        if (!isPremiumArt) {
            File file = new File(projectThumbName);
            if (file.exists()) {
                showResumeDialog(thumbName);
            } else {
                Intent intent = new Intent(this, NumberColoringScreen.class);
                intent.putExtra("INTENT_THUMBS", thumbName);
                startActivity(intent);
            }
        } else {
            if (!BillingHelper.isPremiumActive(this)) {
                Intent intent = new Intent(this, InAppPurchaseOptionsActivity.class);
                startActivityForResult(intent, 104);
            } else {
                File file = new File(projectThumbName);
                if (file.exists()) {
                    showResumeDialog(thumbName);
                } else {
                    Intent intent = new Intent(this, NumberColoringScreen.class);
                    intent.putExtra("INTENT_THUMBS", thumbName);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The click listeners are attached after show(), once the dialog's inflated content exists and
     * findViewById can reach the buttons. Each button cancels the dialog after starting the
     * coloring screen.
     */
    private void showResumeDialog(final String thumbName) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setView(getLayoutInflater().inflate(R.layout.layout_proceed_coloring, null));
        dialog.show();
        dialog.findViewById(R.id.button_resume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume passes the saved project path rather than the thumbnail name, and marks
                // the start as a project with reduced colors.
                String projectThumbName = ArtResources.getProjectsDir(getBaseContext()) + thumbName.hashCode() + ".art";
                Intent intent = new Intent(getBaseContext(), NumberColoringScreen.class);
                intent.putExtra("INTENT_THUMBS", projectThumbName);
                intent.putExtra("is_color_reduced", true);
                intent.putExtra("is_project", true);
                startActivity(intent);
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.button_start_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start new sends the same extras as a fresh start in onEntryChosen.
                Intent intent = new Intent(HomeScreen.this, NumberColoringScreen.class);
                intent.putExtra("INTENT_THUMBS", thumbName);
                startActivity(intent);
                dialog.cancel();
            }
        });

    }

    /**
     * The photo tab's callback goes through the storage permission check before the gallery opens.
     * The user-art tab's callback sends the pager back to the first tab.
     */
    @Override
    public void onArtChosen(Fragment fragment) {
        if (fragment instanceof PhotoArtFragment) {
            openGallery();
        } else if (fragment instanceof UserArtFragment) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onPurchaseNeeded() {
        Toast.makeText(this, R.string.get_pro_for_art, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the incremented value and leaves it in the static launchCount, which every purchase
     * report sends as launchNumber.
     */
    private void incrementLaunchCount() {
        launchCount = AppPreferences.getLaunchCount(this);
        launchCount++;
        AppPreferences.setLaunchCount(this, launchCount);
    }

    /**
     * Updated only on the non-purchased path of onCreate. Purchase reports send whatever value it
     * holds at that moment.
     */
    public static int launchCount;


    @Override
    protected void onDestroy() {
        // Unbinds only when a connection was made, judged by billingService being non-null.
        if (billingService != null) unbindService(billingConnection);

        // Releases the static cropped bitmap so it is not held after this screen is destroyed.
        if (CropFragment.croppedBitmap != null) {
            CropFragment.croppedBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Checks the purchase off the main thread. When no active purchase is found, the stored
     * purchased flag is cleared, so the next onCreate takes the ad path. The result is handed to
     * onSubscriptionChecked on the main thread.
     */
    private class SubscriptionCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Log.v("KM", "Checking if subscription is still active");
            if (!BillingHelper.hasActivePurchase(billingService, HomeScreen.this)) {
                BillingHelper.setInAppPurchased(HomeScreen.this, false);
                Log.v("KM", "Subscription no longer Active");
                return false;
            } else {
                Log.v("KM", "Subscription still Active");
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSubscriptionChecked(result);
        }

        protected void onSubscriptionChecked(Boolean result) {
        }
    }

    /**
     * Sets the first-time-launch preference back to true, then opens the intro screen with
     * fromInner set.
     */
    public void onClickHelp(View view) {
        Intent i = new Intent(HomeScreen.this, MainHelp.class);
        AppPreferences.setFirstTimeLaunch(this, true);
        i.putExtra("fromInner", true);
        startActivity(i);
    }

    /**
     * Two independent blocks. The first handles the image flow by request code; the second handles
     * purchase results by result code. Code 101 calls openImageColoring whatever the result code,
     * and that method acts only if CropFragment.croppedBitmap is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == 101) {//Image coloring
    		openImageColoring(data);
    	}else if(requestCode==121){
            // The gallery returns the chosen file under "path". A missing or empty path shows an
            // error instead of cropping, and a cancelled pick shows its own message.
            if(resultCode==RESULT_OK){
                String path = data.getStringExtra("path");
                if(!TextUtils.isEmpty(path)){
                    cropImage(path);
                }else{
                    Snackbar.make(findViewById(R.id.LinearLayoutMain),R.string.unable_to_open_image,Snackbar.LENGTH_SHORT).show();
                }
            }else{
                Snackbar.make(findViewById(R.id.LinearLayoutMain),R.string.image_selection_cancelled,Snackbar.LENGTH_SHORT).show();
            }
        }

        if (resultCode == RESULT_OK) {
            // On a successful purchase the productId is read before the purchased flag is set, so
            // purchase data without a productId throws JSONException and skips the flag, the
            // report and the restart. On success the purchase JSON is sent with RESULT,
            // RESPONSE_CODE and launchNumber added. The screen then restarts so onCreate runs
            // again with the purchased state.
            if (requestCode == 2001) {
                Log.v("KM", "Second Purchase result :"+data);
                if (data != null) {
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    data.getStringExtra("INAPP_DATA_SIGNATURE");
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        BillingHelper.setInAppPurchased(this, true);

                        jo.put("RESULT", "SUCCESS");
                        jo.put("RESPONSE_CODE", responseCode);
                        jo.put("launchNumber", launchCount);
                        BillingHelper.ServerReportTask reportTask = new BillingHelper.ServerReportTask(jo);
                        reportTask.execute();

                        Intent intent = new Intent(this, HomeScreen.class);
                        startActivity(intent);

                        finish();
                        Log.v("KM", "Success in purcahsing :" + sku);
                    } catch (JSONException e) {
                        Log.v("KM", "Error finishing purchase", e);
                    }
                }
            } else if (requestCode == 104) {
                if (data != null) {
                    String skuId = data.getStringExtra("purcaseType");
                    if (skuId == null) {
                        skuId = "numbercoloring.subscription.weekly03";
                    }
                    try {
                        BillingHelper.launchPurchaseFlow(billingService, this, skuId);
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.unable_purchase), Toast.LENGTH_LONG).show();
                    }
                }


            }
        } else {
            // A failed or cancelled purchase is reported with RESULT "FAIL" and the response code
            // taken from the extras. Any exception, including one from null data or missing
            // extras, is caught and only logged.
            if (requestCode == 2001) {
                try {
                    Log.v("KM", "Second Purchase failed result :" + resultCode + ", data=" + data.getExtras());
                    JSONObject jo = new JSONObject();
                    jo.put("RESPONSE_CODE", data.getExtras().getInt("RESPONSE_CODE"));
                    jo.put("RESULT", "FAIL");
                    jo.put("launchNumber", launchCount);
                    BillingHelper.ServerReportTask reportTask = new BillingHelper.ServerReportTask(jo);
                    reportTask.execute();
                } catch (Throwable e) {
                    Log.v("KM", "Error finishing purchase", e);
                }
            }
        }


        // Passes the result on to the base class, which also routes results for requests started
        // by fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only indexes 0 to 2 get a fragment, each with this activity as its callback; any further
     * category gets a tab title but no page. setupWithViewPager then rebuilds the tabs from the
     * adapter's page titles, replacing the tabs added in the loop.
     */
    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        List<Fragment> fragments = new ArrayList<>();

        for (int i = 0; i < categories.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(categories[i]));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);

            switch (i) {
                case 0:
                    ImageSelectionFragment imageSelectionFragment = new ImageSelectionFragment();
                    imageSelectionFragment.setSelectionListener(this);
                    fragments.add(imageSelectionFragment);
                    break;
                case 1:
                    PhotoArtFragment photoArtFragment = new PhotoArtFragment();
                    photoArtFragment.setListener(this);
                    fragments.add(photoArtFragment);
                    break;
                case 2:
                    UserArtFragment userArtFragment = new UserArtFragment();
                    userArtFragment.setSelectionCallback(this);
                    fragments.add(userArtFragment);
                    break;
                default:
                    break;
            }
        }

        PageFragmentAdapter pageFragmentAdapter = new PageFragmentAdapter(getSupportFragmentManager(),
                fragments, categories);
        viewPager.setAdapter(pageFragmentAdapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pageFragmentAdapter);
    }


    public void openGallery() {
        // Code 121 serves as both the permission request code and the gallery result code, so both
        // callbacks can recognise the gallery flow.
        checkStoragePermissions(121);
    }
    /**
     * The picked image comes back to onActivityResult under request code 121.
     */
    private void openGalleryTab() {
        Intent selectFromGallery=new Intent(this,GalleryTabActivity.class);
        selectFromGallery.putExtra(GalleryExtras.EXTRA_TITLE,getString(R.string.select_image));
        selectFromGallery.putExtra(GalleryExtras.EXTRA_SELECTION_FLAG, false);
        startActivityForResult(selectFromGallery,121);
    }
    /**
     * When both storage permissions are granted and the code is 121, the gallery opens at once.
     * Otherwise both permissions are requested directly if neither needs a rationale. If a
     * rationale is needed, an indefinite Snackbar lets the user request them again. The answer
     * arrives in onRequestPermissionsResult with the same code.
     */
    private void checkStoragePermissions(final int requestCode) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // storage permission is not granted and no rationale has to be shown
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // No explanation needed, we can request the permission.
                    android.support.v4.app.ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            requestCode);
                }
            } else {
                // rationale has to be shown, so we show a Snackbar with a button that requests the permission again
                Snackbar.make(findViewById(R.id.LinearLayoutMain), R.string.permissions_not_granted_rw,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.done, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                android.support.v4.app.ActivityCompat.requestPermissions(HomeScreen.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        requestCode);
                            }
                        }).show();
            }
        } else {
            if (requestCode == 121) {
                openGalleryTab();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the write permission is checked again. If it is granted the gallery opens; if not,
        // the Snackbar offers this app's settings page.
        if (requestCode == 121) {
            if (hasWriteStoragePermission()) {
                openGalleryTab();
            } else {
                Snackbar.make(findViewById(R.id.LinearLayoutMain), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openAppSettings(HomeScreen.this);
                            }
                        }).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean hasWriteStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system details page for this app's package in a new task.
     */
    public static void openAppSettings(final Activity context) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * The cropper is asked for a fixed 1:1 ratio, and its result comes back as request code 101.
     */
    private void cropImage(String imagePath) {
        Uri uri = Uri.fromFile(new File(imagePath));
        Intent i = new Intent(this, CropperLibMainActivity.class);
        i.putExtra("extra_cropper_ratio", "1:1");
        i.setData(uri);
        startActivityForResult(i, 101);
    }

    /**
     * The intent data is not used; the image comes through the static CropFragment.croppedBitmap.
     * When that field is null, nothing happens.
     */
    private void openImageColoring(Intent data) {
        if (CropFragment.croppedBitmap != null) {
            Intent intent = new Intent(this, ImageNumberColoringScreen.class);
            intent.putExtra("is_color_reduced", false);
            startActivity(intent);
        }
    }

}
