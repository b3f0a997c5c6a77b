/*
 * Pairs an animation start offset in ms with the grid positions that share it, storing the given
 * list itself rather than a copy.
 */
package com.rentano.games.birdwatchingtwo;

import java.util.ArrayList;

public class TileGroup {
    ArrayList<Integer> indices = new ArrayList<>();
    int groupStart;

    public TileGroup(int startOffset, ArrayList<Integer> tileIndices){
        groupStart = startOffset;
        indices = tileIndices;
    }

    public int getGroupStart() {
        return groupStart;
    }

    public ArrayList<Integer> getIndices() {
        return indices;
    }
}
