/*
 * Shows the finished artwork held in ArtResources.cachedBitmap and offers to save it to storage or
 * send it to one of three social apps. Each share path inserts the bitmap into the MediaStore and
 * builds an ACTION_SEND intent with the image and a text link containing this app's package name.
 * When a handler from the target app is found, the intent is pinned to it. Saving goes through a
 * runtime storage-permission flow that ends in SaveBitmapTask, with request code 127 linking the
 * request to onRequestPermissionsResult. Each visit is counted in RatePreferences so the back
 * action can sometimes show a rating dialog, and BillingHelper's purchase state decides whether a
 * native ad is shown.
 */
package com.valnelin.namecoloring;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ads.helper.AdManager;
import com.ads.helper.NativeAdHelper;
import com.apprate.RateDialog;
import com.apprate.RatePreferences;
import com.valnelin.inapppurchase.BillingHelper;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.namecoloring.util.SaveBitmapTask;
import com.valnelin.numbercoloring.R;

import java.io.File;
import java.util.List;

public class ShareScreen extends AppCompatActivity {

    private ImageView shareImage;
    /**
     * Added to each share link after the package name and followed by the target's short name, so
     * every target gets its own link.
     */
    final String referrerParam = "&referrer=utm_source%3Dsocialshare%26utm_medium%3D";
    /**
     * The visit count as stored before this visit was added. onBackPressed uses it.
     */
    private int openCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_screen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.share_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Read first, then stored plus one. A stored 5 gives openCount 5 here and saves 6 for the
        // next visit.
        openCount = RatePreferences.getOpenCount(getBaseContext());
        RatePreferences.setOpenCount(getBaseContext(), openCount + 1);

        shareImage = (ImageView) findViewById(R.id.imageShare);

        // Nothing sets the bitmap in this class. When it is null there is nothing to show, so the
        // screen closes.
        if (ArtResources.cachedBitmap != null)
            shareImage.setImageBitmap(ArtResources.cachedBitmap);
        else finish();

