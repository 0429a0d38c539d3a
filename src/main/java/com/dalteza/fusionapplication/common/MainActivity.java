/*
 * Shows every signed-in screen in R.id.content and routes each request to it from the bottom tabs,
 * menu tiles, deep links and scan results. onCreate wires the tab listener and starts mobile
 * access; on a fresh start it resets to the menu grid, then opens the pending navigator
 * destination, then asks for enforced policies. Tile and deep-link requests meet in
 * startFragmentOnAction, where fragmentFor turns an action string into a CbreFragment and display
 * hands it to the fragment's own display method. Deep links first go through actionOf, which maps
 * each destination to the same action strings the tiles use. The menuPressed flag and the tab
 * listener are shared state that onTabSelected reads before any tab changes the screen.
 */
package com.dalteza.fusionapplication.common;

import com.dalteza.fusionapplication.feature.tsr.landing.TsrLandingFragment;
import com.dalteza.fusionapplication.feature.taxi.TaxiFragment;
import com.dalteza.fusionapplication.feature.legal.PolicyUpgradeActivity;
import policy.PolicyManager;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.feature.mobileaccess.MobileAccessController;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.feature.braxos.BraxosCheckUserFragment;
import com.dalteza.fusionapplication.feature.chubb.ChubbFragment;
import com.dalteza.fusionapplication.feature.dallanex.DallanexUserModel;
import com.dalteza.fusionapplication.feature.dallanex.presence.DallanexPresenceFragment;
import com.dalteza.fusionapplication.feature.dallanex.registration.DallanexRegisterFragment;
import com.dalteza.fusionapplication.feature.openpath.OpenpathCheckUserFragment;
import com.dalteza.fusionapplication.feature.scanservice.idscanner.IDScannerFragment;
import com.dalteza.fusionapplication.feature.vms.invitations.VmsInvitationListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import scanner.ScanResultListener;
import androidx.fragment.app.FragmentManager;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.externalrequest.Navigator;
import com.dalteza.fusionapplication.feature.buildinginfo.FragmentBuildingInfo;
import com.dalteza.fusionapplication.feature.comfy.main.ComfyFragment;
import com.dalteza.fusionapplication.feature.concierge.list.ConciergeListFragment;
import com.dalteza.fusionapplication.feature.scanservice.conciergescan.ConciergeScanFragment;
import com.dalteza.fusionapplication.data.model.AuthModel;
import com.dalteza.fusionapplication.feature.contactus.FragmentContactUs;
import com.dalteza.fusionapplication.feature.documents.DocumentLibraryFragment;
import com.dalteza.fusionapplication.feature.events.main.EventMainFragment;
import com.dalteza.fusionapplication.feature.settings.SettingsFragment;
import com.dalteza.fusionapplication.feature.sharedspace.sharedspace.SharedSpaceFragment;
import com.dalteza.fusionapplication.feature.webview.FragmentToolbarWebView;
import com.dalteza.fusionapplication.feature.feedback.FragmentFeedback;
import gallagher.GallagherManager;
import com.dalteza.fusionapplication.feature.hid.cards.HidCardsFragment;
import com.dalteza.fusionapplication.feature.loadingbay.LoadingBayMainFragment;
import com.dalteza.fusionapplication.feature.menu.FragmentMenu;
import com.dalteza.fusionapplication.feature.menu.MenuModel;
import com.dalteza.fusionapplication.feature.myqrcode.FragmentMyQRCode;
import com.dalteza.fusionapplication.feature.noticeboard.FragmentNoticeBoard;
import com.dalteza.fusionapplication.feature.subscription.list.SubscriptionListFragment;
import com.dalteza.fusionapplication.feature.qrdisplay.QrDisplayFragment;
import com.dalteza.fusionapplication.feature.news.NewsFragment;
import com.dalteza.fusionapplication.feature.offers.list.OffersListFragment;
import com.dalteza.fusionapplication.feature.ordering.main.OrderingMainFragment;
import com.dalteza.fusionapplication.feature.proxy.checkuser.ProxyCheckUserFragment;
import com.dalteza.fusionapplication.feature.qrscanner.QrScannerFragment;
import com.dalteza.fusionapplication.feature.scanmenu.FragmentScanMenu;
import com.dalteza.fusionapplication.feature.urlredirect.UrlRedirectFragment;
import com.dalteza.fusionapplication.utility.FragmentRouter;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Map;

