package co.rallaro.sdk.api;

import java.util.List;

public class User {
    public String id;
    public String email;
    public String name;
    public String picture;
    public List<Card> cards;
    public List<Org> ownerOfOrg;
    public List<Org> memberOfOrg;
}
