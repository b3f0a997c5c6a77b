/*
 * Keeps one shared observable holder of an enabled flag, a label string and a list of byte-array
 * chunks. Only setEnabled notifies observers, passing no argument; label and chunk changes are
 * silent.
 */
package com.rentano.android.utils;

import java.util.ArrayList;
import java.util.Observable;

public class ObservableState extends Observable {

    public static ObservableState instance = null;
    boolean enabled = false;
    public String label;

    ArrayList<byte[]> chunks = new ArrayList<byte[]>();

    public static ObservableState getInstance() {
        if (instance == null)
            instance = new ObservableState();
        return instance;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setChanged();
        notifyObservers();
    }

    public void addChunk(byte[] chunk) {
        this.chunks.add(chunk);
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes alter the shared chunks.
     */
    public ArrayList<byte[]> getChunks() {
        return chunks;
    }

    public void clearChunks() {
        this.chunks.clear();
    }

    public String getLabel() {
        return label;
    }
}
