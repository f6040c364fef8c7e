package com.velvoro.astdialplus.activities;

import com.velvoro.astdialplus.common.AppPreference;

/**
 * Picks the callback time for the lead being disposed: the same screen as setCBTimeFromCB, but
 * the time goes to the dialled lead's row.
 */
public class setCBTime extends setCBTimeFromCB {

    @Override
    protected Integer getRowServerid() {
        // These are the ids Dial.getNextLead stored, so they name the lead shown on the dial
        // screen.
        return AppPreference.getInstance(this).getDialServerID();
    }

    @Override
    protected Integer getRowDialid() {
        return AppPreference.getInstance(this).getDialDialid();
    }
}
