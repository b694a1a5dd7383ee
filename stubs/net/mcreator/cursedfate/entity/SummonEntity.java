// Stands in for a Cursed Fate summon.
package net.mcreator.cursedfate.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class SummonEntity extends Entity {
    private final Entity owner;

    public SummonEntity(Level level, Entity owner) {
        super(level);
        this.owner = owner;
    }

    public Entity getOwner() { return owner; }
}
