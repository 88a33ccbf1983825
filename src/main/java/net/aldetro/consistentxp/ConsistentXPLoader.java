/*
 * Paper loader hook for the plugin; its classloader method adds nothing to the plugin's classpath.
 */
package net.aldetro.consistentxp;

import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;

@SuppressWarnings("UnstableApiUsage")
class ConsistentXPLoader implements PluginLoader {

    @Override
    public void classloader(final PluginClasspathBuilder classpathBuilder) {
    }
}
