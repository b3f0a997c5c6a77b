/*
 * Stand-in for an internal type of Razorpay's checkout SDK (not served by any registry) that the in-tree
 * RzpAssist$Updater$4 needs: written from its callers, which compare dotted version names ("2.0.0"):
 * compareTo gives -1, 0 or 1 by the numbers part by part; equals and toString go by the name
 * (nothing hashes one).
 */
package com.razorpay;

final class Version {
    private final String name;

    Version(String name) {
        this.name = name;
    }

    int compareTo(Version other) {
        String[] mine = name.split("\\.");
        String[] theirs = other.name.split("\\.");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
            int b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Version && name.equals(((Version) other).name);
    }

    @Override
    public String toString() {
        return name;
    }
}
