/*
 * Scales damage dealt by players, whether they hit directly or through projectiles and entities
 * they own, using per-technique and per-move multipliers. onLivingHurt first walks the damage
 * source back to a Player. It then picks the move from the attacker's live variables, from the
 * summon tags kept by SummonTracker, or from AbilityTracker's last ability inside a grace window.
 * On the way it records the move in MoveConfigStore and learns its base damage from the first
 * positive hit, saving only when something changed.
 */
package org.test.innatebalance.events;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.test.innatebalance.compat.CursedFateBridge;
import org.test.innatebalance.compat.MoveScanner;
import org.test.innatebalance.config.MoveConfigStore;

public final class DamageHandler {
    /**
     * Ticks after an ability is recorded during which its hits still count for it. It is
     * package-visible so SummonTracker uses the same window. For example, a last ability recorded
     * at tick 1000 still matches at tick 1120 but not at 1121.
     */
    static final long ABILITY_GRACE_TICKS = 120L;
    /**
     * The starting entity is depth 0, so at most three owner hops are followed before the search
     * gives up.
     */
    private static final int OWNER_RESOLUTION_MAX_DEPTH = 3;

    private DamageHandler() {
    }

    /**
     * Only hurts whose source resolves to a ServerPlayer with readable player variables and a
     * valid move are changed. Every other hurt keeps its amount.
     */
    public static void onLivingHurt(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        Player attacker = resolveAttacker(source);
        if (attacker == null) {
            return;
        }

        if (attacker instanceof ServerPlayer serverAttacker) {
            CursedFateBridge.getPlayerVariables(attacker).ifPresent(vars -> {
                ResolvedMoveContext resolved = resolveMoveContext(source, serverAttacker, vars);
                if (resolved == null || resolved.abilityId() <= 0 || resolved.technique().isBlank()) {
                    return;
                }

                String technique = resolved.technique();
                int abilityId = resolved.abilityId();
                // The amount before any scaling, clamped at zero so that a negative amount can
                // never be stored as a base damage.
                double observedDamage = Math.max(0.0d, event.getAmount());
                String detectedName = MoveScanner.detectMoveNameForAbility(serverAttacker, technique, abilityId);

                // Registers the move with its detected name if it is new, then flags that it has
                // dealt damage. Either change makes a save necessary.
                boolean changed = MoveConfigStore.ensureMove(technique, abilityId, detectedName);
                if (MoveConfigStore.markDamage(technique, abilityId)) {
                    changed = true;
                }

                // A negative stored base damage means none has been learned yet. The first hit
                // above 0.01 becomes the base, so zero or tiny hits never set it.
                if (MoveConfigStore.getMoveBaseDamage(technique, abilityId) < 0.0d && observedDamage > 0.01d) {
                    MoveConfigStore.updateMoveBaseDamage(technique, abilityId, observedDamage);
                    changed = true;
                }

                if (changed) {
                    MoveConfigStore.saveIfDirty();
                }

                // The factors multiply together. For example, technique 1.2, move 1.5 and an
                // active chant at 1.1 give 1.98, which turns a 10-damage hit into 19.8.
                double multiplier = MoveConfigStore.getTechniqueDamageMultiplier(technique);
                multiplier *= MoveConfigStore.getMultiplier(technique, abilityId);

                boolean chant = CursedFateBridge.getBooleanField(vars, "Chant");
                boolean flow = CursedFateBridge.getBooleanField(vars, "Flow");
                // If either flag name is true, the max-output factor is enabled. It is applied
                // once even when both flags are true.
                boolean maxOutput = CursedFateBridge.getBooleanField(vars, "MaximumOutputEnabled")
                        || CursedFateBridge.getBooleanField(vars, "MaximumOutput");

                if (chant) {
                    multiplier *= MoveConfigStore.getChantMultiplier(technique, abilityId);
                }
                if (flow) {
                    multiplier *= MoveConfigStore.getFlowMultiplier(technique, abilityId);
                }
                if (maxOutput) {
                    multiplier *= MoveConfigStore.getMaxOutputMultiplier(technique, abilityId);
                }

                // Each true trait flag adds its own global factor, independent of technique and
                // move.
                if (CursedFateBridge.getBooleanField(vars, "SixEyes")) {
                    multiplier *= MoveConfigStore.getTraitMultiplier("six_eyes");
                }
                if (CursedFateBridge.getBooleanField(vars, "PerfectBody")) {
                    multiplier *= MoveConfigStore.getTraitMultiplier("perfect_body");
                }
                if (CursedFateBridge.getBooleanField(vars, "BlessedByTheSparks")) {
                    multiplier *= MoveConfigStore.getTraitMultiplier("blessed_by_the_sparks");
                }
                if (CursedFateBridge.getBooleanField(vars, "FleshArms")) {
                    multiplier *= MoveConfigStore.getTraitMultiplier("flesh_arms");
                }

                if (multiplier != 1.0d) {
                    event.setAmount((float) (event.getAmount() * multiplier));
                }
            });
        }
    }

