/*
 * Keeps the activity stack as a list of Robolectric controllers, top last, and the running
 * services in a map keyed by class name. Each step runs due main-looper work, starts or stops what
 * the app requested, and advances real and looper time by 25 ms. idle repeats steps until eight in
 * a row do nothing while no app thread outside the pollers is on the stack. The screen, find and
 * tap walk the view tree of the top dialog, or else of the top activity.
 */
package com.drarano.dcc.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarano.dcc.FirmwareCheckService;
import com.drarano.dcc.MainActivity;
import com.drarano.dcc.R;
import com.drarano.dcc.master.fragment.ServiceThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stands in for the phone the app runs on (the host, with Robolectric as its Android): it launches
 * MainActivity, starts the activities and services the app asks for, runs the app until it is
 * idle, and does what a person does on the screen: show it, tap, long-press, type, pick an item,
 * open a drawer menu key, tap a notification, go back, take a screenshot. Host and the job tests
 * drive the app through it.
 */
public class Phone {
    private static final long STEP_MILLIS = 25;
    /** The screens whose own thread polls the router while they show (their anonymous Runnables). */
    private static final String POLLING_SCREENS =
            "com\\.drarano\\.dcc\\.master\\.fragment\\.(WanPortStatus|CheckInetAccess|NetworkStatisticsDetailsFragment"
            + "|DhcpDetailsFragment|MulticastGroupsFragment)\\$\\d+";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<String> outside = new ArrayList<>();
    private int toastsSeen;

    /** Launches the app as the launcher does, and runs it until it is idle. */
    public static Phone start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    public static Phone start(Intent intent) {
        PhoneWifi.boot();
        // The phone's storage is mounted: the app keeps its config backups in its DCC folder there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Phone phone = new Phone();
        phone.launch(MainActivity.class, intent);
        phone.idle();
        return phone;
    }

    // ---- running the app ----

    /** Runs the app until its main thread and its own background work have been quiet a while. */
    public void idle() {
        idle(60000);
    }

