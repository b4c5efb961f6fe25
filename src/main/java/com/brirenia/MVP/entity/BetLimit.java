/*
 * Bet structure of a hand for the OHH record: a bet type code plus an optional cap, with null
 * fields left out of the JSON.
 */
package com.brirenia.MVP.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "bet_type",
        "bet_cap"
})
public class BetLimit {
    private String bet_type;
    // Null unless set, so a hand with no cap writes only bet_type.
    private BigDecimal bet_cap;

    public static final String BET_TYPE_NO_LIMIT = "NL";
    public static final String BET_TYPE_POT_LIMIT = "PL";
    public static final String BET_TYPE_FIXED_LIMIT = "FL";

    public String getBet_type() {
        return bet_type;
    }

    // The value must match one of the three codes exactly and case-sensitively; "nl" or null
    // throws a checked Exception naming the valid options and leaves the old value unchanged.
    public void setBet_type(String bet_type) throws Exception {
        List<String> validBetTypes = Arrays.asList(BET_TYPE_NO_LIMIT, BET_TYPE_POT_LIMIT, BET_TYPE_FIXED_LIMIT);
        if (!validBetTypes.contains(bet_type)) {
            throw new Exception("Invalid bet type: " + bet_type + ". Valid options are: " + String.join(",", validBetTypes));
        }
        this.bet_type = bet_type;
    }

    public BigDecimal getBet_cap() {
        return bet_cap;
    }

    public void setBet_cap(BigDecimal bet_cap) {
        this.bet_cap = bet_cap;
    }
}
