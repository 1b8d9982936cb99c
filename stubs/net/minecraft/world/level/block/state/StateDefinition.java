// Stand-in for the game: the properties of a block, and its first state.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final BlockState any;

    private StateDefinition(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.any = new BlockState(owner, values);
    }

    @SuppressWarnings("unchecked")
    public S any() {
        return (S) any;
    }

    public static class Builder<O, S> {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();

        public Builder(Block owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... properties) {
            for (Property<?> property : properties) {
                values.put(property, property.getPossibleValues().get(0));
            }
            return this;
        }

        /**
         * Only this one default state is built, from each property's first possible value; the
         * game builds every combination up front.
         */
        public StateDefinition<O, S> create() {
            return new StateDefinition<>(owner, values);
        }
    }
}
