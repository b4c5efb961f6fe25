/*
 * Type of OHH's tournament_info field; it declares no fields.
 */
package com.brirenia.MVP.entity;

public class TournamentInfo {
}
