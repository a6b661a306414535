package com.zaltanex.base;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The game's files: the hot-update files in the app's internal storage (the stored data version,
 * the game DLL and the address file), the version and the settings shipped in the APK's assets,
 * and plain file access for Unity.
 */
public class FileUtil {
    private static final String TAG = "CatDog" + FileUtil.class.getSimpleName();

    /** The APK's version asset, one line such as 0.1.19946; its copy in internal storage has the same name. */
    private static final String VERSION_FILE = "version.txt";
    /** The APK's key=value settings asset ("#" starts a comment line). */
    private static final String CONFIG_ASSET = "config.txt";

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns whether it is gone.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static byte[] readFileToBytes(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    /**
     * The absolute paths of the files under dir, its subdirectories included; none when dir does
     * not exist.
     */
    public static List<String> getfilepath(String dir) {
        List<String> paths = new ArrayList<String>();
        addFiles(new File(dir), paths);
        return paths;
    }

    private static void addFiles(File dir, List<String> paths) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addFiles(child, paths);
            } else {
                paths.add(child.getAbsolutePath());
            }
        }
    }

    public static void DeleteVersionDLLAddressFile() {
        delete(GetDataVersionPath());
        delete(GetDataDllPath() + GetDataDllName());
        delete(GetAddressPath() + GetAddressFileName());
    }

    /**
     * The version shipped in the APK, trimmed; "" when the asset is missing.
     */
    public static String GetApkVersionCode() {
        try {
            InputStream in = mContext.getAssets().open(VERSION_FILE);
            try {
                return new String(readAll(in), "UTF-8").trim();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            PLog.d(TAG, "no version asset: " + e);
            return "";
        }
    }

    /**
     * The data root in internal storage, ending with "/".
     */
    private static String dataDir() {
        return mContext.getFilesDir().getAbsolutePath() + "/";
    }

    public static String GetDataVersionPath() {
        return dataDir() + VERSION_FILE;
    }

    public static String GetDataDllPath() {
        return dataDir();
    }

    public static String GetDataDllName() {
        return "Assembly-CSharp.dll";
    }

    public static String GetAddressPath() {
        return dataDir();
    }

    public static String GetAddressFileName() {
        return "address.txt";
    }

    public static void writeDataStringToFile(String path, String text) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * The file's text, trimmed.
     */
    public static String readDataFileToString(String path) throws IOException {
        return new String(readFileToBytes(path), "UTF-8").trim();
    }

    /**
     * The stored data version; "" when none is stored.
     */
    public static String GetDataVersion() {
        try {
            return readDataFileToString(GetDataVersionPath());
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The value of key in the settings asset; "" when the key or the asset is missing.
     */
    public static String GetUrlByKey(String key) {
        HashMap<String, String> settings = Util.readFileContent(mContext, CONFIG_ASSET);
        String value = settings.get(key);
        return value == null ? "" : value;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
