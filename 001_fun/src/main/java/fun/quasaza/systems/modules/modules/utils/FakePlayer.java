/*
 * Spawns a client-side dummy player near the local player in a locally hosted world and simulates
 * melee hits against it. Each tick, onTick respawns the dummy if it is missing, removed or tied to
 * another world object. It then copies held items and armor, updates health by the totem setting,
 * and moves the dummy either as a standing target or circling the player. The static
 * handleLocalAttack hook routes a hit on the dummy into handleLocalAttackInternal, which computes
 * cooldown, crit, armor and absorption damage and plays feedback. The static fakePlayer field and
 * suppression flags are the state other modules read during that handling.
 */
package fun.quasaza.systems.modules.modules.utils;

import com.mojang.authlib.GameProfile;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.modules.visual.HitParticles;
import fun.quasaza.systems.modules.modules.visual.TargetESP;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.player.ClientActionUtil;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1268;
import net.minecraft.class_1280;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2663;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_745;

/**
 * The constructor stores itself in INSTANCE, and the static hooks reach the module only through
 * that reference.
 */
@Register(name = "FakePlayer", id = "fake_player", category = Category.UTILS, description = "Фейк игрок")
public class FakePlayer extends Module {
    /**
     * Fixed profile id, so every respawned dummy has the same identity; skin properties are copied
     * from the local player's profile in ensureFakePlayer.
     */
    private static final UUID FAKE_UUID = UUID.fromString("70ee432d-0a96-4137-a2c0-37cc9df67f03");
    /**
     * Null until the module is constructed, in which case handleLocalAttack returns false.
     */
    private static FakePlayer INSTANCE;
    /**
     * The live dummy, or null when none is spawned; only removeFakePlayer clears it, and
     * handleLocalAttackInternal compares the attack target against it by identity.
     */
    public static class_745 fakePlayer;
    /**
     * True only while playHurtAndAttackFeedback runs inside a handled attack and HitSound is
     * enabled; a finally block resets it.
     */
    private static boolean suppressLocalAttackSounds;
    /**
     * Wall-clock deadline that keeps shouldSuppressLocalAttackSound true for 250 ms after the
     * attack, even though the flag above is reset at once.
     */
    private static long suppressAttackSoundsUntilMs;
    /**
     * True only for the duration of the local swing call in handleLocalAttackInternal; read
     * through shouldSuppressSwingHitModules.
     */
    private static boolean suppressSwingHitModules;

    /**
     * Set by killFakePlayer; while true, ensureFakePlayer and onTick do not respawn the dummy
     * until onEnable resets it or the local world is left.
     */
    private boolean fakeDead;

    /**
     * When on, lethal hits pop a totem, health regenerates slowly and the off hand holds a totem
     * item; when off, health is forced back to maximum every tick.
     */
    private final BooleanSetting immortal = add(new BooleanSetting("Снятие тотемов", "remove_totems", "Получает урон и использует тотем при смерти", true));
    /**
     * "Копировать" mirrors the local player's four armor slots each tick; every other mode builds
     * a set through armorStack.
     */
    private final ModeSetting armorType = add(new ModeSetting("Броня", "armor_type", "Комплект брони фейк-игрока", "Копировать", "Копировать", "Без брони", "Кожаная", "Кольчужная", "Золотая", "Железная", "Алмазная", "Незеритовая"));
    private final ModeSetting behavior = add(new ModeSetting("Поведение", "behavior", "", "Манекен", "Манекен", "Подвижный"));
    /**
     * Scales the base speed of 0.26 per tick and the random jump chance in tickMovement.
     */
    private final SliderSetting activity = add(new SliderSetting("Активность", "activity", "", 1.0, 0.3, 1.5, 0.05));
    private final BooleanSetting jumps = add(new BooleanSetting("Прыжки", "jumps", "", true));
    private final BooleanSetting swings = add(new BooleanSetting("Замахи", "swings", "", true));

