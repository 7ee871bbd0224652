/*
 * Shows one directory's entries as a list and passes a tapped entry to the host activity. onCreate
 * builds the adapter and picks the directory. onActivityCreated attaches the adapter, hides the
 * list and starts loader 0, and onCreateLoader builds a FileListLoader for currentPath.
 * onLoadFinished fills the adapter and shows the list, while onLoaderReset empties it. The host
 * activity must implement Callbacks, which onAttach checks before any click can reach it.
 */
package com.fennotro.filechooser;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.List;


/**
 * The Class FileListFragment.
 */
public class FileListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<List<File>> {

    /**
     * Implemented by the host activity: onAttach casts the activity to this type, and
     * onListItemClick calls onFileSelected with the tapped entry.
     */
    public interface Callbacks {
        /**
         * On file selected.
         *
         * @param file the file
         */
        public void onFileSelected(File file);
    }

    /**
     * The adapter.
     */
    private FileListAdapter adapter;

    /**
     * The callbacks.
     */
    private Callbacks callbacks;

    /**
     * The current path.
     */
    private String currentPath;

    /**
     * The "path" entry is read back in onCreate as the directory to list. An instance built without it
     * lists the external storage directory.
     */
    public static FileListFragment newInstance(String path) {
        FileListFragment f = new FileListFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        f.setArguments(args);
        return f;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.ListFragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for a host without Callbacks, and the rethrown exception names that
            // activity and the interface it lacks.
            callbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString()
                            + " must implement FileListFragment.Callbacks"
            );
        }
    }

    /*
         * (non-Javadoc)
         *
         * @see
         * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset
         * (android.support.v4.content.Loader)
         */
    @Override
    public void onLoaderReset(final Loader<List<File>> loader) {
        // Empties the adapter so the list keeps no entries from a loader being reset.
        adapter.clearFiles();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished
     * (android.support.v4.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(final Loader<List<File>> loader, final List<File> files) {
        adapter.setFiles(files);

        // The list animates in only while the fragment is resumed; a result that arrives earlier
        // shows the list without animation.
        if (this.isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }

    /*
        * (non-Javadoc)
        *
        * @see android.support.v4.app.ListFragment#onListItemClick
        * (android.widget.ListView, android.view.View, int, long)
        */
    @Override
    public void onListItemClick(final ListView l, final View v, final int position,
                  final long id) {
        // The adapter is read back from the ListView, and position indexes that adapter's current
        // list.
        FileListAdapter adapter = (FileListAdapter) l.getAdapter();
        if (adapter != null) {
            File file = adapter.getFile(position);

            // currentPath becomes the tapped entry's path, which onCreateLoader reads if it is
            // called again.
            currentPath = file.getAbsolutePath();

            this.callbacks.onFileSelected(file);
        }
    }

    /*
         * (non-Javadoc)
         *
         * @see android.support.v4.app.ListFragment#onCreate
         * (android.os.Bundle)
         */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created here, before onActivityCreated attaches it and starts the loader,
        // so the loader callbacks find it set.
        this.adapter = new FileListAdapter(this.getActivity());
        // Falls back to the external storage directory when getArguments() returns null.
        currentPath = getArguments() != null
                ? getArguments().getString("path")
                : Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /*
         * (non-Javadoc)
         *
         * @see
         * android.support.v4.app.ListFragment#onActivityCreated(android.os.Bundle)
         */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setEmptyText(getString(de.telrafen.fis_controlupdater.R.string.empty_directory));

        setListAdapter(this.adapter);

        // Hides the list behind the progress indicator until onLoadFinished shows it.
        setListShown(false);

        // Loader id 0 takes no arguments; if a loader with this id already exists, LoaderManager
        // reuses it and skips onCreateLoader.
        this.getLoaderManager().initLoader(0, null, this);

        super.onActivityCreated(savedInstanceState);
    }

    /*
         * (non-Javadoc)
         *
         * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader
         * (int, android.os.Bundle)
         */
    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle args) {
        // The loader lists currentPath in the background, directories before files, each group
        // sorted alphabetically, and reloads when that directory changes.
        return new FileListLoader(this.getActivity(), currentPath);
    }

}
