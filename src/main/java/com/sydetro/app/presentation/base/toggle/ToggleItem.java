/*
 * An on/off item with an id that calls its selected or unselected listener on every setSelected
 * call, even when the state does not change.
 */
package com.sydetro.app.presentation.base.toggle;

public class ToggleItem {
    private int id;
    private boolean selected;
    private ToggleListener selectedListener;
    private ToggleListener unselectedListener;

    public interface ToggleListener {
        public void onToggle();
    }

    public ToggleItem(int id, ToggleListener selectedListener,
                      ToggleListener unselectedListener) {
        this(id, false, selectedListener, unselectedListener);
    }

    public ToggleItem(int id, boolean selected, ToggleListener selectedListener,
                      ToggleListener unselectedListener) {
        this.id = id;
        this.selectedListener = selectedListener;
        this.unselectedListener = unselectedListener;
        // Fires a listener during construction, so both listeners must be non-null and ready
        // before the item is built.
        setSelected(selected);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            this.selectedListener.onToggle();
        } else {
            this.unselectedListener.onToggle();
        }
    }

    public boolean isSelected() {
        return this.selected;
    }

    public int getId() {
        return this.id;
    }


}
