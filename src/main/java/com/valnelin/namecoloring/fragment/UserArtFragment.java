/*
 * Lists the user's saved .art projects in a two-column grid, with a "create" entry at the top. The
 * list is built synchronously when the view is created. It is then rebuilt by a background task on
 * each resume, and that task is cancelled when the view is destroyed. Tapping the create entry
 * either starts new art through the selection callback or, past three saves without premium,
 * notifies the callback and opens the purchase screen. Tapping any other entry opens that file in
 * NumberColoringScreen as a project.
 */
package com.valnelin.namecoloring.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnelin.inapppurchase.BillingHelper;
import com.valnelin.inapppurchase.InAppPurchaseOptionsActivity;
import com.valnelin.namecoloring.NumberColoringScreen;
import com.valnelin.namecoloring.adapter.UserArtAdapter;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.numbercoloring.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class UserArtFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Must be set before the create entry is tapped, since the click handler calls it without a
     * null check.
     */
    private PhotoArtFragment.UserArtListener selectionCallback;
    private View rootView;
    private UserArtAdapter adapter;
    /**
     * Shared by setupRecycler and the background task; each one overwrites it with its latest
     * directory listing.
     */
    private File[] artFiles;

    public UserArtFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_user_art, container, false);


        setupRecycler();

        return rootView;
    }

    public void setSelectionCallback(PhotoArtFragment.UserArtListener selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);

        String projectDirPath = ArtResources.getProjectsDir(getContext());
        File projectsDir = new File(projectDirPath);
        ArrayList<String> artPaths = new ArrayList<>();
        // The "create" entry sits at index 0, ahead of the saved files.
        artPaths.add(getString(R.string.create_ur_art));
        if(projectsDir.exists() && projectsDir.isDirectory()) {
            // listFiles returns null when the directory cannot be read, and the check below
            // handles that case.
            artFiles = projectsDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".art");
                }
            });
        }
        if (artFiles != null && artFiles.length > 0){
            for(File f: artFiles) {
                artPaths.add(f.getAbsolutePath());
            }
        }
        // use a two-column grid layout manager
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new UserArtAdapter(getActivity(),artPaths);
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(new UserArtAdapter.UserArtClickListener() {
            @Override
            public void onItemClick(String path, int position) {

                // Index 0 is the create entry in both the initial list and the reversed list that
                // LoadUserArtTask builds.
                if(position == 0) {

                    // Example: with four saved projects and no premium the purchase screen opens,
                    // while with three new art starts.
                    if(AppPreferences.getSavedCount(getContext()) > 3 && ! BillingHelper.isPremiumActive(getContext())) {
                        selectionCallback.onPurchaseNeeded();
                        Intent intent = new Intent(getActivity(), InAppPurchaseOptionsActivity.class);
                        // Started from the activity, so request code 104 goes to the activity's
                        // onActivityResult, not this fragment's.
                        getActivity().startActivityForResult(intent,104);
                    } else {
                        selectionCallback.onArtChosen(UserArtFragment.this);
                    }

                } else {
                    Intent intent = new Intent(getActivity(),NumberColoringScreen.class);
                    // The file path plus the project and reduced-color flags tell
                    // NumberColoringScreen which saved project to open.
                    intent.putExtra("INTENT_THUMBS",path);
                    intent.putExtra("is_color_reduced",true);
                    intent.putExtra("is_project",true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private LoadUserArtTask loadTask;
    @Override
    public void onResume() {
        // adapter is set in onCreateView, so this reload runs on every resume that has a view,
        // including the first, where it repeats the initial listing.
        if(adapter != null) {
            loadTask = new LoadUserArtTask();
            loadTask.execute();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the adapter of a
        // destroyed view is not updated.
        if(loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Reloads the saved art files in the background and hands them to the adapter.
     */

    private class LoadUserArtTask extends AsyncTask<Void,Void,Void> {
        private ArrayList<String> artPaths;
        private String projectDirPath, createLabel;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read here while attached, since the fragment may be detached before the background
            // work ends.
            projectDirPath = ArtResources.getProjectsDir(getContext());
            createLabel = getString(R.string.create_ur_art);
        }

        @Override
        protected Void doInBackground(Void... params) {
            File projectsDir = new File(projectDirPath);
            artPaths = new ArrayList<>();
            if(projectsDir.exists() && projectsDir.isDirectory()) {
                artFiles = projectsDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".art");
                    }
                });
            }
            if (artFiles != null && artFiles.length > 0){
                for(File f: artFiles) {
                    artPaths.add(f.getAbsolutePath());
                }
            }
            // The label is appended after the files and the whole list is reversed. Files [a, b]
            // thus become [create, b, a]: the create entry is back at index 0 and the files appear
            // in reverse listing order.
            artPaths.add(createLabel);
            Collections.reverse(artPaths);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if(artPaths.size() > 0) {
                // The adapter receives the new list in place rather than being replaced as in
                // setupRecycler.
                adapter.updateItems(artPaths);

            }
            super.onPostExecute(aVoid);
        }
    }
}
