/*
 * A user as parsed from JSON; toUser copies it into a User, taking the text of the nested name
 * object.
 */
package co.rallaro.sdk.api.user;

import co.rallaro.sdk.api.Name;
import co.rallaro.sdk.api.User;

public class UserJsonResponse {
    public String id;
    public Name name;
    public String email;

    public User toUser() {
        User user = new User();
        user.id = id;
        // A missing name object leaves the user's name null instead of throwing.
        user.name = name != null ? name.name : null;
        user.email = email;
        return user;
    }
}
