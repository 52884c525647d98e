// Stands in for Gson under its shrunk name com.google.a.e; hands on to the real Gson.
package com.google.a;

import com.google.gson.Gson;

public class e {
    private final Gson gson = new Gson();

    /** The JSON form of the object. */
    public String a(Object src) {
        return gson.toJson(src);
    }
}
