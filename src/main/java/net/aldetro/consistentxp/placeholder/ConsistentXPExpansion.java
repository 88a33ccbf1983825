/*
 * Serves PlaceholderAPI requests under the consistentxp identifier. For an online player it reads
 * one experience snapshot from the ExperienceManager and formats the requested field as text.
 * Author and version come from the plugin's metadata. Returning true from persist keeps the
 * expansion registered when PlaceholderAPI reloads.
 */
package net.aldetro.consistentxp.placeholder;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.aldetro.consistentxp.ConsistentXP;
import net.aldetro.consistentxp.service.ExperienceManager;
import net.aldetro.consistentxp.service.ExperienceSnapshot;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PlaceholderAPI expansion exposing ConsistentXP values.
 */
public final class ConsistentXPExpansion extends PlaceholderExpansion {

    private final ConsistentXP plugin;
    private final ExperienceManager experienceManager;

    public ConsistentXPExpansion(ConsistentXP plugin, ExperienceManager experienceManager) {
        this.plugin = plugin;
        this.experienceManager = experienceManager;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "consistentxp";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getPluginMeta().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // Offline or null players yield null, as do players whose Player object is missing. Null
        // tells PlaceholderAPI the placeholder was not resolved, and a snapshot needs a live
        // Player.
        if (offlinePlayer == null || !offlinePlayer.isOnline()) {
            return null;
        }

        Player player = offlinePlayer.getPlayer();
        if (player == null) {
            return null;
        }

        // The snapshot is taken once, so whichever field is asked for comes from a single read of
        // the player's level and bar.
        ExperienceSnapshot snapshot = experienceManager.getSnapshot(player);

        // Keys match regardless of case. max_points and xp_per_level are aliases, and progress and
        // progress_percent both give the one-decimal percentage: 37 of 100 points gives "37.0",
        // and 1 of 3 gives "33.3". Unknown keys return null.
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "level" -> String.valueOf(snapshot.level());
            case "points" -> String.valueOf(snapshot.pointsInCurrentLevel());
            case "max_points", "xp_per_level" -> String.valueOf(snapshot.xpPerLevel());
            case "progress_percent" -> String.format(Locale.ROOT, "%.1f", snapshot.progressPercentage());
            case "total" -> String.valueOf(snapshot.totalExperience());
            case "needed" -> String.valueOf(snapshot.pointsNeededForNextLevel());
            case "progress" -> String.format(Locale.ROOT, "%.1f", snapshot.progressPercentage());
            default -> null;
        };
    }
}
