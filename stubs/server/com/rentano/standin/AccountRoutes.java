/*
 * Part of the stand-in game server: routes for start, sign-up, sign-in, profile, settings, notifications and support.
 */
package com.rentano.standin;

class AccountRoutes {
    static void register(GameServer server) {
    }
}
