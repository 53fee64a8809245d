/*
 * Shows the picture catalog in a two-column grid and forwards taps to a selection listener. The
 * catalog is read from local data when the view is created. Once the activity exists, the grid is
 * built if the catalog has items, and a download of the next day's file may start. When that
 * download reports back, the catalog is reloaded and the grid rebuilt through a Handler message.
 */
package com.valnelin.namecoloring.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valnelin.namecoloring.adapter.PixelImageAdapter;
import com.valnelin.namecoloring.model.OnEntryChosenListener;
import com.valnelin.namecoloring.data.ArtCatalog;
import com.valnelin.namecoloring.data.ArtCatalogLoader;
import com.valnelin.namecoloring.data.ArtDownloadTask;
import com.valnelin.namecoloring.data.NetworkUtils;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.numbercoloring.R;

public class ImageSelectionFragment extends Fragment implements ArtDownloadTask.DownloadCallback {

    private RecyclerView recyclerView;
    private OnEntryChosenListener selectionListener;
    private PixelImageAdapter adapter;
    private View rootView;
    private ArtCatalog pictureData;
    /**
     * A Handler built without a Looper argument binds to the thread that creates the fragment, so
     * setupRecycler runs there even if onDownloaded is called from another thread.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            setupRecycler();
            return false;
        }
    });

    public ImageSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_pixel_image_selection,container,false);
        // Loaded here because onActivityCreated, which runs after onCreateView, reads pictureData.
        pictureData = ArtCatalogLoader.loadCatalog(getContext());
        return rootView;
    }

    @Override
    public void onResume() {
        // adapter stays null until setupRecycler has run, for example while an empty catalog waits
        // for a download; any exception from refresh is printed and ignored.
        try {
            if(adapter != null) {
                adapter.refresh();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A missing or empty item list leaves the grid unbuilt until onDownloaded rebuilds it.
        if( pictureData.getItems() != null && pictureData.getItems().size() > 0) {
            setupRecycler();
        }
        if(NetworkUtils.isNetworkAvailable(getContext())) {
            // The last download time is stored under a key built from the last downloaded index.
            // For example, with index 4 the key is "day4.json", and once a full day has passed
            // file 5 is requested.
            int index = AppPreferences.getLastDownloadedIndex(getContext());
            long lastDownloadTime = AppPreferences.getLongPref(getContext(), "day" + index + ".json");
            // fetch the next day's file at most once every 24 hours
            if(System.currentTimeMillis() - lastDownloadTime >= DateUtils.DAY_IN_MILLIS) {
                String next = "http://data.numberart.example/numbercolor/day" + (index + 1) + ".json";
                new ArtDownloadTask(getContext(),this).execute(next);
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_nw_msg, Toast.LENGTH_SHORT).show();
        }
        super.onActivityCreated(savedInstanceState);
    }

    public void setSelectionListener(OnEntryChosenListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Creates a new layout manager and adapter on every call, so a reload after a download
     * replaces the previous adapter rather than updating it.
     */
    private void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);

        // use a two-column grid layout manager
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        adapter = new PixelImageAdapter(getContext(), pictureData);

        recyclerView.setAdapter(adapter);

        adapter.setClickListener(new PixelImageAdapter.ClickListener() {
            @Override
            public void onItemClick(String text, int position, boolean isLocked) {

                // Taps that arrive before a listener is set are ignored.
                if(selectionListener != null) {
                    
                    selectionListener.onEntryChosen(position,text,isLocked);
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDownloaded(String fileName) {

        // A null context means the fragment is no longer attached, so the download result is
        // dropped.
        if(getContext() != null) {
            pictureData = ArtCatalogLoader.loadCatalog(getContext());
            refreshHandler.sendEmptyMessage(0);
        }

    }
}
