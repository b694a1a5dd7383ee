// Stands in for the Minecraft server with Forge.
package net.minecraft.server;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import net.mcreator.cursedfate.entity.SummonEntity;
import net.mcreator.cursedfate.network.CursedFateModVariables;
import net.mcreator.cursedfate.network.CursedFateModVariables.PlayerVariables;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.test.innatebalance.Innatebalance;

import static net.minecraftforge.common.MinecraftForge.EVENT_BUS;

public final class StandInServer {
    public static final Level LEVEL = new Level();
    public static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    private static final Map<String, Entity> ENTITIES = new HashMap<>();

    public static void main(String[] args) {
        start();
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            String line = in.nextLine().trim();
            String[] words = line.split("\\s+", 4);
            try {
                switch (words[0]) {
                    case "player" -> ENTITIES.put(words[1], player(new PlayerVariables(), UUID.nameUUIDFromBytes(words[1].getBytes())));
                    case "set" -> {
                        Object vars = entity(words[1]).capabilities.get(CursedFateModVariables.PLAYER_VARIABLES_CAPABILITY);
                        Field field = vars.getClass().getField(words[2]);
                        Class<?> type = field.getType();
                        field.set(vars, type == double.class ? Double.valueOf(words[3]) : type == boolean.class ? Boolean.valueOf(words[3]) : words[3]);
                    }
                    case "tick" -> {
                        for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                            tick();
                        }
                        System.out.println("time " + LEVEL.gameTime);
                    }
                    case "summon" -> ENTITIES.put(words[1], join(new SummonEntity(LEVEL, entity(words[2]))));
                    case "shoot" -> ENTITIES.put(words[1], join(new Projectile(LEVEL, entity(words[2]))));
                    case "hurt" -> System.out.println(words[1] + " deals " + hurt(new DamageSource(entity(words[1]), entity(words[1])), Float.parseFloat(words[2])));
                    case "leave" -> leave(entity(words[1]));
                    default -> DISPATCHER.execute(line.replaceFirst("^/", ""), new CommandSourceStack(4, System.out::println));
                }
            } catch (RuntimeException | ReflectiveOperationException e) {
                System.out.println("error: " + e);
            }
        }
    }

    public static void start() {
        new Innatebalance();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    public static ServerPlayer player(PlayerVariables vars, UUID uuid) {
        ServerPlayer player = new ServerPlayer(LEVEL, uuid);
        player.capabilities.put(CursedFateModVariables.PLAYER_VARIABLES_CAPABILITY, vars);
        LEVEL.players.add(player);
        return join(player);
    }

    public static <T extends Entity> T join(T entity) {
        EVENT_BUS.post(new EntityJoinLevelEvent(entity, LEVEL));
        return entity;
    }

    public static void tick() {
        LEVEL.gameTime++;
        // Only the END phase is posted here; Forge also posts a START event for each player tick.
        LEVEL.players.forEach(player -> EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player)));
    }

    public static float hurt(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(source, amount);
        EVENT_BUS.post(event);
        // A canceled event still returns its amount, whereas in Forge a canceled hurt event deals
        // no damage.
        return event.getAmount();
    }

    public static void leave(Entity entity) {
        ENTITIES.values().remove(entity);
        EVENT_BUS.post(new EntityLeaveLevelEvent(entity, LEVEL));
        // Leaving the level logs a listed player out here, whereas in Minecraft a player who
        // changes dimension leaves a level without logging out.
        if (entity instanceof Player player && LEVEL.players.remove(player)) {
            EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        }
    }

    private static Entity entity(String name) {
        return Objects.requireNonNull(ENTITIES.get(name), () -> "no entity named " + name);
    }
}
