// Stands in for Forge's SimpleChannel.
package net.minecraftforge.network.simple;

import java.util.function.Predicate;

public record SimpleChannel(String version, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
}
