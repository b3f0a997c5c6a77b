/*
 * Keeps one settings object and one result listener per mini game in a lazily created shared
 * instance that any screen reaches through getInstance. The settings objects are built along with
 * the registry and never replaced, so each data getter hands out the same live object every time.
 * Listeners start as null and are filled only by their setters. A listener getter therefore
 * returns null until the matching setter has run, and the latest setter call wins. Nothing here is
 * synchronized, and the registry does no more than store and return these references.
 */
package com.rentano.games.comman;

import com.rentano.games.highandlowtwo.NumberPool;
import com.rentano.games.highandlowtwo.RoundResults;
import com.rentano.games.impossibleletter.GameSettings;
import com.rentano.games.impossibleletter.TimingLog;
import com.rentano.games.lightingreaction.LightingSettings;
import com.rentano.games.lightingreaction.RoundLog;
import com.rentano.games.memorygridV1.GameScores;
import com.rentano.games.memoryimprovement.RoundRecorder;
import com.rentano.games.squarematchingtwo.ScoreRecord;
import com.rentano.games.strooptestoneround.StroopRound;
import com.rentano.games.strooptestoneround.TestResultLists;
import com.rentano.games.strooptesttworound.StroopRoundConfig;
import com.rentano.games.strooptesttworound.StroopRoundRecord;
import com.rentano.games.tooquickly.ColorPicker;
import com.rentano.games.tooquickly.TrialRecord;
import com.rentano.games.waitnow.WaitConfig;
import com.rentano.games.waitnow.WaitRecord;

public class GameRegistry {
    private static GameRegistry instance = null;

    /**
     * There is one listener slot per game, and a slot's setter and getter do not always share its
     * name: setStroopOneListener fills the slot that getStrooptestOneRoundListener reads.
     */
    private TimingLog impossibleLetterListener;
    private TestResultLists StrooptestOneRoundListener;
    private StroopRoundRecord StrooptestTwoRoundListener;

    private WaitRecord waitNowListener;
    private TrialRecord tooQuicklyListener;
    private ScoreRecord squareMatchingListener;
    private GameScores memoryGridListener;
    private com.rentano.games.lightingreaction.RoundLog lightingReactionListener;
    private com.rentano.games.highandlowtwo.RoundResults highAndLowListener;
    private com.rentano.games.birdwatchingtwo.ResultLog birdWatchingTwoListener;
    private com.rentano.games.shadesV1.ShadesRecords shadesVOneListener;
    private RoundRecorder memoryImprovementListener;

    //Game config data
    private WaitConfig waitNowData = new WaitConfig();
    /**
     * Each config is created once with the registry, so edits a screen makes to a returned object
     * stay visible to every later caller for as long as the registry exists.
     */
    private ColorPicker tooQuicklyData = new ColorPicker();

    /**
     * Several games each define a class named GameConfig, so these fields spell out the full
     * package to keep them apart.
     */
    private com.rentano.games.squarematchingtwo.GameConfig squareMatchingData = new com.rentano.games.squarematchingtwo.GameConfig();
    private com.rentano.games.memorygridV1.GameConfig memoryGridData = new com.rentano.games.memorygridV1.GameConfig();

    private GameSettings impossibleLetterData = new GameSettings();
    private LightingSettings lightingReactionData = new LightingSettings();
    private NumberPool highAndLowData = new NumberPool();
    private com.rentano.games.birdwatchingtwo.GameConfig birdWatchingTwoData = new com.rentano.games.birdwatchingtwo.GameConfig();
    private com.rentano.games.shadesV1.LevelGenerator shadesVOneData = new com.rentano.games.shadesV1.LevelGenerator();
    private com.rentano.games.memoryimprovement.GameConfig memoryImprovementData = new com.rentano.games.memoryimprovement.GameConfig();

    private StroopRound strooptestOneRoundData = new StroopRound();
    private StroopRoundConfig strooptestTwoRoundData = new StroopRoundConfig();

    /**
     * The private constructor leaves getInstance as the only way to get a registry.
     */
    private GameRegistry() {
    }
    /**
     * Creates the registry on the first call and returns that same object on every later call.
     */
    public static GameRegistry getInstance() {
        if (instance == null) {
            instance = new GameRegistry();
        }
        return instance;
    }

    /**
     * Game result listeners
     */
    public void setBirdWatchingListener(com.rentano.games.birdwatchingtwo.ResultLog listener) {
        // Replaces any earlier listener; passing null clears the slot, and getBirdWatchingListener
        // then returns null again.
        this.birdWatchingTwoListener = listener;
    }
    public void setHighAndLowListener(com.rentano.games.highandlowtwo.RoundResults highAndLowListener) {
        this.highAndLowListener = highAndLowListener;
    }

    public void setImpossibleLetterListener(com.rentano.games.impossibleletter.TimingLog impossibleLetterListener) {
        this.impossibleLetterListener = impossibleLetterListener;
    }
    public void setLightingReactionListener(com.rentano.games.lightingreaction.RoundLog lightingReactionListener) {
        this.lightingReactionListener = lightingReactionListener;
    }

