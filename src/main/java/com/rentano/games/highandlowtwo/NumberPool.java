/*
 * Keeps a pool of integers from minValue to maxValue inclusive (-6 to 6 by default, 13 values) and
 * draws random members from it. Drawing leaves the value in the pool, so callers remove used
 * values with removeValue. Once the pool is empty, the next draw calls HighAndLowTwo.clearHistory
 * and refills it. The other fields only hold settings that are read through getters.
 */
package com.rentano.games.highandlowtwo;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class NumberPool {

    private int rowCount;
    private int minValue;
    private int maxValue;

    private Random random;
    private ArrayList<Integer> pool;
    /**
     * False until the first refill, and false again once removals empty the pool; drawValue
     * refills whenever it is false.
     */
    private boolean poolReady;

    private double timeoutSeconds;
    private double hintDelay;

    public void invalidatePool() {

        poolReady = false;
    }

    public double getHintDelay() {

        return hintDelay;
    }

    public double getTimeoutSeconds() {

        return timeoutSeconds;

    }

    public void setRowCount(int rows) {

        this.rowCount = rows;
    }

    public int getMaxValue() {

        return maxValue;
    }

    public int getRowCount() {


        return this.rowCount;
    }

    public int getMinValue() {

        return this.minValue;
    }


    public void removeValue(int value) {


        Log.d("Initial>>>>>", pool.toString());

        if (pool.contains(value)) {
            // indexOf yields an int, so the index overload of remove runs and only the first match
            // is removed.
            pool.remove(pool.indexOf(value));

            if (pool.size() == 0) {
                poolReady = false;
            }
        }


        Log.d("After>>>>>>", pool.toString());
    }

    public int drawValue() {

        if (!poolReady) {

            HighAndLowTwo.clearHistory();
            refillPool();
        }

        int slot = random.nextInt(pool.size());

        return pool.get(slot).intValue();
    }

    private void refillPool() {

        pool.clear();

        for (int n = minValue; n <= maxValue; ++n) {

            pool.add(Integer.valueOf(n));
        }

        poolReady = true;
    }

    public NumberPool() {

        rowCount = 30;
        minValue = -6;
        maxValue = 6;
        timeoutSeconds = 15;
        hintDelay = 5;

        random = new Random();
        pool = new ArrayList<Integer>();
    }
}
