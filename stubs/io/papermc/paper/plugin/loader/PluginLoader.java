// Stand-in for Paper's PluginLoader: may add libraries to the plug-in's class path.
package io.papermc.paper.plugin.loader;

public interface PluginLoader {
    void classloader(PluginClasspathBuilder classpathBuilder);
}
