/*
 * Pins the arithmetic of ExperienceMath, DeathDropStrategy and the two mode parsers with fixed
 * inputs and expected numbers. Each case is a direct call with no server or player. The fixed-cost
 * cases use 50 points per level, so each expected value can be checked by hand.
 */
package net.aldetro.consistentxp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.aldetro.consistentxp.config.DeathDropCalculation;
import net.aldetro.consistentxp.config.DeathDropStrategy;
import net.aldetro.consistentxp.config.MigrationMode;
import net.aldetro.consistentxp.math.ExperienceMath;

import org.junit.jupiter.api.Test;

class ExperienceRulesTest {

    @Test
    void fixedCostMathClampsInsteadOfThrowing() {
        // Level 3 with half a bar is 3 × 50 + 25 = 175. A level of -1 counts as level 0, which
        // leaves just the 25.
        assertEquals(175, ExperienceMath.calculateTotalExperience(3, 0.5F, 50));
        assertEquals(25, ExperienceMath.calculateTotalExperience(-1, 0.5F, 50));
        // 0.99 of a 50-point bar is 49.5, and it is expected as 49, so partial points are not
        // rounded up.
        assertEquals(149, ExperienceMath.calculateTotalExperience(2, 0.99F, 50));
        // A cost of 0 is expected to act as 1: level 2 gives 2, and the 0.4 bar adds no whole
        // point.
        assertEquals(2, ExperienceMath.calculateTotalExperience(2, 0.4F, 0));
        // 123 points are 2 full levels of 50 with 23 left over, so progress is 23/50 = 0.46.
        assertEquals(2, ExperienceMath.calculateLevel(123, 50));
        assertEquals(0, ExperienceMath.calculateLevel(-5, 50));
        assertEquals(23, ExperienceMath.calculatePointsInLevel(123, 50));
        assertEquals(0.46F, ExperienceMath.calculateProgress(123L, 50));
        // 60 points are more than a 50-point bar holds, and the expected 0.98 is 49/50.
        assertEquals(0.98F, ExperienceMath.calculateProgress(60, 50));
        // 50 − 23 = 27 points to go. Negative points count as 0, so a whole level of 50 remains.
        assertEquals(27, ExperienceMath.calculatePointsNeededForNextLevel(23, 50));
        assertEquals(50, ExperienceMath.calculatePointsNeededForNextLevel(-3, 50));
        assertEquals(1, ExperienceMath.calculatePointsNeededForNextLevel(5, 0));
    }

    @Test
    void vanillaTotalsAcrossTheLevelRanges() {
        // The level-0 bar costs 7, so half of it is 3.5, which is expected as 4.
        assertEquals(4, ExperienceMath.calculateVanillaTotalExperience(0, 0.5F));
        // Each expected total is the sum of the costs of all lower levels: 7 + 9 + … + 35 = 315 at
        // 15, plus 37 gives 352, plus 42 + … + 107 gives 1395, plus 112 gives 1507, and half of
        // 121 adds 61.
        assertEquals(315, ExperienceMath.calculateVanillaTotalExperience(15, 0F));
        assertEquals(352, ExperienceMath.calculateVanillaTotalExperience(16, 0F));
        assertEquals(1395, ExperienceMath.calculateVanillaTotalExperience(30, 0F));
        assertEquals(1507 + 61, ExperienceMath.calculateVanillaTotalExperience(31, 0.5F));
        // The per-level cost steps by 2 below level 15, by 5 from level 15 and by 9 from level 30.
        assertEquals(37, ExperienceMath.getVanillaExperienceNeededForNextLevel(15));
        assertEquals(42, ExperienceMath.getVanillaExperienceNeededForNextLevel(16));
        assertEquals(112, ExperienceMath.getVanillaExperienceNeededForNextLevel(30));
        assertEquals(121, ExperienceMath.getVanillaExperienceNeededForNextLevel(31));
    }

    @Test
    void deathDropStrategiesAndTheirCaps() {
        // The two 50s serve as the percentage and the flat amount, and the last argument is a cap,
        // where -1 means none. Vanilla expects 7 × 10 = 70 at level 10, and at level 20 it expects
        // 100 rather than 7 × 20 = 140.
        assertEquals(70, DeathDropStrategy.fromConfig("VANILLA", 50, 50, 10).calculateDrop(0, 10));
        assertEquals(100, DeathDropStrategy.fromConfig(null, 50, 50, -1).calculateDrop(0, 20));
        // Half of 1234 is 617. A cap of 100 cuts that drop to 100, and a cap of 20 cuts FLAT's 50
        // to 20.
        assertEquals(617, DeathDropStrategy.fromConfig("percentage", 50, 50, -1).calculateDrop(1234, 3));
        assertEquals(100, DeathDropStrategy.fromConfig("PERCENTAGE", 50, 50, 100).calculateDrop(1234, 3));
        assertEquals(50, DeathDropStrategy.fromConfig(" flat ", 50, 50, -1).calculateDrop(1234, 3));
        assertEquals(20, DeathDropStrategy.fromConfig("FLAT", 50, 50, 20).calculateDrop(1234, 3));
        // Five billion points do not fit in an int, so ALL is expected to return
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, DeathDropStrategy.fromConfig("ALL", 50, 50, -1).calculateDrop(5_000_000_000L, 3));
        assertEquals(100, DeathDropStrategy.fromConfig("ALL", 50, 50, 100).calculateDrop(1234, 3));
        assertInstanceOf(DeathDropStrategy.Vanilla.class, DeathDropStrategy.fromConfig("nonsense", 50, 50, -1));
    }

    @Test
    void deathDropHelperCapsEveryCalculation() {
        // The helper takes the mode, total, level, percentage, cap and flat amount. VANILLA's 70
        // at level 10 is cut to the cap of 50, and a null mode at level 2 gives 7 × 2 = 14.
        assertEquals(50, ExperienceMath.calculateDeathDroppedXp(DeathDropCalculation.VANILLA, 0, 10, 50, 50, 0));
        assertEquals(14, ExperienceMath.calculateDeathDroppedXp(null, 0, 2, 50, -1, 0));
        assertEquals(617, ExperienceMath.calculateDeathDroppedXp(DeathDropCalculation.PERCENTAGE, 1234, 3, 50, -1, 0));
        assertEquals(30, ExperienceMath.calculateDeathDroppedXp(DeathDropCalculation.FLAT, 1234, 3, 50, -1, 30));
        assertEquals(1234, ExperienceMath.calculateDeathDroppedXp(DeathDropCalculation.ALL, 1234, 3, 50, -1, 30));
    }

    @Test
    void modeNamesFallBack() {
        // Parsing trims the name and ignores case. Anything unknown or null falls back to VANILLA
        // for drops and to CONVERT_TOTAL_XP for migration.
        assertEquals(DeathDropCalculation.PERCENTAGE, DeathDropCalculation.fromString(" percentage "));
        assertEquals(DeathDropCalculation.VANILLA, DeathDropCalculation.fromString("nonsense"));
        assertEquals(DeathDropCalculation.VANILLA, DeathDropCalculation.fromString(null));
        assertEquals(MigrationMode.KEEP_LEVEL, MigrationMode.fromString("keep_level"));
        assertEquals(MigrationMode.CONVERT_TOTAL_XP, MigrationMode.fromString("nonsense"));
        assertEquals(MigrationMode.CONVERT_TOTAL_XP, MigrationMode.fromString(null));
    }
}
