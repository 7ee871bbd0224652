package com.fennotro.filechooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * The Class FileListAdapter. Each row shows a file's name.
 */
public class FileListAdapter extends BaseAdapter {

    /**
     * The inflater of the rows.
     */
    private final LayoutInflater inflater;

    /**
     * The files shown.
     */
    private List<File> files = new ArrayList<File>();

    /**
     * Instantiates a new file list adapter.
     *
     * @param context the context
     */
    public FileListAdapter(final Context context) {
        // The adapter keeps only the inflater, not the context.
        inflater = LayoutInflater.from(context);
    }

    /**
     * Shows the given files.
     *
     * @param files the files
     */
    public void setFiles(final List<File> files) {
        // The list is kept as given, not copied, so it is the loader's own list; a null list makes
        // getCount and getFile throw.
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * Shows no files. The list last set is left as it is, since the loader may still hold it.
     */
    public void clearFiles() {
        setFiles(new ArrayList<File>());
    }

    /**
     * Gets the file at a position.
     *
     * @param position the position
     * @return the file
     */
    public File getFile(final int position) {
        return files.get(position);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(final int position) {
        return getFile(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so an id does not follow a file when setFiles replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The root of simple_list_item_1 is a TextView, so the cast holds for rows inflated here;
        // false leaves attaching the row to the ListView.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getFile(position).getName());
        return view;
    }

}
