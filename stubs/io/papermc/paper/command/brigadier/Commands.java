// Stand-in for Paper's Commands registrar.
package io.papermc.paper.command.brigadier;

import java.util.Collection;

public interface Commands {
    void register(String label, Collection<String> aliases, BasicCommand basicCommand);
}