    public void setMemoryGridListener(GameScores memoryGridListener) {
        this.memoryGridListener = memoryGridListener;
    }
    public void setMemoryImprovementListener(RoundRecorder memoryImprovementListener) {
        this.memoryImprovementListener = memoryImprovementListener;
    }
    /**
     * Fills the slot that getShadesVOneListener reads.
     */
    public void setShadesListener(com.rentano.games.shadesV1.ShadesRecords shadesListener) {
        this.shadesVOneListener = shadesListener;
    }

    public void setSquareMatchingListener(ScoreRecord squareMatchingListener) {
        this.squareMatchingListener = squareMatchingListener;
    }
    public void setStroopOneListener(TestResultLists strooptestOneRoundListener) {
        this.StrooptestOneRoundListener = strooptestOneRoundListener;
    }
    public void setStroopTwoListener(StroopRoundRecord strooptestTwoRoundListener) {
        this.StrooptestTwoRoundListener = strooptestTwoRoundListener;
    }
    public void setTooQuicklyListener(com.rentano.games.tooquickly.TrialRecord tooQuicklyListener) {
        this.tooQuicklyListener = tooQuicklyListener;
    }

    public void setWaitNowListener(com.rentano.games.waitnow.WaitRecord waitNowListener) {
            this.waitNowListener = waitNowListener;
    }

    /**
     * Returns the stored object itself rather than a copy, so changes a caller makes to it are
     * shared with every other screen.
     */
    public WaitConfig getWaitNowData() {
        return waitNowData;
    }
    public ColorPicker getTooQuicklyData() {
        return tooQuicklyData;
    }

    public com.rentano.games.squarematchingtwo.GameConfig getSquareMatchingData() {
        return squareMatchingData;
    }
    public com.rentano.games.memorygridV1.GameConfig getMemoryGridData() {
        return memoryGridData;
    }
    public  com.rentano.games.lightingreaction.LightingSettings getLightingReactionData() {
        return lightingReactionData;
    }

    public com.rentano.games.impossibleletter.GameSettings getImpossibleLetterData() {
        return impossibleLetterData;
    }
    /**
     * Follows the same rule as the other data getters: the NumberPool created with the registry is
     * returned every time.
     */
    public com.rentano.games.highandlowtwo.NumberPool getHighAndLowData() {return highAndLowData;}

    public com.rentano.games.birdwatchingtwo.GameConfig getBirdWatchingTwoData() {
        return birdWatchingTwoData;
    }
    public com.rentano.games.shadesV1.LevelGenerator getShadesVOneData() {
        return shadesVOneData;
    }
    public com.rentano.games.memoryimprovement.GameConfig getMemoryImprovementData() {
        return memoryImprovementData;
    }

    /**
     * The two Stroop variants keep separate config objects, so changing the one-round settings
     * leaves the two-round settings untouched.
     */
    public StroopRound getStrooptestOneRoundData() {
        return strooptestOneRoundData;
    }
    public StroopRoundConfig getStrooptestTwoRoundData() {
        return strooptestTwoRoundData;
    }

    /**
     * Returns null until setBirdWatchingListener has run, so calling a method on the result
     * straight away can throw NullPointerException.
     */
    public com.rentano.games.birdwatchingtwo.ResultLog getBirdWatchingListener() {
        return birdWatchingTwoListener;
    }
    public com.rentano.games.shadesV1.ShadesRecords getShadesVOneListener() {
        return shadesVOneListener;
    }

    public RoundRecorder getMemoryImprovementListener() {
        return memoryImprovementListener;
    }
    public TestResultLists getStrooptestOneRoundListener() {
        return StrooptestOneRoundListener;
    }

    public StroopRoundRecord getStrooptestTwoRoundListener() {
        return StrooptestTwoRoundListener;
    }
    /**
     * RoundLog here is the lighting reaction type, matching the field's fully qualified
     * declaration.
     */
    public RoundLog getLightingReactionListener() {
        return lightingReactionListener;
    }
    public RoundResults getHighAndLowListener() {
        return highAndLowListener;
    }

    public com.rentano.games.impossibleletter.TimingLog getImpossibleLetterListener() {
        return impossibleLetterListener;
    }
    /**
     * Like every listener getter, this returns whatever was last set, including null.
     */
    public com.rentano.games.squarematchingtwo.ScoreRecord getSquareMatchingListener() { return squareMatchingListener; }
    public GameScores getMemoryGridListener() {
        return memoryGridListener;
    }
    public com.rentano.games.waitnow.WaitRecord getWaitNowListener() {
        return waitNowListener;
    }
    /**
     * The too-quickly listener and the ColorPicker from getTooQuicklyData are stored
     * independently; setting one does not touch the other.
     */
    public com.rentano.games.tooquickly.TrialRecord getTooQuicklyListener() {
        return tooQuicklyListener;
    }
}
