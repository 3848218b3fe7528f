/*
 * Makes ToggleItems act like radio buttons that can also be turned off: select flips the chosen
 * item and turns every other selected item off.
 */
package com.sydetro.app.presentation.base.toggle;

import java.util.Arrays;
import java.util.List;

public class ToggleGroup {
    private List<ToggleItem> items;

    public ToggleGroup(ToggleItem... items) {
        this.items = Arrays.asList(items);
    }

    /**
     * Uses the first item with the id; returns false and changes nothing if none matches.
     */
    public boolean select(int id) {
        ToggleItem target = null;
        for (ToggleItem item : items) {
            if (item.getId() == id) {
                target = item;
                break;
            }
        }
        if (target != null) {
            for (ToggleItem item : items) {
                if (item.getId() != id && item.isSelected()) {
                    item.setSelected(false);
                }
            }
            if (target.isSelected()) {
                target.setSelected(false);
            } else {
                target.setSelected(true);
            }
        }
        return target != null;
    }
}
