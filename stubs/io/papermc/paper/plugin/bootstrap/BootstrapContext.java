// Stand-in for Paper's BootstrapContext.
package io.papermc.paper.plugin.bootstrap;

public interface BootstrapContext {
}
