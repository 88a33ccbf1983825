/*
 * Parses the migration mode setting after trimming and uppercasing it; null or an unknown name
 * falls back to CONVERT_TOTAL_XP.
 */
package net.aldetro.consistentxp.config;

public enum MigrationMode {
    CONVERT_TOTAL_XP,
    KEEP_LEVEL;

    public static MigrationMode fromString(String value) {
        if (value == null) {
            return CONVERT_TOTAL_XP;
        }

        try {
            return MigrationMode.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return CONVERT_TOTAL_XP;
        }
    }
}
