package co.rallaro.sdk.api;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.Date;

public class JsonRelativeTimestampAdapter {
    @ToJson
    long toJson(@JsonSecondsFromNow Date date) {
        // Division truncates toward zero to whole seconds.
        return (date.getTime() - System.currentTimeMillis()) / 1000;
    }

    @JsonSecondsFromNow
    @FromJson
    Date fromJson(long secondsFromNow) {
        // E.g. 3600 becomes now plus 3600000 ms, fixed at parse time.
        return new Date(System.currentTimeMillis() + (secondsFromNow * 1000));
    }
}
