package com.brirenia.MVP.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * One street of a hand with its board cards and actions. Null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "street",
        "cards",
        "actions"
})
public class Round {
    int id;
    String street;
    // Stays null until a card is added, so rounds without board cards produce no "cards" key.
    List<String> cards = null;
    List<Action> actions = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public List<String> getCards() {
        return cards;
    }

    public void setCards(List<String> cards) {
        this.cards = cards;
    }

    public void addCard(String card) {
        if (cards == null) {
            cards = new ArrayList<>();
        }

        cards.add(card);
    }

    public List<Action> getActions() {
        return actions;
    }
}
