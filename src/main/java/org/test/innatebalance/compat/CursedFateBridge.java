package org.test.innatebalance.compat;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

/**
 * Reads Cursed Fate's player variables by reflection alone, so the mod loads without Cursed Fate on
 * its class path.
 */
public final class CursedFateBridge {
    private CursedFateBridge() {
    }

    /**
     * Empty when the player is null, Cursed Fate is missing, or the player has no variables.
     */
    public static Optional<Object> getPlayerVariables(Player player) {
        if (player == null) {
            return Optional.empty();
        }
        try {
            Object capability = Class.forName("net.mcreator.cursedfate.network.CursedFateModVariables").getField("PLAYER_VARIABLES_CAPABILITY").get(null);
            return player.getCapability((Capability<?>) capability).resolve().map(Object.class::cast);
        } catch (ReflectiveOperationException ignored) {
            return Optional.empty();
        }
    }

    /**
     * A missing field, or one of another type, reads as "", 0.0 and false. Cursed Fate keeps its
     * numbers as doubles: AbilityToCast 3 reads as 3.0.
     */
    public static String getStringField(Object vars, String name) {
        return readField(vars, name) instanceof String value ? value : "";
    }

    public static double getDoubleField(Object vars, String name) {
        return readField(vars, name) instanceof Double value ? value : 0.0d;
    }

    public static boolean getBooleanField(Object vars, String name) {
        return readField(vars, name) instanceof Boolean value && value;
    }

    private static Object readField(Object vars, String name) {
        try {
            return vars.getClass().getField(name).get(vars);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
