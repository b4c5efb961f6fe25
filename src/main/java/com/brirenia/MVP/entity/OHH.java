/*
 * Root object of one converted hand, which Jackson writes as JSON in the listed key order, leaving
 * out null fields and empty lists. A new instance already carries default spec and version
 * strings, site and network names, the USD currency and a table size of 9. Game type and flags are
 * checked against the constants declared here and rejected with a checked Exception, while most
 * other setters store what they are given. isValid lets a caller check whether the hand has
 * players, rounds and pots, without that check showing up in the JSON.
 */
package com.brirenia.MVP.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JsonTypeName("ohh")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "spec_version",
        "site_name",
        "network_name",
        "internal_version",
        "tournament",
        "tournament_info",
        "game_number",
        "start_date_utc",
        "table_name",
        "table_handle",
        "table_skin",
        "bet_limit",
        "table_size",
        "currency",
        "dealer_seat",
        "small_blind_amount",
        "big_blind_amount",
        "ante_amount",
        "hero_player_id",
        "flags",
        "players",
        "rounds",
        "pots",
        "tournament_rebuys",
        "tournament_bounties"
})
public class OHH {
    // Defaults let a new instance serialize with these values without any setter being called;
    // spec_version and internal_version share the same string.
    private String spec_version = "1.4.1";
    private String site_name = "Generic Maven Site";
    private String network_name = "Poker Mavens";
    private String internal_version = "1.4.1";
    private String currency = "USD";
    // Boxed so tournament is omitted when unset instead of being written as false.
    private Boolean tournament;
    private TournamentInfo tournament_info;
    private String game_number;
    private String start_date_utc;
    private String table_name;
    private String table_handle;
    private String table_skin;
    // Not named in the property order above, so Jackson writes game_type after all of the listed
    // keys.
    private String game_type;
    private BetLimit bet_limit;
    // Default of 9 seats, replaced when setTable_size is called.
    private Integer table_size = 9;
    private Integer dealer_seat;
    private BigDecimal small_blind_amount;
    private BigDecimal big_blind_amount;
    private BigDecimal ante_amount;
    private Integer hero_player_id;
    // NON_EMPTY on each list drops a key when its list is empty or has been set to null, so a cash
    // game writes no tournament_rebuys or tournament_bounties.
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<String> flags = new ArrayList<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<Player> players = new ArrayList<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<Round> rounds = new ArrayList<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<Pot> pots = new ArrayList<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<TournamentRebuy> tournament_rebuys = new ArrayList<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<TournamentBounty> tournament_bounties = new ArrayList<>();

    // The only values setGame_type accepts.
    public static final String GAME_TYPE_HOLD_EM = "Holdem";
    public static final String GAME_TYPE_OMAHA = "Omaha";
    public static final String GAME_TYPE_OMAHA_HI_LO = "OmahaHiLo";
    public static final String GAME_TYPE_STUD = "Stud";
    public static final String GAME_TYPE_STUD_HI_LO = "StudHiLo";
    public static final String GAME_TYPE_DRAW = "Draw";

    // The only values addFlag accepts; setFlags performs no such check.
    public static final String FLAG_RUN_IT_TWICE = "Run_It_Twice";
    public static final String FLAG_ANONYMOUS = "Anonymous";
    public static final String FLAG_OBSERVED = "Observed";
    public static final String FLAG_FAST = "Fast";
    public static final String FLAG_CAP = "Cap";

    public String getSpec_version() {
        return spec_version;
    }

