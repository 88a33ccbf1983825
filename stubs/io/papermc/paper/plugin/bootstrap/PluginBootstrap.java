// Stand-in for Paper's PluginBootstrap: called before the plug-in is created.
package io.papermc.paper.plugin.bootstrap;

public interface PluginBootstrap {
    void bootstrap(BootstrapContext context);
}
