/*
 * Holds one entry of the app list: its name, its link and its full icon URL, all set by
 * AppListLoader.parseApps.
 */
package com.sollario.model;

public class AppItem {

    private String name;
    private String link;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
