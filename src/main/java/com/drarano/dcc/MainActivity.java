/*
 * Hosts the app's main screen, with a toolbar, a navigation drawer and a content area whose
 * fragments it tracks on its own stack. On create it wipes preferences after an app version
 * change, warns when poor-network avoidance is on, cancels the update notification and starts
 * FirmwareCheckService. It then shows either a scan/login screen or the main screen, depending on
 * the saved login values. Back presses walk fragmentStack rather than the FragmentManager back
 * stack. onResume and onPause flip DCCApplication's foreground flag, which sets the service's
 * polling interval, and onResume also interrupts the polling thread.
 */
package com.drarano.dcc;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarano.dcc.fragment.BaseFragment;
import com.drarano.dcc.listener.BaseBackPressedListener;
import com.drarano.dcc.listener.OnBackPressedListener;
import com.drarano.dcc.master.fragment.MainScreenFragment;
import com.drarano.dcc.master.fragment.MenuFragment;
import com.drarano.dcc.master.fragment.ScanBtnFragment;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.DialogUtils;
import com.drarano.dcc.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;

public class MainActivity extends AppCompatActivity {
    public TextView mainHeaderTxt;
    private Button scanBtn;
    public Toolbar toolbar;
    public DrawerLayout drawer;
    public ActionBarDrawerToggle toggle;
    public LinearLayout updateImageView;

    private Resources res;
    public Drawable navMenuDefaultDraweble;

    SharedPreferences prefs;
    private WifiManager wifiManager;
    NotificationManager notificationManager;
    /**
     * The app's own navigation history: the top element is the fragment shown in
     * R.id.main_fragment. Fragments are swapped with replace and never added to the
     * FragmentManager back stack.
     */
    public Stack<Fragment> fragmentStack;

    private String username;
    private String password;
    private String ipAddress;
    private String currentSSID;
    private String deviceName;

    private OnBackPressedListener onBackPressedListener;
    private boolean isEnableScanBtn;
    private boolean isChineseDevice;

    public ProgressBar progressBar;
    public LinearLayout progressBarLayout;

    /**
     * Matches the id FirmwareCheckService.sendNotification posts with, so cancel removes that
     * notification.
     */
    public static final int NOTIFICATION_ID = 1;

    static {
        // Runs once at class load, before any activity instance, so vector resources work in every
        // layout inflated here.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // Must run before getPrefsValues below: after an app upgrade the saved login values are
        // wiped, so the scan screen is shown.
        runUpdatesIfNecessary();
        initView();
        // res has to be set before isAvoidPoorInternetOn, which reads string resources through it.
        res = getResources();
        isAvoidPoorInternetOn();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // Safe to repeat on every create, since the service only starts a new polling thread when
        // none is alive.
        startService(new Intent(MainActivity.this, FirmwareCheckService.class));

        fragmentStack = new Stack<>();

        DCCLog.appendLog("");
        SharedPreferences.Editor ed = prefs.edit();
        // Set true while the activity exists and back to false in onDestroy.
        ed.putBoolean("keep_old_log_file", true);
        ed.apply();

        setMenuFragment();

        // When asked to go to login, the launching intent's extras are reused with "connecting"
        // added, and the screen opens in connecting mode.
        if (getIntent().getBooleanExtra("gotologin", false)) {
            Bundle bundle;
            if (!Utils.isNull(getIntent().getExtras())) {
                bundle = getIntent().getExtras();
            } else {
                bundle = new Bundle();
            }
            ScanBtnFragment scBtn = new ScanBtnFragment(true);
            bundle.putBoolean("connecting", true);
            scBtn.setArguments(bundle);
            pushFragmentWithoutStack(scBtn);
        } else {
            getPrefsValues();
            // Any missing login value, or a device flagged is_chinese, sends the user to the scan
            // screen instead of the main screen.
            if (Utils.isEmpty(username) || Utils.isEmpty(password) || Utils.isEmpty(ipAddress)
                    || Utils.isEmpty(currentSSID) || isChineseDevice) {
                pushFragment(new ScanBtnFragment(false));
            } else
                pushFragment(new MainScreenFragment());
        }

        setOnBackPressedListener(new BaseBackPressedListener(this));
    }


