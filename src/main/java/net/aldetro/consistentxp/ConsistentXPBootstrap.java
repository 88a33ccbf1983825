/*
 * Paper bootstrap hook for the plugin; its method body is empty, so nothing runs in the bootstrap
 * phase.
 */
package net.aldetro.consistentxp;

import io.papermc.paper.plugin.bootstrap.BootstrapContext;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;

@SuppressWarnings("UnstableApiUsage")
class ConsistentXPBootstrap implements PluginBootstrap {

    @Override
    public void bootstrap(final BootstrapContext context) {
    }
}
