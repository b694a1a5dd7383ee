/*
 * Hooks into command registration and ties the reload subcommand to MoveConfigStore.reload, then
 * reports the outcome back to whoever ran it.
 */
package org.test.innatebalance.commands;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;

import org.test.innatebalance.Innatebalance;
import org.test.innatebalance.config.MoveConfigStore;

/**
 * Registers /innatebalance reload, for permission level 2.
 */
public final class InnateBalanceCommands {
    private InnateBalanceCommands() {
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so it guards reload and any other
        // subcommand added below it.
        event.getDispatcher().register(Commands.m_82127_(Innatebalance.MODID)
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("reload").executes(context -> {
                    if (MoveConfigStore.reload()) {
                        context.getSource().m_288197_(() -> Component.m_237113_("Move config reloaded."), true);
                        return 1;
                    }
                    context.getSource().m_81352_(Component.m_237113_("Could not read the move config; the values in use stay."));
                    // 0 tells the dispatcher that nothing succeeded, and the config loaded before
                    // stays in use.
                    return 0;
                })));
    }
}