    private double moveX;
    private double moveY;
    private double moveZ;
    /**
     * Target horizontal radius around the player, re-rolled between 1.6 and 4.4 every 40 to 109
     * ticks.
     */
    private double orbitDistance = 3.0;
    /**
     * Either 1 or -1, choosing the circling direction; re-rolled every 18 to 59 ticks.
     */
    private int orbitDirection = 1;
    private int directionTicks;
    private int distanceTicks;
    /**
     * The cooldowns and idle counter below count down in ticks.
     */
    private int jumpCooldown;
    private int swingCooldown;
    private int idleTicks;

    /**
     * The three movement sub-settings are shown only while behavior is "Подвижный".
     */
    public FakePlayer() {
        INSTANCE = this;
        this.activity.visibleWhen(() -> this.behavior.is("Подвижный"));
        this.jumps.visibleWhen(() -> this.behavior.is("Подвижный"));
        this.swings.visibleWhen(() -> this.behavior.is("Подвижный"));
    }

    /**
     * Returns true when the target was the dummy and the hit was consumed by the simulation.
     * Returns false when the module is missing or disabled, the world is not local, or the target
     * is another entity.
     */
    public static boolean handleLocalAttack(class_1297 target) {
        FakePlayer module = INSTANCE;
        return module != null && module.isEnabled() && isLocalWorld() && module.handleLocalAttackInternal(target);
    }

    /**
     * True while the feedback flag is set or the 250 ms deadline has not yet passed.
     */
    public static boolean shouldSuppressLocalAttackSound() {
        return suppressLocalAttackSounds || System.currentTimeMillis() < suppressAttackSoundsUntilMs;
    }

    public static boolean shouldSuppressSwingHitModules() {
        return suppressSwingHitModules;
    }

    /**
     * Needs a loaded world and mc.method_1496() to be true; canEnable, onTick and
     * handleLocalAttack all gate on this.
     */
    public static boolean isLocalWorld() {
        return mc.field_1687 != null && mc.method_1496();
    }

    @Override
    protected boolean canEnable() {
        // Enabling is also allowed with no world loaded; the dummy then spawns on the first tick
        // inside a local world.
        return mc.field_1687 == null || isLocalWorld();
    }

    @Override
    protected void onEnable() {
        // Clearing fakeDead lets a dummy killed earlier be spawned again.
        fakeDead = false;
        if (isLocalWorld()) ensureFakePlayer();
    }

    @Override
    protected void onDisable() {
        // A dead dummy was already removed, so the disable message is sent only while it was still
        // alive.
        boolean died = fakeDead;
        fakeDead = false;
        removeFakePlayer(!died);
    }

    @Override
    public void onTick() {
        // Outside a local world the dummy is removed silently, and ensureFakePlayer recreates it
        // once a local world is back.
        if (!isInGame() || !isLocalWorld()) {
            removeFakePlayer(false);
            fakeDead = false;
            return;
        }

        if (fakeDead) return;

        // ensureFakePlayer can return without spawning when not in game, hence the null check
        // before the per-tick updates.
        ensureFakePlayer();
        if (fakePlayer == null) return;
        syncHands();
        equipArmor();
        if (this.immortal.get()) tickRegeneration();
        else tickMortalState();
        tickMovement();
    }

