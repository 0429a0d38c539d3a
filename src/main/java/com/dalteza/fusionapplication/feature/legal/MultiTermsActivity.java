/*
 * Lists every vendor policy with a checkbox, plus a "select all" box, and either saves the choices
 * on back (READ) or submits them through an accept button (WRITE). The Policies object comes from
 * PolicyManager and is shared: the adapter's rows, the select-all box and the save or submit calls
 * all read and change the same VendorPolicy objects. A change to one row re-checks whether all
 * policies are accepted and syncs the select-all box. A user click on select-all sets every policy
 * and redraws the list. The checkboxUserInteraction flag keeps these two directions from feeding
 * back into each other. Tapping a row's text opens ActivityTerms in READ mode for that policy.
 */
package com.dalteza.fusionapplication.feature.legal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreActivity;
import com.dalteza.fusionapplication.customview.CbreToolbar;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.customview.PolicyCheckboxLayout;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.policy.Policies;
import com.dalteza.fusionapplication.data.policy.VendorPolicy;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName;

import java.util.ArrayList;
import java.util.List;

import policy.PolicyManager;
import com.dalteza.fusionapplication.data.model.ErrorResponse;
import com.dalteza.fusionapplication.data.model.ThemeModel;

public class MultiTermsActivity extends CbreActivity {

    private Policies policies;
    private ViewGroup progressBar;
    private PolicyCheckboxLayout selectAll;

    private PolicyAdapter adapter;
    // False while the "select all" box is updated from code rather than by the user
    private boolean checkboxUserInteraction = true;
    /**
     * Read from the Intent in setupBottomLayout, and null when no extra is given, in which case
     * neither the bar is shown nor anything is saved on back.
     */
    private Mode mode;

    public static Intent createIntent(Context context, Mode mode) {
        return new Intent(context, MultiTermsActivity.class).putExtra("Modifiable_Key", mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_terms);

        ThemeModel theme = cbreConfig.getThemeModel();
        RelativeLayout rootLayout = findViewById(R.id.root_layout);
        rootLayout.setBackgroundColor(theme.backgroundColor);
        UiUtils.applyTheme(rootLayout, theme);

        CbreToolbar toolbar = findViewById(R.id.cbre_toolbar_view);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setTitle(cbreConfig.getLabels().globalVendorsTitle);

        Drawable arrow = getDrawable(R.drawable.right_arrow);
        arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // Runs before policies is loaded, which works because the accept click reads policies only
        // later, after onCreate has set it.
        setupBottomLayout();

        policies = PolicyManager.getInstance().getPolicies();
        RecyclerView rvVendorsList = findViewById(R.id.vendors_list);
        // The adapter copies policies.vendorPolicies in its constructor, so policies must be
        // loaded before this line.
        rvVendorsList.setAdapter(adapter = new PolicyAdapter());

        selectAll = findViewById(R.id.select_all_checkbox);
        // The initial state is set before any listener is attached, so it does not go through
        // setAllVendorPoliciesAccepted.
        selectAll.setChecked(policies.areAllVendorPoliciesAccepted());
        selectAll.setPolicyText(getString(R.string.select_all));
        selectAll.setOnPolicyClickListener(new PolicyCheckboxLayout.OnPolicyClickListener() {

            @Override
            public void onPolicyTextClicked() {

            }

            @Override
            public void onCheckedChanged(boolean accepted) {
                // A change made by updateSelectAllCheckbox finds the flag false and is skipped.
                // Example: with all 4 policies accepted, the user unchecks row 2, so
                // updateSelectAllCheckbox clears the flag and unchecks select-all. Here the
                // listener skips, and the other 3 stay accepted instead of all being unset.
                if (checkboxUserInteraction) {
                    policies.setAllVendorPoliciesAccepted(accepted);
                    adapter.notifyDataSetChanged();
                }
                // The flag is reset on every call so the next change counts as the user's again.
                checkboxUserInteraction = true;
            }
        });
        AnalyticsTracker.setCurrentScreen(this, ScreenName.T_C_VENDOR_LIST.getKey());
    }

