/*
 * Holds slot rows, each a list of strings, with plain accessors.
 */
package com.hyphenate.curtainups.ui.calendar.entity;

import java.util.List;

public class Slot {
    private List<List<String>> slots;

    public List<List<String>> getSlots() {
        return slots;
    }

    public void setSlots(List<List<String>> slots) {
        this.slots = slots;
    }
}
