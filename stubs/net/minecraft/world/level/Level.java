// Stands in for Minecraft's server Level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class Level {
    public final List<Player> players = new ArrayList<>();
    public long gameTime;

    /**
     * Fixed false; Minecraft's client levels give true.
     */
    public boolean m_5776_() { return false; }

    public long m_46467_() { return gameTime; }

    public Player m_46003_(UUID uuid) { return players.stream().filter(player -> player.m_20148_().equals(uuid)).findFirst().orElse(null); }
}