    private boolean handleLocalAttackInternal(class_1297 target) {
        if (!(target instanceof class_745 attacked) || attacked != fakePlayer) return false;
        if (!isInGame()) return false;
        // A positive hurt timer consumes the hit without damage; the timer is set to 10 below, so
        // repeated hits within those ticks do nothing.
        if (fakePlayer.field_6235 > 0) return true;

        // Damage scales by 0.2 + 0.8 × cooldown². With cooldown 0.5 the factor is 0.4, so 7 base
        // damage becomes 2.8; at full cooldown a crit turns 7 into 10.5.
        float cooldown = mc.field_1724.method_7261(0.5F);
        float damage = getWeaponDamage(mc.field_1724.method_6047());
        damage *= 0.2F + cooldown * cooldown * 0.8F;
        boolean crit = isCriticalHit(mc.field_1724, cooldown);
        if (crit) damage *= 1.5F;

        class_1282 source = mc.field_1687.method_48963().method_48802(mc.field_1724);
        // Armor reduction uses values summed locally from the dummy's armor items, not from its
        // attributes.
        float afterArmor = class_1280.method_5496(fakePlayer, damage, source, computeArmorValue(), computeArmorToughness());
        fakePlayer.method_48922(source);
        fakePlayer.field_6235 = 10;
        fakePlayer.field_6254 = 10;
        fakePlayer.method_5879(fakePlayer.method_36454());

        // The finally block clears the flag even if the swing call throws.
        suppressSwingHitModules = true;
        try {
            mc.field_1724.method_6104(class_1268.field_5808);
        } finally {
            suppressSwingHitModules = false;
        }

        // Suppression applies only when HitSound is enabled; HitSound.playHit is called afterwards
        // from notifyHitModules.
        suppressLocalAttackSounds = HitSound.INSTANCE != null && HitSound.INSTANCE.isEnabled();
        if (suppressLocalAttackSounds) suppressAttackSoundsUntilMs = System.currentTimeMillis() + 250L;
        try {
            playHurtAndAttackFeedback(crit, cooldown);
        } finally {
            suppressLocalAttackSounds = false;
        }

        TargetESP.onAttack(target);
        notifyHitModules(target);

        // Absorption takes damage first. Example: 4 absorption and 6 damage after armor leave 0
        // absorption and take 2 from health, so 3 health becomes 1.
        float absorption = fakePlayer.method_6067();
        float absorbed = Math.min(absorption, afterArmor);
        fakePlayer.method_6073(absorption - absorbed);
        float nextHealth = fakePlayer.method_6032() - (afterArmor - absorbed);
        // A hit never leaves the dummy dead: it either pops a totem or, with the setting off,
        // returns to maximum health with no absorption.
        if (nextHealth <= 0.0F) {
            if (this.immortal.get()) popTotem();
            else {
                fakePlayer.method_6033(fakePlayer.method_6063());
                fakePlayer.method_6073(0.0F);
            }
        } else {
            fakePlayer.method_6033(nextHealth);
        }
        return true;
    }

    /**
     * Returns at once while a live dummy exists in the current world object, so calling this every
     * tick costs little.
     */
    private void ensureFakePlayer() {
        if (fakeDead) return;
        if (!isInGame()) return;
        if (fakePlayer != null && fakePlayer.method_37908() == mc.field_1687 && !fakePlayer.method_31481()) return;
        removeFakePlayer(false);

        GameProfile profile = new GameProfile(FAKE_UUID, "FakePlayer");
        profile.getProperties().putAll(mc.field_1724.method_7334().getProperties());
        fakePlayer = new class_745(mc.field_1687, profile);

        // Horizontal look direction. When looking straight up or down its length is near zero, so
        // +Z is used instead of normalizing a zero vector.
        class_243 look = mc.field_1724.method_5828(1.0F).method_18805(1.0, 0.0, 1.0);
        look = look.method_1027() < 1.0E-6 ? new class_243(0.0, 0.0, 1.0) : look.method_1029();
        // The dummy spawns 2.5 blocks ahead with yaw turned 180 degrees, so it faces the player.
        float yaw = mc.field_1724.method_36454() + 180.0F;
        fakePlayer.method_5808(mc.field_1724.method_23317() + look.field_1352 * 2.5, mc.field_1724.method_23318(), mc.field_1724.method_23321() + look.field_1350 * 2.5, yaw, 0.0F);
        fakePlayer.method_5847(yaw);
        fakePlayer.method_5636(yaw);
        fakePlayer.method_6033(20.0F);
        fakePlayer.method_6073(0.0F);
        syncHands();
        equipArmor();
        mc.field_1687.method_53875(fakePlayer);

        // With the counters at zero, the first moving tick rolls a fresh direction and orbit
        // distance.
        this.moveX = this.moveY = this.moveZ = 0.0;
        this.idleTicks = this.swingCooldown = this.jumpCooldown = this.distanceTicks = this.directionTicks = 0;
        ClientActionUtil.clientMessage("FakePlayer включён");
    }

