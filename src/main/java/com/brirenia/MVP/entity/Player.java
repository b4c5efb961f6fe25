package com.brirenia.MVP.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.math.BigDecimal;

/**
 * One seated player of a hand. The id is the player's index in the hand's players list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "seat",
        "name",
        "display",
        "starting_stack"
})
public class Player {
    int id;
    int seat;
    String name;
    String display;
    BigDecimal starting_stack;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public BigDecimal getStarting_stack() {
        return starting_stack;
    }

    public void setStarting_stack(BigDecimal starting_stack) {
        this.starting_stack = starting_stack;
    }

    // Error messages print the players list, so each player reads as its name there.
    @Override
    public String toString() {
        return name;
    }
}
