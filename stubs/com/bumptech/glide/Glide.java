// Stands in for the Glide image loader.
package com.bumptech.glide;

import android.content.Context;

/** Loads pictures for one context. */
public class Glide {
    final Context context;

    Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    /** Starts a request for the picture file at path. */
    public RequestBuilder load(String path) {
        return new RequestBuilder(path);
    }
}
