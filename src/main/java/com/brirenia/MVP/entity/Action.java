/*
 * One action inside a betting round of the OHH record, written by Jackson with its fields in a
 * fixed order and any null field left out. player_id and is_allin are primitives, so they are
 * always written, with 0 or false when they were never set. cards stays null until addCard is
 * first called, so a card-free action carries no cards key.
 */
package com.brirenia.MVP.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "action_number",
        "player_id",
        "cards",
        "action",
        "amount",
        "is_allin"
})
public class Action {
    // Boxed, so an action that was never numbered has no action_number in the JSON.
    Integer action_number;
    int player_id;
    String action;
    BigDecimal amount;
    boolean is_allin;
    // Left null instead of an empty list so NON_NULL drops the key for actions that involve no
    // cards.
    List<String> cards = null;

    // Labels for the action field; setAction accepts any string and does not check it against
    // these.
    public static final String ACTION_DEALT_CARDS = "Dealt Cards";
    public static final String ACTION_MUCK_CARDS = "Mucks Cards";
    public static final String ACTION_SHOW_CARDS = "Shows Cards";
    public static final String ACTION_POST_ANTE = "Post Ante";
    public static final String ACTION_POST_SMALL_BLIND = "Post SB";
    public static final String ACTION_POST_BIG_BLIND = "Post BB";
    public static final String ACTION_STRADDLE = "Straddle";
    public static final String ACTION_POST_DEAD = "Post Dead";
    public static final String ACTION_POST_EXTRA_BLIND = "Post Extra Blind";
    public static final String ACTION_FOLD = "Fold";
    public static final String ACTION_CHECK = "Check";
    public static final String ACTION_BET = "Bet";
    public static final String ACTION_RAISE = "Raise";
    public static final String ACTION_CALL = "Call";
    public static final String ACTION_ADDED_CHIPS = "Added Chips";
    public static final String ACTION_SITS_DOWN = "Sits Down";
    public static final String ACTION_STANDS_UP = "Stands Up";

    public Integer getAction_number() {
        return action_number;
    }

    public void setAction_number(Integer action_number) {
        this.action_number = action_number;
    }

    public int getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(int player_id) {
        this.player_id = player_id;
    }

    public String getAction() { return action; }

    public void setAction(String action) {
        this.action = action;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public boolean isIs_allin() {
        return is_allin;
    }

    public void setIs_allin(boolean is_allin) {
        this.is_allin = is_allin;
    }

    public List<String> getCards() {
        return cards;
    }

    public void setCards(List<String> cards) {
        this.cards = cards;
    }

    // Creates the list on the first card, then appends in call order; the same card added twice
    // appears twice.
    public void addCard(String card) {
        if (cards == null) {
            cards = new ArrayList<>();
        }

        cards.add(card);
    }
}
