/*
 * Wires the mod into Forge. The constructor puts a common-setup listener on the mod event bus, and
 * that listener calls NetworkHandler.init. It also registers the command, hurt, entity join and
 * leave, player tick and logout listeners on the global Forge bus.
 */
package org.test.innatebalance;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.test.innatebalance.commands.InnateBalanceCommands;
import org.test.innatebalance.events.AbilityTracker;
import org.test.innatebalance.events.DamageHandler;
import org.test.innatebalance.events.SummonTracker;
import org.test.innatebalance.network.NetworkHandler;

@Mod(Innatebalance.MODID)
public class Innatebalance {
    public static final String MODID = "innatebalance";

    /**
     * Runs once when the mod is constructed. LivingHurtEvent is registered with NORMAL priority
     * and with false for receiving cancelled events, so a hurt cancelled by an earlier listener is
     * never scaled here.
     */
    public Innatebalance() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.addListener(InnateBalanceCommands::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class, DamageHandler::onLivingHurt);
        MinecraftForge.EVENT_BUS.addListener(SummonTracker::onEntityJoin);
        MinecraftForge.EVENT_BUS.addListener(SummonTracker::onEntityLeave);
        MinecraftForge.EVENT_BUS.addListener(AbilityTracker::onPlayerTick);
        MinecraftForge.EVENT_BUS.addListener(AbilityTracker::onPlayerLogout);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        NetworkHandler.init();
    }
}
