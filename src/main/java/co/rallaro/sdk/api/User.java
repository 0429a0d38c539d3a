/*
 * A user's profile, cards and org lists; cards starts empty, and both org lists start null.
 */
package co.rallaro.sdk.api;

import java.util.ArrayList;
import java.util.List;

public class User {
    public String id;
    public String email;
    public String name;
    public String picture;
    public List<Card> cards = new ArrayList<>();
    public List<Org> ownerOfOrg;
    public List<Org> memberOfOrg;
}
