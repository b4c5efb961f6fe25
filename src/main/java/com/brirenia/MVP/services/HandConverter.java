/*
 * Converts a poker hand history file, read as plain text or PDF, into JSON hand records written to
 * a second file. parseHand walks the input one line at a time: a line starting "Hand #" opens a
 * new OHH, and later lines fill in its game, seats, players, rounds, actions, pots and rake
 * through the private record and parse helpers, which update the current hand and, for pots, the
 * current Pot. Failures on single lines are gathered in an error list instead of stopping the run.
 * After the last line every valid hand is written, and then the gathered errors are thrown
 * together as one Exception. Construct with both paths, then call parseHand; the log file handler
 * is static and shared by all instances.
 */
package com.brirenia.MVP.services;

import com.brirenia.MVP.entity.Action;
import com.brirenia.MVP.entity.BetLimit;
import com.brirenia.MVP.entity.OHH;
import com.brirenia.MVP.entity.Player;
import com.brirenia.MVP.entity.PlayerWin;
import com.brirenia.MVP.entity.Pot;
import com.brirenia.MVP.entity.Round;
import com.brirenia.MVP.fileReaders.IFileReader;
import com.brirenia.MVP.fileReaders.PDFIFileReader;
import com.brirenia.MVP.fileReaders.TextIFileReader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The protected hooks (reader choice, writer and path getters) can be overridden by a subclass to
 * change file access while parseHand keeps its logic.
 */
public class HandConverter {

	/**
	 * Path of the hand history to read; getFileReader probes its content type to pick the reader.
	 */
	String mavenFileLocation = null;
	/**
	 * Path the JSON output is written to; getFileWriter opens it without append.
	 */
	String ohhFileLocation = null;
	/**
	 * Static, so later constructions find it already set and add no second handler to the shared
	 * logger.
	 */
	static FileHandler fileHandler;
	/**
	 * Built on first use by getObjectWriter and reused afterwards.
	 */
	private ObjectWriter objectWriter = null;

	private static final Logger LOGGER = Logger.getLogger(HandConverter.class.getName());

	/**
	 * Leaves both paths null and sets up no log file.
	 */
	protected HandConverter() { }

