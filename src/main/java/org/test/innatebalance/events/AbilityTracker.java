package org.test.innatebalance.events;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.test.innatebalance.compat.CursedFateBridge;

/**
 * Remembers each player's last cast until logout, for hits and summons that come after it.
 */
public final class AbilityTracker {
    private static final Map<UUID, AbilityState> LAST_ABILITIES = new ConcurrentHashMap<>();

    private AbilityTracker() {
    }

    /**
     * A live cast is recorded at the end of each tick: casting move 3 from tick 100 to 140 leaves
     * move 3 at tick 140.
     */
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        CursedFateBridge.getPlayerVariables(player).ifPresent(vars -> {
            String technique = CursedFateBridge.getStringField(vars, "Technique");
            int abilityId = (int) CursedFateBridge.getDoubleField(vars, "AbilityToCast");
            if (abilityId > 0 && !technique.isBlank()) {
                LAST_ABILITIES.put(player.m_20148_(), new AbilityState(abilityId, technique, player.m_9236_().m_46467_()));
            }
        });
    }

    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_ABILITIES.remove(event.getEntity().m_20148_());
    }

    public static AbilityState getLastAbility(UUID playerId) {
        return LAST_ABILITIES.get(playerId);
    }

    public record AbilityState(int abilityId, String technique, long gameTime) {
    }
}
