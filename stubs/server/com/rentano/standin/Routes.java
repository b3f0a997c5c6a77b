/*
 * Part of the stand-in game server: registers the routes that derive answers from requests. Each area of the app
 * keeps its routes in its own class (AccountRoutes, PlayRoutes, CommerceRoutes, RewardRoutes).
 */
package com.rentano.standin;

class Routes {
    static void register(GameServer server) {
        AccountRoutes.register(server);
        PlayRoutes.register(server);
        CommerceRoutes.register(server);
        RewardRoutes.register(server);
    }
}
