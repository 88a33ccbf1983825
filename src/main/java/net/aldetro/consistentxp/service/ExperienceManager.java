/*
 * Reads and rewrites player experience on a model where every level costs the configured XP per
 * level. Through ExperienceMath it converts between the player's level and bar fraction and a
 * single long total. Each mutator funnels into setExperience, which clamps the total, derives
 * level, points and bar fraction, writes them to the player, and plays the configured sound when
 * the level rises. The snapshot and getters recompute from the player's current state on every
 * call. On join, a one-time migration either converts vanilla XP or keeps the level, then marks
 * the player in persistent data.
 */
package net.aldetro.consistentxp.service;

import net.aldetro.consistentxp.ConsistentXP;
import net.aldetro.consistentxp.config.ConsistentXPConfig;
import net.aldetro.consistentxp.config.MigrationMode;
import net.aldetro.consistentxp.math.ExperienceMath;

import org.bukkit.NamespacedKey;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Applies ConsistentXP logic to players.
 */
public final class ExperienceManager {

    private final ConsistentXP plugin;
    private final ConsistentXPConfig config;
    /**
     * A byte flag in the player's persistent data container. Its presence means migration has
     * already run for that player.
     */
    private final NamespacedKey migratedKey;

    public ExperienceManager(ConsistentXP plugin, ConsistentXPConfig config) {
        this.plugin = plugin;
        this.config = config;
        this.migratedKey = new NamespacedKey(plugin, "migrated");
    }

    public ConsistentXPConfig getConfig() {
        return config;
    }

    public int getXpPerLevel() {
        return config.getXpPerLevel();
    }

    public int getLevel(Player player) {
        return player.getLevel();
    }

    public float getExp(Player player) {
        return player.getExp();
    }

    public long getTotalExperience(Player player) {
        return ExperienceMath.calculateTotalExperience(player.getLevel(), player.getExp(), getXpPerLevel());
    }

    public int getPointsInCurrentLevel(Player player) {
        return ExperienceMath.calculatePointsInLevel(getTotalExperience(player), getXpPerLevel());
    }

    public int getPointsNeededForNextLevel(Player player) {
        return ExperienceMath.calculatePointsNeededForNextLevel(getPointsInCurrentLevel(player), getXpPerLevel());
    }

    public float getProgress(Player player) {
        return ExperienceMath.calculateProgress(getPointsInCurrentLevel(player), getXpPerLevel());
    }

    /**
     * Reads the config value and player state once and derives every field from that one total,
     * instead of calling the getters, which would each recompute it.
     */
    public ExperienceSnapshot getSnapshot(Player player) {
        int maxPoints = getXpPerLevel();
        int level = player.getLevel();
        long total = ExperienceMath.calculateTotalExperience(level, player.getExp(), maxPoints);
        int pointsInLevel = ExperienceMath.calculatePointsInLevel(total, maxPoints);
        int needed = ExperienceMath.calculatePointsNeededForNextLevel(pointsInLevel, maxPoints);
        float progress = ExperienceMath.calculateProgress(pointsInLevel, maxPoints);
        return new ExperienceSnapshot(level, pointsInLevel, needed, maxPoints, progress, total);
    }

    public void addExperience(Player player, int points) {
        if (points == 0) {
            return;
        }

        long currentTotal = getTotalExperience(player);
        // A removal larger than the current total floors at zero: a total of 30 plus -50 becomes
        // 0.
        long newTotal = Math.max(0, currentTotal + points);
        setExperience(player, newTotal);
    }

    public void setExperience(Player player, long totalPoints) {
        int xpPerLevel = getXpPerLevel();
        int oldLevel = player.getLevel();

        // The total is clamped to 0..Integer.MAX_VALUE before level, points and bar fraction are
        // derived. The same clamped value becomes the player's total experience.
        long clampedTotal = Math.max(0, Math.min(Integer.MAX_VALUE, totalPoints));
        int newLevel = ExperienceMath.calculateLevel(clampedTotal, xpPerLevel);
        int pointsInLevel = ExperienceMath.calculatePointsInLevel(clampedTotal, xpPerLevel);
        float newExp = ExperienceMath.calculateProgress(pointsInLevel, xpPerLevel);

        if (newLevel != oldLevel) {
            player.setLevel(newLevel);
        }

        player.setExp(newExp);
        player.setTotalExperience((int) Math.min(Integer.MAX_VALUE, clampedTotal));

        // The sound plays only on a level increase, never on a loss or an unchanged level.
        if (newLevel > oldLevel && config.isLevelUpSoundEnabled()) {
            player.playSound(player.getLocation(), config.getLevelUpSound(), SoundCategory.PLAYERS,
                    config.getLevelUpVolume(), config.getLevelUpPitch());
        }
    }

    public void setLevel(Player player, int level) {
        int clampedLevel = Math.max(0, level);
        // Current points are read before the write so they carry over. With 100 XP per level and
        // 40 points, setting level 5 gives a total of 540. Negative levels become 0.
        int pointsInLevel = getPointsInCurrentLevel(player);
        long newTotal = (long) clampedLevel * getXpPerLevel() + pointsInLevel;
        setExperience(player, newTotal);
    }

    public void addLevels(Player player, int levels) {
        setLevel(player, player.getLevel() + levels);
    }

    public void setPointsInCurrentLevel(Player player, int points) {
        // Points are held within one level, 0 to xpPerLevel-1. With 100 per level, 150 becomes 99
        // and -5 becomes 0, so at level 3 a request of 150 gives a total of 399.
        int clampedPoints = Math.max(0, Math.min(getXpPerLevel() - 1, points));
        long newTotal = (long) player.getLevel() * getXpPerLevel() + clampedPoints;
        setExperience(player, newTotal);
    }

    /**
     * Handles migration logic for a player joining the server.
     *
     * @param player joining player.
     */
    public void handlePlayerJoin(Player player) {
        if (!config.isMigrationEnabled()) {
            return;
        }

        PersistentDataContainer pdc = player.getPersistentDataContainer();
        // The flag is written only after a conversion finishes, so each player migrates once.
        // While migration is disabled nothing is written, so enabling it later still migrates
        // those players.
        if (pdc.has(migratedKey, PersistentDataType.BYTE)) {
            return;
        }

        MigrationMode mode = config.getMigrationMode();
        if (mode == MigrationMode.CONVERT_TOTAL_XP) {
            long vanillaTotal = ExperienceMath.calculateVanillaTotalExperience(player.getLevel(), player.getExp());
            setExperience(player, vanillaTotal);
            // The log reads the player's level after setExperience, so it reports the converted
            // level.
            plugin.getLogger().info("Migrated " + player.getName() + " from vanilla XP ("
                    + vanillaTotal + " total XP) to level " + player.getLevel() + " under ConsistentXP.");
        } else {
            // The bar fraction maps to points, capped below a full level. With 100 per level, 0.5
            // gives 50, and 1.0 gives 100, which is capped to 99.
            int points = Math.min(getXpPerLevel() - 1, Math.round(player.getExp() * getXpPerLevel()));
            setPointsInCurrentLevel(player, points);
            plugin.getLogger().info("Migrated " + player.getName() + " preserving level "
                    + player.getLevel() + " under ConsistentXP.");
        }

        pdc.set(migratedKey, PersistentDataType.BYTE, (byte) 1);
    }
}
