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

    public void setName(Name name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
