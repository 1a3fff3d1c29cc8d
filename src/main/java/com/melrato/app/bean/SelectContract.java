/*
 * Pairs any payload with a changeable selected flag, so a list can track which items are chosen
 * without changing the item type itself.
 */
package com.melrato.app.bean;

public class  SelectContract<T> {

    private T data;
    private boolean isSelected;

    public SelectContract(boolean isSelected, T data) {
        this.isSelected = isSelected;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
