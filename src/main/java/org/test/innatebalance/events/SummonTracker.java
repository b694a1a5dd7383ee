/*
 * Remembers which move a player was using when a non-player entity they own joins the world, so
 * that later hits by that entity are credited to that move. onEntityJoin tags the entity's
 * m_20148_ UUID with the owner, technique, ability id and join tick, and onEntityLeave drops the
 * tag. resolveSummonedMove, called from DamageHandler, walks the damage source and its owner chain
 * looking for a tag that belongs to the attacker. All tags live in one static concurrent map
 * shared by these three entry points.
 */
package org.test.innatebalance.events;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

import org.test.innatebalance.compat.CursedFateBridge;

public final class SummonTracker {
    /**
     * 20 × 60 × 60 = 72000 ticks. A tag made at tick 1000 is honoured up to tick 73000 and is
     * removed on the first lookup after that.
     */
    private static final long SUMMON_MEMORY_TICKS = 20L * 60L * 60L;
    /**
     * Depths 0 through 4 are searched, which is one owner hop more than DamageHandler allows.
     */
    private static final int OWNER_RESOLUTION_MAX_DEPTH = 4;
    private static final Map<UUID, SummonedMoveState> SUMMONED_MOVES = new ConcurrentHashMap<>();

    private SummonTracker() {
    }

    /**
     * Acts only when the event's level reports false from m_5776_. Players themselves are never
     * tagged. An entity is also left untagged when its owner chain doesn't end at a ServerPlayer
     * or when that owner has no usable move.
     */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        Entity entity = event.getEntity();
        if (entity == null || entity instanceof Player || entity.m_9236_() == null) {
            return;
        }

        Player owner = resolvePlayerFromEntity(entity, 0);
        if (!(owner instanceof ServerPlayer serverOwner)) {
            return;
        }

        AbilityTracker.AbilityState abilityState = resolveAbilityFromOwner(serverOwner);
        if (abilityState == null || abilityState.abilityId() <= 0 || abilityState.technique().isBlank()) {
            return;
        }

        // A later join by the same UUID overwrites the earlier tag, replacing its owner, move and
        // tick.
        SUMMONED_MOVES.put(entity.m_20148_(), new SummonedMoveState(
                serverOwner.m_20148_(),
                abilityState.technique(),
                abilityState.abilityId(),
                event.getLevel().m_46467_()));
    }

    /**
     * Removes the UUID of every leaving entity, tagged or not, so tags don't outlive their
     * entities.
     */
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        Entity entity = event.getEntity();
        if (entity == null) {
            return;
        }

        SUMMONED_MOVES.remove(entity.m_20148_());
    }

    /**
     * Searches the cause entity first, then the direct entity. The returned state carries the tick
     * at which the entity was tagged, not the current tick.
     */
    public static AbilityTracker.AbilityState resolveSummonedMove(DamageSource source, ServerPlayer owner) {
        if (source == null || owner == null || owner.m_9236_() == null) {
            return null;
        }

        long now = owner.m_9236_().m_46467_();
        UUID ownerId = owner.m_20148_();
        AbilityTracker.AbilityState stateFromCause = resolveFromEntity(source.m_7639_(), ownerId, now, 0);
        if (stateFromCause != null) {
            return stateFromCause;
        }

        return resolveFromEntity(source.m_7640_(), ownerId, now, 0);
    }

    /**
     * A tag on the entity itself wins only if it belongs to ownerId and has not expired. Otherwise
     * the search continues through a projectile's m_19749_ entity and then the reflective getOwner
     * entity, each one depth deeper. Unlike player resolution, no UUID-only owner lookup is tried.
     */
    private static AbilityTracker.AbilityState resolveFromEntity(Entity entity, UUID ownerId, long now, int depth) {
        if (entity == null || depth > OWNER_RESOLUTION_MAX_DEPTH) {
            return null;
        }

        SummonedMoveState state = SUMMONED_MOVES.get(entity.m_20148_());
        if (state != null) {
            if (!state.ownerId().equals(ownerId) || (state.taggedAtTick() + SUMMON_MEMORY_TICKS) < now) {
                // Expired entries are dropped; entries of another owner are kept.
                if ((state.taggedAtTick() + SUMMON_MEMORY_TICKS) < now) {
                    SUMMONED_MOVES.remove(entity.m_20148_());
                }
            } else {
                return new AbilityTracker.AbilityState(state.abilityId(), state.technique(), state.taggedAtTick());
            }
        }

        if (entity instanceof Projectile projectile) {
            AbilityTracker.AbilityState fromProjectileOwner = resolveFromEntity(projectile.m_19749_(), ownerId, now, depth + 1);
            if (fromProjectileOwner != null) {
                return fromProjectileOwner;
            }
        }

        Entity reflectedOwner = resolveOwnerEntity(entity);
        if (reflectedOwner != null) {
            AbilityTracker.AbilityState fromReflectedOwner = resolveFromEntity(reflectedOwner, ownerId, now, depth + 1);
            if (fromReflectedOwner != null) {
                return fromReflectedOwner;
            }
        }

        return null;
    }

    /**
     * Falls back to the last recorded ability within DamageHandler's 120-tick grace window.
     */
    private static AbilityTracker.AbilityState resolveAbilityFromOwner(ServerPlayer owner) {
        // Reads the live technique and ability id first. A positive id with a non-blank technique
        // is stamped with the owner's current m_46467_ value.
        Optional<Object> varsOptional = CursedFateBridge.getPlayerVariables(owner);
        if (varsOptional.isPresent()) {
            Object vars = varsOptional.get();
            String technique = CursedFateBridge.getStringField(vars, "Technique");
            int abilityId = (int) CursedFateBridge.getDoubleField(vars, "AbilityToCast");
            if (abilityId > 0 && !technique.isBlank()) {
                return new AbilityTracker.AbilityState(abilityId, technique, owner.m_9236_().m_46467_());
            }
        }

        AbilityTracker.AbilityState last = AbilityTracker.getLastAbility(owner.m_20148_());
        return last != null && (last.gameTime() + DamageHandler.ABILITY_GRACE_TICKS) >= owner.m_9236_().m_46467_() ? last : null;
    }

    /**
     * Follows the same order as DamageHandler's owner walk, ending with a getOwnerUUID lookup
     * through m_46003_, but uses this class's depth limit.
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
     * Looks only for a public getOwnerUUID method. A reflection failure or a non-UUID result gives
     * null.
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
     * The owner UUID lets lookups reject tags credited to another player, and taggedAtTick drives
     * expiry.
     */
    private record SummonedMoveState(UUID ownerId, String technique, int abilityId, long taggedAtTick) {
    }
}
