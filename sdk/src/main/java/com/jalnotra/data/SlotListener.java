/*
 * Web ad listener that also exposes its slot id and accepts slot state updates.
 */
package com.jalnotra.data;

public interface SlotListener extends WebAdListener {
    int getSlotId();

    void setSlotState(int state);
}
