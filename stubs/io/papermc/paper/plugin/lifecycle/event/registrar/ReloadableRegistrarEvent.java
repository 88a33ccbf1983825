// Stand-in for Paper's ReloadableRegistrarEvent: hands a registrar to its handlers.
package io.papermc.paper.plugin.lifecycle.event.registrar;

public interface ReloadableRegistrarEvent<R> {
    R registrar();
}
