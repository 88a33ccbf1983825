/*
 * Routes Bukkit experience, join and death events into the experience manager and the configured
 * death rules.
 */
package net.aldetro.consistentxp.listener;

import net.aldetro.consistentxp.config.ConsistentXPConfig;
import net.aldetro.consistentxp.service.ExperienceManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public final class ExperienceListener implements Listener {
    private final ExperienceManager experienceManager;
    private final ConsistentXPConfig config;

    public ExperienceListener(ExperienceManager experienceManager, ConsistentXPConfig config) {
        this.experienceManager = experienceManager;
        this.config = config;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerExpChange(PlayerExpChangeEvent event) {
        int amount = event.getAmount();
        // Zero or negative changes are left to vanilla untouched.
        if (amount <= 0) {
            return;
        }

        // Suppress vanilla XP gain and apply it through the fixed per-level system instead
        event.setAmount(0);

        // The amount was read before zeroing, so the manager still receives the full gain.
        experienceManager.addExperience(event.getPlayer(), amount);
    }

    /**
     * MONITOR runs after other handlers have dealt with the join.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        experienceManager.handlePlayerJoin(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getPlayer();
        // Keep-xp overrides the strategy: the level stays and nothing drops.
        if (config.isDeathKeepXp()) {
            event.setKeepLevel(true);
            event.setDroppedExp(0);
            return;
        }

        // If keepLevel is already set before this handler runs, the dropped amount is left alone.
        // Otherwise the strategy's amount replaces vanilla's, e.g. the VANILLA strategy at level
        // 20 drops 100.
        if (!event.getKeepLevel()) {
            long totalXp = experienceManager.getTotalExperience(player);
            int dropped = config.getDeathDropStrategy().calculateDrop(totalXp, player.getLevel());
            event.setDroppedExp(dropped);
        }
    }
}
