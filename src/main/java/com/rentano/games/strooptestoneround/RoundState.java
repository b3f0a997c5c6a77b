/*
 * Empty class with no members; StroopRound keeps one instance in a field.
 */
package com.rentano.games.strooptestoneround;

public class RoundState {
}
