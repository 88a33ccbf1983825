// Stand-in for Paper's PluginMeta: what paper-plugin.yml says of the plug-in.
package io.papermc.paper.plugin.configuration;

import java.util.List;

/**
 * Paper's PluginMeta is an interface the server fills from the plugin's metadata. Here it is a
 * final class holding only the three values given to its constructor.
 */
public final class PluginMeta {
    private final String name;
    private final String version;
    private final List<String> authors;

    public PluginMeta(String name, String version, List<String> authors) {
        this.name = name;
        this.version = version;
        this.authors = authors;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getAuthors() {
        return authors;
    }
}
