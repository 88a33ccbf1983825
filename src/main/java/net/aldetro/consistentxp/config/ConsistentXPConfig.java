/*
 * Reads the plugin's settings from a Bukkit configuration into typed fields, clamping numbers and
 * falling back to defaults, and turns MiniMessage text into Adventure components. The constructor
 * only keeps the logger, so load must run before any getter is useful. Calling load again replaces
 * every value, so it also serves reloads. The death settings are first read as raw numbers and
 * then passed to DeathDropStrategy.fromConfig, which bundles them into the strategy object handed
 * to callers. Message templates are kept raw for callers that add their own placeholders, while
 * three fixed messages are parsed once and cached.
 */
package net.aldetro.consistentxp.config;

import java.util.Locale;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;

public final class ConsistentXPConfig {
    /**
     * One shared MiniMessage parser serves every parseMessage call.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Used only to warn when the configured level-up sound cannot be resolved.
     */
    private final Logger logger;

    private int xpPerLevel;
    private boolean levelUpSoundEnabled;
    private Sound levelUpSound;
    private float levelUpVolume;
    private float levelUpPitch;
    private DeathDropCalculation deathDropCalculation;
    private DeathDropStrategy deathDropStrategy;
    private double deathDropPercentage;
    private int deathFlatDroppedXp;
    private int deathMaxDroppedXp;
    private boolean deathKeepXp;
    private boolean migrationEnabled;
    private MigrationMode migrationMode;

    private String prefix;
    private String noPermission;
    private String playerNotFound;
    private String invalidAmount;
    private String reloaded;
    private String xpCheckSelf;
    private String xpCheckOther;
    private String xpAdded;
    private String xpSet;

    /**
     * Built at the end of load from the prefix and the raw text, so they reflect the last load and
     * are null before the first one.
     */
    private Component cachedNoPermission;
    private Component cachedInvalidAmount;
    private Component cachedReloaded;

    public ConsistentXPConfig(Logger logger) {
        this.logger = logger;
    }

    public void load(FileConfiguration config) {
        // Values below 1 become 1, e.g. 0 or -5 gives 1, so the per-level math never divides by
        // zero.
        this.xpPerLevel = Math.max(1, config.getInt("xp-per-level", 50));

        this.levelUpSoundEnabled = config.getBoolean("sound.level-up.enabled", true);

        // Namespaced keys are used as-is; enum-style names (ENTITY_PLAYER_LEVELUP) are mapped to minecraft keys
        String soundName = config.getString("sound.level-up.sound", "entity.player.levelup");
        // A name with a colon is parsed as a full key, and a name with dots becomes a minecraft
        // key. Otherwise the registry is searched for a key whose dots, turned into underscores,
        // match the name ignoring case, e.g. ENTITY_PLAYER_LEVELUP matches entity.player.levelup.
        // If nothing matches, the lowercased name is used. A null name gives a null key.
        NamespacedKey soundKey = soundName != null && soundName.contains(":")
                ? NamespacedKey.fromString(soundName.toLowerCase(Locale.ROOT))
                : soundName != null
                        ? NamespacedKey.minecraft(soundName.contains(".")
                                ? soundName.toLowerCase(Locale.ROOT)
                                : Registry.SOUNDS.stream().map(sound -> sound.getKey().getKey())
                                        .filter(key -> key.replace('.', '_').equalsIgnoreCase(soundName))
                                        .findFirst().orElse(soundName.toLowerCase(Locale.ROOT)))
                        : null;

        // A null key and a key missing from the registry both lead to the warning and the default
        // sound below.
        Sound foundSound = soundKey != null ? Registry.SOUNDS.get(soundKey) : null;
        if (foundSound != null) {
            this.levelUpSound = foundSound;
        } else {
            logger.warning("Unknown sound '" + soundName + "', defaulting to ENTITY_PLAYER_LEVELUP.");
            this.levelUpSound = Sound.ENTITY_PLAYER_LEVELUP;
        }

        this.levelUpVolume = (float) config.getDouble("sound.level-up.volume", 0.75D);
        this.levelUpPitch = (float) config.getDouble("sound.level-up.pitch", 1.0D);

        this.deathDropCalculation = DeathDropCalculation
                .fromString(config.getString("death.drop-calculation", "VANILLA"));
        // Clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        this.deathDropPercentage = Math.max(0.0D, Math.min(100.0D, config.getDouble("death.drop-percentage", 50.0D)));
        this.deathFlatDroppedXp = Math.max(0, config.getInt("death.flat-dropped-xp", 50));
        // Not clamped: in the strategies a negative value means no cap, while 0 or more is an
        // upper bound.
        this.deathMaxDroppedXp = config.getInt("death.max-dropped-xp", 100);
        this.deathKeepXp = config.getBoolean("death.keep-xp-on-death", false);
        // Built from the values clamped above, so the strategy sees the same numbers the getters
        // report; the calculation name is read again from the same key.
        this.deathDropStrategy = DeathDropStrategy.fromConfig(
                config.getString("death.drop-calculation", "VANILLA"),
                this.deathDropPercentage,
                this.deathFlatDroppedXp,
                this.deathMaxDroppedXp);

        this.migrationEnabled = config.getBoolean("migration.enabled", true);
        this.migrationMode = MigrationMode.fromString(config.getString("migration.mode", "CONVERT_TOTAL_XP"));

        // The prefix is put in front of every message that goes through parseMessage.
        this.prefix = config.getString("messages.prefix", "<dark_aqua>[<aqua>Consistent XP<dark_aqua>] <gray>");
        this.noPermission = config.getString("messages.no-permission",
                "<red>You do not have permission to execute this command.");
        this.playerNotFound = config.getString("messages.player-not-found",
                "<red>Player '<yellow><player></yellow>' not found or is offline.");
        this.invalidAmount = config.getString("messages.invalid-amount", "<red>Amount must be a positive integer.");
        this.reloaded = config.getString("messages.reloaded", "<green>Configuration reloaded successfully!");
        this.xpCheckSelf = config.getString("messages.xp-check-self",
                "<gray>Level: <aqua><level></aqua> | Progress: <aqua><points></aqua>/<aqua><max_points></aqua> XP (<aqua><percent>%</aqua>) | Next level: <aqua><needed></aqua> XP | Total: <aqua><total></aqua> XP");
        this.xpCheckOther = config.getString("messages.xp-check-other",
                "<gray><player>'s Level: <aqua><level></aqua> | Progress: <aqua><points></aqua>/<aqua><max_points></aqua> XP (<aqua><percent>%</aqua>) | Next level: <aqua><needed></aqua> XP | Total: <aqua><total></aqua> XP");
        this.xpAdded = config.getString("messages.xp-added",
                "<green>Added <aqua><amount></aqua> <type> to <yellow><player></yellow>.");
        this.xpSet = config.getString("messages.xp-set",
                "<green>Set <type> of <yellow><player></yellow> to <aqua><amount></aqua>.");

        // Must come after prefix is set, because parseMessage reads it; these three messages take
        // no placeholders, so they are parsed once per load.
        this.cachedNoPermission = parseMessage(this.noPermission);
        this.cachedInvalidAmount = parseMessage(this.invalidAmount);
        this.cachedReloaded = parseMessage(this.reloaded);
    }

