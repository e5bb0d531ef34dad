/*
 * Mutable holder for a tab's id, its title, and two int values: one for the selected state and one
 * for the unselected state. Each value has a getter and a setter.
 */
package com.melmevel.model;

public class Tab {

    private String id;
    private String title;
    private int tabUnselected;
    private int tabSelected;

    /**
     * Parameters come in the order selected, then unselected, the reverse of the field order;
     * swapping the arguments at a call site would swap the two states.
     */
    public Tab(String id, String title, int tabSelected, int tabUnselected) {
        this.id = id;
        this.title = title;
        this.tabUnselected = tabUnselected;
        this.tabSelected = tabSelected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTabUnselected() {
        return tabUnselected;
    }

    public void setTabUnselected(int tabUnselected) {
        this.tabUnselected = tabUnselected;
    }

    public int getTabSelected() {
        return tabSelected;
    }

    public void setTabSelected(int tabSelected) {
        this.tabSelected = tabSelected;
    }
}