    /**
     * Prefers the move currently being cast, then a move tagged on the summon or projectile behind
     * the hit, then the last recorded ability if it is no more than ABILITY_GRACE_TICKS old.
     * Returns null when none applies, and the caller still rejects ids below 1 and blank
     * techniques.
     */
    private static ResolvedMoveContext resolveMoveContext(DamageSource source, ServerPlayer attacker, Object vars) {
        String liveTechnique = CursedFateBridge.getStringField(vars, "Technique");
        // The ability id is stored as a double and the cast truncates it, so 0.9 becomes 0 and
        // counts as no move.
        int liveAbilityId = (int) CursedFateBridge.getDoubleField(vars, "AbilityToCast");
        if (liveAbilityId > 0 && !liveTechnique.isBlank()) {
            return new ResolvedMoveContext(liveTechnique, liveAbilityId);
        }

        AbilityTracker.AbilityState summonState = SummonTracker.resolveSummonedMove(source, attacker);
        if (summonState != null && summonState.abilityId() > 0 && !summonState.technique().isBlank()) {
            return new ResolvedMoveContext(summonState.technique(), summonState.abilityId());
        }

        AbilityTracker.AbilityState last = AbilityTracker.getLastAbility(attacker.m_20148_());
        if (last != null && (last.gameTime() + ABILITY_GRACE_TICKS) >= attacker.m_9236_().m_46467_()) {
            return new ResolvedMoveContext(last.technique(), last.abilityId());
        }

        return null;
    }

    /**
     * Tries the source's m_7639_ entity before its m_7640_ entity, each with a fresh depth budget.
     */
    private static Player resolveAttacker(DamageSource source) {
        if (source == null) {
            return null;
        }

        Player causing = resolvePlayerFromEntity(source.m_7639_(), 0);
        if (causing != null) {
            return causing;
        }
        return resolvePlayerFromEntity(source.m_7640_(), 0);
    }

    /**
     * Checks, in order, whether the entity is itself a Player, then a projectile's m_19749_
     * entity, then a reflective getOwner entity. Last it tries getOwnerUUID, passing that UUID to
     * m_46003_ on the entity's m_9236_. The UUID step does not recurse.
     */
    private static Player resolvePlayerFromEntity(Entity entity, int depth) {
        if (entity == null || depth > OWNER_RESOLUTION_MAX_DEPTH) {
            return null;
        }

        if (entity instanceof Player player) {
            return player;
        }

        if (entity instanceof Projectile projectile) {
            Player ownerPlayer = resolvePlayerFromEntity(projectile.m_19749_(), depth + 1);
            if (ownerPlayer != null) {
                return ownerPlayer;
            }
        }

        Entity reflectedOwner = resolveOwnerEntity(entity);
        if (reflectedOwner != null) {
            Player ownerPlayer = resolvePlayerFromEntity(reflectedOwner, depth + 1);
            if (ownerPlayer != null) {
                return ownerPlayer;
            }
        }

        UUID ownerId = resolveOwnerUuid(entity);
        if (ownerId != null && entity.m_9236_() != null) {
            return entity.m_9236_().m_46003_(ownerId);
        }

        return null;
    }

    // Modded entities may expose an owner through a public getOwner() method without a shared interface.
    private static Entity resolveOwnerEntity(Entity entity) {
        try {
            Method method = entity.getClass().getMethod("getOwner");
            Object owner = method.invoke(entity);
            return owner instanceof Entity ownerEntity ? ownerEntity : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Works like the getOwner lookup but for entities that expose only their owner's UUID. A
     * missing public method, a failed invocation or a non-UUID result all give null.
     */
    private static UUID resolveOwnerUuid(Entity entity) {
        try {
            Method method = entity.getClass().getMethod("getOwnerUUID");
            Object ownerId = method.invoke(entity);
            return ownerId instanceof UUID uuid ? uuid : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * The technique and ability id chosen for one hit, whichever source supplied them.
     */
    private record ResolvedMoveContext(String technique, int abilityId) {
    }
}
