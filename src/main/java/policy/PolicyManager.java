package policy;

import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.ErrorResponse;
import com.dalteza.fusionapplication.data.model.request.PolicyRequestUnit;
import com.dalteza.fusionapplication.data.policy.Policies;
import com.dalteza.fusionapplication.data.policy.Policy;
import com.dalteza.fusionapplication.data.repository.PolicyRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the building's policies (terms, privacy, vendors) for the whole process, keeps them in the
 * preferences and sends the user's acceptance to the backend. CbreApplication creates the one
 * instance at start.
 */
public class PolicyManager {

    private static PolicyManager instance;

    private final AppPreferences preferences;
    private final PolicyRepository repository;
    private Policies policies;

    public PolicyManager(AppPreferences preferences, PolicyRepository repository) {
        this.preferences = preferences;
        this.repository = repository;
        this.policies = preferences.getPolicies();
        instance = this;
    }

    public static PolicyManager getInstance() {
        return instance;
    }

    public Policies getPolicies() {
        return policies;
    }

    /** Replaces the held policies, as a building response brings them. */
    public void setPolicies(Policies policies) {
        savePolicies(policies);
    }

    public void savePolicies(Policies policies) {
        this.policies = policies;
        preferences.savePolicies(policies);
    }

    /** The enforced policies the user has not accepted yet: the app asks for them before going on. */
    public List<Policy> getForceUpgradePolicies() {
        List<Policy> result = new ArrayList<>();
        if (policies == null) {
            return result;
        }
        addIfForced(result, policies.termsPolicy);
        addIfForced(result, policies.privacyPolicy);
        addIfForced(result, policies.generalVendorPolicy);
        if (policies.hasVendorPolicies()) {
            for (Policy policy : policies.vendorPolicies) {
                addIfForced(result, policy);
            }
        }
        return result;
    }

    private static void addIfForced(List<Policy> result, Policy policy) {
        if (policy != null && policy.isEnforced && !policy.isAccepted()) {
            result.add(policy);
        }
    }

    /** Sends the user's choice on one policy; on success the held copy keeps it. */
    public void submitPolicy(Policy policy, ResponseCallback<String> callback) {
        List<Policy> sent = new ArrayList<>();
        sent.add(policy);
        send(sent, callback);
    }

    /** Sends the user's choices on the vendor policies (and the general one) together. */
    public void acceptAllVendorPolicies(Policies choices, ResponseCallback<String> callback) {
        List<Policy> sent = new ArrayList<>();
        if (choices.generalVendorPolicy != null) {
            sent.add(choices.generalVendorPolicy);
        }
        if (choices.hasVendorPolicies()) {
            sent.addAll(choices.vendorPolicies);
        }
        this.policies = choices;
        send(sent, callback);
    }

    /** Once the backend has them, the sent policies count as answered (accepted or refused). */
    private void send(List<Policy> sent, ResponseCallback<String> callback) {
        List<PolicyRequestUnit> requests = new ArrayList<>();
        for (Policy policy : sent) {
            requests.add(new PolicyRequestUnit(policy));
        }
        repository.setPolicyAcceptance(requests, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                for (Policy policy : sent) {
                    policy.isPolicyChecked = true;
                }
                if (policies != null) {
                    preferences.savePolicies(policies);
                }
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                callback.onError(errorResponse);
            }
        });
    }
}
