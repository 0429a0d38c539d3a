/*
 * Holds an org's id and name; Card.updateOwnerFromOrgList matches cards to orgs by this id.
 */
package co.rallaro.sdk.api;

public class Org {
    public String id;
    public String name;
}
