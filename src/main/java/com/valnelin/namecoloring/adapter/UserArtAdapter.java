/*
 * Binds a list of strings to rows of the user-art layout, with the first string as the create
 * tile's label and each later string as a project path. Each bind of a later row calls
 * ArtFileIo.loadArt synchronously on that path and hands the project's rendered image to the
 * shared image loader. Taps on the create icon or on a loaded project send the row's string and
 * position to the listener set with setClickListener. updateItems swaps the list and rebinds every
 * row.
 */
package com.valnelin.namecoloring.adapter;

import android.content.Context;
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
import com.valnelin.numbercoloring.R;

import java.util.ArrayList;

/**
 * Grid of the user's own art; row 0 is the create tile and later rows load a saved project by
 * path.
 */
public class UserArtAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Entry 0 is the create label; the rest are project paths passed to loadArt as they are, with
     * no hashing or existence check.
     */
    private ArrayList<String> artPaths;
    private LayoutInflater inflater;
    private UserArtClickListener clickListener;
    /**
     * Screen width over the span, for example 1080 / 2 = 540 px.
     */
    private int itemWidth;
    private ImageLoader imageLoader;

    private int spanCount = 2;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((UserArtViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((UserArtViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public UserArtAdapter(Context context, ArrayList<String> artPaths) {
        this.context = context;
        this.artPaths = artPaths;
        inflater = LayoutInflater.from(context);
        updateSpanCount(context, spanCount);
        imageLoader = ImageLoader.getInstance();
    }

    private void updateSpanCount(Context context, int spanCount) {
        this.spanCount = spanCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        itemWidth = metrics.widthPixels / spanCount;
    }

    public UserArtViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.adapter_user_art, viewGroup, false);
        return new UserArtViewHolder(view);
    }

    /**
     * The proIcon is always hidden, and each branch sets the create views and the photo, because
     * holders move between row 0 and project rows.
     */
    public void bindItem(final UserArtViewHolder holder, final int position) {
        holder.proIcon.setVisibility(View.GONE);
        if (position == 0) {
            holder.photo.setVisibility(View.GONE);
            holder.createIcon.setVisibility(View.VISIBLE);
            holder.createText.setVisibility(View.VISIBLE);
            // The label text is the list's first entry itself.
            holder.createText.setText(artPaths.get(position));
            holder.createIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set before any tap, because it is called without a null
                    // check.
                    clickListener.onItemClick(artPaths.get(position), position);
                }
            });
        } else {
            holder.photo.setVisibility(View.VISIBLE);
            holder.createIcon.setVisibility(View.GONE);
            holder.createText.setVisibility(View.GONE);
            // If the project fails to load, the photo is cleared and taps do nothing, so nothing of
            // the holder's previous row remains.
            Project project = ArtFileIo.loadArt(artPaths.get(position));
            if (project != null) {
                imageLoader.displayImage("file://" + project.getPath(), holder.photo);

                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(artPaths.get(position), position);
                    }
                });
            } else {
                // Cancelling the pending display keeps an earlier load for the holder's previous
                // row from landing after the image has been cleared.
                imageLoader.cancelDisplayTask(holder.photo);
                holder.photo.setImageDrawable(null);
                holder.photo.setOnClickListener(null);
            }
        }
    }

    public void setClickListener(UserArtClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count includes the create row, so a list of one string shows only the create tile.
        return artPaths.size();
    }

    public void recycleItem(UserArtViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void updateItems(ArrayList<String> artPaths) {
        // Keeps the given list itself rather than a copy and rebinds every row.
        this.artPaths = artPaths;
        notifyDataSetChanged();
    }

    public interface UserArtClickListener {
        /**
         * name is the create label for row 0 and the project path for later rows.
         */
        public void onItemClick(String name, int position);
    }

    /**
     * Holds the row's views; the create icon and label share the slot with the photo.
     */
    public static class UserArtViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo, proIcon, createIcon;
        private TextView createText;

        public UserArtViewHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.iv_photo);
            proIcon = (ImageView) view.findViewById(R.id.pro_ic);
            createIcon = (ImageView) view.findViewById(R.id.iv_createart);
            createText = (TextView) view.findViewById(R.id.tv_createart);
        }
    }
}