        FrameLayout adViewBottom = (FrameLayout) this.findViewById(R.id.adViewBottom);
        // Buyers see no native ad. The ad container is hidden and the share content gets
        // MATCH_PARENT size with weight 5 to fill the freed space.
        if (!BillingHelper.isInAppPurchased(this)) {
            NativeAdHelper.showNativeAd(adViewBottom, this);
        } else
        {
            // Attach weights to the content
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 5f);
            adViewBottom.setVisibility(View.GONE);
            findViewById(R.id.rl_share).setLayoutParams(params);
        }
        if (AdManager.isReady(getApplication()))
            AdManager.showAd();

    }


    @Override
    public void onBackPressed() {
        // Only one branch runs: an ad if one is ready, else maybe the rating dialog, else the
        // normal back. The dialog appears for openCount 0, 3, 6 and so on, but not 1, 2, 4 or 5,
        // and never for five-star users. When it appears, the activity finishes from onClosed, not
        // here.
        if (AdManager.isReady(getApplication()))
            AdManager.showAd();
        else if (!RatePreferences.isFiveStarUser(ShareScreen.this) && openCount % 3 == 0) {
            // ask for a rating every third visit
            RateDialog.show(this, R.style.AppThemeLight);
            RateDialog.setListener(new RateDialog.Listener() {
                       @Override
                       public void onShown() {

                       }

                       @Override
                       public void onClosed() {
                    ShareScreen.this.finish();
                       }
                   }
            );
        } else {
                super.onBackPressed();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:

                // The toolbar's up arrow goes through the same ad, rating and finish logic as the
                // back button.
                onBackPressed();
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    public void onDownloadClick(View view) {
        // Saving runs only once write and read access are both granted, either now or after the
        // permission result arrives.
        requestStoragePermission(127);
    }

    public void onFbClick(View view) {
        // Any exception thrown while sharing is caught here and reported with a long toast. A
        // missing app gets a short toast naming it instead.
        if (isFacebookInstalled()) {
            try {
                shareToFacebook();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.unable_toshare), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.plz_install_app,
                    getString(R.string.facebook)),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void onInstaClick(View view) {
        if (isInstagramInstalled()) {
            try {
                shareToInstagram();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.unable_toshare), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.plz_install_app,
                    getString(R.string.instagram)),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void onSnapClick(View view) {
        if (isSnapchatInstalled()) {
            try {
                shareToSnapchat();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.unable_toshare), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.plz_install_app,
                    getString(R.string.snapchat)),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which is the
     * only way this returns false.
     */
    public Boolean isFacebookInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            Log.v("KM", "Facebook app installed");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToFacebook() {
        Bitmap bmp = ArtResources.cachedBitmap;
        createPhotoDirectory();
        // insertImage adds the bitmap to the device gallery and returns its content URI as a
        // string, which is parsed and sent as EXTRA_STREAM.
        Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, getString(R.string.app_name), null));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        String packageName = getPackageName();
        String shareBody = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link)+packageName+ referrerParam+"facebook";
        // add the image to the intent
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, " " + shareBody);
        // setType replaces the earlier type, so the intent goes out as image/jpeg. The text still
        // travels as EXTRA_TEXT.
        shareIntent.setType("image/jpeg");

        // Target the Facebook or Messenger app when one can handle the intent.
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // Handlers are checked in the order returned, and the first whose package starts with
        // either prefix wins. If none matches, the intent stays untargeted and startActivity lets
        // the system choose.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                break;
            } else if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.orca")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(shareIntent);
    }

    /**
     * Same installed check as isFacebookInstalled, for a different package.
     */
    public Boolean isInstagramInstalled() {
        PackageManager pm = getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Same flow as shareToFacebook, but with a single package prefix and "instagram" ending the
     * link.
     */
    public void shareToInstagram() {
        Bitmap bmp = ArtResources.cachedBitmap;

        createPhotoDirectory();
        Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, getString(R.string.app_name), null));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        String packageName = getPackageName();
        String shareBody = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + packageName + referrerParam + "instagram";
        // add the image to the intent
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, " " + shareBody);
        shareIntent.setType("image/jpeg");

        // Target the Instagram app when it can handle the intent.
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(shareIntent);
    }

    public Boolean isSnapchatInstalled() {
        PackageManager pm = getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Same flow as shareToFacebook, but with a single package prefix and "snapchat" ending the
     * link.
     */
    public void shareToSnapchat() {
        Bitmap bmp = ArtResources.cachedBitmap;

        createPhotoDirectory();
        Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bmp, getString(R.string.app_name), null));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        String packageName = getPackageName();
        String shareBody = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + packageName + referrerParam + "snapchat";
        // add the image to the intent
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, " " + shareBody);
        shareIntent.setType("image/jpeg");

        // Target the Snapchat app when it can handle the intent.
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.snapchat.android")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
        startActivity(shareIntent);
    }

    /**
     * Makes sure DCIM/Camera exists under external storage before each share inserts into the
     * MediaStore. Nothing happens when the external storage directory is null.
     */
    void createPhotoDirectory() {
        File storageDir = Environment.getExternalStorageDirectory();
        if (storageDir != null) {
            File cameraDir = new File(storageDir, "DCIM/Camera");
            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
        }
    }

    /**
     * Three cases. If both permissions are already granted, the action for requestCode runs at
     * once. If the system reports that a rationale should be shown, an indefinite snackbar asks
     * first and its action makes the request. Otherwise the request is made directly. Results come
     * back to onRequestPermissionsResult with the same code.
     */
    private void requestStoragePermission(final int requestCode) {
        if (ContextCompat.checkSelfPermission(ShareScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(ShareScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                ) {
            switch (requestCode) {
                // 127 is the only code that triggers an action.
                case 127:

                    saveShareImage();

                    break;

            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(findViewById(R.id.view_tree_parent_layout), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(ShareScreen.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            }).show();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, requestCode);
        }


    }

    private void saveShareImage() {
        // The cached bitmap is written by SaveBitmapTask, which this starts with execute.
        new SaveBitmapTask(this, ArtResources.cachedBitmap).execute();

    }

    public static void openAppSettings(final Activity context) {
        // Same settings shortcut as in the coloring screen. NEW_TASK allows starting it from any
        // Activity passed in.
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null)); // launching permissions settings screen
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both permissions were requested, but only write access is checked here. If it was
        // refused, an indefinite snackbar offers the app settings screen.
        switch (requestCode) {
//           READ/WRITE Storage permission
            case 127:
                if (hasStoragePermission())
                    saveShareImage();
                else
                    Snackbar.make(findViewById(R.id.view_tree_parent_layout), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAppSettings(ShareScreen.this);
                        }
                    }).show();

                break;


        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    private boolean hasStoragePermission() {
        // checkCallingOrSelfPermission includes this app's own grants, so outside an incoming IPC
        // call it reports the app's own write permission.
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

}
