// Stands in for Forge's FMLCommonSetupEvent.
package net.minecraftforge.fml.event.lifecycle;

public record FMLCommonSetupEvent() {
}
