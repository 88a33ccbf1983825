/*
 * Sets the plugin up when the server enables it. It loads the configuration into one
 * ConsistentXPConfig and builds an ExperienceManager from it. It then hands both to the listener,
 * the command and, if PlaceholderAPI is enabled, the placeholder expansion. The config must be
 * loaded before the manager is built, and the manager must exist before anything that uses it is
 * registered. reloadPluginConfig refreshes that same config object in place, so every holder sees
 * the new values.
 */
package net.aldetro.consistentxp;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.List;

import net.aldetro.consistentxp.command.ConsistentXPCommand;
import net.aldetro.consistentxp.config.ConsistentXPConfig;
import net.aldetro.consistentxp.listener.ExperienceListener;
import net.aldetro.consistentxp.placeholder.ConsistentXPExpansion;
import net.aldetro.consistentxp.service.ExperienceManager;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConsistentXP extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared in onDisable, so getInstance returns null before
     * the plugin is enabled and after it is disabled.
     */
    private static ConsistentXP instance;
    private ConsistentXPConfig pluginConfig;
    private ExperienceManager experienceManager;

    @Override
    public void onEnable() {
        instance = this;

        // Copies the bundled config.yml to the data folder only when no file is there yet, so a
        // server's edited values are kept.
        saveDefaultConfig();
        pluginConfig = new ConsistentXPConfig(getLogger());
        pluginConfig.load(getConfig());

        experienceManager = new ExperienceManager(this, pluginConfig);

        registerPermissions();

        getServer().getPluginManager().registerEvents(new ExperienceListener(experienceManager, pluginConfig), this);

        // Registers consistentxp with the alias cxp through Paper's COMMANDS lifecycle event,
        // passing the same manager that the listener uses.
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            ConsistentXPCommand command = new ConsistentXPCommand(this, experienceManager);
            event.registrar().register("consistentxp", List.of("cxp"), command);
        });

        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new ConsistentXPExpansion(this, experienceManager).register();
            getLogger().info("Hooked into PlaceholderAPI.");
        }

        getLogger().info("ConsistentXP enabled! Experience required per level is fixed at: " + pluginConfig.getXpPerLevel() + " XP.");
    }

    @Override
    public void onDisable() {
        instance = null;
        getLogger().info("ConsistentXP disabled.");
    }

    /**
     * Reads config.yml from disk again and loads it into the existing config object rather than
     * creating a new one, so objects that already hold it see the change.
     */
    public void reloadPluginConfig() {
        reloadConfig();
        pluginConfig.load(getConfig());
    }

    /**
     * Each node is added only when the server does not know it yet, because Bukkit rejects adding
     * a permission that already exists. check defaults to everyone; check.others and admin default
     * to operators.
     */
    private void registerPermissions() {
        PluginManager pm = getServer().getPluginManager();
        if (pm.getPermission("consistentxp.check") == null) {
            pm.addPermission(new Permission("consistentxp.check", "Allows checking own consistent XP stats", PermissionDefault.TRUE));
        }
        if (pm.getPermission("consistentxp.check.others") == null) {
            pm.addPermission(new Permission("consistentxp.check.others", "Allows checking another player's consistent XP stats", PermissionDefault.OP));
        }
        if (pm.getPermission("consistentxp.admin") == null) {
            pm.addPermission(new Permission("consistentxp.admin", "Allows modifying player XP and reloading ConsistentXP configuration", PermissionDefault.OP));
        }
    }

    public static ConsistentXP getInstance() {
        return instance;
    }

    public ExperienceManager getExperienceManager() {
        return experienceManager;
    }

    public ConsistentXPConfig getPluginConfig() {
        return pluginConfig;
    }
}
