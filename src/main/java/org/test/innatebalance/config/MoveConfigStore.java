/*
 * Keeps the move config as one static Config tree, loaded on first use and replaced whole by
 * reload. Reads go through findMove, which adds nothing. The edit methods create entries through
 * move() and pass their outcome to changed, which sets dirty. Edits reach the file only through
 * saveIfDirty, and a reload clears dirty and drops any edits not yet saved.
 */
package org.test.innatebalance.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The move config, config/innatebalance-moves.json: factors per trait, per technique and per move,
 * such as {"techniques": {"limitless": {"damageMultiplier": 1.5, "moves": {"3": {...}}}}}. Read on
 * first use; a missing file means the defaults, every factor 1.0 and no moves.
 */
public final class MoveConfigStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    // Read for what the file does not hold: factors 1.0, no base damage (-1).
    private static final Move ABSENT = new Move();
    /**
     * Null until the first lookup loads it.
     */
    private static Config config;
    /**
     * True while the tree holds edits that have not been written yet.
     */
    private static boolean dirty;

    private MoveConfigStore() {
    }

    /**
     * Adds a new technique and move, and takes a non-blank detected name; true when anything changed.
     */
    public static boolean ensureMove(String technique, int abilityId, String detectedName) {
        // Checked before move(), which creates the very entry this test looks for.
        boolean added = findMove(technique, abilityId) == ABSENT;
        Move move = move(technique, abilityId);
        // A blank name never replaces the stored one, so "Blue" survives a hit that detected no
        // name.
        boolean renamed = !detectedName.isBlank() && !detectedName.equals(move.name);
        if (renamed) {
            move.name = detectedName;
        }
        return changed(added || renamed);
    }

    public static boolean markDamage(String technique, int abilityId) {
        Move move = move(technique, abilityId);
        // Only the first mark counts as a change, so later hits leave dirty as it was.
        boolean changed = !move.dealsDamage;
        move.dealsDamage = true;
        return changed(changed);
    }

    public static double getMoveBaseDamage(String technique, int abilityId) {
        // -1 for a move that is not in the tree.
        return findMove(technique, abilityId).baseDamage;
    }

    public static void updateMoveBaseDamage(String technique, int abilityId, double baseDamage) {
        move(technique, abilityId).baseDamage = baseDamage;
        // Marks dirty even when the value is the same.
        changed(true);
    }

    public static double getTechniqueDamageMultiplier(String technique) {
        // An unknown technique reads 1.0 without being added.
        return config().techniques.getOrDefault(technique, new Technique()).damageMultiplier;
    }

    public static double getMultiplier(String technique, int abilityId) {
        return findMove(technique, abilityId).multiplier;
    }

    public static double getChantMultiplier(String technique, int abilityId) {
        return findMove(technique, abilityId).chantMultiplier;
    }

    public static double getFlowMultiplier(String technique, int abilityId) {
        return findMove(technique, abilityId).flowMultiplier;
    }

    public static double getMaxOutputMultiplier(String technique, int abilityId) {
        return findMove(technique, abilityId).maxOutputMultiplier;
    }

    public static double getTraitMultiplier(String trait) {
        // A trait the loaded map lacks reads as 1.0.
        return config().traits.getOrDefault(trait, 1.0d);
    }

    /**
     * A failed write leaves the store dirty, so the next change tries again.
     */
    public static void saveIfDirty() {
        if (!dirty) {
            return;
        }
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(config()));
            dirty = false;
        } catch (IOException ignored) {
        }
    }

    /**
     * When the file can't be read or parsed, the values in use stay and this returns false.
     */
    public static boolean reload() {
        try {
            // A missing file gives the defaults, and so does one that Gson reads as JSON null,
            // such as an empty file.
            Config read = Files.exists(file()) ? GSON.fromJson(Files.readString(file()), Config.class) : null;
            config = read == null ? new Config() : read;
            dirty = false;
            return true;
        } catch (IOException | JsonParseException e) {
            return false;
        }
    }

    private static Config config() {
        // An unreadable file at first use gives the defaults while dirty stays false, so the file
        // is not overwritten until something changes.
        if (config == null && !reload()) {
            config = new Config();
        }
        return config;
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("innatebalance-moves.json");
    }

    private static boolean changed(boolean changed) {
        // OR keeps an earlier unsaved edit dirty when this one changes nothing.
        dirty |= changed;
        return changed;
    }

    private static Move findMove(String technique, int abilityId) {
        // ABSENT is returned for every missing move, so callers here only read it.
        return config().techniques.getOrDefault(technique, new Technique()).moves.getOrDefault(abilityId, ABSENT);
    }

    private static Move move(String technique, int abilityId) {
        // Missing technique and move entries are created with defaults and stay in the tree.
        return config().techniques.computeIfAbsent(technique, key -> new Technique()).moves.computeIfAbsent(abilityId, key -> new Move());
    }

    private static final class Config {
        Map<String, Double> traits = new LinkedHashMap<>(Map.of("six_eyes", 1.0d, "perfect_body", 1.0d, "blessed_by_the_sparks", 1.0d, "flesh_arms", 1.0d));
        Map<String, Technique> techniques = new LinkedHashMap<>();
    }

    private static final class Technique {
        double damageMultiplier = 1.0d;
        /**
         * Gson writes these Integer keys as JSON strings like "3" and reads them back.
         */
        Map<Integer, Move> moves = new LinkedHashMap<>();
    }

    private static final class Move {
        String name = "";
        boolean dealsDamage;
        double baseDamage = -1.0d;
        double multiplier = 1.0d, chantMultiplier = 1.0d, flowMultiplier = 1.0d, maxOutputMultiplier = 1.0d;
    }
}
