/*
 * Holds a list of OrgMember entries in items, null until set.
 */
package co.rallaro.sdk.api;

import java.util.List;

public class OrgMemberResponse {
    public List<OrgMember> items;
}
