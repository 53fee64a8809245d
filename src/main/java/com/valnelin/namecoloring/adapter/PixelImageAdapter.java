/*
 * Builds the rows of a RecyclerView that mixes coloring art items with promoted app tiles, all
 * bound to one shared row layout. The constructor merges the catalog's art items and the promoted
 * apps once, inserting one app at a random spot within each run of six slots, and that merged list
 * then drives every count and bind. Art rows show a difficulty badge and a pro badge, plus the
 * user's saved progress in color when a project file exists, or else a grayscale sample. App rows
 * show an animated image that opens the store listing. Taps on art go to the listener set with
 * setClickListener.
 */
package com.valnelin.namecoloring.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnelin.inapppurchase.BillingHelper;
import com.valnelin.model.AppItem;
import com.valnelin.model.ColoringAppCatalog;
import com.valnelin.namecoloring.model.BaseModel;
import com.valnelin.namecoloring.model.Project;
import com.valnelin.namecoloring.data.ArtCatalog;
import com.valnelin.namecoloring.data.ArtItem;
import com.valnelin.namecoloring.util.ArtFileIo;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.numbercoloring.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

public class PixelImageAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Read only in the constructor; the merged list keeps its own references, so later changes to
     * the catalog's list do not reach the rows.
     */
    private final ArtCatalog artStore;
    /**
     * Merged ArtItem and AppItem entries in display order; its index is the adapter position, and
     * bindItem tells the two kinds apart with instanceof.
     */
    private final ArrayList<BaseModel> items;
    private LayoutInflater inflater;
    private ClickListener clickListener;
    /**
     * Screen width split across spanCount columns, for example 1080 px / 2 = 540 px.
     */
    private int itemWidth;
    ImageLoader imageLoader;
    /**
     * Zero-saturation matrix, so sample images render in grayscale until the user has a saved
     * project for them.
     */
    private ColorMatrixColorFilter grayFilter;

    private int spanCount = 2;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((PixelViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PixelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public PixelImageAdapter(Context context, ArtCatalog artStore) {
        this.context = context;
        this.artStore = artStore;
        items = new ArrayList<BaseModel>();
        inflater = LayoutInflater.from(context);
        updateSpanCount(context, spanCount);
        imageLoader = ImageLoader.getInstance();

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        grayFilter = new ColorMatrixColorFilter(matrix);

        //Setup promotion app items to be shown between art catalog images
        List<AppItem> sourceApps = ColoringAppCatalog.listMissingApps(context, BillingHelper.isPremiumActive(context));

        Log.e("pixelstudio", "promotion size:" + sourceApps.size());
        List<ArtItem> artItems = artStore.getItems();
        Log.e("pixelstudio", "art size:" + artItems.size());

        // promotionIndex cycles through the apps, while artItemIndex walks the art items once in
        // order.
        int promotionIndex = 0;
        int artItemIndex = 0;

        // One promotion slot per five art items, and the loop runs one extra pass per slot: 12 art
        // items give adCount 2 and 14 passes, with slots at i = 5 and i = 11.
        int adCount = artItems.size() / 5;
        for (int i = 0; i < artItems.size() + adCount; i++) {
            // Slots fall at i = 5, 11, 17 and so on. With no promotions, a slot pass adds an art
            // item instead, and the surplus passes at the end add nothing because artItemIndex has
            // already reached the end.
            if (i > 0 && (i + 1) % 6 == 0 && promotionIndex < sourceApps.size()) {
                int maxPosition = i - 6;
                // The index is drawn uniformly from i-5 to i, within the last six slots, using a
                // new Random seeded from System.nanoTime for each slot. Every pick is valid
                // because items holds exactly i entries at pass i: at i = 5 there are five art
                // items, so the app lands at index 0 to 5, where 5 appends it.
                int position = (maxPosition + 1) + new Random(System.nanoTime()).nextInt(i - maxPosition);
                Log.e("pixelstudio", "promotion count:" + promotionIndex);
                items.add(position, sourceApps.get(promotionIndex));
                // Wraps to the first app after the last one, so apps repeat when there are more
                // slots than apps; the bound check above then fails only for an empty list.
                if (promotionIndex == sourceApps.size() - 1) {
                    promotionIndex = 0;
                } else {
                    promotionIndex++;
                }
            } else {
                if (artItemIndex < artItems.size()) {
                    Log.e("pixelstudio", "art count:" + artItemIndex);
                    items.add(artItems.get(artItemIndex));
                    artItemIndex++;
                }
            }
        }

        Log.e("pixelstudio", "combined size:" + items.size());
    }

    /**
     * Reads the default display's width in pixels and divides it by the span to size one item.
     */
    private void updateSpanCount(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        itemWidth = metrics.widthPixels / spanCount;
    }

    public PixelViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.adapter_pixelimage, viewGroup, false);
        return new PixelViewHolder(view);
    }

    /**
     * Every overlay's visibility is set in both branches, because a holder can move between art
     * rows and app rows when it is reused.
     */
    public void bindItem(final PixelViewHolder holder, final int position) {
        if (items.get(position) instanceof ArtItem) {
            final ArtItem artItem = (ArtItem) items.get(position);
            holder.adIcon.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.GONE);
            holder.photo.setVisibility(View.VISIBLE);
            holder.proIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setVisibility(View.VISIBLE);
            // The difficulty badge is set only once colorCounts has been loaded.
            if (ArtResources.colorCounts != null) {
                int fileStartIndex = artItem.getImageUrl().lastIndexOf(":");
                if (artItem.getImageUrl().contains("drawable")) {
                    String id = artItem.getImageUrl().substring(fileStartIndex + 3, artItem.getImageUrl().length());
                    if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                        String resourceName = context.getResources().getResourceEntryName(Integer.parseInt(id));
                        Integer artItemColorCount = ArtResources.colorCounts.get(resourceName);
                        if (artItemColorCount != null) {
                            int level = artItemColorCount;
                            // Color count maps to difficulty: up to 4 is easy, 5 to 8 is medium, 9
                            // or more is hard. For example, 6 colors gives the medium badge.
                            if (level <= 4) {
                                holder.typeIcon.setImageResource(R.drawable.ic_easy);
                            } else if (level <= 8) {
                                holder.typeIcon.setImageResource(R.drawable.ic_medium);
                            } else {
                                holder.typeIcon.setImageResource(R.drawable.ic_hard);
                            }
                        }
                    }
                } else {
                    // Non-drawable items carry their difficulty as text; any value other than easy
                    // or medium, ignoring case, gets the hard badge.
                    if (artItem.getNumberType().equalsIgnoreCase("easy")) {
                        holder.typeIcon.setImageResource(R.drawable.ic_easy);
                    } else if (artItem.getNumberType().equalsIgnoreCase("medium")) {
                        holder.typeIcon.setImageResource(R.drawable.ic_medium);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.ic_hard);
                    }
                }
            }
            // The pro badge shows only for pro items while premium is inactive.
            if (artItem.getPro()) {
                if (!BillingHelper.isPremiumActive(context)) {
                    holder.proIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.proIcon.setVisibility(View.GONE);
                }
            } else {
                holder.proIcon.setVisibility(View.GONE);
            }
            if (artItem.getLatest()) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }
            String samplePrefix = "";
            if (!artItem.getImageUrl().contains("drawable")) {
                samplePrefix = "file://" + context.getFilesDir() + "/";
            }

            // Saved progress is keyed by the hashCode of the full image URI, the same string later
            // handed to the listener, so the .art file is found again only while that URI stays
            // the same.
            String projectPath = ArtResources.getProjectsDir(context) + (samplePrefix + artItem.getImageUrl()).hashCode() + ".art";
            Project project = null;
            if (new File(projectPath).exists()) {
                project = ArtFileIo.loadArt(projectPath);
            }

            // With a saved project, the rendered progress shows in full color and long-press is
            // cleared, since a reused holder may still carry the preview listener from a sample
            // row.
            if (project != null) {
                holder.photo.setColorFilter(null);
                imageLoader.displayImage("file://" + project.getPath(), holder.photo);
                final String itemPrefix = samplePrefix;
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured at bind time, and clickListener must be set
                        // before any tap because it is called without a null check.
                        clickListener.onItemClick(itemPrefix + artItem.getImageUrl(), position, artItem.getPro());
                    }
                });
                holder.photo.setOnLongClickListener(null);
            } else {
                // An unstarted item shows its sample in grayscale, and a long-press previews it in
                // color.
                holder.photo.setColorFilter(grayFilter);
                imageLoader.displayImage(samplePrefix + artItem.getImageUrl(), holder.photo);
                final String itemPrefix = samplePrefix;
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(itemPrefix + artItem.getImageUrl(), position, artItem.getPro());
                    }
                });

                holder.photo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Loads the image again rather than reading it from the view, shows it in
                        // color, and then restores the gray filter after one second.
                        imageLoader.loadImage(itemPrefix + artItem.getImageUrl(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // the holder may show another row by now
                                if (holder.getAdapterPosition() != position)
                                    return;
                                final Handler handler = new Handler();
                                holder.photo.setColorFilter(null);
                                holder.photo.setImageBitmap(loadedImage);
                                // The delayed restore checks the position again, because the
                                // holder can be rebound during the second.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (holder.getAdapterPosition() != position)
                                            return;
                                        holder.photo.setColorFilter(grayFilter);
                                        holder.photo.postInvalidate();
                                    }
                                }, 1000L);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                        // Returning true consumes the long press, so no click fires after it.
                        return true;
                    }
                });
            }
        } else if (items.get(position) instanceof AppItem) {
            // App tiles hide the photo and the art badges and show the ad icon and the animated
            // image.
            final AppItem appItem = (AppItem) items.get(position);
            holder.proIcon.setVisibility(View.GONE);
            holder.adIcon.setVisibility(View.VISIBLE);
            holder.photo.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.VISIBLE);
            holder.typeIcon.setVisibility(View.GONE);
            holder.newIcon.setVisibility(View.GONE);

            // The animated image is read from the app's own resource by id through an
            // android.resource URI.
            holder.gifView.setImageURI(Uri.parse("android.resource://" + context.getPackageName() + "/" + appItem.getResourceId()));
            holder.gifView.postInvalidate();

            holder.photo.setColorFilter(null);
            holder.photo.setImageResource(appItem.getResourceId());

            holder.gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store intent names the promoted package and adds a referrer that tags
                    // where the click came from.
                    String appUrl = "market://details?id=" + appItem.getPackageName() + "&referrer=utm_source%3Dpixelstudioad%26utm_medium%3Dnumbercoloring";
                    Intent appIntent = new Intent(Intent.ACTION_VIEW);
                    appIntent.setData(Uri.parse(appUrl));
                    // NEW_TASK lets the intent start even when the context is not an activity.
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appIntent);
                }
            });

            holder.adIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad icon opens a fixed information page with a plain view intent.
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pixelstudio.example/adcross.html"));
                    context.startActivity(appIntent);
                }
            });
        }
    }

    /**
     * Rebinds every row so that pro badges and saved-progress images are read again; the merged
     * order built in the constructor stays as it is.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count includes app tiles: 12 art items with 2 promotions give 14 rows.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public void recycleItem(PixelViewHolder holder) {
        // Only defers to the base class; no image load is cancelled here.
        super.onViewRecycled(holder);
    }

    public interface ClickListener {
        public void onItemClick(String item, int position, boolean isPro);
    }

    /**
     * Holds the row's views; photo and gifView share one slot, and only one of them is visible for
     * each kind of row.
     */
    public static class PixelViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo, proIcon, adIcon, typeIcon, newIcon;
        private GifImageView gifView;

        public PixelViewHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.iv_photo);
            proIcon = (ImageView) view.findViewById(R.id.pro_ic);
            adIcon = (ImageView) view.findViewById(R.id.ad_ic);
            gifView = (GifImageView) view.findViewById(R.id.iv_gif);
            typeIcon = (ImageView) view.findViewById(R.id.imgViewTypeOfArt);
            newIcon = (ImageView) view.findViewById(R.id.imgViewNew);
        }
    }
}
