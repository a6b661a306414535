/*
 * Stand-in for the part of an Android device that Robolectric leaves to its caller: it starts the
 * activities and services that the app starts, hands results back (onActivityResult), runs the main
 * looper and waits for the app's background threads, and lets a person or a test read the screen,
 * tap views, type into them and press Back. The start console and the tests drive the app through it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class Device {
    /** A running activity, with the one that started it for a result. */
    static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Screen requester;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Screen requester) {
            this.controller = controller;
            this.intent = intent;
            this.requester = requester;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private final List<String> bindable = new ArrayList<>();
    private final List<Object> answeredRequests = new ArrayList<>();
    private String lastToast;

    /**
     * The app's AsyncTasks run through this count: a pool thread that has been handed a task may
     * not have woken yet, so its state alone does not tell that work is pending.
     */
    private static final AtomicInteger tasks = new AtomicInteger();
    private static final Executor countedTasks = command -> {
        tasks.incrementAndGet();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                command.run();
            } finally {
                tasks.decrementAndGet();
            }
        });
    };

    public Device() {
        ShadowPausedAsyncTask.overrideExecutor(countedTasks);
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as the launcher would, then lets the app settle. */
    public Activity launch(Intent intent) {
        start(intent, null);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Readies a service for the app's bindService, as a device creates a service on its first
     * bind: Robolectric hands a bind the binder registered beforehand.
     */
    public void bindable(Class<? extends Service> cls) {
        Intent intent = new Intent(app(), cls);
        ServiceController<? extends Service> s = Robolectric.buildService(cls, intent).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), cls), s.get().onBind(intent));
        services.add(s);
        bindable.add(cls.getName());
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        for (ServiceController<? extends Service> s : services) {
            if (cls.isInstance(s.get())) return (T) s.get();
        }
        return null;
    }

    /**
     * Runs the main looper, waits for the app's background threads, starts what the app started
     * and hands results back, until nothing is left to do.
     */
    public void settle() {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (startNext() || finishDone()) continue;
            if (busy()) {
                pause(5);
                continue;
            }
            // A thread that has ended has posted its reply, so an idle looper now means done.
            if (shadowOf(Looper.getMainLooper()).isIdle()) break;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            System.out.println("toast: " + toast);
        }
    }

    private boolean startNext() {
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null && service.getComponent() != null && bindable.contains(service.getComponent().getClassName())) {
            return true;
        }
        if (service != null && service.getComponent() != null) {
            for (ServiceController<? extends Service> s : services) {
                if (s.get().getClass().getName().equals(service.getComponent().getClassName())) {
                    s.startCommand(0, 1);
                    return true;
                }
            }
            services.add(Robolectric.buildService(serviceClass(service), service).create().startCommand(0, 1));
            return true;
        }
        if (answerPermissionRequest()) return true;
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) return false;
        Screen requester = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (next.getComponent() == null) {
            System.out.println("outside the app: " + next);
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                // The person switches "draw over other apps" on in the system's screen and comes back.
                ShadowSettings.setCanDrawOverlays(true);
            }
            if (requester != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                try {
                    shadowOf(requester.controller.get()).receiveResult(next, Activity.RESULT_CANCELED, null);
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
            }
            return true;
        }
        start(next, requester);
        return true;
    }

    /**
     * The system answers a runtime permission request with what the app holds: a permission that
     * only a settings screen grants, such as drawing over other apps, stays refused here.
     */
    private boolean answerPermissionRequest() {
        for (Screen s : stack) {
            Activity a = s.controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            if (request == null || answeredRequests.contains(request)) continue;
            answeredRequests.add(request);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                boolean overlay = android.Manifest.permission.SYSTEM_ALERT_WINDOW.equals(request.requestedPermissions[i]);
                results[i] = (overlay ? Settings.canDrawOverlays(a) : a.checkSelfPermission(request.requestedPermissions[i])
                        == PackageManager.PERMISSION_GRANTED) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Screen requester) {
        Screen running = runningSingleTask(intent);
        if (running != null) {
            // A running singleTask activity gets no second instance: its task comes to the front as
            // it is, and the activity gets the intent when it is on top.
            if (running == stack.get(stack.size() - 1)) running.controller.newIntent(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (requester != null && !requester.controller.get().isFinishing()) {
            requester.controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Screen screen = new Screen(controller, intent, requester);
        stack.add(screen);
        controller.setup();
    }

    /** The running activity that the intent names, when the manifest makes it singleTask or singleInstance. */
    private Screen runningSingleTask(Intent intent) {
        int mode;
        try {
            mode = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException notDeclared) {
            return null;
        }
        if (mode != ActivityInfo.LAUNCH_SINGLE_TASK && mode != ActivityInfo.LAUNCH_SINGLE_INSTANCE) return null;
        for (Screen s : stack) {
            Activity a = s.controller.get();
            if (!a.isFinishing() && a.getComponentName().equals(intent.getComponent())) return s;
        }
        return null;
    }

    /** Ends every activity and service, as the app's process does when it goes. */
    public void shutdown() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).controller.get();
            if (!a.isFinishing()) a.finish();
            stack.get(i).controller.pause().stop().destroy();
        }
        stack.clear();
        for (ServiceController<? extends Service> s : services) s.destroy();
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends finished activities, handing each result to the activity that asked for it. */
    private boolean finishDone() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.controller.get();
            if (!a.isFinishing()) continue;
            stack.remove(i);
            boolean wasTop = i == stack.size();
            s.controller.pause().stop().destroy();
            Screen requester = s.requester;
            if (requester != null && stack.contains(requester) && !requester.controller.get().isFinishing()) {
                shadowOf(requester.controller.get()).receiveResult(s.intent,
                        shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                Screen top = stack.get(stack.size() - 1);
                if (!top.controller.get().isFinishing()) top.controller.restart().resume();
            }
            return true;
        }
        return false;
    }

    private static boolean busy() {
        if (tasks.get() > 0) return true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if (!t.isAlive() || t == Thread.currentThread()) continue;
            // A worker that sleeps or waits for work is idle; one that runs or reads a socket is not.
            boolean running = t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED;
            if (running && name.matches("Thread-\\d+")) return true;
        }
        return false;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- what a person does -----------------------------------------------------------------

    /** The dialog in front, if one shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public View find(String idName) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : null;
        View v = root == null ? null : findIn(root, idName);
        if (v == null && top() != null) v = findIn(top().getWindow().getDecorView(), idName);
        for (View overlay : overlays()) {
            if (v == null) v = findIn(overlay, idName);
        }
        return v;
    }

    /** Windows the app added itself, such as a service's floating button. */
    private List<View> overlays() {
        List<View> views = new ArrayList<>();
        Object wm = app().getSystemService(android.content.Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (!v.getClass().getName().endsWith("DecorView")) views.add(v);
        }
        return views;
    }

    private View findIn(View root, String idName) {
        for (String pkg : new String[]{"com.velrobex", "android"}) {
            int id = root.getResources().getIdentifier(idName, "id", pkg);
            if (id != 0) {
                View v = root.findViewById(id);
                if (v != null) return v;
            }
        }
        return null;
    }

    private View visible(String idName) {
        View v = find(idName);
        if (v == null || !v.isShown()) throw new IllegalArgumentException("no visible view " + idName);
        return v;
    }

    /** A finger's press and release on the view. */
    public void tap(String idName) {
        View v = visible(idName);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, 0, 0, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** Types into a text field, or picks the first item starting with this text (or at this position) in a list such as a spinner. */
    public void type(String idName, String text) {
        View v = visible(idName);
        v.requestFocus();
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            int pick = -1;
            for (int i = list.getCount() - 1; i >= 0; i--) {
                if (String.valueOf(list.getItemAtPosition(i)).startsWith(text)) pick = i;
            }
            list.setSelection(pick >= 0 ? pick : Integer.parseInt(text));
        } else {
            ((EditText) v).setText(text);
        }
        settle();
    }

    /** Presses and releases the Back key on the dialog in front, or else on the top activity. */
    public void back() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        Dialog d = dialog();
        if (d != null) {
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(up);
        } else if (top() != null) {
            top().dispatchKeyEvent(down);
            top().dispatchKeyEvent(up);
        }
        settle();
    }

    /** The texts and ids of the visible views, one per line, the dialog in front first. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Dialog d = dialog();
        if (d != null) {
            out.append("dialog:\n");
            if (d instanceof AlertDialog) {
                CharSequence message = shadowOf((AlertDialog) d).getMessage();
                if (message != null) out.append("  ").append(message).append('\n');
            }
            describe(d.getWindow().getDecorView(), out, "  ");
        }
        if (top() != null) {
            out.append(top().getClass().getSimpleName()).append(":\n");
            describe(top().getWindow().getDecorView(), out, "  ");
        }
        for (View overlay : overlays()) {
            if (!overlay.isShown()) continue;
            out.append("overlay:\n");
            describe(overlay, out, "  ");
        }
        return out.toString();
    }

    private void describe(View v, StringBuilder out, String indent) {
        if (!v.isShown()) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
            text = "(" + ((EditText) v).getHint() + ")";
        }
        if (!id.isEmpty() && !id.startsWith("action_bar") || !text.isEmpty()) {
            out.append(indent).append(v.getClass().getSimpleName());
            if (!id.isEmpty()) out.append(" #").append(id);
            if (!text.isEmpty()) out.append(" \"").append(text).append('"');
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), out, indent);
        }
    }
}
