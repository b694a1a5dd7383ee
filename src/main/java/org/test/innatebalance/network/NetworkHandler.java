package org.test.innatebalance.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;

import org.test.innatebalance.Innatebalance;

/**
 * Registers the channel innatebalance:main at common setup. Both sides must speak the same
 * protocol version: "1" accepts "1" and refuses "2".
 */
public final class NetworkHandler {
    private static final String PROTOCOL_VERSION = "1";

    private NetworkHandler() {
    }

    public static void init() {
        NetworkRegistry.newSimpleChannel(new ResourceLocation(Innatebalance.MODID, "main"),
                () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    }
}
