/*
 * Walks the user through every policy PolicyManager marks for forced upgrade, opening
 * ActivityTerms in FORCE_WRITE mode for each in turn. Each return with request code 123 starts the
 * next policy, and the activity finishes once the list is empty.
 */
package com.dalteza.fusionapplication.feature.legal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalteza.fusionapplication.common.base.CbreActivity;
import com.dalteza.fusionapplication.data.policy.Policy;
import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.List;

import policy.PolicyManager;

public class PolicyUpgradeActivity extends CbreActivity {

    private List<Policy> forceUpgradePolicies;

    public static Intent getIntent(Context context) {
        return new Intent(context, PolicyUpgradeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceUpgradePolicies = PolicyManager.getInstance().getForceUpgradePolicies();
        handleForceUpgrade();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancel, moves on to the next policy, and the returned
        // accept flag is not read.
        if (requestCode == 123)
            handleForceUpgrade();
    }

    // Shows the pending policies one at a time and closes once none are left
    private void handleForceUpgrade() {
        if (StringUtils.isNotEmpty(forceUpgradePolicies)) {
            // remove(0) takes the policy off the list, changing the list from
            // getForceUpgradePolicies in place, so each policy is shown once.
            startActivityForResult(ActivityTerms.createIntent(this, forceUpgradePolicies.remove(0), ActivityTerms.Mode.FORCE_WRITE), 123);
        } else
            finish();
    }

    @Override
    public void onBackPressed() {
    }
}
