// Stand-in for Paper's Registry: looks a sound up by its key.
package org.bukkit;

import java.util.Arrays;

public interface Registry<T> {
    Registry<Sound> SOUNDS = key -> Arrays.stream(Sound.values())
            .filter(sound -> sound.getKey().equals(key))
            .findFirst()
            .orElse(null);

    /** The entry with that key, or null. */
    T get(NamespacedKey key);
}
