/*
 * Holds the Name of an org to create, fixed at construction.
 */
package co.rallaro.sdk.api;

public class CreateOrgRequest {
    public final Name name;

    public CreateOrgRequest(Name name) {
        this.name = name;
    }
}
