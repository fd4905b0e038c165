// Stand-in for the game's type of this name, not the game: an item kind with its display name.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {

    private final String name;

    public Item(String name) {
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this, 1);
    }
}
