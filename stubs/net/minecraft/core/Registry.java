// Stand-in for the game: a registry of named objects.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public T get(ResourceLocation id) {
        return entries.get(id);
    }

    public ResourceLocation getKey(T value) {
        return entries.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /**
     * Overwrites a repeated id; the game's registry throws instead.
     */
    public void register(ResourceLocation id, T value) {
        entries.put(id, value);
    }
}
