package codec.base64;

import java.util.ArrayList;
import java.util.List;

public class Lists {
    /**
     * @return a new {@link List}
     */
    public static List<Object> newList() {
        // Returns a fresh mutable list on every call.
        return new ArrayList<>();
    }
}
