// Stands in for Glide's entry point under its shrunk name e_2; Glide reaches the same code.
package com.bumptech.glide;

import android.content.Context;

/** Loads pictures for one context. */
public class e_2 {
    final Context context;

    e_2(Context context) {
        this.context = context;
    }

    public static e_2 b(Context context) {
        return new e_2(context);
    }

    /** Starts a request for the picture file at path. */
    public RequestBuilder a(String path) {
        return new RequestBuilder(path);
    }
}
