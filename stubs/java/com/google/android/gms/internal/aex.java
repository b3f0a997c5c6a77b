/*
 * Stand-in for a type of the Play services library that the in-tree aga and amt needs: written from its
 * callers, with only the members they use.
 */
package com.google.android.gms.internal;

interface aex {
    void a(byte[] input, byte[] output);
}
