// Stand-in for Paper's FileConfiguration: a YAML file read with SnakeYAML, values by dotted path.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Paper's FileConfiguration is abstract, and YamlConfiguration does the loading. This class reads
 * the file in its constructor and wraps an IOException in UncheckedIOException.
 */
public class FileConfiguration {
    private final Map<?, ?> root;

    public FileConfiguration(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            Map<?, ?> loaded = new Yaml().load(reader);
            this.root = loaded == null ? Map.of() : loaded;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value at a path such as "sound.level-up.volume", or null. */
    private Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(part);
        }
        return node;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    /**
     * Paper's getString gives the text form of any non-null value, a number included. Here
     * anything but a YAML string yields the default.
     */
    public String getString(String path, String def) {
        return get(path) instanceof String value ? value : def;
    }
}
