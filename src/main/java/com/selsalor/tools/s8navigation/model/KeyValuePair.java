/*
 * Holds a string key and value, plus an optional private third string set only by the
 * three-argument constructor.
 */
package com.selsalor.tools.s8navigation.model;

public final class KeyValuePair {

    public String key;

    public String value;
    private String extra;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KeyValuePair(String key, String value, String extra) {
        this.key = key;
        this.value = value;
        this.extra = extra;
    }

}
