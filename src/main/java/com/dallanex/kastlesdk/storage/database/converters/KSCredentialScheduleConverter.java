/*
 * Converts a list of integers to and from a JSON array string with Gson, passing null through both
 * ways, so [3, 7] is stored as "[3,7]" and read back as that list.
 */
package com.dallanex.kastlesdk.storage.database.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class KSCredentialScheduleConverter implements Serializable {

    public List<Integer> toAllegionLockTourList(String string) {
        if (string == null) {
            return null;
        }

        Gson gson = new Gson();
        // The TypeToken carries the List<Integer> element type that erasure would otherwise lose.
        Type type = new TypeToken<List<Integer>>() {
        }.getType();

        return gson.fromJson(string, type);

    }


    public  String fromCredentialScheduleList(List<Integer> list) {
        if (list == null) {
            return null;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<List<Integer>>() {
        }.getType();

        return gson.toJson(list, type);
    }
}
