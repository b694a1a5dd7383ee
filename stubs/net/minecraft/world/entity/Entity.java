// Stands in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class Entity {
    /**
     * Forge fills capabilities through AttachCapabilitiesEvent; this stub reads a plain map.
     */
    public final Map<Capability<?>, Object> capabilities = new HashMap<>();
    protected UUID uuid = UUID.randomUUID();
    private final Level level;

    public Entity(Level level) { this.level = level; }

    public UUID m_20148_() { return uuid; }

    public Level m_9236_() { return level; }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability) { return new LazyOptional<>((T) capabilities.get(capability)); }
}
