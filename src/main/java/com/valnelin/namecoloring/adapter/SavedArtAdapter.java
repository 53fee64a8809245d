/*
 * Binds a list of strings to rows of the user-art layout: row 0 is a create tile labelled with the
 * first string, and each later row is an image file path. For a path that has a saved .art
 * project, the row shows the project's rendered image in color. Otherwise it shows the source
 * image in grayscale, with a one-second color preview on long-press. Every tap hands the row's
 * string and position to the listener set with setClickListener.
 */
package com.valnelin.namecoloring.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnelin.namecoloring.model.Project;
import com.valnelin.namecoloring.util.ArtFileIo;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.numbercoloring.R;

import java.io.File;
import java.util.ArrayList;

public class SavedArtAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list is held by reference and replaced whole by updateItems; entry 0 is the
     * create label, and the rest are file paths with no scheme.
     */
    private ArrayList<String> items;
    private LayoutInflater inflater;
    private SavedArtClickListener clickListener;
    private int itemWidth;
    private ImageLoader imageLoader;
    /**
     * Zero-saturation matrix used to gray out images that have no saved project yet.
     */
    private final ColorMatrixColorFilter grayFilter;

    private int spanCount = 2;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((SavedArtViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SavedArtViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public SavedArtAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        updateSpanCount(context, spanCount);
        imageLoader = ImageLoader.getInstance();

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);
    }

    private void updateSpanCount(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Item width is the screen width over the span, for example 1080 / 2 = 540 px.
        itemWidth = metrics.widthPixels / spanCount;
    }

    public SavedArtViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.adapter_user_art, viewGroup, false);
        return new SavedArtViewHolder(view);
    }

    /**
     * Both branches set the visibility of the create views and the photo, because a holder can
     * move between row 0 and the other rows when it is reused.
     */
    public void bindItem(final SavedArtViewHolder holder, final int position) {
        holder.proIcon.setVisibility(View.GONE);
        if (position == 0) {
            holder.photo.setVisibility(View.GONE);
            holder.createIcon.setVisibility(View.VISIBLE);
            holder.createText.setVisibility(View.VISIBLE);
            holder.createText.setText(items.get(position));
            // Row 0 responds only through the create icon, since its photo is hidden.
            holder.createIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(items.get(position), position);
                }
            });
        } else {
            holder.photo.setVisibility(View.VISIBLE);
            holder.createIcon.setVisibility(View.GONE);
            holder.createText.setVisibility(View.GONE);
            // The project file is named by the hashCode of the bare path plus ".art" in the
            // projects directory; checking that the file exists skips the load for paths that have
            // never been saved.
            String projectPath = ArtResources.getProjectsDir(context) + items.get(position).hashCode() + ".art";
            Project project = null;
            if (new File(projectPath).exists()) {
                project = ArtFileIo.loadArt(projectPath);
            }
            if (project != null) {
                holder.photo.setColorFilter(null);
                imageLoader.displayImage("file://" + project.getPath(), holder.photo);

                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(items.get(position), position);
                    }
                });
                // A reused holder keeps no long-press preview from an unsaved row.
                holder.photo.setOnLongClickListener(null);
            } else {
                holder.photo.setColorFilter(grayFilter);
                // A row with no project shows the source file in grayscale through the image
                // loader.
                imageLoader.displayImage("file://" + items.get(position), holder.photo);
                holder.photo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (position != 0) {
                            final Handler handler = new Handler();
                            holder.photo.setColorFilter(null);
                            // The preview sets the full image directly, bypassing the image
                            // loader, and clears the filter so it shows in color for one second.
                            holder.photo.setImageURI(Uri.parse("file://" + items.get(position)));
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    // only while the holder still shows this row
                                    if (holder.getAdapterPosition() == position)
                                        holder.photo.setColorFilter(grayFilter);
                                }
                            }, 1000L);
                        }
                        // Returning true consumes the long press, so the click listener below does
                        // not also fire.
                        return true;
                    }
                });
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clickListener must be set before any tap, because it is called without a
                        // null check.
                        clickListener.onItemClick(items.get(position), position);
                    }
                });
            }
        }
    }

    public void setClickListener(SavedArtClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count includes the create row, so a list of one string shows only the create tile.
        return items.size();
    }

    public void recycleItem(SavedArtViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Keeps the given list itself rather than a copy and rebinds every row.
     */
    public void updateItems(ArrayList<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface SavedArtClickListener {
        /**
         * name is the create label for row 0 and an image path for later rows.
         */
        public void onItemClick(String name, int position);
    }

    /**
     * Holds the row's views; the create icon and label share the slot with the photo.
     */
    public static class SavedArtViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo, proIcon, createIcon;
        private TextView createText;

        public SavedArtViewHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.iv_photo);
            proIcon = (ImageView) view.findViewById(R.id.pro_ic);
            createIcon = (ImageView) view.findViewById(R.id.iv_createart);
            createText = (TextView) view.findViewById(R.id.tv_createart);
        }
    }
}
