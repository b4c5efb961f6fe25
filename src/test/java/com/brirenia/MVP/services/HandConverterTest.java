/*
 * Feeds small hand histories through HandConverter.parseHand and checks the .ohh output, read back
 * as JSON. The convert helpers write the history into a temp folder, run the converter and, in a
 * finally block, keep whatever output exists in lastOutput. That lets tests that expect parseHand
 * to throw still read the hands written before the error, through writtenHands. The hand helper
 * builds one history entry with a fixed header and two seats, so tests only list the lines that
 * matter.
 */
package com.brirenia.MVP.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HandConverterTest {

    /**
     * Two hands split by a blank line. The first goes to the flop and ends with a fold and a
     * refund; the second has no hole-cards header and ends at a showdown.
     */
    static final String TWO_HANDS = """
            Hand #1001-1 - 2022-03-27 03:34:48
            Game: NL Hold'em (0.25/0.50) - Blinds 0.25/0.50
            Table: Main Table
            Seat 1: Alice (50.00)
            Seat 2: Bob (40.00)
            Alice has the dealer button
            Alice posts small blind 0.25
            Bob posts big blind 0.50
            ** Hole Cards **
            Dealt to Alice [Ah Kd]
            Alice raises to 1.50
            Bob calls 1.00
            ** Flop ** [2c 7d 9s]
            Bob checks
            Alice bets 2.00
            Bob folds
            Alice refunded 2.00
            Alice wins Pot (3.00)
            Rake (0.25) Pot (3.00) Players (Alice: 1.50, Bob: 1.50)

            Hand #1001-2 - 2022-03-27 03:36:10
            Game: NL Hold'em (0.25/0.50) - Blinds 0.25/0.50
            Seat 1: Alice (51.25)
            Seat 2: Bob (38.50)
            Bob has the dealer button
            Bob posts small blind 0.25
            Alice posts big blind 0.50
            Dealt to Alice [5s 5h]
            Bob calls 0.25
            Alice checks
            ** Pot Show Down ** [Ks 5d 2h]
            Alice shows [5s 5h] (three of a kind)
            Bob shows [Qc Jc] (high card)
            Alice wins Pot (0.75)
            Rake (0.25) Pot (1.00) Players (Alice: 0.50, Bob: 0.50)
            """;

    /**
     * A fresh folder for each test method. Within one test, each convert call overwrites the same
     * hands.txt and hands.ohh.
     */
    @TempDir
    Path folder;

    // The .ohh written by the last conversion, kept when parseHand throws after writing it.
    private String lastOutput;

    // Writes the history, converts it as the window does and returns each written hand.
    private List<JsonNode> convert(String history, String smallestChip) throws Exception {
        Path historyFile = folder.resolve("hands.txt");
        Files.writeString(historyFile, history);
        return convert(historyFile, smallestChip);
    }

    private List<JsonNode> convert(Path historyFile, String smallestChip) throws Exception {
        // The output name is fixed. If parseHand fails before creating it, the check below finds
        // no file and lastOutput keeps the previous conversion's text.
        Path ohhFile = folder.resolve("hands.ohh");
        try {
            new HandConverter(historyFile.toString(), ohhFile.toString()).parseHand(smallestChip);
        } finally {
            if (Files.exists(ohhFile)) {
                lastOutput = Files.readString(ohhFile);
            }
        }
        return writtenHands();
    }

    private List<JsonNode> writtenHands() throws Exception {
        // Amounts are read as written, so 40.00 stays 40.00.
        ObjectMapper mapper = new ObjectMapper().setNodeFactory(JsonNodeFactory.withExactBigDecimals(true))
                .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        List<JsonNode> hands = new ArrayList<>();
        // Hands are split on blank lines, so each hand's JSON must not contain an empty line
        // itself.
        for (String hand : lastOutput.split("\n\n")) {
            hands.add(mapper.readTree(hand).get("ohh"));
        }
        return hands;
    }

    /**
     * Alice sits first and Bob second, so they become players 0 and 1. The trailing blank line
     * lets several calls be joined into one history.
     */
    private static String hand(String number, String... lines) {
        return "Hand #" + number + " - 2022-03-27 03:34:48\n"
                + "Game: NL Hold'em (0.25/0.50) - Blinds 0.25/0.50\n"
                + "Seat 1: Alice (50.00)\nSeat 2: Bob (40.00)\n"
                + String.join("\n", lines) + "\n\n";
    }

    @Test
    void convertsEachHandOfATextHistory() throws Exception {
        List<JsonNode> hands = convert(TWO_HANDS, "0.25");

        assertEquals(2, hands.size());
        assertTrue(lastOutput.startsWith("{\"ohh\":{") && lastOutput.contains("}}\n\n{\"ohh\":{"));
        JsonNode first = hands.get(0);
        assertEquals("1001-1", first.get("game_number").asText());
        assertEquals("2022-03-27T03:34:48Z", first.get("start_date_utc").asText());
        // The dealer seat is 1 because Alice, on seat 1, has the button, and the hero id is 0
        // because the cards are dealt to Alice.
        assertEquals(1, first.get("dealer_seat").asInt());
        assertEquals(0, first.get("hero_player_id").asInt());
        assertEquals("Bob", first.at("/players/1/name").asText());
        assertEquals("40.00", first.at("/players/1/starting_stack").decimalValue().toPlainString());
        // The five preflop actions are two blinds, the deal to Alice, the raise and the call,
        // which puts the raise at index 3.
        assertEquals(5, first.at("/rounds/0/actions").size());
        // "raises to 1.50" after posting 0.25 is stored as the 1.25 it adds
        assertEquals("Raise", first.at("/rounds/0/actions/3/action").asText());
        assertEquals("1.25", first.at("/rounds/0/actions/3/amount").decimalValue().toPlainString());
        assertEquals("Flop", first.at("/rounds/1/street").asText());
        assertEquals("[\"2c\",\"7d\",\"9s\"]", first.at("/rounds/1/cards").toString());
        // The flop actions are check, bet and fold at indexes 0 to 2.
        assertEquals("Fold", first.at("/rounds/1/actions/2/action").asText());
        // The only winner takes the whole 3.00 and carries all 0.25 of rake.
        assertEquals("{\"number\":0,\"amount\":3.00,\"rake\":0.25,\"player_wins\":"
                + "[{\"player_id\":0,\"win_amount\":3.00,\"contributed_rake\":0.25}]}", first.at("/pots/0").toString());
        JsonNode second = hands.get(1);
        // Round 0 is preflop, so the showdown is round 1; Bob's show is its second action.
        assertEquals("Showdown", second.at("/rounds/1/street").asText());
        assertEquals("[\"Qc\",\"Jc\"]", second.at("/rounds/1/actions/1/cards").toString());
        assertEquals("0.75", second.at("/pots/0/player_wins/0/win_amount").decimalValue().toPlainString());
    }

    @Test
    void convertsAPdfHistoryLikeItsText() throws Exception {
        // The text conversion is the reference, and the PDF result must equal it as whole JSON
        // trees.
        List<JsonNode> fromText = convert(TWO_HANDS, "0.25");
        Path pdf = folder.resolve("hands.pdf");
        // Draws each history line as one PDF text line, 11 points apart in 9-point Helvetica from
        // near the top. All lines fit on one page.
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 9);
                content.setLeading(11);
                content.newLineAtOffset(30, 760);
                for (String line : TWO_HANDS.split("\n")) {
                    content.showText(line);
                    content.newLine();
                }
                content.endText();
            }
            document.save(pdf.toFile());
        }

        assertEquals(fromText, convert(pdf, "0.25"));
    }

    @Test
    void splitsTheRakeInWholeSmallestChipsWithTheExtraChipToTheLowestWinner() throws Exception {
        String history = hand("7-1", "Bob splits Pot (1.25)", "Alice splits Pot (1.00)",
                "Rake (0.75) Pot (3.00) Players (Alice: 1.50, Bob: 1.50)");

        // 15 chips of 0.05: 7 each, and the eighth to Alice, who won less
        JsonNode wins = convert(history, "0.05").get(0).at("/pots/0/player_wins");
        // player_wins keep the order of the split lines: index 0 is Bob with 7 chips (0.35) and
        // index 1 is Alice with 8 (0.40).
        assertEquals("0.35", wins.at("/0/contributed_rake").decimalValue().toPlainString());
        assertEquals("0.40", wins.at("/1/contributed_rake").decimalValue().toPlainString());
        // a chip that is empty, not a number or not positive counts as 0.25: 3 chips
        for (String chip : new String[] {"", "abc", "-1"}) {
            wins = convert(history, chip).get(0).at("/pots/0/player_wins");
            assertEquals("0.25", wins.at("/0/contributed_rake").decimalValue().toPlainString(), chip);
            assertEquals("0.50", wins.at("/1/contributed_rake").decimalValue().toPlainString(), chip);
        }
    }

    @Test
    void placesASidePotAtItsNumber() throws Exception {
        // Side pot 1 comes before the main pot in the history, yet the output orders pots by their
        // number.
        String history = hand("7-2", "** Side Pot 1 Show Down ** [Ks 5d 2h 9c 3d]", "Bob wins Side Pot 1 (20.00)",
                "** Pot Show Down ** [Ks 5d 2h 9c 3d]", "Alice wins Pot (30.00)",
                "Rake (0.00) Pot (50.00) Players (Alice: 25.00, Bob: 25.00)");

        JsonNode pots = convert(history, "0.25").get(0).get("pots");
        assertEquals(2, pots.size());
        assertEquals("{\"number\":0,\"amount\":50.00,\"rake\":0.00,\"player_wins\":"
                + "[{\"player_id\":0,\"win_amount\":30.00,\"contributed_rake\":0.00}]}", pots.get(0).toString());
        // The Rake line fills amount, rake and contributed_rake only for pot 0, so side pot 1 has
        // none of those keys.
        assertEquals("{\"number\":1,\"player_wins\":[{\"player_id\":1,\"win_amount\":20.00}]}", pots.get(1).toString());
    }

    @Test
    void writesValidHandsApartAndMarksEachHandWithoutHeroObserved() throws Exception {
        // 8-1 has a hero; 8-2 has only a fold and no winner; 8-3 has no "Dealt to" line.
        String history = hand("8-1", "Dealt to Alice [Ah Kd]", "Alice wins Pot (1.00)")
                + hand("8-2", "Bob folds")
                + hand("8-3", "Bob wins Pot (1.00)");

        // The conversion still throws, but only after writing the hands it could convert.
        Exception error = assertThrows(Exception.class, () -> convert(history, "0.25"));
        assertTrue(error.getMessage().startsWith("This hand is invalid: "), error.getMessage());
        List<JsonNode> hands = writtenHands();
        // The two hands written are 8-1 and 8-3: the bad hand is skipped, and later hands are
        // still converted.
        assertEquals(2, hands.size());
        assertEquals("8-3", hands.get(1).get("game_number").asText());
        assertFalse(hands.get(0).has("flags"));
        assertEquals("[\"Observed\"]", hands.get(1).get("flags").toString());
    }

    @Test
    void reportsUnreadableLinesByTheirFileLineAfterWritingTheValidHands() throws Exception {
        String history = hand("9-1", "Alice wins Pot (1.00)")
                + hand("9-2", "", "** Hole Cards **", "Seat 3: Carol", "Eve wins Pot (3.25)", "Alice wins Pot (1.00)");

        Exception error = assertThrows(Exception.class, () -> convert(history, "0.25"));
        assertEquals("line #13: java.lang.Exception: Did not find expected player name information on Seat 3: Carol, "
                + "line #14: java.lang.Exception: Did not find winning player Eve in players [Alice, Bob]", error.getMessage());
        // Both hands are still written, because 9-2 stays valid once the two unreadable lines are
        // dropped.
        assertEquals(2, lastOutput.split("\n\n").length);

        // A .json file is refused before conversion, with a message naming the file type.
        Path notAHistory = Files.writeString(folder.resolve("hands.json"), "{}");
        Exception refused = assertThrows(Exception.class, () -> convert(notAHistory, "0.25"));
        assertTrue(refused.getMessage().startsWith("Unrecognized file type"), refused.getMessage());
    }

    @Test
    void keepsOneLogFileForEveryConversion() throws Exception {
        // Two conversions in one JVM must leave exactly one handler on the converter's logger, so
        // handlers do not pile up from run to run.
        convert(TWO_HANDS, "0.25");
        convert(TWO_HANDS, "0.25");

        assertEquals(1, Logger.getLogger(HandConverter.class.getName()).getHandlers().length);
    }
}