    private void setupBottomLayout() {
        mode = (Mode) getIntent().getSerializableExtra("Modifiable_Key");
        // Only WRITE shows the accept bar and assigns progressBar, so in READ progressBar stays
        // null.
        if (mode == Mode.WRITE) {
            LinearLayout bottomLayout = findViewById(R.id.llBottomView);
            progressBar = findViewById(R.id.progress_bar);
            bottomLayout.setVisibility(View.VISIBLE);
            CustomTextView tvAccept = findViewById(R.id.tvAccept);
            UiUtils.applyButtonColor(tvAccept, getResources().getColor(R.color.btn_agree));
            tvAccept.setOnClickListener(view -> {
                progressBar.setVisibility(View.VISIBLE);
                // Passes the shared policies object as the checkboxes left it, and on success
                // closes through onBackPressed, which in WRITE mode only finishes.
                PolicyManager.getInstance().acceptAllVendorPolicies(policies, new ResponseCallback<String>() {

                    @Override
                    public void onError(ErrorResponse error) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        showShortToast(error.message);
                    }

                    @Override
                    public void onSuccess(String vendorPolicySubmitResponse) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        onBackPressed();
                    }
                });
            });
        }
    }

    /**
     * Touches the select-all box only when its state differs from the policies, and clears
     * checkboxUserInteraction first so the listener treats the change as coming from code.
     */
    private void updateSelectAllCheckbox() {
        boolean areAllAccepted = policies.areAllVendorPoliciesAccepted();
        if (selectAll != null && selectAll.isChecked() != areAllAccepted) {
            checkboxUserInteraction = false;
            selectAll.setChecked(areAllAccepted);
        }
    }

    @Override
    public void onBackPressed() {
        // Only READ saves the edited policies through PolicyManager and returns RESULT_OK, while
        // WRITE saves only through the accept button's submit.
        if (mode == Mode.READ) {
            PolicyManager.getInstance().savePolicies(policies);
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    public enum Mode {
        READ, WRITE
    }

    /**
     * Keeps its own list filled once in the constructor, but its elements are the same
     * VendorPolicy objects held by policies, so select-all changes show after notifyDataSetChanged
     * rebinds the rows.
     */
    private class PolicyAdapter extends RecyclerView.Adapter<PolicyAdapter.PolicyViewHolder> {

        private List<VendorPolicy> items;

        private PolicyAdapter() {
            this.items = new ArrayList<>();
            items.addAll(policies.vendorPolicies);
        }

        @Override
        public void onBindViewHolder(PolicyViewHolder holder, int position) {
            holder.bindPolicy(items.get(position), position);
        }

        @Override
        public PolicyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.policy_checkbox_item, viewGroup, false);
            return new PolicyViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        class PolicyViewHolder extends RecyclerView.ViewHolder {

            private PolicyCheckboxLayout checkboxLayout;

            private PolicyViewHolder(View itemView) {
                super(itemView);
                checkboxLayout = itemView.findViewById(R.id.policy_layout);
            }

            /**
             * The old listener is dropped before the box is set, and a new one is set on every
             * bind, so a recycled view acts on the item at its new position only.
             */
            private void bindPolicy(VendorPolicy policy, int position) {
                checkboxLayout.setPolicyText(policy.title);
                checkboxLayout.setOnPolicyClickListener(null);
                checkboxLayout.setChecked(policy.isAccepted());
                checkboxLayout.setOnPolicyClickListener(new PolicyCheckboxLayout.OnPolicyClickListener() {

                    @Override
                    public void onPolicyTextClicked() {
                        // Opens the vendor's terms read-only, so the accept and decline bar is
                        // hidden there.
                        startActivity(ActivityTerms.createIntent(MultiTermsActivity.this, policy, ActivityTerms.Mode.READ));
                    }

                    @Override
                    public void onCheckedChanged(boolean accepted) {
                        // The shared VendorPolicy is changed first, so the following check sees
                        // the new state when it syncs select-all.
                        items.get(position).setAccepted(accepted);
                        updateSelectAllCheckbox();
                    }

                });
            }
        }
    }
}
