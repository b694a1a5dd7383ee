// Stands in for Forge's PlayerEvent.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public final class PlayerEvent {
    public record PlayerLoggedOutEvent(Player getEntity) {
    }
}
