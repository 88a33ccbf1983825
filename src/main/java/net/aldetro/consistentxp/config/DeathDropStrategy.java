/*
 * Turns a player's total XP and level into the amount dropped on death, with one record per
 * calculation type, chosen by fromConfig. In the records that take maxDrop, a negative value means
 * no cap and 0 or more is an upper bound.
 */
package net.aldetro.consistentxp.config;

public sealed interface DeathDropStrategy permits
        DeathDropStrategy.Vanilla,
        DeathDropStrategy.Percentage,
        DeathDropStrategy.Flat,
        DeathDropStrategy.All {

    int calculateDrop(long totalXp, int level);

    static DeathDropStrategy fromConfig(String calculationName, double percentage, int flatDrop, int maxDrop) {
        DeathDropCalculation type = DeathDropCalculation.fromString(calculationName);
        return switch (type) {
            case VANILLA -> new Vanilla();
            case PERCENTAGE -> new Percentage(percentage, maxDrop);
            case FLAT -> new Flat(flatDrop, maxDrop);
            case ALL -> new All(maxDrop);
        };
    }

    record Vanilla() implements DeathDropStrategy {
        @Override
        public int calculateDrop(long totalXp, int level) {
            // Ignores total XP and drops seven per level, capped at 100, e.g. level 10 gives 70
            // and level 20 gives 100.
            return Math.max(0, Math.min(level * 7, 100));
        }
    }

    record Percentage(double percentage, int maxDrop) implements DeathDropStrategy {
        @Override
        public int calculateDrop(long totalXp, int level) {
            double pct = Math.max(0.0D, Math.min(100.0D, percentage));
            // E.g. a total of 1000 at 25% rounds to 250; with maxDrop 100 the result is 100.
            int dropped = (int) Math.round(totalXp * (pct / 100.0D));
            return maxDrop >= 0 ? Math.min(dropped, maxDrop) : Math.max(0, dropped);
        }
    }

    record Flat(int amount, int maxDrop) implements DeathDropStrategy {
        @Override
        public int calculateDrop(long totalXp, int level) {
            int dropped = Math.max(0, amount);
            return maxDrop >= 0 ? Math.min(dropped, maxDrop) : dropped;
        }
    }

    record All(int maxDrop) implements DeathDropStrategy {
        @Override
        public int calculateDrop(long totalXp, int level) {
            // The total is clamped into int range before the cap is applied.
            int dropped = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, totalXp));
            return maxDrop >= 0 ? Math.min(dropped, maxDrop) : dropped;
        }
    }
}
