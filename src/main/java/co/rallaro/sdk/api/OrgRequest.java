/*
 * Carries one org Name, which is final once constructed.
 */
package co.rallaro.sdk.api;

public class OrgRequest {
    public final Name name;

    public OrgRequest(Name name) {
        this.name = name;
    }
}
