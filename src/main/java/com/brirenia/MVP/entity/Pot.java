/*
 * A Jackson bean for one pot: its number, total, rake and the wins paid from it, written in the
 * key order fixed above. Wins only grow through addPlayer_win.
 */
package com.brirenia.MVP.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One pot of a hand: 0 is the main pot, side pots follow by number. Null amounts are left out of
 * the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "number",
        "amount",
        "rake",
        "player_wins"
})
public class Pot {
    int number;
    // Amount and rake stay null unless set. A pot given neither is written with just its number
    // and wins.
    BigDecimal amount;
    BigDecimal rake;
    // Starts empty, so getPlayer_wins never returns null and a pot with no wins still writes
    // "player_wins":[].
    List<PlayerWin> player_wins = new ArrayList<>();

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getRake() {
        return rake;
    }

    public void setRake(BigDecimal rake) {
        this.rake = rake;
    }

    public List<PlayerWin> getPlayer_wins() {
        return player_wins;
    }

    // Appends in call order, and the JSON lists the wins in that same order.
    public void addPlayer_win(PlayerWin player_win) {
        player_wins.add(player_win);
    }
}
