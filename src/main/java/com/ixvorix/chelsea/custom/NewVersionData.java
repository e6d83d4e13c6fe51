/*
 * Immutable pair of an int version and a link string, both fixed at construction.
 */
package com.ixvorix.chelsea.custom;

public class NewVersionData {

    private final int version;
    private final String link;

    public NewVersionData(int version, String link) {
        this.version = version;
        this.link = link;
    }

    public int getVersion() {
        return version;
    }

    public String getLink() {
        return link;
    }
}
