/*
 * Per-player result for the OHH record: winnings, cashout, fee, bonus and rake contribution,
 * written in a fixed key order. Every field is boxed, so any amount that was never set is left out
 * of the JSON.
 */
package com.brirenia.MVP.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.math.BigDecimal;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "player_id",
        "win_amount",
        "cashout_amount",
        "cashout_fee",
        "bonus_amount",
        "contributed_rake"
})
public class PlayerWin {
    // Integer rather than Action's int, so an unset player_id is omitted here instead of being
    // written as 0.
    Integer player_id;
    // BigDecimal keeps chip and money amounts exact, avoiding the binary rounding that a double
    // would bring.
    BigDecimal win_amount;
    BigDecimal cashout_amount;
    BigDecimal cashout_fee;
    BigDecimal bonus_amount;
    BigDecimal contributed_rake;

    public Integer getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(Integer player_id) {
        this.player_id = player_id;
    }

    public BigDecimal getWin_amount() {
        return win_amount;
    }

    public void setWin_amount(BigDecimal win_amount) {
        this.win_amount = win_amount;
    }

    public BigDecimal getCashout_amount() {
        return cashout_amount;
    }

    public void setCashout_amount(BigDecimal cashout_amount) {
        this.cashout_amount = cashout_amount;
    }

    public BigDecimal getCashout_fee() {
        return cashout_fee;
    }

    public void setCashout_fee(BigDecimal cashout_fee) {
        this.cashout_fee = cashout_fee;
    }

    public BigDecimal getBonus_amount() {
        return bonus_amount;
    }

    public void setBonus_amount(BigDecimal bonus_amount) {
        this.bonus_amount = bonus_amount;
    }

    public BigDecimal getContributed_rake() {
        return contributed_rake;
    }

    public void setContributed_rake(BigDecimal contributed_rake) {
        this.contributed_rake = contributed_rake;
    }
}