    /**
     * The main hand gets a copy of the local player's held stack, and the off-hand totem follows
     * the totem setting.
     */
    private void syncHands() {
        if (fakePlayer == null || mc.field_1724 == null) return;
        fakePlayer.method_6122(class_1268.field_5808, mc.field_1724.method_6047().method_7972());
        fakePlayer.method_6122(class_1268.field_5810, this.immortal.get() ? new class_1799(class_1802.field_8288) : class_1799.field_8037);
        fakePlayer.method_7283(mc.field_1724.method_6068());
    }

    private void tickMovement() {
        // Standing mode: no horizontal motion, only gravity. In the air moveY goes (v - 0.08) ×
        // 0.98, so from rest it runs -0.0784, then -0.1552.
        if (!this.behavior.is("Подвижный")) {
            this.moveX = this.moveZ = 0.0;
            fakePlayer.method_5728(false);
            if (fakePlayer.method_24828()) {
                this.moveY = 0.0;
                fakePlayer.method_18799(class_243.field_1353);
            } else {
                this.moveY = (this.moveY - 0.08) * 0.98;
                fakePlayer.method_5784(class_1313.field_6308, new class_243(0.0, this.moveY, 0.0));
                fakePlayer.method_18800(0.0, this.moveY, 0.0);
            }
            return;
        }

        ThreadLocalRandom random = ThreadLocalRandom.current();
        double dx = mc.field_1724.method_23317() - fakePlayer.method_23317();
        double dz = mc.field_1724.method_23321() - fakePlayer.method_23321();
        double distance = Math.hypot(dx, dz);
        // More than 16 blocks away horizontally or 24 below the player, the dummy is put back at a
        // random point 3 blocks from the player and the tick ends.
        if (fakePlayer.method_23318() < mc.field_1724.method_23318() - 24.0 || distance > 16.0) {
            double angle = random.nextDouble(Math.PI * 2.0);
            fakePlayer.method_5808(mc.field_1724.method_23317() + Math.cos(angle) * 3.0, mc.field_1724.method_23318(), mc.field_1724.method_23321() + Math.sin(angle) * 3.0, fakePlayer.method_36454(), 0.0F);
            this.moveX = this.moveY = this.moveZ = 0.0;
            return;
        }

        float active = this.activity.get().floatValue();
        if (--this.directionTicks <= 0) {
            this.orbitDirection = random.nextBoolean() ? 1 : -1;
            this.directionTicks = random.nextInt(18, 60);
        }
        if (--this.distanceTicks <= 0) {
            this.orbitDistance = random.nextDouble(1.6, 4.4);
            this.distanceTicks = random.nextInt(40, 110);
        }
        // Idle pause: each tick has a 0.5% chance of stopping for 6 to 17 ticks.
        if (this.idleTicks > 0) this.idleTicks--;
        else if (random.nextFloat() < 0.005F) this.idleTicks = random.nextInt(6, 18);

        // Unit vector toward the player; it is zero when standing on the player, which avoids
        // dividing by zero.
        double inv = distance < 0.0001 ? 0.0 : 1.0 / distance;
        double nx = dx * inv;
        double nz = dz * inv;
        // radial pulls in when farther than orbitDistance and pushes out when closer, and the
        // perpendicular 0.9 term makes it circle. Example: distance 5 and orbit 3 give radial 0.9;
        // the wanted vector has length about 1.27 and is scaled down to 1.
        double radial = class_3532.method_15350((distance - this.orbitDistance) * 0.45, -1.0, 1.0);
        double wantedX = nx * radial - nz * this.orbitDirection * 0.9;
        double wantedZ = nz * radial + nx * this.orbitDirection * 0.9;
        double wantedLength = Math.hypot(wantedX, wantedZ);
        if (wantedLength > 1.0) {
            wantedX /= wantedLength;
            wantedZ /= wantedLength;
        }

        // Velocity closes 30% of the gap per tick on the ground and 10% in the air. From rest at
        // activity 1.0, moveX goes 0.078, then 0.1326.
        double speed = this.idleTicks > 0 ? 0.0 : 0.26 * active;
        double easing = fakePlayer.method_24828() ? 0.30 : 0.10;
        this.moveX += (wantedX * speed - this.moveX) * easing;
        this.moveZ += (wantedZ * speed - this.moveZ) * easing;

        if (this.jumpCooldown > 0) this.jumpCooldown--;
        // On the ground moveY stays slightly negative. A 0.42 jump fires after cooldown when
        // field_5976 is set, or by a 3.5% × activity chance per tick.
        if (fakePlayer.method_24828()) {
            this.moveY = -0.0784;
            if (this.jumps.get() && this.jumpCooldown == 0 && (fakePlayer.field_5976 || random.nextFloat() < 0.035F * active)) {
                this.moveY = 0.42;
                this.jumpCooldown = random.nextInt(25, 70);
            }
        } else {
            this.moveY = (this.moveY - 0.08) * 0.98;
        }

        // method_5728 is passed true only above 0.18 horizontal speed.
        fakePlayer.method_5728(Math.hypot(this.moveX, this.moveZ) > 0.18);
        fakePlayer.method_5784(class_1313.field_6308, new class_243(this.moveX, this.moveY, this.moveZ));
        fakePlayer.method_18800(this.moveX, this.moveY, this.moveZ);

        // Yaw turns toward the player by at most 30 degrees per tick, wrapped to take the short
        // way; pitch moves at most 15 degrees per tick and stays within ±60.
        float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        double eyeDy = mc.field_1724.method_23320() - fakePlayer.method_23320();
        float targetPitch = (float) class_3532.method_15350(-Math.toDegrees(Math.atan2(eyeDy, Math.max(distance, 0.0001))), -60.0, 60.0);
        fakePlayer.field_6241 += class_3532.method_15363(class_3532.method_15393(targetYaw - fakePlayer.field_6241), -30.0F, 30.0F);
        fakePlayer.method_36456(fakePlayer.field_6241);
        fakePlayer.method_36457(fakePlayer.method_36455() + class_3532.method_15363(targetPitch - fakePlayer.method_36455(), -15.0F, 15.0F));

        if (this.swingCooldown > 0) this.swingCooldown--;
        // Within 3.2 blocks, a ready swing fires with 30% chance per tick, then waits 11 to 21
        // ticks.
        if (this.swings.get() && this.swingCooldown == 0 && distance < 3.2 && random.nextFloat() < 0.30F) {
            fakePlayer.method_6104(class_1268.field_5808);
            this.swingCooldown = random.nextInt(11, 22);
        }
    }

