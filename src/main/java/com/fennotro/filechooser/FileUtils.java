package com.fennotro.filechooser;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;


/**
 * The filters and the order that FileListLoader lists a directory with.
 */
public class FileUtils {

    /**
     * Accepts directories.
     */
    public static final FileFilter DIRECTORY_FILTER = new FileFilter() {
        @Override
        public boolean accept(final File file) {
            // A path that does not exist passes neither filter.
            return file.isDirectory();
        }
    };

    /**
     * Accepts files.
     */
    public static final FileFilter FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(final File file) {
            return file.isFile();
        }
    };

    /**
     * Orders files by name, ignoring case.
     */
    public static final Comparator<File> ALPHABETICAL_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(final File first, final File second) {
            // Names differing only in case compare equal, e.g. "a.txt" and "A.txt"; "alpha" sorts
            // before "Zeta".
            return first.getName().compareToIgnoreCase(second.getName());
        }
    };

}