    public int getXpPerLevel() {
        return xpPerLevel;
    }

    public boolean isLevelUpSoundEnabled() {
        return levelUpSoundEnabled;
    }

    public Sound getLevelUpSound() {
        return levelUpSound;
    }

    public float getLevelUpVolume() {
        return levelUpVolume;
    }

    public float getLevelUpPitch() {
        return levelUpPitch;
    }

    public DeathDropCalculation getDeathDropCalculation() {
        return deathDropCalculation;
    }

    public DeathDropStrategy getDeathDropStrategy() {
        return deathDropStrategy;
    }

    public double getDeathDropPercentage() {
        return deathDropPercentage;
    }

    public int getDeathFlatDroppedXp() {
        return deathFlatDroppedXp;
    }

    public int getDeathMaxDroppedXp() {
        return deathMaxDroppedXp;
    }

    public boolean isDeathKeepXp() {
        return deathKeepXp;
    }

    public boolean isMigrationEnabled() {
        return migrationEnabled;
    }

    public MigrationMode getMigrationMode() {
        return migrationMode;
    }

    /**
     * Joins the prefix and the raw text before parsing, so a tag left open in the prefix carries
     * into the message. Resolvers fill placeholders such as <player>.
     */
    public Component parseMessage(String rawMessage, TagResolver... resolvers) {
        String full = this.prefix + rawMessage;
        return miniMessage.deserialize(full, resolvers);
    }

    public Component getNoPermissionMessage() {
        return cachedNoPermission;
    }

    public Component getInvalidAmountMessage() {
        return cachedInvalidAmount;
    }

    public Component getReloadedMessage() {
        return cachedReloaded;
    }

    /**
     * The name is inserted as unparsed text, so any tag characters in it are shown literally
     * instead of being treated as styling.
     */
    public Component getPlayerNotFoundMessage(String playerName) {
        return parseMessage(this.playerNotFound, Placeholder.unparsed("player", playerName));
    }

    /**
     * Raw templates still hold their placeholders, such as <level> or <amount>, for callers to
     * resolve themselves.
     */
    public String getRawPrefix() { return prefix; }
    public String getRawNoPermission() { return noPermission; }
    public String getRawPlayerNotFound() { return playerNotFound; }
    public String getRawInvalidAmount() { return invalidAmount; }
    public String getRawReloaded() { return reloaded; }
    public String getRawXpCheckSelf() { return xpCheckSelf; }
    public String getRawXpCheckOther() { return xpCheckOther; }
    public String getRawXpAdded() { return xpAdded; }
    public String getRawXpSet() { return xpSet; }
}
