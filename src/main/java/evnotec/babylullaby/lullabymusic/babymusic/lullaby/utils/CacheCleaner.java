/*
 * Deletes everything inside the internal and external cache folders through one shared instance,
 * leaving the two folders themselves in place.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders.
 */
public final class CacheCleaner {
    private static final CacheCleaner INSTANCE = new CacheCleaner();

    public static CacheCleaner getInstance() {
        return INSTANCE;
    }

    public void clean(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private void deleteContents(File dir) {
        // A missing folder, or a plain file (for which listFiles gives null), ends the recursion.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children are deleted first because File.delete fails on a folder that is not empty.
            deleteContents(file);
            file.delete();
        }
    }
}
