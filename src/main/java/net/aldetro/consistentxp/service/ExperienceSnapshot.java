package net.aldetro.consistentxp.service;

/**
 * Immutable container describing a player's experience state.
 *
 * @param level current experience level
 * @param pointsInCurrentLevel XP points accumulated in the current level
 * @param pointsNeededForNextLevel XP points remaining until the next level
 * @param xpPerLevel configured XP per level
 * @param progress normalized progress value in the current level (0.0 - 1.0)
 * @param totalExperience total accumulated XP points
 */
public record ExperienceSnapshot(
        int level,
        int pointsInCurrentLevel,
        int pointsNeededForNextLevel,
        int xpPerLevel,
        float progress,
        long totalExperience
) {

    /**
     * @return percentage progress within the current level rounded to one decimal place.
     */
    public double progressPercentage() {
        // This guards against dividing by zero or a negative XP-per-level.
        if (xpPerLevel <= 0) {
            return 0d;
        }

        // The result is computed from the points, not from the progress field. Scaling by 1000,
        // rounding and dividing by 10 keeps one decimal. For example, 37 of 120 gives 308.33,
        // which rounds to 308 and becomes 30.8.
        return Math.round((pointsInCurrentLevel / (double) xpPerLevel) * 1000d) / 10d;
    }
}
