package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the terminal's UART UHF module (no module on this machine). A run places tags in
 * its field with setTagsInField. Once init has opened it, a single read gives the first tag in the
 * field, a continuous inventory reads each tag in the field once into the buffer (and each tag
 * placed while it runs), and the power is kept as set.
 */
public class RFIDWithUHFUART {
    private static final RFIDWithUHFUART instance = new RFIDWithUHFUART();
    private final List<UHFTAGInfo> field = new CopyOnWriteArrayList<>();
    private final Queue<UHFTAGInfo> buffer = new ConcurrentLinkedQueue<>();
    private volatile boolean open = false;
    private volatile boolean inventory = false;
    private int power = 30;

    public static RFIDWithUHFUART getInstance() {
        return instance;
    }

    public boolean init() {
        open = true;
        return true;
    }

    public boolean free() {
        stopInventory();
        open = false;
        return true;
    }

    public int getPower() {
        return open ? power : -1;
    }

    public boolean setPower(int power) {
        if (open) {
            this.power = power;
        }
        return open;
    }

    public UHFTAGInfo inventorySingleTag() {
        return open && !inventory && !field.isEmpty() ? field.get(0) : null;
    }

    public boolean startInventoryTag() {
        if (!open || inventory) {
            return false;
        }
        inventory = true;
        buffer.addAll(field);
        return true;
    }

    public boolean stopInventory() {
        inventory = false;
        buffer.clear();
        return true;
    }

    public UHFTAGInfo readTagFromBuffer() {
        return buffer.poll();
    }

    /** Replaces the tags in the module's field. */
    public void setTagsInField(UHFTAGInfo... tags) {
        field.clear();
        field.addAll(Arrays.asList(tags));
        if (inventory) {
            buffer.addAll(field);
        }
    }
}
