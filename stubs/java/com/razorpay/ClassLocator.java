/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * RzpAssist$Updater$2/$4 need: written from its callers, which look up a hidden (obfuscated) class by these
 * arguments and call it by reflection. The stand-in decodes nothing and names no class: every lookup fails with
 * ClassNotFoundException, which the callers' catch passes on.
 */
package com.razorpay;

final class ClassLocator {
    static Object resolve(char c, int i, int j) throws ClassNotFoundException {
        throw new ClassNotFoundException("hidden class names are not resolved by this stand-in");
    }
}
