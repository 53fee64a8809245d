/*
 * Shows a two-column grid whose first cell is a create label and whose other cells are .png files
 * from the user art directory. Tapping the first cell either sends the user to purchase options or
 * tells the listener to start new art. Tapping a file opens a coloring screen, or offers to resume
 * when a saved project exists for that image path. setupList fills the grid when the view is
 * built, and each onResume refreshes it through ArtLoadTask, which lists files off the main thread
 * and hands the paths to the adapter. Both listings write the shared userFiles field.
 */
package com.valnelin.namecoloring.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnelin.inapppurchase.BillingHelper;
import com.valnelin.inapppurchase.InAppPurchaseOptionsActivity;
import com.valnelin.namecoloring.ImageNumberColoringScreen;
import com.valnelin.namecoloring.NumberColoringScreen;
import com.valnelin.namecoloring.adapter.SavedArtAdapter;
import com.valnelin.namecoloring.util.AppPreferences;
import com.valnelin.namecoloring.util.ArtResources;
import com.valnelin.numbercoloring.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoArtFragment extends Fragment {
    /**
     * Holds the latest directory listing; when the directory does not exist it keeps the value
     * from the previous listing.
     */
    private File[] userFiles;
    private RecyclerView recyclerView;
    private SavedArtAdapter adapter;
    private UserArtListener listener;
    private View rootView;
    /**
     * Kept so that onDestroyView can cancel a load still in progress.
     */
    private ArtLoadTask loadTask;

    public PhotoArtFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_art, container, false);
        setupList();
        return rootView;
    }

    public void setListener(UserArtListener listener) {
        this.listener = listener;
    }

    private void setupList() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        String userArtDirPath = ArtResources.getUserArtDir(getContext());
        File directory = new File(userArtDirPath);
        ArrayList<String> pathList = new ArrayList<>();
        // The label sits at position 0, which the click handler treats as the create action.
        pathList.add(getString(R.string.create_photo_art));
        if (directory.exists() && directory.isDirectory()) {
            // Only names ending in .png are listed; listFiles returns null on an I/O error, which
            // the null check below handles.
            userFiles = directory.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".png");
                }
            });
        }
        if (userFiles != null && userFiles.length > 0) {
            for (File file : userFiles) {
                pathList.add(file.getAbsolutePath());
            }
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new SavedArtAdapter(getActivity(), pathList);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new SavedArtAdapter.SavedArtClickListener() {
            @Override
            public void onItemClick(final String path, int position) {
                if (position == 0) {
                    // Creation is blocked when the saved count is above 3 and premium is not
                    // active: a count of 3 passes, and 4 does not.
                    if (AppPreferences.getSavedCount(getContext()) > 3 && ! BillingHelper.isPremiumActive(getContext())) {

                        if(listener != null){
                            // The listener hears about the block. The purchase screen is started
                            // from the activity, so its result goes to the activity and not to
                            // this fragment.
                            listener.onPurchaseNeeded();
                        }

                        Intent intent = new Intent(getActivity(), InAppPurchaseOptionsActivity.class);
                        getActivity().startActivityForResult(intent, 104);

                    } else if(listener != null){
                        listener.onArtChosen(PhotoArtFragment.this);
                    }


                } else {
                    // Project files are named by the image path's hashCode, so a given path always
                    // maps to the same .art file; showResumeDialog rebuilds this name, and the two
                    // must stay in step.
                    String projectPath = ArtResources.getProjectsDir(getContext()) + path.hashCode() + ".art";
                    File projectFile = new File(projectPath);
                    if (projectFile.exists()) {
                        showResumeDialog(path);
                    } else {
                        // With no saved project, the image opens for a fresh coloring.
                        Intent intent = new Intent(getActivity(), ImageNumberColoringScreen.class);
                        intent.putExtra("INTENT_THUMBS", path);
                        intent.putExtra("is_color_reduced", true);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * Resume opens the saved .art project with is_project set, while start new reopens the
     * original image. Each button closes the dialog after starting its screen.
     */
    private void showResumeDialog(final String path) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_proceed_coloring, null);
        dialog.setView(dialogView);
        dialog.show();
        // The buttons are looked up after show(), once the inflated layout is attached to the
        // dialog.
        dialog.findViewById(R.id.button_resume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String projectPath = ArtResources.getProjectsDir(getContext()) + path.hashCode() + ".art";
                Intent intent = new Intent(getActivity(), NumberColoringScreen.class);
                intent.putExtra("INTENT_THUMBS", projectPath);
                intent.putExtra("is_color_reduced", true);
                intent.putExtra("is_project", true);
                startActivity(intent);
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.button_start_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ImageNumberColoringScreen.class);
                intent.putExtra("INTENT_THUMBS", path);
                intent.putExtra("is_color_reduced", true);
                startActivity(intent);
                dialog.cancel();
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        // Waits until setupList has built the adapter, then rebuilds the list on every resume so
        // that new .png files appear.
        if (adapter != null) {
            loadTask = new ArtLoadTask();
            loadTask.execute();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null && !loadTask.isCancelled()) {
            // cancel(true) keeps onPostExecute from running, so publishResult never updates an
            // adapter whose view is gone.
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Implemented by the host to handle a blocked create tap and an allowed one; neither call is
     * made when no listener is set.
     */
    public interface UserArtListener {
        public void onPurchaseNeeded();
        public void onArtChosen(Fragment fragment);
    }

    private class ArtLoadTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<String> paths;
        private String userArtDirPath, createLabel;

        @Override
        protected Void doInBackground(Void... params) {
            return loadPaths(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            publishResult(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read here while attached, since the fragment may be detached before loadPaths ends.
            userArtDirPath = ArtResources.getUserArtDir(getContext());
            createLabel = getString(R.string.create_photo_art);
        }

        /**
         * Adds the files, then the label, then reverses the list. This puts the label at position
         * 0 and the files in reverse listing order, whereas setupList keeps the listing order.
         */
        protected Void loadPaths(Void... params) {
            File directory = new File(userArtDirPath);
            paths = new ArrayList<>();
            if (directory.exists() && directory.isDirectory()) {
                userFiles = directory.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".png");
                    }
                });
            }
            if (userFiles != null && userFiles.length > 0) {
                for (File file : userFiles) {
                    paths.add(file.getAbsolutePath());
                }
            }
            paths.add(createLabel);
            Collections.reverse(paths);
            return null;
        }

        protected void publishResult(Void result) {
            // loadPaths always adds the label, so after it runs the list has at least one entry.
            if (paths.size() > 0) {
                adapter.updateItems(paths);
            }
            super.onPostExecute(result);
        }
    }


}
