/*
 * Static helpers that convert between a flat total XP count and a level plus progress under a
 * fixed cost per level. They also cover vanilla's rising per-level costs and death drops. Bad
 * inputs are clamped instead of rejected: negative levels become 0, and a non-positive cost per
 * level either becomes 1 or returns a fixed result.
 */
package net.aldetro.consistentxp.math;

import net.aldetro.consistentxp.config.DeathDropCalculation;

public final class ExperienceMath {
    private ExperienceMath() {
    }

    /**
     * Inverse of calculateLevel and calculatePointsInLevel. E.g. level 3 at progress 0.5 with 50
     * per level gives 150 + 25 = 175. Progress near 1 would round to 50 but is capped at 49, so
     * the total never reaches the next level.
     */
    public static long calculateTotalExperience(int level, float expProgress, int xpPerLevel) {
        if (level < 0) {
            level = 0;
        }

        if (xpPerLevel <= 0) {
            xpPerLevel = 1;
        }

        float clampedProgress = Math.max(0.0F, Math.min(0.9999F, expProgress));
        int pointsInLevel = Math.min(xpPerLevel - 1, Math.max(0, Math.round(clampedProgress * xpPerLevel)));
        return (long) level * xpPerLevel + pointsInLevel;
    }

    public static int calculateLevel(long totalXp, int xpPerLevel) {
        if (totalXp <= 0L || xpPerLevel <= 0) {
            return 0;
        }

        // Integer division, e.g. 175 with 50 per level is level 3; the result is capped at
        // Integer.MAX_VALUE.
        long level = totalXp / xpPerLevel;
        return (int) Math.min(Integer.MAX_VALUE, level);
    }

    public static int calculatePointsInLevel(long totalXp, int xpPerLevel) {
        if (totalXp <= 0L || xpPerLevel <= 0) {
            return 0;
        }

        return (int) (totalXp % xpPerLevel);
    }

    public static float calculateProgress(long totalXp, int xpPerLevel) {
        if (totalXp <= 0L || xpPerLevel <= 0) {
            return 0.0F;
        }

        int pointsInLevel = (int) (totalXp % xpPerLevel);
        return calculateProgress(pointsInLevel, xpPerLevel);
    }

    /**
     * Kept below 1.0: points at or above the cost are treated as the cost minus one.
     */
    public static float calculateProgress(int pointsInLevel, int xpPerLevel) {
        if (pointsInLevel <= 0 || xpPerLevel <= 0) {
            return 0.0F;
        }

        if (pointsInLevel >= xpPerLevel) {
            pointsInLevel = xpPerLevel - 1;
        }

        float progress = (float) pointsInLevel / xpPerLevel;
        return Math.max(0.0F, Math.min(0.9999F, progress));
    }

    /**
     * E.g. 20 points with 50 per level needs 30 more, and 0 points needs the full 50.
     */
    public static int calculatePointsNeededForNextLevel(int pointsInLevel, int xpPerLevel) {
        if (xpPerLevel <= 0) {
            return 1;
        }

        int clampedPoints = Math.max(0, Math.min(xpPerLevel - 1, pointsInLevel));
        return xpPerLevel - clampedPoints;
    }

    /**
     * E.g. level 5 gives 25 + 30 = 55 before progress, and level 20 gives 1000 - 810 + 360 = 550.
     */
    public static long calculateVanillaTotalExperience(int level, float expProgress) {
        if (level < 0) {
            level = 0;
        }

        // Vanilla cumulative XP formulas for the three level ranges
        long baseTotal;
        if (level <= 15) {
            baseTotal = (long) level * level + 6L * level;
        } else if (level <= 30) {
            baseTotal = (long) (2.5D * level * level - 40.5D * level + 360.0D);
        } else {
            baseTotal = (long) (4.5D * level * level - 162.5D * level + 2220.0D);
        }

        // Progress is scaled by the cost of the current level, e.g. level 20 costs 62, so half
        // progress adds 31.
        int needed = getVanillaExperienceNeededForNextLevel(level);
        float clampedProgress = Math.max(0.0F, Math.min(0.9999F, expProgress));
        int pointsInLevel = Math.round(clampedProgress * needed);
        return baseTotal + pointsInLevel;
    }

    public static int getVanillaExperienceNeededForNextLevel(int level) {
        if (level <= 0) {
            return 7;
        }

        if (level <= 15) {
            return 2 * level + 7;
        }

        if (level <= 30) {
            return 5 * level - 38;
        }

        return 9 * level - 158;
    }

    /**
     * Applies the same rules as the DeathDropStrategy records, driven by a calculation value. Null
     * is treated as VANILLA, a negative maxDrop means no cap, and the result is never negative.
     */
    public static int calculateDeathDroppedXp(DeathDropCalculation calculation, long totalXp, int level,
                                              double percentage, int maxDrop, int flatDrop) {
        if (calculation == null) {
            calculation = DeathDropCalculation.VANILLA;
        }

        int dropped;
        switch (calculation) {
            case PERCENTAGE -> {
                double pct = Math.max(0.0D, Math.min(100.0D, percentage));
                dropped = (int) Math.round(totalXp * (pct / 100.0D));
            }
            case FLAT -> dropped = Math.max(0, flatDrop);
            case ALL -> dropped = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, totalXp));
            case VANILLA -> dropped = Math.max(0, Math.min(level * 7, 100));
            default -> dropped = Math.max(0, Math.min(level * 7, 100));
        }

        if (maxDrop >= 0) {
            dropped = Math.min(dropped, maxDrop);
        }

        return Math.max(0, dropped);
    }
}
