package co.rallaro.sdk.api;

/**
 * An identity card the user holds; its "schema" says which kind it is.
 */
public abstract class Card {
    protected String id;
    protected String schema;
    protected String orgId;
    protected Name name;
    protected String status;
    protected String photo;
    protected boolean enabled = true;
    protected boolean owner;

    public String id() {
        return id;
    }

    public String type() {
        return schema;
    }

    public String orgId() {
        return orgId;
    }

    public String name() {
        return name != null ? name.name : null;
    }

    public String status() {
        return status;
    }

    public String photo() {
        return photo;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean isOwner() {
        return owner;
    }

    /** Marks the card as the user's own when its org is one the user owns. */
    public void updateOwnerFromOrgList(java.util.List<Org> ownerOfOrg) {
        owner = false;
        if (ownerOfOrg != null && orgId != null) {
            for (Org org : ownerOfOrg) {
                if (org != null && orgId.equals(org.id)) {
                    owner = true;
                    break;
                }
            }
        }
    }

    public void setName(Name name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
