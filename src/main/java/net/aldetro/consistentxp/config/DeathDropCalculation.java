package net.aldetro.consistentxp.config;

public enum DeathDropCalculation {
    VANILLA,
    PERCENTAGE,
    FLAT,
    ALL;

    /**
     * Null or unrecognised values fall back to VANILLA. Matching ignores case and surrounding
     * spaces.
     */
    public static DeathDropCalculation fromString(String value) {
        if (value == null) {
            return VANILLA;
        }

        try {
            return DeathDropCalculation.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return VANILLA;
        }
    }
}
