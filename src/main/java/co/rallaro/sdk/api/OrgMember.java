/*
 * Holds one member's id, email, name and role as plain strings.
 */
package co.rallaro.sdk.api;

public class OrgMember {
    public String id;
    public String email;
    public String name;
    public String role;
}