/**
 * The signed-in app: the menu grid as its home, a bottom navigation and the content frame
 * (R.id.content) where every feature's screen is shown. Menu tiles, quick links, deep links and
 * notifications all open their feature through addFragments / startFragmentOnAction.
 */
public class MainActivity extends Hilt_MainActivity implements FragmentRouter {

    /** A scan started with IntentIntegrator comes back here: its text goes to the screen shown. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null when the request code is not the scanner's, so results of
        // other activities fall through to super below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content);
        // A scan is consumed only when it has contents and the shown screen implements
        // ScanResultListener; a cancelled scan (null contents) or any other screen goes on to
        // super.
        if (result != null && result.getContents() != null && shown instanceof ScanResultListener) {
            ((ScanResultListener) shown).onScanResult(result.getContents());
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 1 while the menu tab is the open tab; the menu grid resets it when a tile is tapped. */
    public int menuPressed = 0;

    private BottomNavigationView bottomNavigation;
    /**
     * While non-null, every tab tap goes to this listener instead of navigating; setListener(null)
     * gives tab navigation back.
     */
    private IntEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // The boolean returned by onTabSelected decides whether the tapped item becomes selected,
        // so false keeps the old tab highlighted.
        bottomNavigation.setOnItemSelectedListener(item -> onTabSelected(item.getItemId()));

