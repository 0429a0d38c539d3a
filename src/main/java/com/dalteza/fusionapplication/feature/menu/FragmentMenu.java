/*
 * Builds the main menu screen: a grid of visible menu tiles beside a home feed of quick links,
 * banners, carousel rows and an optional poll banner. onCreateView inflates the layout, reads the
 * theme and user from cbreConfig and builds the grid. To do so, calculateNumberOfRows first
 * adjusts each tile's column width so that every row fills the span, and calculateTileHeight then
 * shares the window height among the rows. onViewCreated colours the grid, binds the poll banner
 * and shows the cached home model before observing HomeViewModel for fresh data. Grid taps go to
 * navigateTo and feed taps to openLink, and both hand off to MainActivity.
 */
package com.dalteza.fusionapplication.feature.menu;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.feature.polls.view.PollBanner;
import pollsheet.PollBottomSheet;
import polls.PollController;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.externalrequest.NotificationBadgeManager;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName;
import com.dalteza.fusionapplication.utility.ViewUtils;
import com.dalteza.fusionapplication.utility.UserUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import decoration.GridItemDecoration;

import listeners.ListenerHandle;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;
import com.dalteza.fusionapplication.customview.QuickLinksCardView;
import com.dalteza.fusionapplication.data.model.Resource;
import com.dalteza.fusionapplication.data.repository.AppDataRepository;
import com.dalteza.fusionapplication.data.repository.AppMenuRepository;
import com.dalteza.fusionapplication.data.repository.HomeRepository;
import com.dalteza.fusionapplication.feature.home.HomeViewModel;
import com.dalteza.fusionapplication.feature.home.HomeViewModelFactory;
import com.dalteza.fusionapplication.feature.home.model.HomeModel;
import com.dalteza.fusionapplication.feature.home.model.WhatsNewModel;
import home.BannerPagerAdapter;
import home.CarouselAdapter;
import home.WhatsNewAdapter;
import java.util.HashMap;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class FragmentMenu extends CbreFragment {
    /**
     * Root view from onCreateView. initializeControls and showHome look up their child views in
     * it.
     */
    private View view;
    private RecyclerView rvMenuList;
    private ThemeModel themeModel;
    private UserModel userModel;
    /**
     * Menu items that are not hidden, in cbreConfig order. The adapter, the span lookup and
     * navigateTo all index into it, and calculateNumberOfRows rewrites its column widths in place.
     */
    private ArrayList<MenuModel> displayList;
    /**
     * Badge listener registered in initializeControls and removed in onDestroyView.
     */
    private ListenerHandle listenerHandler;
    /**
     * Set only when the layout has a poll banner. openPoll does nothing while it is null.
     */
    private PollController pollController;

    public static FragmentMenu newInstance(Bundle extras) {
        FragmentMenu fragmentMenu = new FragmentMenu();
        fragmentMenu.setArguments(extras);
        return fragmentMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu, container, false);
        // Must run before initializeControls, which reads themeModel. Both values come from
        // cbreConfig, not from the arguments.
        this.getIntentData();
        this.initializeControls();
        AnalyticsTracker.setCurrentScreen(this.getActivity(), ScreenName.MENU.getKey());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getIntentData() {
        themeModel = this.cbreConfig.getThemeModel();
        userModel = this.cbreConfig.getUserModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skips removal when no listener was ever registered.
        if (null != listenerHandler) {
            listenerHandler.remove();
        }
    }

    private void initializeControls() {
        rvMenuList = view.findViewById(R.id.grid_menu_list);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int statusBarHeight = ViewUtils.getStatusBarHeight(getActivity());
        // On API 23 and above, a status bar taller than 24dp is treated as 0 and left out of the
        // subtraction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                statusBarHeight > (int) UiUtils.dpToPx(24, getActivity())) {
            statusBarHeight = 0;
        }
        // Height left for the grid is the screen height minus the status bar and the header. For
        // example, 1920 - (63 + 168) gives 1689 px.
        int windowHeight = displayMetrics.heightPixels - (statusBarHeight + ViewUtils.getHeaderHeight());

        displayList = new ArrayList<>();
        List<MenuModel> modelList = cbreConfig.getMenuList();
        // Only tiles with isHidden equal to 0 are kept, and any other value hides the tile. A null
        // menu list gives an empty grid.
        if (modelList != null) {
            for (MenuModel msg : modelList) {
                if (msg.isHidden == 0) {
                    displayList.add(msg);
                }
            }
        }

        Set<Integer> startingRowList = new HashSet<>();
        Set<Integer> startingColumnnList = new HashSet<>();

        int listSize = displayList.size();
        // Up to six visible tiles use two columns; seven or more use three.
        int spanCount = listSize <= 6 ? 2 : 3;
        // Also fills the two sets with the positions that start the first row and each row's first
        // column, which the border decoration needs.
        int rowCount = calculateNumberOfRows(spanCount, listSize, startingRowList, startingColumnnList);

        int gridBorderWidth = (int) themeModel.gridBorderWidth;
        Integer borderColor = themeModel.gridBorderColor;
        // A null colour becomes 0, and 0 means no borders are drawn here or counted in
        // calculateTileHeight.
        int gridBorderColor = borderColor != null ? borderColor : 0;
        NotificationBadgeManager instance = NotificationBadgeManager.getInstance(getContext());
        Map<String, Integer> badgeCountPerCategoryMap = instance.getBadgeCounts();
        // The unfiltered modelList only decides whether a height is computed; the rows come from
        // displayList.
        int tileHeight = calculateTileHeight(modelList, windowHeight, rowCount, gridBorderColor,
                gridBorderWidth);
        MenuAdapter menuAdapter = new MenuAdapter(themeModel, displayList, tileHeight, badgeCountPerCategoryMap, cbreConfig);
        // Badge changes are pushed straight to the adapter. The handle is kept so that
        // onDestroyView can unregister it.
        listenerHandler = instance.addListener(menuAdapter::onBadgeCountsChanged);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                int tileColumnWidth = displayList.get(position).tileColumnWidth;
                // A width outside 1 to spanCount falls back to one column. For example, with three
                // columns a stored width of 5 spans 1.
                return ((tileColumnWidth > 0) && (tileColumnWidth <= spanCount)) ? tileColumnWidth : 1;
            }
        };

        layoutManager.setSpanSizeLookup(spanSizeLookup);
        rvMenuList.setLayoutManager(layoutManager);
        menuAdapter.setOnItemClickListener(this::navigateTo);
        // Borders need both a non-zero colour and a positive width.
        if (gridBorderColor != 0 && gridBorderWidth > 0) {
            GridItemDecoration itemDecoration = new GridItemDecoration(rvMenuList.getContext(), spanCount, gridBorderWidth, gridBorderColor, startingRowList, startingColumnnList);
            rvMenuList.addItemDecoration(itemDecoration);
        }
        rvMenuList.setAdapter(menuAdapter);
    }

    /**
     * Walks displayList while tracking the columns left in the current row. A tile narrower than
     * what is left just uses up its columns. Any other tile is clamped to what is left and closes
     * the row. Example with span 3 and widths 2, 2, 1: the first tile leaves 1, the second is cut
     * to 1 and closes row one, and the third leaves 2 at the end. That last tile is then widened
     * to 3, giving 2 rows, row starts {0, 1} and column starts {0, 2}.
     */
    private int calculateNumberOfRows(int spanCount, int listSize, Set<Integer> startingRowList,
                                      Set<Integer> startingColumnnList) {

        int remainingTiles = spanCount;
        int tileWidth, rowCount = 0;
        for (int i = 0; i < listSize; i++) {
            // Every position before the first row closes counts as a first-row position.
            if (rowCount == 0) {
                //first row starting positions
                startingRowList.add(i);
            }
            if (remainingTiles == spanCount) {
                //first column starting positions
                startingColumnnList.add(i);
            }
            // A width of zero or less counts as one column here, but the stored value changes only
            // if it is clamped.
            tileWidth = (displayList.get(i).tileColumnWidth > 0) ? displayList.get(i).tileColumnWidth : 1;
            if (tileWidth < remainingTiles) {
                remainingTiles -= tileWidth;
            } else {
                if (tileWidth != remainingTiles) {
                    displayList.get(i).tileColumnWidth = remainingTiles;
                }
                remainingTiles = spanCount;
                //moving on to the next row
                rowCount++;
            }
        }
        // A partly filled last row is widened into its last tile. An empty list never reaches the
        // index, because remainingTiles stays at spanCount.
        if (remainingTiles != spanCount) {
            //If any remaining adding the widths to the last element
            displayList.get(listSize - 1).tileColumnWidth += remainingTiles;
            rowCount++;
        }
        return rowCount;
    }

    /**
     * Shares the grid height among the rows. Up to number_of_visible_rows rows split it equally.
     * Beyond that, each tile gets the height divided by (visible rows + 0.4), so part of the next
     * row shows. Example: 1689 px with 3 visible rows out of 5 gives 1689 / 3.4, truncated to 496
     * px.
     */
    private int calculateTileHeight(List<MenuModel> modelList, int windowHeight, int rowCount,
                                    int gridBorderColor, int gridBorderWidth) {
        int showRowCount = getContext().getResources().getInteger(R.integer.number_of_visible_rows);
        int availHeight;
        int gridBorders = 0;
        if (gridBorderColor != 0 && gridBorderWidth > 0) {
            // top and bottom gridBorders also  needs to be considered.
            gridBorders = rowCount > showRowCount ? showRowCount + 1 : rowCount + 1;
            gridBorders *= gridBorderWidth;
        }
        availHeight = windowHeight - gridBorders;
        int tileHeight = 0;
        // Zero rows or an empty model list leave the height at 0, which also avoids a divide by
        // zero.
        if (StringUtils.hasItems(modelList) && rowCount > 0) {
            if (rowCount > showRowCount) {
                // floating point factor to show overflow.
                float rowLimiter = 0.4f;
                tileHeight = (int) (availHeight / (showRowCount + rowLimiter));
            } else {
                tileHeight = availHeight / rowCount;
            }
        }
        return tileHeight;
    }

    /**
     * Handles a grid tap. It resets MainActivity's menu button, returns early for blank tiles and
     * clears badges for the tile's category, or for its action when there is no category text. It
     * then opens the tile's screen for a valid user, or shows an alert for an invalid one. Tiles
     * without an action stop after the badge step. The host is cast to MainActivity without a
     * check.
     */
    private void navigateTo(int position) {
        ((MainActivity) getActivity()).menuPressed = 0;
        ((MainActivity) getActivity()).changeMenuImage();
        // Re-read on each tap so that the validity check uses the current user.
        userModel = cbreConfig.getUserModel();
        NotificationBadgeManager instance = NotificationBadgeManager.getInstance(getContext());


        if (!StringUtils.hasItems(displayList)) {
            return;
        }
        MenuModel model = displayList.get(position);
        if (model.isBlankTile == 1){
            return;
        }

        if (model.params != null && StringUtils.hasText(model.params.category)) {
            instance.clearNotifications(model.params.category);
        } else if (model.action != null) {
            instance.clearNotifications(model.action);
        }

        if (model.action != null) {
            if (!UserUtils.isValidUser(userModel)) {
                UiUtils.showInvalidUserAlert(getContext());
            } else {
                ((MainActivity) getActivity()).addFragments(model);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The size comes from the unfiltered menu list, so hidden items count toward even or odd.
        // An odd count, or no gridColor, falls back to backgroundColor when that is set.
        if (themeModel.gridColor != null && cbreConfig.getMenuList() != null && cbreConfig.getMenuList().size() % 2 == 0) //for grid colors (odd or even list items)
            rvMenuList.setBackgroundColor(themeModel.gridColor);
        else if (themeModel.backgroundColor != null) //for background colors
            rvMenuList.setBackgroundColor(themeModel.backgroundColor);

        // The poll banner shows when the building has polls on and one is open for this user.
        PollBanner pollBanner = view.findViewById(R.id.poll_banner_id);
        // Layouts without the banner skip the controller, which leaves openPoll a no-op.
        if (pollBanner != null) {
            pollController = new PollController(getContext(), cbreConfig);
            pollController.bind(pollBanner, new PollBottomSheet(requireContext()),
                    cbreConfig.getBuildingData(), cbreConfig.getUserModel());
        }

        // The home feed: the one the start loaded (getHomeV3) at once, then HomeViewModel's refresh
        // (theme, roles, building, menu and home again).
        ViewPager2 banners = view.findViewById(R.id.home_banners);
        banners.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // BannerPagerAdapter pads the banners with the last before the first and the first
                // after the last: on reaching a copy, the pager jumps to the banner it copies.
                int last = banners.getAdapter() != null ? banners.getAdapter().getItemCount() - 1 : 0;
                if (state == ViewPager2.SCROLL_STATE_IDLE && last > 0 && banners.getCurrentItem() == 0) {
                    banners.setCurrentItem(last - 1, false);
                } else if (state == ViewPager2.SCROLL_STATE_IDLE && last > 0 && banners.getCurrentItem() == last) {
                    banners.setCurrentItem(1, false);
                }
            }
        });
        // Shows what cbreConfig already holds straight away, so the screen is filled before the
        // refresh returns.
        showHome(cbreConfig.getHomeModel());
        // Scoped to this fragment, so the same view model is reused across a configuration change.
        HomeViewModel homeViewModel = new ViewModelProvider(this, new HomeViewModelFactory(new HomeRepository(),
                new AppMenuRepository(), new AppDataRepository(), cbreConfig)).get(HomeViewModel.class);
        // Other states are ignored and the current content stays.
        homeViewModel.getState().observe(getViewLifecycleOwner(), state -> {
            if (state instanceof Resource.Success) {
                showHome(state.getData());
            }
        });
        // A refresh starts only on a fresh creation. After recreation no new refresh is started.
        if (savedInstanceState == null) {
            homeViewModel.refresh();
        }
    }

    /** Quick links (menu items whose params enable one), banners and the "what's on" rows. */
    private void showHome(HomeModel home) {
        Map<Integer, String> quickLinks = new HashMap<>();
        List<MenuModel> menuItems = cbreConfig.getMenuItems();
        // Keys are positions in cbreConfig.getMenuItems, not in displayList. Only the value "1"
        // enables a quick link.
        for (int i = 0; menuItems != null && i < menuItems.size(); i++) {
            MenuParamsModel params = menuItems.get(i).params;
            if (params != null && "1".equals(params.quicklinkEnabled)) {
                quickLinks.put(i, params.quicklinkPosition);
            }
        }
        // The card has four places: it shows once four menu items are quick links.
        QuickLinksCardView quickLinksCard = view.findViewById(R.id.home_quick_links);
        quickLinksCard.setVisibility(quickLinks.size() >= 4 ? View.VISIBLE : View.GONE);
        // With fewer than four, the card is hidden and any links set earlier stay in it.
        if (quickLinks.size() >= 4) {
            quickLinksCard.setQuickLinks(quickLinks);
        }
        // A null home still updates the quick links but leaves the banners and carousel as they
        // were.
        if (home == null) {
            return;
        }
        ViewPager2 banners = view.findViewById(R.id.home_banners);
        if (StringUtils.hasItems(home.banners)) {
            BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(this);
            bannerAdapter.addBanners(new ArrayList<>(home.banners));
            banners.setAdapter(bannerAdapter);
            // Starts on index 1, the first real banner, because index 0 is the padding copy.
            banners.setCurrentItem(1, false);
        }
        // An empty banner list hides the pager, but any earlier adapter stays attached.
        banners.setVisibility(StringUtils.hasItems(home.banners) ? View.VISIBLE : View.GONE);

        ArrayList<WhatsNewAdapter> rows = new ArrayList<>();
        if (home.featured != null) {
            // Each inner list of featured becomes one row. An item tap passes the item's id, while
            // a row-level tap passes no id.
            for (ArrayList<WhatsNewModel> items : home.featured) {
                WhatsNewAdapter row = new WhatsNewAdapter(items, cbreConfig.getUserModel());
                row.setItemListener(item -> openLink(item.linkTo, item.id));
                rows.add(row);
            }
        }
        CarouselAdapter carouselAdapter = new CarouselAdapter(rows);
        carouselAdapter.setClickListener(linkTo -> openLink(linkTo, null));
        RecyclerView carousel = view.findViewById(R.id.home_carousel);
        carousel.setAdapter(carouselAdapter);
        carousel.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The poll tile: the poll the banner offers. */
    public void openPoll() {
        if (pollController != null) {
            pollController.openPoll();
        }
    }

    /** A "what's on" item or row, or a banner, links to the menu action of its screen, with the item's id. */
    public void openLink(String action, String contentId) {
        // Does nothing when the host is not a MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).startFragmentOnAction(action, UiUtils.findMenuModel(getActivity(), action), contentId);
        }
    }


}
