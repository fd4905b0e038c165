// Stand-in for the game's type of this name, not the game: a small set of the game's items, in
// registry order, with their display names.
package net.minecraft.core.registries;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Only twelve items exist here, where the game registers every item.
 */
public final class BuiltInRegistries {

    public static final ItemRegistry ITEM = new ItemRegistry();

    static {
        ITEM.register("oak_log", "Oak Log");
        ITEM.register("oak_planks", "Oak Planks");
        ITEM.register("birch_log", "Birch Log");
        ITEM.register("stick", "Stick");
        ITEM.register("cobblestone", "Cobblestone");
        ITEM.register("stone", "Stone");
        ITEM.register("dirt", "Dirt");
        ITEM.register("coal", "Coal");
        ITEM.register("iron_ingot", "Iron Ingot");
        ITEM.register("gold_ingot", "Gold Ingot");
        ITEM.register("diamond", "Diamond");
        ITEM.register("wheat", "Wheat");
    }

    public static final class ItemRegistry implements Iterable<Item> {

        private final Map<Identifier, Item> items = new LinkedHashMap<>();

        private void register(String path, String name) {
            items.put(Identifier.fromNamespaceAndPath("minecraft", path), new Item(name));
        }

        /**
         * An item not in the registry gives null in this stub, unlike the game's item registry,
         * which gives minecraft:air.
         */
        public Identifier getKey(Item item) {
            for (Map.Entry<Identifier, Item> entry : items.entrySet()) {
                if (entry.getValue() == item) return entry.getKey();
            }
            return null;
        }

        public Optional<Item> getOptional(Identifier id) {
            return Optional.ofNullable(items.get(id));
        }

        @Override
        public Iterator<Item> iterator() {
            return items.values().iterator();
        }
    }
}
