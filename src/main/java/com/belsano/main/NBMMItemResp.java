/*
 * Immutable name and icon with a mutable red-point flag for one side-menu entry. NB.loadSysParam
 * builds one entry per menu element, sets the flag only when red_point is 1, and stores the
 * entry's URL in mUrl at the same index.
 */
package com.belsano.main;

/**
 * One item of the side menu: its name, icon URL and whether it shows a red point.
 */
public class NBMMItemResp {

    private String name;
    private String icon;
    private boolean showRedPoint;

    public NBMMItemResp(String name, String icon, boolean showRedPoint) {
        this.name = name;
        this.icon = icon;
        this.showRedPoint = showRedPoint;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }
}
