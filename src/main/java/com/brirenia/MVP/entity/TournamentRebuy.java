/*
 * Entry type for OHH's tournament_rebuys list; it declares no fields.
 */
package com.brirenia.MVP.entity;

public class TournamentRebuy {
}
