/*
 * Stand-in for a type of the Play services library that the in-tree CipherRound needs: written from its
 * callers, with only the members they use.
 */
package com.google.android.gms.internal;

interface BlockProcessor {
    void transform(byte[] input, byte[] output);
}
