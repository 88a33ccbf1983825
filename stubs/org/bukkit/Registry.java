// Stand-in for Paper's Registry: the sounds, and a sound looked up by its key.
package org.bukkit;

import java.util.Arrays;
import java.util.stream.Stream;

public interface Registry<T> {
    Registry<Sound> SOUNDS = new Registry<>() {
        @Override
        public Sound get(NamespacedKey key) {
            return stream().filter(sound -> sound.getKey().equals(key)).findFirst().orElse(null);
        }

        @Override
        public Stream<Sound> stream() {
            return Arrays.stream(Sound.values());
        }
    };

    /** The entry with that key, or null. */
    T get(NamespacedKey key);

    /** Every entry. */
    Stream<T> stream();
}
