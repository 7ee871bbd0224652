/*
 * Robolectric tests that run the file chooser inside ledControl against a temporary folder set as
 * external storage. startOn launches the activity, shownNames idles the main looper until the
 * loader has finished and the adapter holds the expected count and then reads each row's text, and
 * shown finds the fragment now in the content container. LedControlTest imports these three
 * helpers, so their signatures are shared. The tests cover ordering, the empty text, refreshing
 * when files appear, and a host lacking the Callbacks interface.
 */
package com.fennotro.filechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.telrafen.fis_controlupdater.DeviceList;
import de.telrafen.fis_controlupdater.R;
import de.telrafen.fis_controlupdater.ledControl;

/**
 * The file chooser as the app hosts it, in ledControl.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {

    /**
     * A fresh folder for each test, deleted afterwards, so each test lists only what it creates
     * there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Starts ledControl on the external storage directory, pointed at the temporary folder.
     */
    public static ledControl startOn(File storage) {
        // Must come before the activity starts, since the fragment made without a path lists the
        // external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // The address is only carried along; no test in this class sends anything.
        Intent intent = new Intent().putExtra(DeviceList.EXTRA_DEVICE_ADDRESS, "AA:BB:CC:DD:EE:FF");
        return Robolectric.buildActivity(ledControl.class, intent).setup().get();
    }

    /**
     * Idles the main looper until the shown list has been loaded with count entries, and returns
     * the names it shows. The loader runs on its own threads and posts its result to the looper.
     */
    public static List<String> shownNames(FragmentActivity activity, int count) throws InterruptedException {
        // At most 250 rounds of 20 ms sleep, about five seconds, before failing.
        for (int i = 0; i < 250; i++) {
            // Delivers whatever the loader has posted so far; without idling, its results would
            // wait on the looper.
            shadowOf(Looper.getMainLooper()).idle();
            // Looked up again each round because a tap or a back press may have swapped in another
            // fragment.
            FileListFragment fragment = shown(activity);
            FileListAdapter adapter = (FileListAdapter) fragment.getListAdapter();
            // Both checks are needed: waiting for 0 entries would otherwise pass on the empty
            // adapter before the load finishes, or a count could match the previous folder's list.
            if (!fragment.getLoaderManager().hasRunningLoaders() && adapter.getCount() == count) {
                List<String> names = new ArrayList<String>();
                for (int position = 0; position < count; position++) {
                    // With no view to reuse, getView inflates a fresh row, so the text read is the
                    // one getView sets.
                    names.add(((TextView) adapter.getView(position, null, fragment.getListView())).getText().toString());
                }
                return names;
            }
            Thread.sleep(20);
        }
        fail("the list never showed " + count + " entries");
        // fail throws, so this only satisfies Java's need for a return.
        return null;
    }

    public static FileListFragment shown(FragmentActivity activity) {
        return (FileListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void listsFoldersThenFilesByNameIgnoringCase() throws Exception {
        folder.newFolder("Zeta");
        folder.newFolder("alpha");
        folder.newFile("b.bin");
        folder.newFile("A.txt");

        // Folders come before files, each group by name ignoring case: "alpha" precedes "Zeta"
        // although 'Z' comes before 'a' by code point.
        assertEquals(Arrays.asList("alpha", "Zeta", "A.txt", "b.bin"), shownNames(startOn(folder.getRoot()), 4));
    }

    @Test
    public void emptyFolderShowsTheEmptyText() throws Exception {
        ledControl activity = startOn(folder.getRoot());

        // Waits until loading has finished with zero rows, so the empty view is checked after the
        // load.
        shownNames(activity, 0);

        TextView empty = (TextView) shown(activity).getListView().getEmptyView();
        assertEquals(activity.getString(R.string.empty_directory), empty.getText().toString());
    }

    @Test
    public void filesCreatedInTheShownFolderAppear() throws Exception {
        folder.newFile("first.txt");
        ledControl activity = startOn(folder.getRoot());
        shownNames(activity, 1);

        // Created after the first list is shown; the list must refresh with no tap, so the loader
        // has to notice changes in the folder.
        folder.newFile("second.txt");

        assertEquals(Arrays.asList("first.txt", "second.txt"), shownNames(activity, 2));

        // A second change checks that refreshing keeps working after the first one.
        folder.newFile("third.txt");

        assertEquals(Arrays.asList("first.txt", "second.txt", "third.txt"), shownNames(activity, 3));
    }

    @Test
    public void aHostWithoutCallbacksFailsAtAttach() {
        // A plain FragmentActivity does not implement FileListFragment.Callbacks.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FileListFragment()).commit();
        try {
            // The commit is only queued; executing it runs the attach, where the cast fails.
            activity.getSupportFragmentManager().executePendingTransactions();
            fail("attached to a host without Callbacks");
        } catch (ClassCastException e) {
            assertTrue(e.getMessage().endsWith(" must implement FileListFragment.Callbacks"));
            // The message must be the host's toString followed by the suffix checked above.
            assertTrue(e.getMessage().startsWith(activity.toString()));
        }
    }
}
