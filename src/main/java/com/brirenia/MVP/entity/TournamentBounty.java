/*
 * Entry type for OHH's tournament_bounties list; it declares no fields.
 */
package com.brirenia.MVP.entity;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("ohh")
public class TournamentBounty {
}
