package com.aberdeenstandard.bcnfira;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import backend.BackendServer;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.common.consts.AppSettings;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, for the job tests: the stand-in host backend first (stubs/backend),
 * then the MAIN/LAUNCHER activity of the manifest, and from there each activity that a screen starts.
 * Network replies come back on the main looper, so waiting means idling it until a condition holds.
 */
public final class AppStart {

    private static BackendServer backend;

    private AppStart() {
    }

    /** The stand-in backend, started once per test run; the app's host settings point at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = new BackendServer().start();
            androidkeystore.AndroidKeyStoreProvider.install();
        }
        // AppSettings and AppConsts may have been loaded by the application already, so the
        // setting is applied to their fields as well as to the property they read.
        System.setProperty("app.serverUrl", backend.url());
        AppSettings.serverUrl = backend.url();
        AppConsts.apiUrl = AppSettings.serverUrl + AppConsts.apiPrefix;
        AppConsts.BASE_URL_API = AppConsts.apiUrl;
        return backend;
    }

    /** Opens the launcher activity and follows the screens it starts until one stays. */
    public static Activity launch() {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        installProviders(app);
        grantRequestedPermissions(app);
        online(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        return follow(start(intent));
    }

    /** Creates the content providers of the manifest, as the platform does before the first activity (Picasso's among them). */
    private static void installProviders(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers == null) return;
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user allows every permission the app asks for (location, Bluetooth, camera, ...). */
    private static void grantRequestedPermissions(Application app) {
        try {
            String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (asked != null) shadowOf(app).grantPermissions(asked);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone is online: its active network has internet. */
    public static void online(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Creates, starts and resumes the activity that an intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the activities that {@code from} (and then each next one) starts, waiting for replies. */
    public static Activity follow(Activity from) {
        Activity current = from;
        for (int i = 0; i < 12; i++) {
            Activity screen = current;
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 3000);
            if (next[0] == null || next[0].getComponent() == null) return current;
            current = start(next[0]);
        }
        return current;
    }

    /** Idles the main looper (and lets background replies arrive) until the condition holds or time runs out. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The PINs of the seed's first building (Harbour House) and of its first tenant (Northwind Traders). */
    public static final String BUILDING_PIN = "1234";
    public static final String TENANT_PIN = "5678";

    /**
     * The first start, registered as a user does it: launcher -> walkthrough (skipped) -> building choice
     * (the first state's first building) -> building PIN -> the first tenant -> tenancy PIN -> personal
     * details -> the start again -> home, where the building's enforced terms are accepted one by one.
     * Returns the home screen (MainActivity).
     */
    public static FragmentActivity home() {
        Activity screen = launch();
        screen.findViewById(R.id.walkthrough_skip).performClick();
        screen = next(screen);
        screen.findViewById(R.id.btn_continue).performClick();
        screen = next(screen);
        EditText buildingPin = views(screen, EditText.class).get(0);
        buildingPin.setText(BUILDING_PIN);
        int[] at = new int[2];
        buildingPin.getLocationInWindow(at);
        if (at[1] < ((AppCompatActivity) screen).getSupportActionBar().getHeight()) throw new AssertionError("The building PIN is under the action bar");
        views(screen, Button.class).get(0).performClick();
        screen = next(screen);
        views(screen, ListView.class).get(0).performItemClick(null, 0, 0);
        screen = next(screen);
        EditText tenancyPin = screen.findViewById(R.id.pin_entry);
        tenancyPin.setText(TENANT_PIN);
        // The typed PIN reads on the screen's background, below the action bar
        tenancyPin.getLocationInWindow(at);
        if (ColorUtils.calculateContrast(tenancyPin.getCurrentTextColor(), ((ColorDrawable) screen.findViewById(R.id.mainLayout).getBackground()).getColor()) < 4.5
                || at[1] < ((AppCompatActivity) screen).getSupportActionBar().getHeight()) throw new AssertionError("The tenancy PIN cannot be read");
        screen.findViewById(R.id.btn_continue).performClick();
        screen = next(screen);
        java.util.List<EditText> fields = views(screen, EditText.class);
        fields.get(0).setText("Jamie");
        fields.get(1).setText("Rivera");
        fields.get(2).setText("jamie.rivera@northwind.example");
        fields.get(3).setText("7700900456");
        views(screen, Button.class).get(0).performClick();
        FragmentActivity main = (FragmentActivity) next(next(screen));
        acceptEnforcedTerms(main);
        // The screens started on the way stay listed: drop them, so a test sees only what it starts next.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        while (shadowOf(main).getNextStartedActivityForResult() != null) { }
        return main;
    }

    /** The policy screens that home opens for unaccepted enforced terms: each is accepted in turn. */
    public static void acceptEnforcedTerms(Activity home) {
        Intent[] upgrade = new Intent[1];
        if (!waitFor(() -> (upgrade[0] = shadowOf(home).getNextStartedActivity()) != null, 3000)) return;
        Activity policies = start(upgrade[0]);
        while (!policies.isFinishing()) {
            // Starts of other screens are also listed here: only the terms screens are answered.
            org.robolectric.shadows.ShadowActivity.IntentForResult[] asked = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
            if (!waitFor(() -> (asked[0] = shadowOf(policies).getNextStartedActivityForResult()) != null
                    && asked[0].intent.getComponent().getClassName().endsWith(".ActivityTerms"), 3000)) return;
            Activity terms = start(asked[0].intent);
            terms.findViewById(R.id.tvAccept).performClick();
            waitFor(terms::isFinishing, 5000);
            shadowOf(policies).receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent());
        }
    }

    /** The activity that {@code from} starts next, once it has started it. */
    public static Activity next(Activity from) {
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return start(next[0]);
    }

    /** The views of a type on the activity's screen, in layout order. */
    public static <T extends View> java.util.List<T> views(Activity activity, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    /** The ids of the text boxes and buttons a screen shows, in layout order. */
    public static java.util.List<String> shownControls(View screen) {
        java.util.List<TextView> found = new java.util.ArrayList<>();
        collect(screen, TextView.class, found);
        return found.stream().filter(v -> (v instanceof EditText || v instanceof Button) && v.isShown())
                .map(v -> v.getResources().getResourceEntryName(v.getId())).collect(java.util.stream.Collectors.toList());
    }

    private static <T extends View> void collect(View view, Class<T> type, java.util.List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Taps the home grid's tile that shows {@code title}, as a user does; fails when home offers none. */
    public static void openTile(FragmentActivity home, String title) {
        androidx.recyclerview.widget.RecyclerView grid = home.findViewById(R.id.grid_menu_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 3000);
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            androidx.recyclerview.widget.RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(i);
            if (tile != null && title.contentEquals(((android.widget.TextView) tile.itemView.findViewById(R.id.menu_title)).getText())) {
                tile.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no home tile \"" + title + "\"");
    }

    /** The fragment shown in the activity's container {@code containerId}, once one is there. */
    public static Fragment shown(FragmentActivity activity, int containerId) {
        Fragment[] f = new Fragment[1];
        waitFor(() -> (f[0] = activity.getSupportFragmentManager().findFragmentById(containerId)) != null, 3000);
        return f[0];
    }
}
