package org.test.innatebalance.compat;

import net.minecraft.server.level.ServerPlayer;

/**
 * Cursed Fate shows the move being cast in AbilityName. It names a move only while the live
 * Technique and AbilityToCast are that move: casting limitless 3 as " Red " names limitless 3 "Red",
 * and any other move "".
 */
public final class MoveScanner {
    private MoveScanner() {
    }

    public static String detectMoveNameForAbility(ServerPlayer player, String technique, int abilityId) {
        return CursedFateBridge.getPlayerVariables(player)
                .filter(vars -> technique.equals(CursedFateBridge.getStringField(vars, "Technique"))
                        && (int) CursedFateBridge.getDoubleField(vars, "AbilityToCast") == abilityId)
                .map(vars -> CursedFateBridge.getStringField(vars, "AbilityName").trim())
                .orElse("");
    }
}
