// Stands in for the Glide image loader; the same loader as its shrunk name e_2.
package com.bumptech.glide;

import android.content.Context;

public class Glide extends e_2 {
    Glide(Context context) {
        super(context);
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public RequestBuilder load(String path) {
        return a(path);
    }
}
