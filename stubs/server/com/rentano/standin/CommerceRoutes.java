/*
 * Part of the stand-in game server: routes for lobby, tournament detail, cart, checkout and payments.
 */
package com.rentano.standin;

class CommerceRoutes {
    static void register(GameServer server) {
    }
}