    public void idle(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            boolean worked = step();
            quiet = worked || appBusy() ? 0 : quiet + 1;
        }
    }

    /** Runs the app until the condition holds; false if it doesn't within the time. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** One turn: due main-thread work, the activities and services asked for, a little time. */
    private boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean worked = startRequested();
        try {
            Thread.sleep(STEP_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        return worked;
    }

    private boolean startRequested() {
        boolean worked = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; worked = true) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, service);
            }
            // The start id passed is the number of services this phone holds, not a per-service
            // count of starts as Android gives. Starting the same single service three times
            // passes 1 each time.
            service.withIntent(intent).startCommand(0, services.size());
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; worked = true) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; worked = true) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                // An intent for another package, or one with no component, only has its action
                // noted. screen() shows it once, and no other app opens, unlike on a phone.
                outside.add(intent.getAction());
                continue;
            }
            // With CLEAR_TOP every activity is closed before the new one launches. Android instead
            // finishes only those above an existing instance of the target, and otherwise simply
            // starts it on top.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (!activities.isEmpty()) {
                    close(activities.remove(activities.size() - 1));
                }
            }
            launch(activityClass(component.getClassName()), intent);
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                close(activities.remove(i));
                if (!activities.isEmpty() && i == activities.size()) {
                    activities.get(i - 1).resume().visible();
                }
                worked = true;
            }
        }
        return worked;
    }

    private void launch(Class<? extends Activity> type, Intent intent) {
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause();
        }
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    private static void close(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True while a thread of the app's own is at work: not its endless pollers, the service's and
     * those that a screen runs for as long as it shows (the run() of a Runnable of POLLING_SCREENS).
     */
    private static boolean appBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread() || t.getKey() instanceof ServiceThread || polls(t.getValue())) {
                continue;
            }
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith("com.drarano.dcc.")
                        && !frame.getClassName().startsWith("com.drarano.dcc.stub.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean polls(StackTraceElement[] frames) {
        for (StackTraceElement frame : frames) {
            if (frame.getMethodName().equals("run") && frame.getClassName().matches(POLLING_SCREENS)) {
                return true;
            }
        }
        return false;
    }

    /** Ends the app: its activities and services, and parks the service's polling thread. */
    public void quit() {
        while (!activities.isEmpty()) {
            close(activities.remove(activities.size() - 1));
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        if (FirmwareCheckService.th != null) {
            FirmwareCheckService.th.setStatus(true);
            FirmwareCheckService.th.interrupt();
            FirmwareCheckService.th = null;
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (t != Thread.currentThread() && frame.getClassName().startsWith("com.drarano.dcc.")
                        && !frame.getClassName().startsWith("com.drarano.dcc.stub.")) {
                    t.interrupt();
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- what is on the screen ----

    public Activity activity() {
        return activities.get(activities.size() - 1).get();
    }

    public MainActivity main() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get() instanceof MainActivity) {
                return (MainActivity) activities.get(i).get();
            }
        }
        return null;
    }

    /** The fragment MainActivity shows now. */
    public Fragment fragment() {
        return main().getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The views a person sees now: the dialog on top, else the top activity. */
    public View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    /** The text of the last toast shown, or null. */
    public String toast() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        return toasts.isEmpty() ? null : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The screen as lines: each visible view with an id or a text, its id name, type and text. */
    public String screen() {
        if (activities.isEmpty()) {
            return "== the app is closed\n";
        }
        StringBuilder out = new StringBuilder();
        Fragment fragment = main() == null ? null : fragment();
        out.append("== ").append(activity().getClass().getSimpleName());
        if (fragment != null && activity() == main()) {
            out.append(" / ").append(fragment.getClass().getSimpleName());
        }
        if (dialog() != null) {
            out.append(" [dialog]");
        }
        out.append('\n');
        describe(window(), 1, out);
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (toasts.size() > toastsSeen) {
            toastsSeen = toasts.size();
            out.append("toast: ").append(toast()).append('\n');
        }
        for (String action : outside) {
            out.append("opened outside the app: ").append(action).append('\n');
        }
        outside.clear();
        return out.toString();
    }

    private void describe(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || offPage(view)) {
            return;
        }
        String id = idName(view);
        String text = textOf(view);
        if (id != null || !text.isEmpty()) {
            out.append(new String(new char[depth]).replace('\0', ' '))
                    .append(id == null ? "-" : id).append(" : ").append(view.getClass().getSimpleName());
            if (!text.isEmpty()) {
                out.append(" \"").append(text).append('"');
            }
            if (view instanceof Checkable) {
                out.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
            }
            if (!view.isEnabled()) {
                out.append(" [disabled]");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** A page of a ViewPager other than the one it shows: a person sees only that one. */
    private static boolean offPage(View view) {
        if (!(view.getParent() instanceof ViewPager) || ((View) view.getParent()).getWidth() == 0) {
            return false;
        }
        ViewPager pager = (ViewPager) view.getParent();
        return view.getRight() <= pager.getScrollX() || view.getLeft() >= pager.getScrollX() + pager.getWidth();
    }

    private static String textOf(View view) {
        if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            View selected = ((Spinner) view).getSelectedView();
            return selected != null ? allText(selected) : item == null ? "" : item.toString();
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                return "(" + ((EditText) view).getHint() + ")";
            }
            return text.toString().replace('\n', ' ');
        }
        return "";
    }

    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = allText(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) {
                    text.append(text.length() == 0 ? "" : " | ").append(t);
                }
            }
        }
        return text.toString();
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** The visible view with this id name, or else with this text (ignoring case), or null. */
    public View find(String target) {
        View byId = find(window(), target, true);
        return byId != null ? byId : find(window(), target, false);
    }

    private View find(View view, String target, boolean byId) {
        if (view.getVisibility() != View.VISIBLE || offPage(view)) {
            return null;
        }
        if (byId ? target.equals(idName(view)) : target.equalsIgnoreCase(textOf(view).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target, byId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View need(String target) {
        View view = find(target);
        if (view == null) {
            throw new IllegalArgumentException("no view \"" + target + "\" on the screen:\n" + screen());
        }
        return view;
    }

    /** The text a view with this id name or text shows. */
    public String text(String target) {
        return textOf(need(target));
    }

    // ---- what a person does ----

    /** Taps a view by id name or text: a list row is an item click, anything else a click. */
    public void tap(String target) {
        View view = need(target);
        if (view.getParent() instanceof PagerTitleStrip) {      // a tab title: the pager turns to its page
            ViewPager pager = (ViewPager) ((View) view.getParent()).getParent();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                if (textOf(view).equals(String.valueOf(pager.getAdapter().getPageTitle(i)))) {
                    pager.setCurrentItem(i, false);
                }
            }
            idle();
            return;
        }
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.isClickable()) {
                break;      // a button, box, layout or row with its own listener takes the tap
            }
            if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof Spinner)) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        View label = view;
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.isClickable()) {
            view = control(label);      // a label beside its control (a port's number): the control
        }
        view.setPressed(true);      // as under a finger: pressed while the click runs
        // The tap is performClick alone, with no touch events, so OnTouchListeners and
        // onTouchEvent overrides never see it, unlike a finger on a device.
        view.performClick();
        view.setPressed(false);
        idle();
    }

    /** The first clickable view in the label's nearest container that has one (else the label). */
    private static View control(View label) {
        for (View v = label; v.getParent() instanceof View; ) {
            v = (View) v.getParent();
            View found = clickableIn(v);
            if (found != null) {
                return found;
            }
        }
        return label;
    }

    private static View clickableIn(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.isClickable()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickableIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void longTap(String target) {
        need(target).performLongClick();
        idle();
    }

    /** Types into a field, replacing what it held. */
    public void type(String target, String text) {
        ((TextView) need(target)).setText(text);
        idle();
    }

    /** Picks an item of a spinner or list by its text or its position. */
    public void pick(String target, String item) {
        AdapterView<?> list = (AdapterView<?>) need(target);
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object entry = list.getItemAtPosition(i);
            View row = list.getAdapter().getView(i, null, list);
            if (item.equalsIgnoreCase(allText(row)) || entry != null && item.equalsIgnoreCase(entry.toString())) {
                position = i;
                break;
            }
        }
        if (position < 0 && item.matches("\\d+")) {
            position = Integer.parseInt(item);
        }
        if (position < 0 || position >= list.getCount()) {
            throw new IllegalArgumentException("no item \"" + item + "\" in " + target);
        }
        if (list instanceof Spinner) {
            list.setSelection(position);
        } else {
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        idle();
    }

    /** Opens the drawer and taps the menu entry with this key (or group title). */
    public void menu(String key) {
        main().drawer.openDrawer(GravityCompat.START);
        idle();
        ExpandableListView drawer = (ExpandableListView) main().findViewById(R.id.drawer_list);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            long packed = -1;
            if (key.equalsIgnoreCase(String.valueOf(adapter.getGroup(g)))
                    || key.equalsIgnoreCase(main().getString(groupTitle(g))) || key.equals(GROUPS[g])) {
                packed = ExpandableListView.getPackedPositionForGroup(g);
            }
            for (int c = 0; packed == -1 && c < adapter.getChildrenCount(g); c++) {
                if (key.equals(String.valueOf(adapter.getChild(g, c)))) {
                    drawer.expandGroup(g);
                    packed = ExpandableListView.getPackedPositionForChild(g, c);
                }
            }
            if (packed != -1) {
                int flat = drawer.getFlatListPosition(packed);
                drawer.performItemClick(drawer.getChildAt(flat - drawer.getFirstVisiblePosition()), flat,
                        drawer.getItemIdAtPosition(flat));
                idle();
                return;
            }
        }
        throw new IllegalArgumentException("no menu entry \"" + key + "\"");
    }

    /** The drawer's groups as the menu JSON names them (MenuFragment's order). */
    private static final String[] GROUPS = {"home", "info", "statistics", "wifi", "net", "advanced", "firewall",
        "system", "yandex", "devices", "about"};

    private static int groupTitle(int group) {
        int[] titles = {R.string.menu_home, R.string.menu_info, R.string.status_menu_item, R.string.menu_wifi,
            R.string.menu_net, R.string.menu_advanced, R.string.menu_firewall, R.string.menu_system,
            R.string.menu_yandex, R.string.menu_devices, R.string.menu_about};
        return titles[group];
    }

    /** Taps the notification the app posted last: its own content intent is sent. */
    public void tapNotification() {
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        if (posted.isEmpty()) {
            throw new IllegalArgumentException("no notification");
        }
        try {
            // Sending the content intent leaves the notification posted. On a phone, a tap removes
            // a notification that has auto-cancel set.
            posted.get(posted.size() - 1).contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** The back key: closes the dialog on top, else goes back in the activity. */
    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // Back calls onBackPressed directly, with no key event, so onKeyDown or
            // dispatchKeyEvent overrides are skipped, unlike the back key on a device.
            dialog.onBackPressed();
        } else {
            activity().onBackPressed();
        }
        idle();
    }

    /** Saves what the screen shows as a PNG (needs @GraphicsMode(NATIVE)). */
    public void screenshot(File png) throws IOException {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
