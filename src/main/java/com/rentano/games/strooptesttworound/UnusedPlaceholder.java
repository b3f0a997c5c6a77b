/*
 * Declares an empty public class with no fields or methods.
 */
package com.rentano.games.strooptesttworound;

public class UnusedPlaceholder {
}