    public void setMenuFragment() {
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, new MenuFragment()).commit();
        } catch (Exception e) {

        }

    }

    /**
     * Compares the installed versionCode with the stored "lastUpdate" (default 0). For example, a
     * stored 0 against an installed 5 clears every preference, then stores 5, so this runs once
     * per version.
     */
    void runUpdatesIfNecessary() {
        try {
            int currentAppVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int oldVersionCode = prefs.getInt("lastUpdate", 0);
            if (oldVersionCode != currentAppVersionCode) {
                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();
                    editor.putInt("lastUpdate",currentAppVersionCode);
                    editor.apply();
                } catch(Throwable ignored) {

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * setSupportActionBar must come before getSupportActionBar. The navigation icon is read after
     * syncState, so it holds the icon the drawer toggle has set.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        updateImageView = (LinearLayout) findViewById(R.id.header_update_img);
        toggle.syncState();
        mainHeaderTxt = (TextView) findViewById(R.id.main_header_txt_id);
        navMenuDefaultDraweble = toolbar.getNavigationIcon();

        progressBarLayout = (LinearLayout) findViewById(R.id.header_line_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.header_line_progress);
    }

    private void isAvoidPoorInternetOn() {
        boolean isAvoidEnable = Utils.isPoorNetworkAvoidanceEnabled(this);
        if (isAvoidEnable) {
            // If the external lookup falls back to "Unknown", a generic resource phrase goes into
            // the message; otherwise the returned text is quoted inside it.
            String ssid = Utils.getExternalString(this, "com.android.settings_vector_normal",
                    "wifi_watchdog_connectivity_check", "Unknown");
            if (!Utils.isEmpty(ssid)) {
                StringBuilder stringBuilder = new StringBuilder();
                if (ssid.equals("Unknown")) {
                    stringBuilder.append(res.getString(R.string.avoid_poor_1));
                    stringBuilder.append(" ").append(res.getString(R.string.avoid_poor_connections));
                    stringBuilder.append(" ").append(res.getString(R.string.avoid_poor_text));
                } else {
                    stringBuilder.append(res.getString(R.string.avoid_poor_1));
                    stringBuilder.append(" ").append("\"").append(ssid).append("\"");
                    stringBuilder.append(" ").append(res.getString(R.string.avoid_poor_text));
                }
                DialogUtils.buildMessageDialogForAvoidPoorInternet(stringBuilder.toString(), this);

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("keep_old_log_file", false);
        ed.apply();
    }

    /**
     * The push happens before the transaction, so if the commit throws (the exception is
     * swallowed) the stack still lists a fragment that is not shown.
     */
    public void pushFragment(Fragment frg) {
        try {
            fragmentStack.push(frg);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.main_fragment, frg).commit();
        } catch (Exception e) {

        }

    }

    /**
     * Performs the same steps as pushFragment, including the push onto fragmentStack.
     */
    public void pushFragmentWithoutStack(Fragment frg) {
        try {
            fragmentStack.push(frg);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.main_fragment, frg).commit();
        } catch (Exception e) {

        }
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * For a stack of A, B, C: C is removed, B is shown again, and B.onBackPressed(B) is called.
     * Every fragment that can end up on top must be a BaseFragment, and popping the last element
     * throws.
     */
    public void popFragment() {
        fragmentStack.pop();
        BaseFragment frg = (BaseFragment) fragmentStack.get(fragmentStack.size() - 1);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.main_fragment, frg).commit();
        frg.onBackPressed(frg);
        getSupportFragmentManager();
    }

    public void clearFragments() {
        fragmentStack.removeAllElements();
    }

    /**
     * Works on the FragmentManager back stack only; fragmentStack is left unchanged.
     */
    public void popFragmentFromBackStack(Fragment fragment) {
        try {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager();
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        Log.e("MAIN","onBackPressed");
        try {
            if (fragmentStack.size() == 1) {
                finish();
            } else {
                popFragment();
            }
            getSupportFragmentManager();
        } catch (Exception e) {

        }
    }

    /**
     * Throws when fragmentStack is empty.
     */
    public Fragment getLastfragment() {
        return fragmentStack.get(fragmentStack.size() - 1);
    }

    /**
     * Unlike the service, missing ssid and device_name read as null here, and is_chinese defaults
     * to false.
     */
    private void getPrefsValues() {
        ipAddress = prefs.getString("ipAddress", "");
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        currentSSID = prefs.getString("ssid", null);
        deviceName = prefs.getString("device_name", null);
        isChineseDevice = prefs.getBoolean("is_chinese", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the interrupt, so the woken polling thread checks at once and
        // then sleeps the short foreground interval.
        DCCApplication.setForeground(true);
        if(!Utils.isNull(FirmwareCheckService.th))
            FirmwareCheckService.th.interrupt();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only sleeps that start after this use the 15-minute interval; a sleep already running is
        // not shortened.
        DCCApplication.setForeground(false);
    }

    public void setViewByDeviceMode() {
        if (prefs.getBoolean("is_extender_device", false)) {

        }
    }

    /**
     * Reads the setup.xml asset as UTF-8 and joins its lines with no separators between them;
     * returns null on an IOException.
     */
    private String getSetupXml() {
        InputStream instr;
        try {
            instr = getAssets().open("setup.xml");
            StringBuilder buf = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(instr, "UTF-8"));
            String str;
            while ((str = br.readLine()) != null) {
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }
}
