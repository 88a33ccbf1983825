// Stand-in for Paper's PluginClasspathBuilder.
package io.papermc.paper.plugin.loader;

public interface PluginClasspathBuilder {
}
