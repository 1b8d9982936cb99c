// Stand-in for the game: a menu with data slots; changed values go to the client on each broadcast.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final List<Integer> sentValues = new ArrayList<>();
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSlots.add(data);
            sentValues.add(null);
        }
    }

    public void setData(int id, int value) {
        ContainerData data = dataSlots.get(id);
        data.set(id - dataSlots.indexOf(data), value);
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    public void broadcastChanges() {
        // Only data slots are compared and sent here; the game also syncs changed item slots.
        for (int id = 0; id < dataSlots.size(); id++) {
            ContainerData data = dataSlots.get(id);
            int value = data.get(id - dataSlots.indexOf(data));
            if (sentValues.get(id) == null || sentValues.get(id) != value) {
                sentValues.set(id, value);
                if (synchronizer != null) {
                    synchronizer.sendDataChange(this, id, value);
                }
            }
        }
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * Empty in this stub, while the game's version gives a carried stack back to the player.
     */
    public void removed(Player player) {
    }
}
