/*
 * Checks that the folder from the directory string resource starts with a separator and that
 * StoragePath.getDirectoryPath returns it appended directly to the external storage directory.
 */
package com.bramerel.collage.musically.grid.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.loldolls.onlinephotoeditor.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoragePathTest {

    @Test
    public void appFolderLiesUnderExternalStorage() {
        Context context = RuntimeEnvironment.getApplication();
        String folder = context.getString(R.string.directory);
        // With the leading separator, plain concatenation on the next line joins the two parts
        // with exactly one separator.
        assertEquals(File.separator, folder.substring(0, 1));
        assertEquals(Environment.getExternalStorageDirectory() + folder, StoragePath.getDirectoryPath(context));
    }
}
