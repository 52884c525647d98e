// Stands in for the ads SDK's AdRequest under its shrunk name c_2.
package com.google.android.gms.ads;

public class c_2 extends AdRequest {
    /** The request builder. */
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
