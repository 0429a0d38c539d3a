/*
 * Shows the concierge services list, optionally narrowed to one service id or to a category.
 * onCreate reads both values from the arguments and wires the repository, interactor and
 * presenter, and onViewCreated binds the views and starts the load. The presenter answers through
 * the ConciergeListView methods, which switch between the empty-state view (for loading or for no
 * services) and the RecyclerView.
 */
package com.dalteza.fusionapplication.feature.concierge.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.EmptyStateView;
import com.dalteza.fusionapplication.customview.SpacingItemDecoration;
import com.dalteza.fusionapplication.data.repository.ConciergeRepository;
import com.dalteza.fusionapplication.feature.concierge.ModelConcierge;
import com.dalteza.fusionapplication.utility.UiUtils;

public class ConciergeListFragment extends CbreFragment implements ConciergeListPresenter.ConciergeListView {

    private EmptyStateView clEmptyState;
    private RecyclerView rvConcierge;
    private String serviceIDToQuery;
    private String category;

    private ConciergeListPresenter presenter;
    private ConciergeListInteractor interactor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read before the presenter exists, and onViewCreated later passes them
        // to the first load.
        getDataFromModel();

        ConciergeRepository repository = new ConciergeRepository();
        interactor = new ConciergeListInteractor(repository);

        // The presenter constructor registers itself as the interactor's listener, and onDestroy
        // clears that listener.
        presenter = new ConciergeListPresenter(this, interactor);

    }

    private void getDataFromModel() {
        Bundle args = getArguments();

        if (args != null) {
            // Missing keys leave these fields null.
            serviceIDToQuery = args.getString("service_id");
            category = args.getString("category");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_concierge, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clEmptyState = view.findViewById(R.id.empty_services);

        rvConcierge = view.findViewById(R.id.rvConcierge);
        rvConcierge.addItemDecoration(new SpacingItemDecoration(0, true));

        // The load goes through UiUtils.runWithContext with the current context. It comes after
        // both views are bound because showLoading updates them straight away.
        UiUtils.runWithContext(getContext(), () -> presenter.loadServices(serviceIDToQuery, category));
    }

    @Override
    public void onDestroy() {
        // A result that arrives after the user left is dropped instead of reaching this fragment.
        interactor.setListener(null);
        super.onDestroy();
    }

    @Override
    public void presentEmptyState() {
        // Reuses the empty-state view with the no-services image and text and no loader, and hides
        // the list.
        clEmptyState.setImage(AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.ic_no_services
        ));

        clEmptyState.setTitle(getStringFromResourceWrapper(R.string.empty_services));
        clEmptyState.setShowLoader(false);
        clEmptyState.setVisibility(View.VISIBLE);
        rvConcierge.setVisibility(View.GONE);

    }

    @Override
    public void setDataInView(ModelConcierge concierge) {
        // A new adapter is built for each result, using the theme from the shared config.
        rvConcierge.setAdapter(new ConciergeListAdapter(cbreConfig.getThemeModel(), concierge));
        rvConcierge.setVisibility(View.VISIBLE);
        clEmptyState.setVisibility(View.GONE);
    }

    @Override
    public void clearDataInView() {
        // Removing the adapter empties the list while a category reload is in progress.
        rvConcierge.setAdapter(null);
    }

    @Override
    protected boolean onBackPressed() {
        // Marks the home tab in the bottom navigation before the default back handling runs.
        setBottomNavigationbarHomeChecked();
        return super.onBackPressed();
    }

    @Override
    public void showLoading() {
        // The same empty-state view doubles as the loading indicator, with the spinner on and the
        // list hidden.
        clEmptyState.setImage(AppCompatResources.getDrawable(
                requireContext(),
                R.drawable.ic_building_empty_state
        ));

        clEmptyState.setTitle(getStringFromResourceWrapper(R.string.common_loading));
        clEmptyState.setShowLoader(true);
        clEmptyState.setVisibility(View.VISIBLE);
        rvConcierge.setVisibility(View.GONE);

    }

    /**
     * Reloads by category only; the service id from the arguments is not used for this query.
     */
    public void onCategorySelected(String category) {
        presenter.filterByCategory(category);
    }

    /**
     * The keys "service_id" and "category" must match those read in getDataFromModel.
     */
    public static ConciergeListFragment newInstance(String serviceID, String category) {
        ConciergeListFragment fragment = new ConciergeListFragment();
        Bundle args = new Bundle();
        args.putString("service_id", serviceID);
        args.putString("category", category);
        fragment.setArguments(args);

        return fragment;
    }

}