        // The access SDKs the building enables start when home opens, as after a reboot.
        MobileAccessController mobileAccess = ((CbreApplication) getApplication()).getMobileAccessManager();
        // getMobileAccessManager may give null, and then no access SDK is started here.
        if (mobileAccess != null) {
            mobileAccess.start();
        }
        // Only on a fresh start: after recreation the FragmentManager restores the screens it had,
        // and resetting to home or reopening the deep link would replace them.
        if (savedInstanceState == null) {
            startFragmentHome();
            // The home grid is committed first, so the destination opens over a freshly reset
            // content frame.
            if (navigator != null) {
                openDestination(navigator);
            }
            showForcedPolicies();
        }
    }

    /** Enforced terms the user has not accepted yet are asked for, one by one, before going on. */
    private void showForcedPolicies() {
        PolicyManager policyManager = PolicyManager.getInstance();
        // The policy activity is started once for the whole list; nothing opens when the manager
        // is null or the list is empty.
        if (policyManager != null && !policyManager.getForceUpgradePolicies().isEmpty()) {
            startActivity(PolicyUpgradeActivity.getIntent(this));
        }
    }

    /**
     * While a screen has set a listener (a registration flow), tab taps only tell it (event 1) and
     * leave the screen as it is.
     */
    private boolean onTabSelected(int itemId) {
        if (listener != null) {
            listener.onEvent(1);
            // Returning false leaves the bottom navigation's selected item unchanged, so the
            // registration screen stays as it is.
            return false;
        }
        // menuPressed is set for each handled tab before changeMenuImage reads it below.
        if (itemId == R.id.nav_home) {
            menuPressed = 0;
            startFragmentHome();
        } else if (itemId == R.id.nav_menu) {
            menuPressed = 1;
            showRoot(FragmentMenu.newInstance(null));
        } else if (itemId == R.id.nav_concierge) {
            menuPressed = 0;
            // The concierge tab gets no title, content id or category, unlike the concierge tile
            // in fragmentFor.
            display(isConciergeScanner() ? ConciergeScanFragment.newInstance()
                    : com.dalteza.fusionapplication.feature.concierge.main.ConciergeMainFragment.newInstance(null, null, null));
        }
        // Runs for every handled tab, so leaving the menu tab for home or concierge puts back the
        // plain menu icon.
        changeMenuImage();
        return true;
    }

    /** Concierge staff (getUserRoles is_concierge) of a building with concierge QR scanning scan loans on the concierge tab. */
    private boolean isConciergeScanner() {
        AuthModel roles = cbreConfig.getAuthModel();
        // "1".equals tolerates a null role value. Example: scanning enabled but getIsConcierge()
        // is "0" gives false, so the tab opens ConciergeMainFragment.
        return cbreConfig.getBuildingData() != null && cbreConfig.getBuildingData().enableConciergeQrScan
                && roles != null && "1".equals(roles.getIsConcierge());
    }

    /** The menu tab shows a filled icon while it is open. */
    public void changeMenuImage() {
        bottomNavigation.getMenu().findItem(R.id.nav_menu)
                .setIcon(menuPressed == 1 ? R.drawable.core_ui_ic_menu_open : R.drawable.core_ui_ic_menu);
    }

    /**
     * Only changes which tab looks selected; startFragmentHome calls it after resetting to the
     * grid.
     */
    public void setHomeChecked() {
        bottomNavigation.getMenu().findItem(R.id.nav_home).setChecked(true);
    }

    public void setBottomNavigationVisibility(int visibility) {
        bottomNavigation.setVisibility(visibility);
    }

    public void setListener(IntEventListener listener) {
        this.listener = listener;
    }

    /** Clears every opened screen and shows the home screen. */
    @Override
    public void startFragmentHome() {
        FragmentManager manager = getSupportFragmentManager();
        // getBackStackEntryAt(0) needs at least one entry; popping it inclusively and immediately
        // removes it and everything above it, so a stack of three entries is emptied before the
        // grid is shown.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The grid replaces the content without a back-stack entry, so it stays at the bottom and
        // back cannot undo it.
        showRoot(FragmentMenu.newInstance(null));
        setHomeChecked();
    }

    private void showRoot(Fragment fragment) {
        // The fragment's class name is its tag; commitAllowingStateLoss lets this run even after
        // the state is saved, at the cost of the change being lost if that state is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    private void display(CbreFragment fragment) {
        // A null fragment is ignored, so callers can pass a factory's result directly.
        if (fragment != null) {
            fragment.display(this);
        }
    }

    @Override
    public void startEventScanFragment() {
        display(FragmentScanMenu.newInstance(null));
    }

    /** Opens the feature of a menu tile or quick link. */
    public void addFragments(MenuModel menu) {
        // A null menu opens nothing; otherwise the tile's action goes through with no content id.
        if (menu != null) {
            startFragmentOnAction(menu.action, menu, null);
        }
    }

    @Override
    public void startFragmentOnAction(String action, MenuModel menu, String contentId) {
        // A null result means the action was handled in place (polls, contact us) or has no
        // screen, and nothing is shown.
        CbreFragment fragment = fragmentFor(action, menu, contentId);
        if (fragment != null) {
            display(fragment);
        }
    }

    /** The screen of a menu action; null for an action this app has no screen for. */
    private CbreFragment fragmentFor(String action, MenuModel menu, String contentId) {
        // A switch on a null String throws NullPointerException, hence this early return.
        if (action == null) {
            return null;
        }
        String title = menu != null ? menu.title : null;
        // Title and category are null when the tile or its params are missing, and each factory
        // below receives that null.
        String category = menu != null && menu.params != null ? menu.params.category : null;
        switch (action) {
            case "building_info":
                return FragmentBuildingInfo.newInstance();
            case "event_and_classes":
                return EventMainFragment.newInstance(contentId, category);
            case "noticeboard":
                return FragmentNoticeBoard.newInstance(title, contentId);
            case "latest_news":
                return NewsFragment.newInstance(title, contentId, category);
            case "polls":
                // The tile opens the poll that the home screen's poll banner offers.
                if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof FragmentMenu) {
                    ((FragmentMenu) getSupportFragmentManager().findFragmentById(R.id.content)).openPoll();
                }
                return null;
            case "acx_building_access":
                return QrDisplayFragment.newInstance(title);
            case "food_and_beverage":
                return OrderingMainFragment.Companion.newInstance(title, contentId, category);
            case "concierge":
                return com.dalteza.fusionapplication.feature.concierge.main.ConciergeMainFragment.newInstance(title, contentId, category);
            case "settings":
            // The settings and privilege actions share the settings screen.
            case "privilege":
                return SettingsFragment.newInstance(title);
            case "offers":
                // Example: contentId "42" opens offer 42; "abc" parses to 0 and null is passed as
                // 0 without parsing.
                return OffersListFragment.newInstance(title, contentId != null ? parseId(contentId) : 0);
            case "spaces":
                return SharedSpaceFragment.Companion.newInstance(contentId, category, title);
            case "document_library":
                return DocumentLibraryFragment.Companion.newInstance(title);
            case "qr_scanner":
                return FragmentScanMenu.newInstance(title);
            case "door_qr_scanner":
                return QrScannerFragment.Companion.newInstance();
            case "gallagher_building_access":
                return GallagherManager.createFragment(getApplication(), title, null);
            case "loading_bay":
                return LoadingBayMainFragment.Companion.newInstance(title);
            case "proxy_building_access":
                return com.dalteza.fusionapplication.feature.proxy.ProxyManager.createFragment(this);
            case "mobile_access":
                return HidCardsFragment.newInstance(0, null);
            case "my_profile":
            // Profile and QR code actions share one screen.
            case "my_qr_code":
                return FragmentMyQRCode.newInstance();
            case "id_scanner":
                return IDScannerFragment.newInstance();
            case "dallanex_building_access": {
                DallanexUserModel dallanexUser = new AppPreferences(this).getDallanexUser();
                // A saved Dallanex user with a PIN goes to the presence screen; no saved user, or
                // one without a PIN, goes to registration.
                return dallanexUser != null && dallanexUser.getPin() != null
                        ? DallanexPresenceFragment.Companion.newInstance()
                        : DallanexRegisterFragment.Companion.create();
            }
            case "chubb_building_access":
                return ChubbFragment.Companion.newInstance();
            case "braxos":
                return BraxosCheckUserFragment.Companion.newInstance();
            case "openpath_building_access":
                return OpenpathCheckUserFragment.Companion.newInstance();
            case "contact_us":
                // Contact us is a bottom sheet over the current screen.
                FragmentContactUs.newInstance().show(getSupportFragmentManager(), FragmentContactUs.class.getName());
                return null;
            case "feedback":
                return FragmentFeedback.newInstance(title);
            case "comfy":
                return ComfyFragment.newInstance(title);
            case "tenant_service_request":
                // The tile's integration param is passed along, or null when the tile or its
                // params are missing.
                return TsrLandingFragment.newInstance(title, menu != null && menu.params != null ? menu.params.integration : null);
            case "taxi_service":
                return TaxiFragment.newInstance(title);
            case "visitor_management":
                return VmsInvitationListFragment.newInstance(title);
            case "subscriptions":
                return SubscriptionListFragment.newInstance(title);
            default:
                // A redirect location goes through the backend's url redirect; a plain url opens in
                // the web view.
                if (menu != null && menu.params != null && StringUtils.hasText(menu.params.location)) {
                    return UrlRedirectFragment.newInstance(title, menu.params.location, menu.params.noHeader);
                }
                if (menu != null && menu.params != null && StringUtils.hasText(menu.params.url)) {
                    // noHeader reaches the web view as a boolean, true only for "1" (null or any
                    // other value gives false), while the redirect screen above gets the raw
                    // string.
                    return FragmentToolbarWebView.newInstance(menu.params.url, "1".equals(menu.params.noHeader), true, title);
                }
                return null;
        }
    }

    /**
     * Non-numeric ids become 0 instead of throwing, e.g. "12a" gives 0.
     */
    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A deep link or notification: the destination's screen with the item and category it names. */
    private void openDestination(Navigator navigator) {
        Map<String, String> data = navigator.getData();
        // Both keys are optional; a null data map leaves item id and category null.
        String itemId = data != null ? data.get("itemId") : null;
        String category = data != null ? data.get("category") : null;
        String action = actionOf(navigator.destination);
        // The matching tile, when found, supplies the screen's title and params just as a tile tap
        // would.
        MenuModel menu = action != null ? com.dalteza.fusionapplication.utility.UiUtils.findMenuModel(this, action) : null;
        // A deep-link category is written into the found tile's params, replacing its own, so the
        // factories read it as the tile's category.
        if (menu != null && category != null && menu.params != null) {
            menu.params.category = category;
        }
        // A destination with no action gives a null action, fragmentFor returns null and nothing
        // opens over home.
        startFragmentOnAction(action, menu, itemId);
    }

    private static String actionOf(Navigator.Destination destination) {
        // Destinations not listed map to null, so fragmentFor opens nothing for them.
        switch (destination) {
            case NEWS: return "latest_news";
            case NOTICE_BOARD: return "noticeboard";
            case EVENT: return "event_and_classes";
            case CONCIERGE: return "concierge";
            case FOOD_BEV: return "food_and_beverage";
            case OFFER: return "offers";
            case SPACE: return "spaces";
            case MYPROFILE: return "my_profile";
            case HID: return "mobile_access";
            case PRIVILEGES: return "privilege";
            case GALLAGHER: return "gallagher_building_access";
            case LOADING_BAY: return "loading_bay";
            case PROXY: return "proxy_building_access";
            case DOCUMENT_LIBRARY: return "document_library";
            case QR_SCANNER: return "qr_scanner";
            case VMS: return "visitor_management";
            case TRANSPORT: return "taxi_service";
            case OPENPATH: return "openpath_building_access";
            case BRAXOS: return "braxos";
            default: return null;
        }
    }
}
