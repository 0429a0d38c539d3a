/*
 * Holds a list of OrgMember entries in items, which starts null.
 */
package co.rallaro.sdk.api;

import java.util.List;

public class GroupMembersResponse {
    public List<OrgMember> items;
}
