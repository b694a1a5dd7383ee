// Stands in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public record CommandSourceStack(int permissionLevel, Consumer<String> feedback) {
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /**
     * Ignores broadcastToOps, which in Minecraft also informs operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { feedback.accept(message.get().text()); }

    public void m_81352_(Component message) { feedback.accept(message.text()); }
}