    public void setSpec_version(String spec_version) {
        this.spec_version = spec_version;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    public String getNetwork_name() {
        return network_name;
    }

    public void setNetwork_name(String network_name) {
        this.network_name = network_name;
    }

    public String getInternal_version() {
        return internal_version;
    }

    public void setInternal_version(String internal_version) {
        this.internal_version = internal_version;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Boolean getTournament() {
        return tournament;
    }

    public void setTournament(Boolean tournament) {
        this.tournament = tournament;
    }

    public TournamentInfo getTournament_info() {
        return tournament_info;
    }

    public void setTournament_info(TournamentInfo tournament_info) {
        this.tournament_info = tournament_info;
    }

    public String getGame_number() {
        return game_number;
    }

    public void setGame_number(String game_number) {
        this.game_number = game_number;
    }

    public String getStart_date_utc() {
        return start_date_utc;
    }

    public void setStart_date_utc(String start_date_utc) {
        this.start_date_utc = start_date_utc;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public String getTable_handle() {
        return table_handle;
    }

    public void setTable_handle(String table_handle) {
        this.table_handle = table_handle;
    }

    public String getTable_skin() {
        return table_skin;
    }

    public void setTable_skin(String table_skin) {
        this.table_skin = table_skin;
    }

    public String getGame_type() {
        return game_type;
    }

    // Needs an exact, case-sensitive match with one of the six constants; anything else, including
    // null, throws a checked Exception listing them and leaves game_type as it was.
    public void setGame_type(String game_type) throws Exception {
        List<String> validGameTypes = Arrays.asList(GAME_TYPE_OMAHA, GAME_TYPE_DRAW, GAME_TYPE_HOLD_EM, GAME_TYPE_STUD, GAME_TYPE_STUD_HI_LO, GAME_TYPE_OMAHA_HI_LO);
        if (!validGameTypes.contains(game_type)) {
            throw new Exception("Invalid game type: " + game_type + ". Valid options are: " + String.join(",", validGameTypes));
        }
        this.game_type = game_type;
    }

    public BetLimit getBet_limit() {
        return bet_limit;
    }

    public void setBet_limit(BetLimit bet_limit) {
        this.bet_limit = bet_limit;
    }

    public Integer getTable_size() {
        return table_size;
    }

    public void setTable_size(Integer table_size) {
        this.table_size = table_size;
    }

    public Integer getDealer_seat() {
        return dealer_seat;
    }

    public void setDealer_seat(Integer dealer_seat) {
        this.dealer_seat = dealer_seat;
    }

    public BigDecimal getSmall_blind_amount() {
        return small_blind_amount;
    }

    public void setSmall_blind_amount(BigDecimal small_blind_amount) {
        this.small_blind_amount = small_blind_amount;
    }

    public BigDecimal getBig_blind_amount() {
        return big_blind_amount;
    }

    public void setBig_blind_amount(BigDecimal big_blind_amount) {
        this.big_blind_amount = big_blind_amount;
    }

    public BigDecimal getAnte_amount() {
        return ante_amount;
    }

    public void setAnte_amount(BigDecimal ante_amount) {
        this.ante_amount = ante_amount;
    }

    public Integer getHero_player_id() {
        return hero_player_id;
    }

    public void setHero_player_id(Integer hero_player_id) {
        this.hero_player_id = hero_player_id;
    }

    public List<String> getFlags() {
        return flags;
    }

    // Replaces the list as given, skipping the validation that addFlag performs.
    public void setFlags(List<String> flags) {
        this.flags = flags;
    }

    // Validates before appending, so a rejected flag never reaches the list; duplicates are not
    // checked, so adding "Fast" twice stores it twice.
    public void addFlag(String flag) throws Exception {
        List<String> validFlags = Arrays.asList(FLAG_ANONYMOUS, FLAG_FAST, FLAG_CAP, FLAG_RUN_IT_TWICE, FLAG_OBSERVED);
        if (!validFlags.contains(flag)) {
            throw new Exception("Invalid flag: " + flag + ". Valid options are: " + String.join(",", validFlags));
        }
        flags.add(flag);
    }

    public List<Player> getPlayers() {
        return players;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public List<Round> getRounds() {
        return rounds;
    }

    public void setRounds(List<Round> rounds) {
        this.rounds = rounds;
    }

    public List<Pot> getPots() {
        return pots;
    }

    // Appends to whichever list is current, including one installed through setPots.
    public void addPot(Pot pot) {
        this.pots.add(pot);
    }

    public void setPots(List<Pot> pots) {
        this.pots = pots;
    }

    public List<TournamentRebuy> getTournament_rebuys() {
        return tournament_rebuys;
    }

    public void setTournament_rebuys(List<TournamentRebuy> tournament_rebuys) {
        this.tournament_rebuys = tournament_rebuys;
    }

    public List<TournamentBounty> getTournament_bounties() {
        return tournament_bounties;
    }

    public void setTournament_bounties(List<TournamentBounty> tournament_bounties) {
        this.tournament_bounties = tournament_bounties;
    }

    // JsonIgnore keeps this out of the JSON, where the is-prefixed getter would otherwise appear
    // as a "valid" property. True only when all three lists hold at least one entry; for example,
    // two players and three rounds with no pots gives false.
    @JsonIgnore
    public boolean isValid() {
        return players.size() > 0 && rounds.size() > 0 && pots.size() > 0;
    }
}
