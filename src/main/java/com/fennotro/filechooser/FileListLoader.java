package com.fennotro.filechooser;

import android.content.Context;
import android.os.FileObserver;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * The Class FileListLoader.
 */
public class FileListLoader extends AsyncTaskLoader<List<File>> {

    /**
     * The path value.
     */
    private String path;

    /**
     * The files object.
     */
    private List<File> files;

    /**
     * The file observer object.
     */
    private FileObserver observer;


    /**
     * Instantiates a new file list loader.
     *
     * @param context the context
     * @param path    the path
     */
    public FileListLoader(final Context context, final String path) {
        super(context);
        this.path = path;
    }

    /**
     * Handles a cancelled load.
     *
     * @param files the files
     */
    @Override
    public void onCanceled(final List<File> files) {
        // A cancelled result is passed on, and the observer is released once the loader has stopped.
        releaseCanceledFiles(files);
    }

    /**
     * Update result.
     *
     * @param files the files
     */
    public void updateResult(final List<File> files) {
        // When isReset() holds, the new list is not stored or delivered, and the observer is released.
        if (isReset()) {
            stopWatching(files);

            return;
        }

        // The previous list is kept only so the observer can be released after the new list is
        // stored, unless the loader is started and still watching. Passing the same list again
        // releases nothing.
        final List<File> oFiles = this.files;
        this.files = files;

        if (isStarted())
            super.deliverResult(files);

        if (oFiles != null && oFiles != files && !isStarted()) {
            stopWatching(oFiles);
        }
    }

    /**
     * Delivers a load result.
     *
     * @param files the files
     */
    @Override
    public void deliverResult(final List<File> files) {
        updateResult(files);
    }


    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
     */
    @Override
    public List<File> loadInBackground() {
        return loadFiles();
    }

    /**
     * Passes a cancelled result to the base loader and stops watching once the loader has stopped.
     *
     * @param files the files
     */
    public void releaseCanceledFiles(final List<File> files) {
        super.onCanceled(files);
        if (!isStarted())
            stopWatching(files);
    }

    /**
     * Stops the file observer.
     *
     * @param files the files
     */
    protected void stopWatching(final List<File> files) {
        // The argument is unused. The loader has a single observer, and any call stops it.
        if (observer != null) {
            observer.stopWatching();
            observer = null;
        }
    }

    /*
         * (non-Javadoc)
         *
         * @see
         * android.support.v4.content.AsyncTaskLoader#onStartLoading()
         */
    @Override
    protected void onStartLoading() {
        // A cached list is handed back at once, before any reload.
        if (files != null) {
            updateResult(files);
        }

        // The observer is reused across starts until stopWatching clears it. The next start then
        // builds a new one.
        if (observer == null) {
            // Watches only this directory. Events inside subdirectories are not reported, and
            // every listed event kind calls onContentChanged().
            observer = new FileObserver(path, FileObserver.CREATE | FileObserver.DELETE
                    | FileObserver.DELETE_SELF | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
                    | FileObserver.MODIFY | FileObserver.MOVE_SELF) {

                @Override
                public void onEvent(final int event, final String path) {
                    onContentChanged();
                }

            };
        }

        observer.startWatching();

        // A load starts when takeContentChanged() holds or when nothing has been loaded yet.
        if (takeContentChanged() || files == null)
            forceLoad();
    }

    /*
         * (non-Javadoc)
         *
         * @see
         * android.support.v4.content.AsyncTaskLoader#onStopLoading()
         */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /*
         * (non-Javadoc)
         *
         * @see
         * android.support.v4.content.AsyncTaskLoader#onReset()
         */
    @Override
    protected void onReset() {
        onStopLoading();

        if (files != null) {
            stopWatching(files);
            files = null;
        }
    }

    /**
     * Load files.
     *
     * @return the list
     */
    public List<File> loadFiles() {
        // Directories come first, then files, each group sorted with ALPHABETICAL_COMPARATOR. If
        // listFiles returns null, for example because the path is not a directory, that group is
        // skipped. A missing path therefore yields an empty list.
        final List<File> items = new ArrayList<File>();

        File file = new File(path);

        File[] directories = file.listFiles(FileUtils.DIRECTORY_FILTER);

        if (directories != null) {
            Arrays.sort(directories, FileUtils.ALPHABETICAL_COMPARATOR);

            for (File directory : directories) {
                items.add(directory);
            }
        }

        File[] files = file.listFiles(FileUtils.FILE_FILTER);

        if (files != null) {
            Arrays.sort(files, FileUtils.ALPHABETICAL_COMPARATOR);

            for (File f : files)
                items.add(f);
        }

        return items;
    }

}
