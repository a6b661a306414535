/*
 * The start: launches one platform's launcher activity under Robolectric, with the server
 * stand-ins running, and reads Unity's calls from standard input, one per line:
 *   <method> [argument]      calls that public method of the running GameActivity (a method that
 *                            takes several values gets them separated by spaces, the last one
 *                            taking the rest of the line) and prints what it returns
 *   screen                   the texts and ids of the visible views
 *   tap <view-id-name>       taps a view (dialog buttons are button1, button2, button3)
 *   type <view-id-name> <text>
 *   back                     the Back key
 *   push <title> <content>   delivers a Mi push message to the app
 *   quit                     (or the end of the input) stops
 * Between two lines the app's clock runs on as much as the wall clock did.
 * Usage: -Dplatform=toolss|ifun|xigua, and -Dlog=true to see the app's and the SDKs' log (README.md).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String[][] PLATFORMS = {
            {"toolss", "com.zaltanex.testtoolss.ToolssActivity"},
            {"ifun", "com.velrobex.micar.IfunActivity"},
            {"xigua", "com.torsavel.miracing.XiGuaActivity"},
    };

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String platform = System.getProperty("platform", "toolss");
        String launcher = null;
        for (String[] p : PLATFORMS) if (p[0].equals(platform)) launcher = p[1];
        if (launcher == null) throw new IllegalArgumentException("unknown platform " + platform);

        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        AccountServer accounts = AccountServer.start();
        StatisticsServer statistics = StatisticsServer.start();
        try {
            Device device = new Device();
            device.bindable(com.zaltanex.game.InfoStatisticsService.class);
            Activity game = device.launch(launchIntent(device, launcher));
            System.out.println("started " + game.getClass().getSimpleName() + "; type Unity's calls, screen, tap, type, back, push or quit");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            long last = System.currentTimeMillis();
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                if (line.equals("quit")) break;
                try {
                    command(device, game, line);
                } catch (Exception e) {
                    System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
                }
                device.settle();
            }
        } finally {
            accounts.stop();
            statistics.stop();
        }
    }

    /**
     * The intent the launcher sends for the activity, as the manifest declares it. As on a device,
     * where each platform ships as its own build, the other platforms' launchers are disabled, so
     * the package's launch intent resolves to this one.
     */
    public static Intent launchIntent(Device device, String launcher) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(device.app().getPackageName());
        PackageManager pm = device.app().getPackageManager();
        Intent found = null;
        for (ResolveInfo r : pm.queryIntentActivities(main, 0)) {
            if (r.activityInfo.name.equals(launcher)) {
                found = new Intent(main).setClassName(device.app(), launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                pm.setComponentEnabledSetting(new ComponentName(device.app(), r.activityInfo.name),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
        if (found == null) throw new IllegalStateException(launcher + " is not a launcher in the manifest");
        return found;
    }

    private static void command(Device device, Activity game, String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            case "screen":
                System.out.print(device.screen());
                return;
            case "tap":
                device.tap(rest);
                return;
            case "type": {
                String[] t = rest.split("\\s+", 2);
                device.type(t[0], t.length > 1 ? t[1] : "");
                return;
            }
            case "back":
                device.back();
                return;
            case "push": {
                String[] t = rest == null ? new String[]{"", ""} : rest.split("\\s+", 2);
                MiPush.deliver(device.app(), t[0], t.length > 1 ? t[1] : "");
                return;
            }
            default:
                call(game, words[0], rest);
        }
    }

    /** Calls the game activity's public method the way Unity does, and prints what it returns. */
    private static void call(Activity game, String name, String argument) throws Exception {
        // A method that takes one text gets "" when the line gives none, as Unity passes an empty
        // string; a method taking nothing comes first.
        for (boolean emptyText : new boolean[]{false, true}) {
            for (Method m : game.getClass().getMethods()) {
                if (!m.getName().equals(name)) continue;
                int n = m.getParameterCount();
                boolean empty = emptyText && argument == null && n == 1 && m.getParameterTypes()[0] == String.class;
                String[] parts = empty ? new String[]{""} : argument == null ? new String[0]
                        : n <= 1 ? new String[]{argument} : argument.split("\\s+", n);
                if (parts.length != n) continue;
                Object[] values = new Object[n];
                try {
                    for (int i = 0; i < n; i++) values[i] = convert(m.getParameterTypes()[i], parts[i]);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                Object result = m.invoke(game, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("=> " + (result instanceof Object[] ? Arrays.toString((Object[]) result)
                            : result instanceof byte[] ? ((byte[]) result).length + " bytes" : result));
                }
                return;
            }
        }
        throw new IllegalArgumentException("no public method " + name + " taking " + (argument == null ? "nothing" : "\"" + argument + "\""));
    }

    private static Object convert(Class<?> type, String text) {
        if (type == String.class) return text;
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) {
            if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException(text);
            return Boolean.parseBoolean(text);
        }
        throw new IllegalArgumentException(type.getName());
    }
}
