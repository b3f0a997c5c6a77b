/*
 * Holds one tile's color resource id and its symbol text; GridCellFactory adds each instance
 * twice, so both tiles of a pair share one object.
 */
package com.rentano.games.memoryimprovement;

public class GridCell {

    int colorId;
    String symbol;

    public GridCell(int colorId, String symbol) {
        this.colorId = colorId;
        this.symbol = symbol;
    }

    public int getColorId() {
        return colorId;
    }

    public String getSymbol() {
        return symbol;
    }
}