	/**
	 * Appends to "log.log" in the working directory. The first construction adds the one handler
	 * that the shared static logger keeps for every later conversion.
	 */
	public HandConverter(String mavenFileLocation, String ohhFileLocation) {
		this.mavenFileLocation = mavenFileLocation;
		this.ohhFileLocation = ohhFileLocation;

		try {
			if (null == fileHandler) {
				fileHandler = new FileHandler("log.log", true);
				LOGGER.addHandler(fileHandler);
				SimpleFormatter formatter = new SimpleFormatter();
				fileHandler.setFormatter(formatter);
			}
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE,"Unable to create log file");
			e.printStackTrace();
		}

	}

	/**
	 * Reads the input file, builds one OHH per hand, writes the valid ones and then throws if any
	 * line failed. smallestChip is the chip unit used to split rake between winners. A failure
	 * opening the input is logged and rethrown before anything is written. The Exception carrying
	 * collected errors comes only after the output has been written, so good hands are kept even
	 * when line errors occur.
	 */
	public void parseHand(String smallestChip) throws Exception {
		// if smallest chip is null or wrong amount, assume default
		smallestChip = getSmallestChipValue(smallestChip);

		// Messages that make parseHand throw at the end; warnings for unrecognized lines are
		// logged but not added here.
		List<String> errors = new ArrayList<>();
		List<OHH> ohhs = new ArrayList<>();
		// The hand being built; null until the first hand line.
		OHH ohh = null;

		IFileReader fileReader;
		try {
			fileReader = getFileReader();
			fileReader.loadFile(getMavenFileLocation()); // Open the hand history file
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Unable to open maven hand history file: " + e );
			throw e;
		}

		// parsingHand stays false until the first hand line, so any text before it is skipped;
		// initRound marks that the current line opens a new street.
		boolean parsingHand = false;
		boolean initRound = false;
		// Pot that winner and rake lines fill in; replaced at each hand line and each show down
		// line.
		Pot currentPot = new Pot();

		int currentLine = 0;
		String line;
		while ((line = fileReader.getNextLine()) != null) {
			currentLine ++; // the file's line number, the first line is 1
			line = line.trim();
			boolean isLineSuccessfullyParsed = false;
			// Lower-cased copy used for case-insensitive checks; values are still cut from the
			// original line.
			String lineLowerCase = line.toLowerCase();

			// we're not interested in these lines
			if ("".equals(line)
				|| line.contains("Hole Cards")
				|| line.contains("refunded")
				|| line.contains("has timed out")) {
				continue;
			}

			// Hands are stored only when the next hand line arrives or the file ends, so a hand
			// line first closes the previous hand.
			if (lineLowerCase.startsWith("hand #")) {
				if (null != ohh) {
					if (null == ohh.getHero_player_id()) {
						ohh.addFlag(OHH.FLAG_OBSERVED); // no cards were dealt to a hero, so treat the hand as observed
					}
					ohhs.add(ohh);
				}
				ohh = new OHH();
				parsingHand = true;

			}

			if (parsingHand) {

				/*
				 *
				 * Individual Lines for a Hand History Start Below
				 *
				 *
				 */

				if (line.toLowerCase().startsWith("game:")) {
					try {
						parseGameLine(ohh, line);
						isLineSuccessfullyParsed = true;
					} catch (Exception e) {
						String msg = "line #" + currentLine + ": " + e;
						LOGGER.log(Level.SEVERE, msg );
						errors.add(msg);
						continue; // on an exception skip to the next line
					}
				}

				// Runs on the same hand line as the block above, so the fresh OHH gets its number
				// and time and the pot restarts.
				if (lineLowerCase.startsWith("hand #")) {
					recordGameNumberAndHandTime(ohh, line);
					currentPot = new Pot(); isLineSuccessfullyParsed = true;
				}

				// Matched case-sensitively, unlike the table line below.
				if(line.startsWith("Site: ")){
					recordSiteName(ohh, line); isLineSuccessfullyParsed = true;
				}

				if (lineLowerCase.startsWith("table: ")){
					recordTableName(ohh, line); isLineSuccessfullyParsed = true;
				}

				// The seat lines must come first: the dealer is looked up by name among players
				// already read, and a miss is recorded as an error.
				if(lineLowerCase.contains(" has the dealer button")) {

					String dealerName = line.replace(" has the dealer button", "");
					Player dealer = getPlayer(ohh.getPlayers(), dealerName);
					// if we couldn't reference the dealer in players, there is a bug somewhere
					if (dealer == null) {
						String msg = "Unable to find dealer " + dealerName + " in players " + ohh.getPlayers();
						LOGGER.log(Level.SEVERE, msg );
						errors.add(msg);
						continue; // on an exception skip to the next line
					}
					ohh.setDealer_seat(dealer.getSeat()); isLineSuccessfullyParsed = true;
				}

				if(lineLowerCase.startsWith("seat")) {

					// Group 1 is the leading digits: for "Seat 3: Bob (100.50)" it is "3", because
					// the lazy tail matches nothing. Table size then grows to the highest seat
					// seen.
					Matcher seatCountPotentialMatch = Pattern.compile("seat ([0-9]*.*?)", Pattern.CASE_INSENSITIVE).matcher(line);
					if (!seatCountPotentialMatch.find()) {
						String msg = "Did not find expected seat number information on " + line;
						LOGGER.log(Level.SEVERE, msg );
						errors.add(msg);
						continue; // on an exception skip to the next line

					}
					int currentSeat = Integer.parseInt(seatCountPotentialMatch.group(1));
					if (ohh.getTable_size().intValue() < currentSeat) {
						ohh.setTable_size(currentSeat);
					}
					// Each seat line appends one player; a line without a name or a parenthesised
					// stack becomes an error.
					try {
						findPotentialNewPlayer(ohh.getPlayers(), line, currentSeat ); isLineSuccessfullyParsed = true;
					} catch (Exception e) {
						String msg = "line #" + currentLine + ": " + e;
						LOGGER.log(Level.SEVERE, msg );
						errors.add(msg);
						continue; // on an exception skip to the next line
					}
				}

				// This runs on the hand line itself, so every later line of the hand has a round
				// to attach actions to.
				if (ohh.getRounds().size() == 0) { // If we haven't hit any streets, it's just preflop at the moment
					Round round = new Round();
					round.setId(0);
					round.setStreet("Preflop");
					round.setCards(null);
					ohh.getRounds().add(round);
					isLineSuccessfullyParsed = true;
				}

				Round currentRound = ohh.getRounds().get(ohh.getRounds().size() - 1); // current street is the most recent round
				String currentStreet = currentRound.getStreet();

				// A street header only sets initRound; the round is built in the block below,
				// which takes its board cards from the first bracketed text on the line.
				if(lineLowerCase.contains("** flop **")) {
					currentStreet = "Flop"; initRound = true;
				}

				if(lineLowerCase.contains("** turn **")) {
					currentStreet = "Turn"; initRound = true;
				}

				if(lineLowerCase.contains("** river **")) {
					currentStreet = "River"; initRound = true;
				}

				// Showdown rounds carry no cards; the id equals the round count, so ids follow
				// list positions.
				if(lineLowerCase.contains("show down **")) {
					Round round = new Round();
					round.setId(ohh.getRounds().size() );
					round.setStreet("Showdown");
					round.setCards(null);
					currentRound = round; // current round
					ohh.getRounds().add(round);
					isLineSuccessfullyParsed = true;
				}

				if (initRound) {
					Round round = new Round();
					round.setId(ohh.getRounds().size() );
					round.setStreet(currentStreet);
					currentRound = round; // current round
					ohh.getRounds().add(round);
					// For a line holding "[Ah Kd 5c]", the lookarounds capture "Ah Kd 5c", which
					// the split turns into three cards.
					Matcher potentialCardsMatch = Pattern.compile("(?<=\\[)(.*?)(?=\\])", Pattern.CASE_INSENSITIVE).matcher(line);
					if(!potentialCardsMatch.find()) {
						String msg = "Did not find expected card data for street " + currentStreet + " on Line #" + currentLine + " " + line;
						LOGGER.log(Level.SEVERE, msg);
						errors.add(msg);
						continue;
					}
					String[] cards = potentialCardsMatch.group(1).split(" ");
					for(String card: cards) {
						round.addCard(card);
					}
					initRound = false;
					isLineSuccessfullyParsed = true;
				}

				// The hero is the player the cards were dealt to; the same line then goes to
				// parseActions, which records a dealt-cards action in the current round.
				if(lineLowerCase.startsWith("dealt to")) {
					Player heroPlayer;
					try {
						heroPlayer = getHeroPlayer(ohh.getPlayers(), line);
					} catch (Exception e) {
						String msg = "line #" + currentLine + ": " + e;
						LOGGER.log(Level.SEVERE, msg );
						errors.add(msg);
						continue;

					}
					ohh.setHero_player_id(heroPlayer.getId());
					try {
						parseActions(line, currentRound.getActions(), ohh); isLineSuccessfullyParsed = true;
					} catch (Exception e) {
						String msg =  "We didn't recognize what to do with line #" + currentLine + ": " + line + ". Error: " + e;
						LOGGER.log(Level.WARNING, msg );
						errors.add(msg);
						continue;
					}
				}

				// Each show down line starts a fresh pot. A side pot's index is all digits before
				// "show down"; the list is padded with nulls so that index exists, e.g. with one
				// pot stored and side pot 2, indexes 1 and 2 are added and index 2 receives the
				// pot. The main pot goes to index 0.
				if(lineLowerCase.contains(" show down **")) {
					currentPot = new Pot(); // new object on show down, side pots might have different data
					if(lineLowerCase.contains("side pot")) {
						String[] showDownData = lineLowerCase.split("show down");
						int potPosition = Integer.parseInt(showDownData[0].replaceAll("[^\\d]", "" ));
						currentPot.setNumber(potPosition);
						int currentNumberOfPots = ohh.getPots().size(); // get number of pots BEFORE we modify the array
						for (int i = 0; i <= potPosition; i++) {
							if (i >= currentNumberOfPots){
								ohh.getPots().add(null);
							}
						}
						ohh.getPots().set(potPosition, currentPot);
					} else {
						currentPot.setNumber(0);
						if(ohh.getPots().size() == 0 ) {
							ohh.getPots().add(currentPot);
						} else {
							ohh.getPots().set(0, currentPot);
						}
					}
				}

				// Each winner line adds a PlayerWin to the current pot; these must precede the
				// rake line, which splits rake across the wins gathered here.
				if((lineLowerCase.contains("wins") || lineLowerCase.contains("splits")) && lineLowerCase.contains("pot")) {
					try {
						recordPotWinnerDataIfNoShowdown(ohh, line, currentPot); isLineSuccessfullyParsed = true;
					} catch (Exception e) {
						String msg = "line #" + currentLine + ": " + e;
						LOGGER.log(Level.SEVERE, msg );
						errors.add(msg);
						continue; // on an exception skip to the next line
					}
				}

				// A rake line sets the current pot's rake and amount; when its data is missing the
				// error is recorded and the line skipped.
				if(lineLowerCase.startsWith("rake")) {
					boolean unableToFindProperLookingData = findRakeAndWinnerAmountData(smallestChip, errors, line, currentPot, currentLine);
					if (unableToFindProperLookingData) {
						continue;
					}
					isLineSuccessfullyParsed = true;
				}

				// Lines no block claimed are tried as plain actions and count as parsed only if an
				// action was added; a failure here is logged as a warning but not added to errors.
				if(!isLineSuccessfullyParsed) {
					int actionCount = currentRound.getActions().size();
					try {
						parseActions(line, currentRound.getActions(), ohh);
					} catch (Exception e) {
						String msg =  "We didn't recognize what to do with line #" + currentLine + ": " + line + ". Error: " + e;
						LOGGER.log(Level.WARNING, msg );
						continue;
					}
					if (actionCount != currentRound.getActions().size()) {
						isLineSuccessfullyParsed = true;
					}
				}

				// Unrecognized lines are only logged and never cause the final exception.
				if (!isLineSuccessfullyParsed) {
					String msg = "We didn't recognize what to do with line #" + currentLine + ": " + line;
					LOGGER.log(Level.WARNING, msg );
					continue;
				}



			}
		}
		// The last hand has no following hand line to close it, so it is closed here. It is null
		// when the file had no hand line, and the writer skips null.
		if (null != ohh && null == ohh.getHero_player_id()) {
			ohh.addFlag(OHH.FLAG_OBSERVED); // no cards were dealt to a hero, so treat the hand as observed
		}
		ohhs.add(ohh);
		// Writing comes before the error check, so good hands reach the output even when the
		// exception below is thrown.
		attemptToWriteOpenHandHistoryHands(errors, ohhs);

		if (errors.size() > 0){
			// All collected messages are joined with ", " into one exception message.
			throw new Exception(String.join(", ", errors));
		}
	}

	/**
	 * Chooses the reader from the content type the platform reports for the input path: plain text
	 * and PDF are accepted, and anything else, including an undetermined type reported as null,
	 * raises an IOException.
	 */
	protected IFileReader getFileReader() throws IOException {
		String contentType = Files.probeContentType(Paths.get(getMavenFileLocation()));
		IFileReader fileReader;
		if ("text/plain".equals(contentType)){
			fileReader = new TextIFileReader();
		} else if ("application/pdf".equals(contentType)){
			fileReader = new PDFIFileReader();
		} else {
			throw new IOException("Unrecognized file type: " + contentType);
		}
		return fileReader;
	}

	/**
	 * Splits the rake among the current pot's winners in whole smallest chips and returns true
	 * when the line must be skipped. Example: rake 0.75, chip 0.25 and two winners give 3 chips, 1
	 * each with remainder 1, so the winner with the lowest win amount pays 0.50 and the other
	 * 0.25. With no winners the division by zero is caught and reported as an error.
	 */
	private boolean findRakeAndWinnerAmountData(String smallestChip, List<String> errors, String line, Pot currentPot,
			int currentLine) {
		Matcher rakePotentialMatch = Pattern.compile("rake \\(([0-9]*.*?)\\)", Pattern.CASE_INSENSITIVE).matcher(line);
		Matcher potAmountPotentialMatch = Pattern.compile("pot \\(([0-9]*.*?)\\)", Pattern.CASE_INSENSITIVE).matcher(line);
		if(!rakePotentialMatch.find()) {
			String msg = "Did not find expected rake data on line #" + currentLine + ": " + line;
			LOGGER.log(Level.SEVERE, msg );
			errors.add(msg);
			return true;
		}
		if(!potAmountPotentialMatch.find()) {
			String msg = "Did not find expected pot data on line #" + currentLine + ": " + line;
			LOGGER.log(Level.SEVERE, msg );
			errors.add(msg);
			return true;
		}
		BigDecimal rakeAmount = new BigDecimal(rakePotentialMatch.group(1));
		BigDecimal smallestChipValue = new BigDecimal(smallestChip);
		// The quotient keeps the rake's scale and intValue truncates it: 0.60 / 0.25 gives 2.40,
		// then 2 chips.
		int numberOfSmallestChipsInEntireRake = rakeAmount.divide(smallestChipValue, RoundingMode.FLOOR).intValue(); // how many smallest chips were taken off the top
		List<PlayerWin> player_wins = currentPot.getPlayer_wins();
		final int smallestChipsPerPerson;

		try {
			smallestChipsPerPerson = Math.floorDiv(numberOfSmallestChipsInEntireRake, player_wins.size());
		} catch (Exception e) {
			String msg = "Line #" + currentLine + ": " + line + ". Error: " + e;
			LOGGER.log(Level.SEVERE, msg );
			errors.add(msg);
			return true;
		}

		if (numberOfSmallestChipsInEntireRake % player_wins.size() != 0) {

			// Strict comparison below means that on tied win amounts the earliest winner pays the
			// extra chip.
			Integer paidMoreIndex = null;
			BigDecimal lowestAmount = null;

			for (int i = 0; i < player_wins.size(); i++) {
				PlayerWin winData = player_wins.get(i);
				BigDecimal currentAmount = winData.getWin_amount();
				if (paidMoreIndex == null) {
					paidMoreIndex = i;
					lowestAmount = currentAmount;
				} else {
					if (currentAmount.compareTo(lowestAmount) == -1) { // currentAmount < lowestAmount
						lowestAmount = currentAmount;
						paidMoreIndex = i;
					}
				}

			}

			for (int i = 0; i < player_wins.size(); i++) {
				PlayerWin winData = player_wins.get(i);
				BigDecimal contributedRake = smallestChipValue.multiply(new BigDecimal(smallestChipsPerPerson));
				if (paidMoreIndex.equals(i)){
					contributedRake = contributedRake.add(smallestChipValue);
				}
				winData.setContributed_rake(contributedRake);
			}

		} else {
			for(PlayerWin winner: player_wins) {
				winner.setContributed_rake(smallestChipValue.multiply(new BigDecimal(smallestChipsPerPerson)));
			}
		}

		// Both values come from the same line: "Rake (0.75) Pot (10.00)" sets rake 0.75 and amount
		// 10.00.
		currentPot.setRake(rakeAmount);
		currentPot.setAmount(new BigDecimal(potAmountPotentialMatch.group(1)));
		return false;
	}

	/**
	 * Records one winner line into the current pot, and stores that pot as the first pot when no
	 * show down line created one. The name is the text before " wins " or " splits ", the amount
	 * the first parenthesised value after it: "Bob wins Pot (3.50)" gives 3.50. An unknown name
	 * throws, which parseHand records as an error.
	 */
	private void recordPotWinnerDataIfNoShowdown(OHH ohh, String line, Pot currentPot) throws Exception {
		if(ohh.getPots().size() == 0 ) {
			ohh.getPots().add(currentPot);
		}
		String[] playerPotData;
		if(line.toLowerCase().contains("splits")) {
			playerPotData = line.split(" splits ");
		} else {
			playerPotData = line.split(" wins ");
		}
		String playerName = playerPotData[0];
		Player winningPlayer = ohh.getPlayers().stream().filter(player -> playerName.trim().equals(player.getName())).findAny().orElseThrow(() -> new Exception("Did not find winning player " + playerName.trim() + " in players " + ohh.getPlayers()));
		PlayerWin playerWin = new PlayerWin();
		playerWin.setPlayer_id(winningPlayer.getId());
		String winAmount = playerPotData[1];
		winAmount = winAmount.substring(winAmount.indexOf("(")+1);
		winAmount = winAmount.substring(0, winAmount.indexOf(")"));
		playerWin.setWin_amount(new BigDecimal(winAmount));
		currentPot.addPlayer_win(playerWin);
	}

	/**
	 * Drops "Table: " and then every character that is not a letter, digit or whitespace: "Table:
	 * High-Stakes #2" becomes "HighStakes 2".
	 */
	private void recordTableName(OHH ohh, String line) {
		String tableName = line.replace("Table: ", "");
		tableName = tableName.replaceAll("[^\\da-zA-Z\\s]", "");
		ohh.setTable_name(tableName);
	}

	/**
	 * Same cleanup as the table name, applied after removing "Site: ".
	 */
	private void recordSiteName(OHH ohh, String line) {
		String siteName = line.replace("Site: ", "");
		siteName = siteName.replaceAll("[^\\da-zA-Z\\s]", "");
		ohh.setSite_name(siteName);
	}

	/**
	 * The game number is the text before the second "-", less "Hand #", so "Hand #1234-5 - ..."
	 * gives "1234-5". The start time is the last 19 characters, the sample's length, with the
	 * space turned into "T" and "Z" appended.
	 */
	private void recordGameNumberAndHandTime(OHH ohh, String line) {
		int handSeparatorLocation = line.indexOf("-", line.indexOf("-")+1);
		String gameNumber =  line.substring(0, handSeparatorLocation).trim();
		gameNumber = gameNumber.replace("Hand #", "");
		ohh.setGame_number(gameNumber);
		String sampleTimeStamp = "2022-03-27 03:34:48";
		String time = line.substring(line.length() - sampleTimeStamp.length());
		time = time.replace(" ", "T");
		time = time + "Z";
		ohh.setStart_date_utc(time);
	}

	/**
	 * Writes each valid hand as {"ohh": ...} JSON into a freshly opened output file. Null entries
	 * are skipped; invalid hands are logged and added to errors, except the last one in the list,
	 * which is left out without a message.
	 */
	private void attemptToWriteOpenHandHistoryHands(List<String> errors, List<OHH> ohhs) throws IOException {
		BufferedWriter handWriter = getBufferedWriter();
		int handHistoryTotal = ohhs.size();
		boolean handWritten = false;

		for(int i = 0; i < handHistoryTotal; i++) {
			OHH currentOHH = ohhs.get(i);
			int finalHandPosition = handHistoryTotal - 1;
			boolean notLastHand = i != finalHandPosition;
			if (null != currentOHH && currentOHH.isValid()){
				String ohhString = getObjectWriter().writeValueAsString(currentOHH);
				ohhString = "{\"ohh\":" + ohhString + "}";
				// A blank line stands between every two valid hands written.
				if (handWritten) {
					handWriter.newLine();
					handWriter.newLine();
				}
				handWriter.write(ohhString);
				handWritten = true;
			} else if (null != currentOHH && currentOHH.isValid() == false) {
				if (notLastHand) {
					String msg =  "This hand is invalid: " + getObjectWriter().writeValueAsString(currentOHH);
					LOGGER.log(Level.WARNING, msg );
					errors.add(msg);
				}
			}
		}
		handWriter.close();
	}

	/**
	 * Returns the trimmed input when it is a positive decimal, else "0.25": null, "", "abc", "0"
	 * and "-1" all fall back, while " 0.10 " returns "0.10".
	 */
	private String getSmallestChipValue(String smallestChip) {
		// if smallest chip is null, empty, or not a positive decimal assume default
		if (null == smallestChip) {
			smallestChip = "";
		}
		smallestChip = smallestChip.trim();
		String defaultSmallestChip = "0.25";
		if ("".equals(smallestChip) || !Pattern.compile("-?\\d+(\\.\\d+)?").matcher(smallestChip).matches()) {
			smallestChip = defaultSmallestChip;
		}
		BigDecimal smallChipValue = new BigDecimal(smallestChip);
		boolean positiveNumber = smallChipValue.compareTo(BigDecimal.ZERO) > 0;
		if (!positiveNumber) {
			smallestChip = defaultSmallestChip;
		}
		return smallestChip;
	}

	/**
	 * Each call opens a new writer, which the caller must close.
	 */
	protected BufferedWriter getBufferedWriter() throws IOException {
		return new BufferedWriter(getFileWriter());
	}

	/**
	 * Opens the output path without append, so an existing file is overwritten.
	 */
	protected FileWriter getFileWriter() throws IOException {
		return new FileWriter(getOhhFileLocation());
	}

	protected BufferedReader getBufferedReader(FileReader fileReader) {
		return new BufferedReader(fileReader);
	}

	protected FileReader getFileReader(String mavensPokerHandHistoryFileLocation) throws FileNotFoundException {
		return new FileReader(mavensPokerHandHistoryFileLocation);
	}

	/**
	 * Turns one action line into zero, one or two Actions appended to the round's list and
	 * numbered by list position. Branches are tried in order, so "folds and shows" must stay ahead
	 * of "folds" and "shows". Unknown lines add nothing; a name not among the players makes
	 * getPlayer return null and the call throw, which both callers catch. "(All-in)" is removed
	 * first and kept only as the first action's is_allin flag.
	 */
	private void parseActions(String line, List<Action> actions, OHH ohh) {
		Action action = null;
		Action secondAction = null;
		boolean isAllIn = false;
		if (line.contains("(All-in)")) {
			isAllIn = true;
			line = line.replace("(All-in)", "").trim();
		}

		// The combined post becomes an extra-blind action for the big blind amount followed by a
		// dead post for the small blind amount, numbered n and n+1.
		if (line.contains(" posts small & big blind ")) {
			String[] actionData = line.split(" posts small & big blind ");
			Player actionPlayer = getPlayer(ohh.getPlayers(), actionData[0].trim());

			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_POST_EXTRA_BLIND);
			action.setAmount(ohh.getBig_blind_amount().setScale(2, RoundingMode.UNNECESSARY));
			action.setAction_number(actions.size());

			secondAction = new Action();
			secondAction.setPlayer_id(actionPlayer.getId());
			secondAction.setAction(Action.ACTION_POST_DEAD);
			secondAction.setAction_number(actions.size() + 1);
			secondAction.setAmount(ohh.getSmall_blind_amount().setScale(2, RoundingMode.UNNECESSARY));
		} else if (line.contains(" posts small blind ")) {
			String[] actionData = line.split(" posts small blind ");
			String betAmount = actionData[1].trim();
			Player actionPlayer = getPlayer(ohh.getPlayers(), actionData[0].trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_POST_SMALL_BLIND);
			// setScale with UNNECESSARY throws for amounts needing more than two decimals, so such
			// values fail the line.
			action.setAmount(new BigDecimal(betAmount).setScale(2, RoundingMode.UNNECESSARY));

		} else if (line.contains(" posts big blind ")) {
			String[] actionData = line.split(" posts big blind ");
			String betAmount = actionData[1].trim();
			Player actionPlayer = getPlayer(ohh.getPlayers(), actionData[0].trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_POST_BIG_BLIND);
			action.setAmount(new BigDecimal(betAmount).setScale(2, RoundingMode.UNNECESSARY));

		} else if (line.contains(" posts straddle ")) {
			String[] actionData = line.split(" posts straddle ");
			String betAmount = actionData[1].trim();
			Player actionPlayer = getPlayer(ohh.getPlayers(), actionData[0].trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_STRADDLE);
			action.setAmount(new BigDecimal(betAmount).setScale(2, RoundingMode.UNNECESSARY));

		} else if (line.contains("Dealt to ")) {
			String currentLine = line.replace("Dealt to ", "");
			String[] actionData = currentLine.split(" \\[");
			Player actionPlayer = getPlayer(ohh.getPlayers(), actionData[0].trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_DEALT_CARDS);

			String cardData = actionData[1].replace("]", "");

			String[] cards = cardData.split(" ");
			for(String card: cards) {
				action.addCard(card);
			}

		} else if (line.contains(" calls")) {
			String[] actionData = line.split(" calls");
			String betAmount = actionData[1].trim();
			Player actionPlayer = getPlayer(ohh.getPlayers(), actionData[0].trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_CALL);
			action.setAmount(new BigDecimal(betAmount).setScale(2, RoundingMode.UNNECESSARY));

		} else if (line.contains("folds and shows")) {
			String[] showData = line.split(" folds and shows \\[");
			String[] cardData = showData[1].split("]");
			Player actionPlayer = getPlayer(ohh.getPlayers(), showData[0].trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_FOLD);
			action.setAction_number(actions.size());
			secondAction = new Action();
			secondAction.setPlayer_id(actionPlayer.getId());
			secondAction.setAction(Action.ACTION_SHOW_CARDS);
			secondAction.setAction_number(actions.size() + 1);

			String[] cards = cardData[0].split(" ");
			for(String card: cards) {
				secondAction.addCard(card);
			}

		} else if (line.contains("folds")) {
			Player actionPlayer = getPlayer(ohh.getPlayers(), line.replace("folds", "").trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_FOLD);

		} else if (line.contains(" checks")) {
			Player actionPlayer = getPlayer(ohh.getPlayers(), line.replace(" checks", "").trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_CHECK);

		} else if (line.contains(" bets")) {
			String[] actionData = line.split(" bets");
			String betAmount = actionData[1].trim();
			Player actionPlayer = getPlayer(ohh.getPlayers(), actionData[0].trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_BET);
			action.setAmount(new BigDecimal(betAmount).setScale(2, RoundingMode.UNNECESSARY));

		} else if (line.contains(" raises to")) {
			String[] actionData = line.split(" raises to");
			String betAmount = actionData[1].trim();
			Player actionPlayer = getPlayer(ohh.getPlayers(), actionData[0].trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_RAISE);
			// The stored amount is the increase over this player's earlier positive-amount actions
			// in this round, dead posts excluded: after a 0.50 big blind, "raises to 2.00" is
			// stored as 1.50.
			List<Action> thisRoundsActionsForCurrentPlayer = actions.stream().filter(a -> a.getPlayer_id() == actionPlayer.getId() && null != a.getAmount() && a.getAmount().compareTo(BigDecimal.ZERO) > 0 && !a.getAction().equals(Action.ACTION_POST_DEAD)).collect(Collectors.toList());
			BigDecimal removeFromNewRaise = new BigDecimal(0);
			for (Action previousRaiseActions : thisRoundsActionsForCurrentPlayer) {
				 removeFromNewRaise = removeFromNewRaise.add(previousRaiseActions.getAmount());
			}
			BigDecimal fullRaiseAmount = new BigDecimal(betAmount).setScale(2, RoundingMode.UNNECESSARY);
			fullRaiseAmount = fullRaiseAmount.subtract(removeFromNewRaise);
			action.setAmount(fullRaiseAmount);

		} else if (line.contains(" adds")) {
			String[] actionData = line.split(" adds");
			// The word "chips" is dropped before the amount is read.
			String addOnAmount = actionData[1].replace("chips", "").trim();
			Player actionPlayer = getPlayer(ohh.getPlayers(), actionData[0].trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_ADDED_CHIPS);
			action.setAmount(new BigDecimal(addOnAmount).setScale(2, RoundingMode.UNNECESSARY));

		} else if (line.contains("shows")) {
			String[] showData = line.split(" shows \\[");
			String[] cardData = showData[1].split("]");
			Player actionPlayer = getPlayer(ohh.getPlayers(), showData[0].trim());
			action = new Action();
			action.setPlayer_id(actionPlayer.getId());
			action.setAction(Action.ACTION_SHOW_CARDS);

			String[] cards = cardData[0].split(" ");
			for(String card: cards) {
				action.addCard(card);
			}

		}

		// Single actions get the next list position here; pairs were numbered in their branch and
		// are added in action-number order.
		if (action != null) {
			if(secondAction == null ) {action.setAction_number(actions.size()); }
			action.setIs_allin(isAllIn);

			if (secondAction != null) {
				if (secondAction.getAction_number() < action.getAction_number()) {
					actions.add(secondAction);
					actions.add(action);
				} else {
					actions.add(action);
					actions.add(secondAction);
				}
			} else {
				actions.add(action);
			}
		}

	}

	/**
	 * Adds the player on a seat line. The name runs from after "seat N: " (one or two digits) to
	 * the last " (", the stack from the first "(" to the last ")": "Seat 3: Bob (100.50)" gives
	 * Bob with 100.50 and id equal to the list size. Missing either part throws, which parseHand
	 * records.
	 */
	private void findPotentialNewPlayer(List<Player> players, String line, int currentSeat) throws Exception {
		Matcher playerNamePotentialMatch = Pattern.compile("(?<=seat [0-9][0-9]?: )(.*)(?= \\()", Pattern.CASE_INSENSITIVE).matcher(line);
		if(!playerNamePotentialMatch.find()) {
			throw new Exception("Did not find expected player name information on " + line);
		}
		String playerName = playerNamePotentialMatch.group(1);

		Matcher startingStackPotentialMatch = Pattern.compile("(?<=\\()(.*)(?=\\))", Pattern.CASE_INSENSITIVE).matcher(line);
		if (!startingStackPotentialMatch.find()) {
			throw new Exception("Did not find player " + playerName + " starting stack on " + line);
		}
		Player newPlayer = new Player();
		newPlayer.setDisplay(playerName);
		newPlayer.setName(playerName);
		newPlayer.setId(players.size()); // zero based id, matching the player's position in the players list
		newPlayer.setSeat(currentSeat);
		newPlayer.setStarting_stack(new BigDecimal(startingStackPotentialMatch.group(1)).setScale(2, RoundingMode.UNNECESSARY));
		players.add(newPlayer);
	}

	/**
	 * The hero name is the text between "dealt to " and the last " [", matched case-insensitively;
	 * a name not among the players throws.
	 */
	private Player getHeroPlayer(List<Player> players, String line) throws Exception {
		Matcher heroPotentialMatch = Pattern.compile("(?<=dealt to )(.*)(?= \\[)", Pattern.CASE_INSENSITIVE).matcher(line);
		if(!heroPotentialMatch.find()) {
			throw new Exception("Did not find hero name on " + line);
		}

		String heroName = heroPotentialMatch.group(1);
		Player heroPlayer = getPlayer(players, heroName);

		if (heroPlayer == null) {
			throw new Exception("Hero does not exist in " + players);
		}
		return heroPlayer;
	}

	/**
	 * Exact, case-sensitive name match; returns null when no player has that name, so callers must
	 * handle null.
	 */
	private Player getPlayer(List<Player> players, String playerName) {
		return players.stream().filter(player -> playerName.equals(player.getName())).findAny().orElse(null);
	}

	/**
	 * Sets no-limit hold'em with bet cap 0.00 when the line says "NL Hold'em", then reads the
	 * blinds: "Blinds 0.25/0.50" gives small 0.25 and big 0.50. A line without blinds throws,
	 * which parseHand records as an error.
	 */
	private void parseGameLine(OHH ohh, String line) throws Exception {
		if (line.toLowerCase().contains("nl hold'em")) {
			BetLimit betLimit = new BetLimit();
			betLimit.setBet_type(BetLimit.BET_TYPE_NO_LIMIT);
			betLimit.setBet_cap(new BigDecimal("0.00"));
			ohh.setGame_type(OHH.GAME_TYPE_HOLD_EM);
			ohh.setBet_limit(betLimit);
		}
		// only the blinds are read from the rest of the game line
		Matcher blindsPotentialMatch = Pattern.compile("blinds ([0-9]*\\.*[0-9]*.*?)\\/([0-9]*\\.*[0-9]*.*?)", Pattern.CASE_INSENSITIVE).matcher(line);
		if(!blindsPotentialMatch.find()) {
			throw new Exception("Did not find expected blind information on " + line);
		}
		ohh.setSmall_blind_amount(new BigDecimal(blindsPotentialMatch.group(1)).setScale(2, RoundingMode.UNNECESSARY));
		ohh.setBig_blind_amount(new BigDecimal(blindsPotentialMatch.group(2)).setScale(2, RoundingMode.UNNECESSARY));
		ohh.setAnte_amount(new BigDecimal("0.00")); // ante data
	}

	protected String getMavenFileLocation() {
		return mavenFileLocation;
	}

	protected String getOhhFileLocation() {
		return ohhFileLocation;
	}

	/**
	 * Built once and reused for every hand written and every invalid-hand message.
	 */
	public ObjectWriter getObjectWriter() {
		if (null == objectWriter) {
			objectWriter = new ObjectMapper().writer();
		}
		return objectWriter;
	}

}