    private void tickRegeneration() {
        // Adds 0.1 health per tick, so 20 ticks restore 2, capped at maximum.
        if (fakePlayer.method_6032() < fakePlayer.method_6063())
            fakePlayer.method_6033(Math.min(fakePlayer.method_6063(), fakePlayer.method_6032() + 0.1F));
    }

    /**
     * Removes the same three effects popTotem applies, clears absorption and resets to full
     * health, so this mode never keeps damage between ticks.
     */
    private void tickMortalState() {
        if (fakePlayer.method_6059(class_1294.field_5924)) fakePlayer.method_6016(class_1294.field_5924);
        if (fakePlayer.method_6059(class_1294.field_5898)) fakePlayer.method_6016(class_1294.field_5898);
        if (fakePlayer.method_6059(class_1294.field_5918)) fakePlayer.method_6016(class_1294.field_5918);
        if (fakePlayer.method_6067() > 0.0F) fakePlayer.method_6073(0.0F);
        fakePlayer.method_6033(fakePlayer.method_6063());
    }

    private void equipArmor() {
        if (fakePlayer == null) return;
        // Copies run every tick, so changes to the player's armor show up at once.
        if (this.armorType.is("Копировать")) {
            for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166})
                fakePlayer.method_5673(slot, mc.field_1724.method_6118(slot).method_7972());
            return;
        }
        String type = this.armorType.get();
        fakePlayer.method_5673(class_1304.field_6169, armorStack(type, "helmet"));
        fakePlayer.method_5673(class_1304.field_6174, armorStack(type, "chestplate"));
        fakePlayer.method_5673(class_1304.field_6172, armorStack(type, "leggings"));
        fakePlayer.method_5673(class_1304.field_6166, armorStack(type, "boots"));
    }

    /**
     * Always plays one sound at the dummy, then a second one chosen by crit, cooldown above 0.9 or
     * a weak hit, which is skipped while HitSound is enabled. Crits also add particles and pass a
     * status packet with byte 36 straight to the local handler.
     */
    private void playHurtAndAttackFeedback(boolean crit, float cooldown) {
        mc.field_1687.method_43128(mc.field_1724, fakePlayer.method_23317(), fakePlayer.method_23318(), fakePlayer.method_23321(), class_3417.field_15115, class_3419.field_15248, 1.0F, 1.0F);
        if (crit) {
            if (!isReplacingAttackSound()) mc.field_1687.method_43128(mc.field_1724, fakePlayer.method_23317(), fakePlayer.method_23318(), fakePlayer.method_23321(), class_3417.field_15016, class_3419.field_15248, 1.0F, 1.0F);
            mc.field_1724.method_7277(fakePlayer);
            mc.field_1713.method_3051(fakePlayer, class_2398.field_11205, 3);
            new class_2663(fakePlayer, (byte) 36).method_11471(mc.field_1724.field_3944);

        } else if (cooldown > 0.9F) {
            if (!isReplacingAttackSound()) mc.field_1687.method_43128(mc.field_1724, fakePlayer.method_23317(), fakePlayer.method_23318(), fakePlayer.method_23321(), class_3417.field_14840, class_3419.field_15248, 1.0F, 1.0F);
        } else if (!isReplacingAttackSound()) {
            mc.field_1687.method_43128(mc.field_1724, fakePlayer.method_23317(), fakePlayer.method_23318(), fakePlayer.method_23321(), class_3417.field_14706, class_3419.field_15248, 1.0F, 1.0F);
        }
    }

    private static boolean isReplacingAttackSound() {
        return HitSound.INSTANCE != null && HitSound.INSTANCE.isEnabled();
    }

    private void notifyHitModules(class_1297 target) {
        HitSound.playHit();
        HitParticles.onHit(target);
    }

    /**
     * No server is involved: the status packet is applied to the local handler, followed by three
     * effects lasting 100, 880 and 800 ticks, 8 absorption and 1 health.
     */
    private void popTotem() {
        // Entity status 35 plays the totem animation on the client
        new class_2663(fakePlayer, (byte) 35).method_11471(mc.field_1724.field_3944);

        fakePlayer.method_6012();
        fakePlayer.method_6092(new class_1293(class_1294.field_5898, 100, 1, false, true));
        fakePlayer.method_6092(new class_1293(class_1294.field_5924, 880, 1, false, true));
        fakePlayer.method_6092(new class_1293(class_1294.field_5918, 800, 0, false, true));
        fakePlayer.method_6073(8.0F);
        fakePlayer.method_6033(1.0F);
    }

    /**
     * Removes the dummy with a different removal reason and sets fakeDead before disableSilent, so
     * onDisable sends no message and no respawn happens.
     */
    private void killFakePlayer(class_1282 source) {
        if (fakePlayer == null || mc.field_1687 == null || mc.field_1724 == null) return;
        fakePlayer.method_6033(0.0F);
        fakePlayer.method_6073(0.0F);
        fakePlayer.method_6012();
        fakePlayer.method_6078(source);
        fakePlayer.method_5711((byte) 3);
        mc.field_1687.method_43128(mc.field_1724, fakePlayer.method_23317(), fakePlayer.method_23318(), fakePlayer.method_23321(), class_3417.field_14904, class_3419.field_15248, 1.0F, 1.0F);
        removeFakePlayer(false, class_1297.class_5529.field_26998);
        fakeDead = true;
        disableSilent();
    }

    /**
     * Needs cooldown above 0.9, a fall (positive fall distance or downward speed past 0.08), not
     * being on the ground, and four further player checks that must all be false.
     */
    private static boolean isCriticalHit(class_1657 player, float cooldown) {
        return cooldown > 0.9F && (player.field_6017 > 0.0F || player.method_18798().field_1351 < -0.08) && !player.method_24828() && !player.method_6101() && !player.method_5799() && !player.method_6059(class_1294.field_5919) && !player.method_5765();
    }

    /**
     * Uses the player's attribute value when it exceeds 1; otherwise falls back to a fixed
     * per-item table, with 1 for unlisted items.
     */
    private static float getWeaponDamage(class_1799 stack) {
        float damage = (float) mc.field_1724.method_45325(class_5134.field_23721);
        if (damage > 1.0F) return damage;
        if (stack.method_31574(class_1802.field_8091)) return 4.0F;
        if (stack.method_31574(class_1802.field_8528)) return 5.0F;
        if (stack.method_31574(class_1802.field_8371)) return 6.0F;
        if (stack.method_31574(class_1802.field_8802)) return 7.0F;
        if (stack.method_31574(class_1802.field_22022)) return 8.0F;
        if (stack.method_31574(class_1802.field_8406)) return 7.0F;
        if (stack.method_31574(class_1802.field_8062)) return 9.0F;
        if (stack.method_31574(class_1802.field_8475) || stack.method_31574(class_1802.field_8556)) return 9.0F;
        if (stack.method_31574(class_1802.field_22025)) return 10.0F;
        return 1.0F;
    }

    /**
     * Sums armorValue over the four armor slots; empty or unlisted items add 0.
     */
    private float computeArmorValue() {
        return armorValue(fakePlayer.method_6118(class_1304.field_6169)) + armorValue(fakePlayer.method_6118(class_1304.field_6174)) + armorValue(fakePlayer.method_6118(class_1304.field_6172)) + armorValue(fakePlayer.method_6118(class_1304.field_6166));
    }

    /**
     * Each item of the set that "Незеритовая" returns adds 3 and each item of the "Алмазная" set
     * adds 2, so full sets give 12 and 8.
     */
    private float computeArmorToughness() {
        float toughness = 0.0F;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            class_1799 stack = fakePlayer.method_6118(slot);
            if (stack.method_31574(class_1802.field_22027) || stack.method_31574(class_1802.field_22028) || stack.method_31574(class_1802.field_22029) || stack.method_31574(class_1802.field_22030)) toughness += 3.0F;
            else if (stack.method_31574(class_1802.field_8805) || stack.method_31574(class_1802.field_8058) || stack.method_31574(class_1802.field_8348) || stack.method_31574(class_1802.field_8285)) toughness += 2.0F;
        }
        return toughness;
    }

    /**
     * Per-item armor points. Example: the "Железная" set (helmet 2, chestplate 6, leggings 5,
     * boots 2) sums to 15.
     */
    private static float armorValue(class_1799 stack) {
        if (stack.method_31574(class_1802.field_8267) || stack.method_31574(class_1802.field_8862) || stack.method_31574(class_1802.field_8313) || stack.method_31574(class_1802.field_8370) || stack.method_31574(class_1802.field_8753)) return 1.0F;
        if (stack.method_31574(class_1802.field_8743) || stack.method_31574(class_1802.field_8805) || stack.method_31574(class_1802.field_22027) || stack.method_31574(class_1802.field_8283) || stack.method_31574(class_1802.field_8660) || stack.method_31574(class_1802.field_8285) || stack.method_31574(class_1802.field_22030)) return 2.0F;
        if (stack.method_31574(class_1802.field_8570)) return 2.0F;
        if (stack.method_31574(class_1802.field_8416) || stack.method_31574(class_1802.field_8218)) return 3.0F;
        if (stack.method_31574(class_1802.field_8396)) return 5.0F;
        if (stack.method_31574(class_1802.field_8348) || stack.method_31574(class_1802.field_22029)) return 6.0F;
        if (stack.method_31574(class_1802.field_8577)) return 3.0F;
        if (stack.method_31574(class_1802.field_8678) || stack.method_31574(class_1802.field_8873)) return 5.0F;
        if (stack.method_31574(class_1802.field_8523)) return 6.0F;
        if (stack.method_31574(class_1802.field_8058) || stack.method_31574(class_1802.field_22028)) return 8.0F;
        return 0.0F;
    }

    /**
     * "Без брони" and any type without items, such as "Копировать", yield the empty stack.
     */
    private static class_1799 armorStack(String type, String piece) {
        if (type.equals("Без брони")) return class_1799.field_8037;
        class_1792 item = getArmorItem(type, piece);
        return item == null ? class_1799.field_8037 : new class_1799(item);
    }

    /**
     * Any piece name other than the first three maps to boots, and an unknown type yields null.
     */
    private static class_1792 getArmorItem(String type, String piece) {
        return switch (type) {
            case "Кожаная" -> switch (piece) {
                case "helmet" -> class_1802.field_8267;
                case "chestplate" -> class_1802.field_8577;
                case "leggings" -> class_1802.field_8570;
                default -> class_1802.field_8370;
            };
            case "Кольчужная" -> switch (piece) {
                case "helmet" -> class_1802.field_8283;
                case "chestplate" -> class_1802.field_8873;
                case "leggings" -> class_1802.field_8218;
                default -> class_1802.field_8313;
            };
            case "Золотая" -> switch (piece) {
                case "helmet" -> class_1802.field_8862;
                case "chestplate" -> class_1802.field_8678;
                case "leggings" -> class_1802.field_8416;
                default -> class_1802.field_8753;
            };
            case "Железная" -> switch (piece) {
                case "helmet" -> class_1802.field_8743;
                case "chestplate" -> class_1802.field_8523;
                case "leggings" -> class_1802.field_8396;
                default -> class_1802.field_8660;
            };
            case "Алмазная" -> switch (piece) {
                case "helmet" -> class_1802.field_8805;
                case "chestplate" -> class_1802.field_8058;
                case "leggings" -> class_1802.field_8348;
                default -> class_1802.field_8285;
            };
            case "Незеритовая" -> switch (piece) {
                case "helmet" -> class_1802.field_22027;
                case "chestplate" -> class_1802.field_22028;
                case "leggings" -> class_1802.field_22029;
                default -> class_1802.field_22030;
            };
            default -> null;
        };
    }

    /**
     * Uses the default removal reason; killFakePlayer passes its own.
     */
    private void removeFakePlayer(boolean notify) {
        removeFakePlayer(notify, class_1297.class_5529.field_26999);
    }

    /**
     * Removes the entity, also drops it from the world by id when a world exists, and clears the
     * static reference; the message is sent only if a dummy existed.
     */
    private void removeFakePlayer(boolean notify, class_1297.class_5529 reason) {
        if (fakePlayer != null) {
            fakePlayer.method_5650(reason);
            if (mc.field_1687 != null) mc.field_1687.method_2945(fakePlayer.method_5628(), reason);
            fakePlayer = null;
            if (notify) ClientActionUtil.clientMessage("FakePlayer выключен");
        }
    }
}
