// Stand-in for Paper's Server: the members the plug-in reaches through getServer() and Bukkit.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    /** The online player of that name, ignoring case, or null. */
    Player getPlayerExact(String name);

    Collection<? extends Player> getOnlinePlayers();
}
