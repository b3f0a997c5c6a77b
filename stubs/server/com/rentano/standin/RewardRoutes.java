/*
 * Part of the stand-in game server: routes for vault, blings, winnings, withdrawals, referrals, free tickets, orders and won products.
 */
package com.rentano.standin;

class RewardRoutes {
    static void register(GameServer server) {
    }
}
