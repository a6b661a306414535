package com.zaltanex.base;

import android.content.Context;
import android.os.storage.StorageManager;

import java.io.File;

/**
 * The game's OBB expansion files, looked up by file name in the app's OBB directory.
 */
public class StorageUtil {

    /**
     * Returns where the OBB is mounted, or null when it is not mounted.
     */
    public static String getMountedObbPath(Context context, String obbFileName) {
        return storage(context).getMountedObbPath(obbFile(context, obbFileName));
    }

    public static boolean isObbMounted(Context context, String obbFileName) {
        return storage(context).isObbMounted(obbFile(context, obbFileName));
    }

    private static StorageManager storage(Context context) {
        return (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    private static String obbFile(Context context, String obbFileName) {
        return new File(context.getObbDir(), obbFileName).getAbsolutePath();
    }
}
