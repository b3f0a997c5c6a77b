/*
 * Part of the stand-in game server: routes for the sdk play screens (tournament, session, leaderboard, practice) and score upload.
 */
package com.rentano.standin;

class PlayRoutes {
    static void register(GameServer server) {
    }
}
