/*
 * Shows the current building's tenants as a plain list of names and starts the next registration
 * step for the tapped one, passing its position along.
 */
package com.dalteza.fusionapplication.feature.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalteza.fusionapplication.feature.registration.tenancy.TenancyPinActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The building's tenants (companies); a tenant with a PIN asks for it first (TenancyPinActivity),
 * the others go on to personal details.
 */
public class ActivityChooseTenant extends BaseRegistrationActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, ActivityChooseTenant.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CompanyModel> tenants = cbreConfig.getBuildingData().tenantList;
        List<String> names = new ArrayList<>();
        // Names are added in tenant order, so a list position is also the index into tenants.
        for (CompanyModel tenant : tenants) {
            names.add(tenant.companyDisplayName != null ? tenant.companyDisplayName : tenant.companyName);
        }
        LinearLayout root = RegistrationViews.column(this);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // A height of 0 with weight 1 lets the list fill the remaining space of the column.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        list.setOnItemClickListener((parent, view, position, id) -> {
            CompanyModel tenant = tenants.get(position);
            // The position travels with the intent, and ActivityPersonalDetails looks the tenant
            // up again by this index in the building's tenant list.
            startActivity(tenant.tenancyPinEnabled
                    ? TenancyPinActivity.getIntent(this, tenant.companyID, position)
                    : ActivityPersonalDetails.getIntent(this, position));
        });
    }
}
