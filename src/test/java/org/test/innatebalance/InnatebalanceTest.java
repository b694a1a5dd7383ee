/*
 * Runs the mod inside StandInServer. Each test writes the config file and reloads it through the
 * level 2 reload command, then builds caster players whose Cursed Fate variables it sets directly.
 * It checks the amount that a posted hurt event ends with. All tests share one LEVEL, its game
 * time and one config file.
 */
package org.test.innatebalance;

import static net.minecraft.server.StandInServer.*;
import static net.minecraftforge.common.MinecraftForge.EVENT_BUS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.mcreator.cursedfate.entity.SummonEntity;
import net.mcreator.cursedfate.network.CursedFateModVariables.PlayerVariables;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.Test;

class InnatebalanceTest {
    static final Path CONFIG = Path.of("config/innatebalance-moves.json");

    static {
        start();
    }

    static Entity caster(String technique, double abilityToCast, PlayerVariables vars) {
        vars.Technique = technique;
        vars.AbilityToCast = abilityToCast;
        return player(vars, UUID.randomUUID());
    }

    static float hit(Entity attacker) {
        return hurt(new DamageSource(attacker, attacker), 10f);
    }

    static void config(String json) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Single quotes let the JSON sit in Java strings; each one becomes a double quote, so
        // names cannot hold an apostrophe.
        Files.writeString(CONFIG, json.replace('\'', '"'));
        DISPATCHER.execute("innatebalance reload", new CommandSourceStack(2, message -> { }));
    }

    // A credited hit of 10 then deals 20.
    static void doubled(String technique) throws Exception {
        // Each call replaces the whole file, so the config holds only this technique.
        config("{'techniques': {'" + technique + "': {'damageMultiplier': 2}}}");
    }

    @Test
    void startUpRegistersTheChannel() {
        var channel = NetworkRegistry.CHANNELS.get(new ResourceLocation("innatebalance", "main"));
        assertTrue(channel.version().equals("1") && channel.serverAcceptedVersions().test("1") && !channel.clientAcceptedVersions().test("2"));
    }

    public static class OldVariables extends PlayerVariables {
        /**
         * Only MaximumOutput is true here, not MaximumOutputEnabled, and the test expects 10 × 1.5
         * × 2 × 7 = 210. The technique, move and max-output factors apply, while chant, flow and
         * traits do not.
         */
        public boolean MaximumOutput = true;
    }

    @Test
    void liveCastMultipliesEveryFactor() throws Exception {
        config("{'traits': {'six_eyes': 1.5, 'perfect_body': 2, 'blessed_by_the_sparks': 3, 'flesh_arms': 5}, 'techniques': {'live': {'damageMultiplier': 1.5,"
                + " 'moves': {'2': {'multiplier': 2, 'chantMultiplier': 3, 'flowMultiplier': 5, 'maxOutputMultiplier': 7}}}}}");
        var vars = new PlayerVariables();
        vars.Chant = vars.Flow = vars.MaximumOutputEnabled = vars.SixEyes = vars.PerfectBody = vars.BlessedByTheSparks = vars.FleshArms = true;
        // Every factor applies: 10 × 1.5 × 2 × 3 × 5 × 7 × 1.5 × 2 × 3 × 5 = 141750, and
        // AbilityToCast 2.9 counts as move 2.
        assertEquals(10f * 1.5f * 2 * 3 * 5 * 7 * 1.5f * 2 * 3 * 5, hit(caster("live", 2.9, vars)));
        assertEquals(10f * 1.5f * 2 * 7, hit(caster("live", 2, new OldVariables())));
        assertEquals(10f, hit(caster(" ", 2, vars)));
        assertEquals(10f, hit(caster("plain", 1, new PlayerVariables())));
        // The listener leaves a canceled event's amount at 10.
        LivingHurtEvent canceled = new LivingHurtEvent(new DamageSource(caster("live", 2, vars), null), 10f);
        canceled.setCanceled(true);
        EVENT_BUS.post(canceled);
        assertEquals(10f, canceled.getAmount());
    }

    @Test
    void firstHitTeachesTheMove() throws Exception {
        var vars = new PlayerVariables();
        vars.AbilityName = " Blue ";
        var player = caster("learn", 4, vars);
        // The first hit of 7 is stored as baseDamage, and the later hit of 10 does not replace it;
        // " Blue " is saved trimmed as the name and dealsDamage is set.
        hurt(new DamageSource(player, player), 7f);
        hit(player);
        assertTrue(Files.readString(CONFIG).replaceAll("\\s*\n\\s*", "").contains("\"4\": {\"name\": \"Blue\",\"dealsDamage\": true,\"baseDamage\": 7.0"));
    }

    public static class Tamed extends Entity {
        final UUID owner;

        public Tamed(Entity owner) { super(LEVEL); this.owner = owner.m_20148_(); }

        public UUID getOwnerUUID() { return owner; }
    }

    @Test
    void hitsThroughOwnedEntitiesAreCreditedToTheOwner() throws Exception {
        doubled("owned");
        var player = caster("owned", 1, new PlayerVariables());
        var threeHops = new SummonEntity(LEVEL, new SummonEntity(LEVEL, new Projectile(LEVEL, player)));
        assertEquals(20f, hit(threeHops));
        assertEquals(20f, hit(new Tamed(player)));
        // A fourth owner hop is not credited.
        assertEquals(10f, hit(new SummonEntity(LEVEL, threeHops)));
    }

    @Test
    void summonsKeepTheMoveTheyJoinedWith() throws Exception {
        doubled("summon");
        var vars = new PlayerVariables();
        Entity summon = join(new SummonEntity(LEVEL, caster("summon", 1, vars)));
        Entity other = join(new SummonEntity(LEVEL, summon));
        // The live cast ends before the hit, so the summon's credit comes from the cast that was
        // live when it joined.
        vars.AbilityToCast = 0;
        assertEquals(20f, hit(summon));
        // When the summon is only the source's second entity and the first is a player with no
        // cast, the hit is not doubled.
        assertEquals(10f, hurt(new DamageSource(caster("", 0, new PlayerVariables()), summon), 10f));
        leave(summon);
        assertEquals(10f, hit(summon));
        LEVEL.gameTime += 72001;
        // After 72001 more ticks the second summon gets no credit either.
        assertEquals(10f, hit(other));
    }

    @Test
    void aCastIsRememberedFor120Ticks() throws Exception {
        doubled("memory");
        var vars = new PlayerVariables();
        var player = caster("memory", 1, vars);
        tick();
        long cast = LEVEL.gameTime;
        vars.AbilityToCast = 0;
        // A hit 120 ticks after the recorded cast is still doubled; at 121 ticks it is not.
        LEVEL.gameTime = cast + 120;
        Entity summon = join(new SummonEntity(LEVEL, player));
        assertEquals(20f, hit(player));
        LEVEL.gameTime++;
        assertEquals(10f, hit(player));
        // A projectile that joins at 121 gets no credit, while the summon that joined at 120 keeps
        // it.
        assertEquals(10f, hit(join(new Projectile(LEVEL, player))));
        assertEquals(20f, hit(summon));
        leave(player);
        // The logout clears the record, so even back at the cast tick the hit stays at 10.
        LEVEL.gameTime = cast;
        assertEquals(10f, hit(player));
    }

    @Test
    void reloadRefusesABrokenFileAndLowPermission() throws Exception {
        doubled("reload");
        // A broken file makes reload fail, so the doubled config stays in use.
        config("{broken");
        assertEquals(20f, hit(caster("reload", 1, new PlayerVariables())));
        // A level 1 source fails the requirement, which the dispatcher stub reports as
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DISPATCHER.execute("innatebalance reload", new CommandSourceStack(1, message -> { })));
    }
}
