// Stands in for Cursed Fate's CursedFateModVariables.
package net.mcreator.cursedfate.network;

import net.minecraftforge.common.capabilities.Capability;

public final class CursedFateModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>();

    public static class PlayerVariables {
        public String Technique = "", AbilityName = "";
        public double AbilityToCast;
        public boolean Chant, Flow, MaximumOutputEnabled, SixEyes, PerfectBody, BlessedByTheSparks, FleshArms;
    }
}
