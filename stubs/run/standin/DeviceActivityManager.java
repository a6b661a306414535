/*
 * Stand-in for the device's memory figures, which Robolectric's ActivityManager lacks: the
 * system's memory comes from this machine's /proc/meminfo, and the process's from this JVM's heap.
 * Installed for every Robolectric run by robolectric.properties.
 */
package standin;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Each pid gets the same figure, this JVM's used heap in kilobytes, unlike Android, which measures
 * each process separately; the low-memory threshold is set here to a twentieth of total memory.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Runtime jvm = Runtime.getRuntime();
        int usedKb = (int) ((jvm.totalMemory() - jvm.freeMemory()) / 1024);
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = usedKb;
            infos[i].dalvikPrivateDirty = usedKb;
        }
        return infos;
    }

    @Override
    @Implementation
    protected void getMemoryInfo(ActivityManager.MemoryInfo info) {
        info.totalMem = meminfoKb("MemTotal:") * 1024;
        info.availMem = meminfoKb("MemAvailable:") * 1024;
        info.threshold = info.totalMem / 20;
        info.lowMemory = info.availMem < info.threshold;
    }

    private static long meminfoKb(String label) {
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
                if (line.startsWith(label)) return Long.parseLong(line.substring(label.length()).trim().split("\\s+")[0]);
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
        return 0;
    }
}
