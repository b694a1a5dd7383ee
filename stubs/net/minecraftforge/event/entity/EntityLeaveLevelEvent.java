// Stands in for Forge's EntityLeaveLevelEvent.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public record EntityLeaveLevelEvent(Entity getEntity, Level getLevel) {
}
