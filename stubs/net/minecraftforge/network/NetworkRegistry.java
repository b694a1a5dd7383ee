// Stands in for Forge's NetworkRegistry.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * A repeated name silently replaces the earlier channel here, unlike Forge, which throws.
 */
public final class NetworkRegistry {
    public static final Map<ResourceLocation, SimpleChannel> CHANNELS = new HashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        return CHANNELS.compute(name, (key, old) -> new SimpleChannel(version.get(), clientAcceptedVersions, serverAcceptedVersions));
    }
}
