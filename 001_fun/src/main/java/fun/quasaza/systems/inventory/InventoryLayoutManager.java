/*
 * Keeps named snapshots of the player's 41 armor, main, hotbar and offhand slots in a
 * pretty-printed JSON file under the Fabric config directory, and restores a snapshot by replaying
 * inventory clicks. saveCurrent encodes each slot to a string, while list, find and startLoad
 * decode those strings on demand and cache the result on the stored layout. startLoad first checks
 * that the player holds exactly the saved items, then plans the clicks against copies of the
 * stacks and queues them. tick must then be called repeatedly to send one queued click per
 * interval, and the shared status fields report each outcome. All state sits in one singleton
 * whose public methods are synchronized.
 */
package fun.quasaza.systems.inventory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2522;
import net.minecraft.class_310;
import net.minecraft.class_490;
import net.minecraft.class_746;

public final class InventoryLayoutManager {
    /**
     * stacks follows slotIds order and holds 41 entries unless decoding failed; itemCount is the
     * sum of their counts, with empty stacks counted as zero.
     */
    public record LayoutView(String id, String name, long createdAt, int itemCount, List<class_1799> stacks) {}
    /**
     * On failure id is empty and message is the same text that was stored as the status.
     */
    public record Result(boolean success, String message, String id) {}
    /**
     * One call to method_2906: button 0 or 1 with field_7790 picks up or places, and button 0 with
     * field_7791 swaps the slot with the first hotbar slot.
     */
    private record ClickAction(int slotId, int button, class_1713 type) {}

    private static final InventoryLayoutManager INSTANCE = new InventoryLayoutManager();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("quasaza").resolve("inventories.json");
    /**
     * Minimum gap between two clicks sent by tick; the first click waits 90 ms after startLoad
     * instead.
     */
    private static final long CLICK_DELAY_MS = 110L;
    private static final int SCRATCH_HOTBAR_BUTTON = 0;
    /**
     * Slot id of the first hotbar slot, used as the scratch slot when swapping through hotbar-key
     * clicks.
     */
    private static final int SCRATCH_SLOT = 36;

    private final List<StoredLayout> layouts = new ArrayList<>();
    /**
     * Pending clicks of the running load; a non-empty queue is what marks a load as in progress.
     */
    private final ArrayDeque<ClickAction> actions = new ArrayDeque<>();

    private boolean initialized;
    /**
     * Value of field_7763 captured at startLoad; tick cancels the load if the handler no longer
     * reports it, and -1 means no load.
     */
    private int loadingSyncId = -1;
    private int plannedActions;
    private int completedActions;
    private long nextClickAt;
    private String loadingName = "";
    private String status = "";
    private boolean statusGood;
    private long statusAt;

    private InventoryLayoutManager() {}

    public static InventoryLayoutManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the file only on the first call; every public entry point that touches layouts calls
     * this first, so no separate start-up call is required.
     */
    public synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        loadFile();
    }

    /**
     * Layouts are decoded on each call, but decode returns the cached list once it holds 41
     * stacks; the result is sorted newest first by createdAt.
     */
    public synchronized List<LayoutView> list() {
        initialize();
        class_310 client = class_310.method_1551();
        List<LayoutView> result = new ArrayList<>();
        for (StoredLayout layout : layouts) {
            List<class_1799> stacks = decode(layout, client);
            result.add(new LayoutView(layout.id, layout.name, layout.createdAt,
                stacks.stream().mapToInt(stack -> stack.method_7960() ? 0 : stack.method_7947()).sum(), stacks));
        }
        result.sort(Comparator.comparingLong(LayoutView::createdAt).reversed());
        return result;
    }

    /**
     * Goes through list(), so the returned view carries decoded stacks and the id lookup happens
     * after sorting.
     */
    public synchronized LayoutView find(String id) {
        if (id == null || id.isBlank()) return null;
        for (LayoutView view : list()) if (view.id().equals(id)) return view;
        return null;
    }

    /**
     * A name that matches an existing layout case-insensitively overwrites that layout, keeping
     * its id and createdAt but taking the new spelling of the name.
     */
    public synchronized Result saveCurrent(String rawName) {
        initialize();
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        String name = cleanName(rawName);
        if (name.isEmpty()) return fail("Введите название инвентаря");
        if (!hasPlayerInventory(player)) return fail("Инвентарь игрока сейчас недоступен");

        // Empty slots are stored as "" so the list keeps one entry per slot and decode can restore
        // the position.
        List<String> encoded = new ArrayList<>(slotIds().size());
        try {
            for (int slotId : slotIds()) {
                class_1799 stack = player.field_7498.method_7611(slotId).method_7677();
                encoded.add(stack.method_7960() ? "" : stack.method_57358(player.method_56673()).toString());
            }
        } catch (Exception exception) {
            return fail("Не удалось прочитать предметы");
        }

        StoredLayout stored = null;
        for (StoredLayout candidate : layouts) if (candidate.name.equalsIgnoreCase(name)) { stored = candidate; break; }
        long now = System.currentTimeMillis();
        if (stored == null) {
            stored = new StoredLayout();
            stored.id = UUID.randomUUID().toString();
            stored.createdAt = now;
            layouts.add(stored);
        }
        stored.name = name;
        stored.updatedAt = now;
        stored.stacks = encoded;
        // The live stacks are cached directly, so a following load needs no decoding; if saveFile
        // then fails, the in-memory list already holds the change.
        stored.cachedStacks = currentStacks(player);

        if (!saveFile()) return fail("Не удалось записать файл сохранений");
        setStatus("Инвентарь " + name + " сохранён", true);
        return new Result(true, status, stored.id);
    }

    public synchronized Result delete(String id) {
        initialize();
        boolean removed = layouts.removeIf(layout -> layout.id.equals(id));
        if (!removed) return fail("Сохранение не найдено");
        if (!saveFile()) return fail("Не удалось записать файл сохранений");
        setStatus("Сохранение удалено", true);
        return new Result(true, status, "");
    }

    /**
     * The checks run in a fixed order: no load may be running, the inventory must exist, the
     * layout must decode to 41 stacks, and the item totals must match exactly in both directions
     * before a plan is built.
     */
    public synchronized Result startLoad(String id) {
        initialize();
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (!actions.isEmpty()) return fail("Уже загружается другой инвентарь");
        if (!hasPlayerInventory(player)) return fail("Инвентарь игрока сейчас недоступен");
        StoredLayout layout = stored(id);
        if (layout == null) return fail("Сохранение не найдено");
        List<class_1799> desired = decode(layout, client);
        // decode returns an empty list when no world is loaded, so that case also ends here with
        // the damaged-save message.
        if (desired.size() != slotIds().size()) return fail("Сохранение повреждено");

        List<class_1799> current = currentStacks(player);
        List<String> missing = missingItems(desired, current, player);
        if (!missing.isEmpty()) {
            // Only the first four names are shown; with six missing kinds the message lists four
            // and adds that 2 more remain.
            String text = "Не хватает: " + String.join(", ", missing.subList(0, Math.min(4, missing.size())));
            if (missing.size() > 4) text += " и ещё " + (missing.size() - 4);
            return fail(text);
        }
        List<String> surplus = surplusItems(desired, current, player);
        if (!surplus.isEmpty()) {
            String text = "Убери лишнее: " + String.join(", ", surplus.subList(0, Math.min(4, surplus.size())));
            if (surplus.size() > 4) text += " и ещё " + (surplus.size() - 4);
            return fail(text);
        }

        // Because the totals already match, a null plan means the greedy planner could not place
        // everything, which the message reports as the lack of a free slot.
        ArrayDeque<ClickAction> plan = buildPlan(current, desired);
        if (plan == null) return fail("Нужен один свободный слот для перестановки");
        if (plan.isEmpty()) {
            setStatus("Инвентарь уже расположен как в сохранении", true);
            return new Result(true, status, layout.id);
        }
        actions.addAll(plan);
        // The load is bound to this field_7763 value, and class_490 is opened so the clicks go to
        // the handler that tick then checks.
        loadingSyncId = player.field_7498.field_7763;
        plannedActions = actions.size();
        completedActions = 0;
        loadingName = layout.name;
        nextClickAt = System.currentTimeMillis() + 90L;
        setStatus("Загрузка " + layout.name + ": 0%", true);
        client.method_1507(new class_490(player));
        return new Result(true, status, layout.id);
    }

    /**
     * Sends at most one click per call, so a plan of n clicks needs at least n calls spread over
     * about 90 + 110·(n−1) ms. The load is cancelled if the inventory goes away, its field_7763
     * changes or field_7512 stops being field_7498.
     */
    public synchronized void tick(class_310 client) {
        if (actions.isEmpty()) return;
        class_746 player = client.field_1724;
        if (!hasPlayerInventory(player) || player.field_7498.field_7763 != loadingSyncId || player.field_7512 != player.field_7498) {
            cancel("Загрузка отменена: инвентарь изменился");
            return;
        }
        long now = System.currentTimeMillis();
        if (now < nextClickAt || client.field_1761 == null) return;
        ClickAction action = actions.removeFirst();
        client.field_1761.method_2906(loadingSyncId, action.slotId, action.button, action.type, player);
        completedActions++;
        nextClickAt = now + CLICK_DELAY_MS;
        if (actions.isEmpty()) {
            setStatus("Инвентарь " + loadingName + " загружен", true);
            resetLoading();
        } else {
            // For example, 3 of 7 clicks done gives round(42.86) = 43%; Math.max guards against a
            // zero plan size.
            int progress = Math.round(completedActions * 100.0f / Math.max(1, plannedActions));
            setStatus("Загрузка " + loadingName + ": " + progress + "%", true);
        }
    }

    public synchronized boolean isLoading() {
        return !actions.isEmpty();
    }

    public synchronized float progress() {
        // Returns 0 when no load is planned; resetLoading clears the counters once the last click
        // is sent, so a finished load also reads 0 here.
        return plannedActions == 0 ? 0.0f : Math.min(1.0f, completedActions / (float) plannedActions);
    }

    public synchronized String status() { return status; }
    public synchronized boolean statusGood() { return statusGood; }
    public synchronized long statusAt() { return statusAt; }

    public synchronized boolean[] missingSlots(LayoutView layout) {
        int[] amounts = missingAmounts(layout);
        boolean[] missing = new boolean[amounts.length];
        for (int index = 0; index < amounts.length; index++) {
            missing[index] = amounts[index] > 0;
        }
        return missing;
    }

    /**
     * Available items are consumed greedily in slot order: with two saved slots of 64 of one kind
     * and 100 held, the first slot misses 0 and leaves 36, so the second slot misses 28.
     */
    public synchronized int[] missingAmounts(LayoutView layout) {
        int[] missing = new int[layout == null ? 0 : layout.stacks().size()];
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (layout == null || !hasPlayerInventory(player)) return missing;
        Map<String, Integer> available = countsByComponent(currentStacks(player), player);
        for (int i = 0; i < layout.stacks().size(); i++) {
            class_1799 wanted = layout.stacks().get(i);
            if (wanted == null || wanted.method_7960()) continue;
            String key = componentKey(wanted, player);
            int have = available.getOrDefault(key, 0);
            missing[i] = Math.max(0, wanted.method_7947() - have);
            available.put(key, Math.max(0, have - wanted.method_7947()));
        }
        return missing;
    }

    /**
     * Works slot by slot on copies of the stacks: the target slot first gets a stack of the right
     * kind by a swap, then is topped up from donors or has its excess moved to receivers, and is
     * then marked fixed so later steps never take from it. Each planned click is mirrored on the
     * simulated list, and the final pass returns null unless every slot, empty ones included, ends
     * exactly as desired.
     */
    private ArrayDeque<ClickAction> buildPlan(List<class_1799> source, List<class_1799> desired) {
        List<class_1799> simulated = source.stream().map(class_1799::method_7972).collect(Collectors.toList());
        List<Integer> slots = slotIds();
        ArrayDeque<ClickAction> result = new ArrayDeque<>();
        boolean[] fixed = new boolean[desired.size()];

        for (int targetIndex = 0; targetIndex < desired.size(); targetIndex++) {
            class_1799 wanted = desired.get(targetIndex);
            if (wanted.method_7960()) continue;

            if (!sameComponent(simulated.get(targetIndex), wanted)) {
                int sourceIndex = findComponent(simulated, wanted, fixed, targetIndex);
                if (sourceIndex < 0) return null;
                // An armor source slot combined with an occupied target would otherwise put the
                // target's stack into the armor slot during the swap.
                if (isArmorSlot(slots.get(sourceIndex)) && !simulated.get(targetIndex).method_7960()) {
                    // The target stack may not fit an armor slot, so it is first moved to a free
                    // non-armor slot when one exists.
                    for (int park = 0; park < simulated.size(); park++) {
                        // A park slot must be empty, not armor, not fixed and neither of the two
                        // slots involved; if none exists, the swap below goes ahead with the
                        // target still occupied.
                        if (park == targetIndex || park == sourceIndex || fixed[park] || isArmorSlot(slots.get(park)) || !simulated.get(park).method_7960()) continue;
                        int count = simulated.get(targetIndex).method_7947();
                        appendTransfer(result, slots.get(targetIndex), slots.get(park), count, count);
                        transferSimulated(simulated, targetIndex, park, count);
                        break;
                    }
                }
                // The target stack is read after any parking, so appendSwap leaves out the third
                // click when the target is already empty.
                appendSwap(result, slots.get(sourceIndex), slots.get(targetIndex), simulated.get(targetIndex));
                class_1799 old = simulated.set(targetIndex, simulated.get(sourceIndex));
                simulated.set(sourceIndex, old);
            }

            // The donor search finds any unfixed slot of the same kind, including ones the loop
            // has just emptied and later indices still waiting for their own turn.
            while (simulated.get(targetIndex).method_7947() < wanted.method_7947()) {
                int needed = wanted.method_7947() - simulated.get(targetIndex).method_7947();
                int donor = findComponent(simulated, wanted, fixed, targetIndex);
                if (donor < 0) return null;
                int amount = Math.min(needed, simulated.get(donor).method_7947());
                appendTransfer(result, slots.get(donor), slots.get(targetIndex), amount, simulated.get(donor).method_7947());
                transferSimulated(simulated, donor, targetIndex, amount);
            }

            while (simulated.get(targetIndex).method_7947() > wanted.method_7947()) {
                int excess = simulated.get(targetIndex).method_7947() - wanted.method_7947();
                int receiver = findReceiver(simulated, desired, fixed, targetIndex, wanted);
                if (receiver < 0) return null;
                // An empty receiver can take up to the wanted stack's method_7914; a partly filled
                // one can take only the room it has left, and zero room aborts the plan.
                int capacity = simulated.get(receiver).method_7960()
                    ? wanted.method_7914()
                    : simulated.get(receiver).method_7914() - simulated.get(receiver).method_7947();
                int amount = Math.min(excess, capacity);
                if (amount <= 0) return null;
                appendTransfer(result, slots.get(targetIndex), slots.get(receiver), amount, simulated.get(targetIndex).method_7947());
                transferSimulated(simulated, targetIndex, receiver, amount);
            }
            fixed[targetIndex] = true;
        }

        for (int i = 0; i < desired.size(); i++) {
            if (!sameStack(simulated.get(i), desired.get(i))) return null;
        }
        return result;
    }

    /**
     * Returns the first unfixed slot other than the excluded one whose stack has the same
     * component data, or -1.
     */
    private static int findComponent(List<class_1799> stacks, class_1799 wanted, boolean[] fixed, int excluded) {
        for (int i = 0; i < stacks.size(); i++) {
            if (i != excluded && !fixed[i] && sameComponent(stacks.get(i), wanted)) return i;
        }
        return -1;
    }

    /**
     * Prefers unfixed slots that should end up holding this kind and are empty or still have room;
     * otherwise falls back to any unfixed empty slot, and returns -1 if there is none.
     */
    private static int findReceiver(List<class_1799> current, List<class_1799> desired, boolean[] fixed, int excluded, class_1799 component) {
        for (int i = 0; i < current.size(); i++) {
            if (i == excluded || fixed[i] || !sameComponent(desired.get(i), component)) continue;
            class_1799 stack = current.get(i);
            if (stack.method_7960() || sameComponent(stack, component) && stack.method_7947() < stack.method_7914()) return i;
        }
        for (int i = 0; i < current.size(); i++) {
            if (i != excluded && !fixed[i] && current.get(i).method_7960()) return i;
        }
        return -1;
    }

    /**
     * Moving the whole stack takes two clicks. A partial move picks up the whole source,
     * right-clicks the target once per item and returns the rest, so moving 3 of 16 takes 1 + 3 +
     * 1 = 5 clicks.
     */
    private static void appendTransfer(ArrayDeque<ClickAction> out, int source, int target, int amount, int sourceCount) {
        out.add(new ClickAction(source, 0, class_1713.field_7790));
        if (amount == sourceCount) {
            out.add(new ClickAction(target, 0, class_1713.field_7790));
            return;
        }
        // Right-clicks drop one item each, then the remainder goes back to the source slot.
        for (int i = 0; i < amount; i++) out.add(new ClickAction(target, 1, class_1713.field_7790));
        out.add(new ClickAction(source, 0, class_1713.field_7790));
    }

    /**
     * The target becomes a re-counted copy of the source, so it takes the source's component data;
     * an empty target counts as 0, and a source left at 0 or less becomes field_8037.
     */
    private static void transferSimulated(List<class_1799> stacks, int source, int target, int amount) {
        class_1799 from = stacks.get(source);
        class_1799 to = stacks.get(target);
        int fromLeft = from.method_7947() - amount;
        int targetCount = (to.method_7960() ? 0 : to.method_7947()) + amount;
        stacks.set(target, from.method_46651(targetCount));
        stacks.set(source, fromLeft <= 0 ? class_1799.field_8037 : from.method_46651(fromLeft));
    }

    /**
     * With A in source, B in target and H in slot 36, the three swaps give 36=A, then target=A and
     * 36=B, then source=B and 36=H, so the scratch slot ends unchanged. When one side is slot 36
     * itself, one swap is enough.
     */
    private static void appendSwap(ArrayDeque<ClickAction> out, int source, int target, class_1799 targetStack) {
        if (source == target) return;
        // Outside armor slots, swap through the first hotbar slot with hotbar-key clicks.
        if (!isArmorSlot(source) && !isArmorSlot(target)) {
            if (source == SCRATCH_SLOT) {
                out.add(new ClickAction(target, SCRATCH_HOTBAR_BUTTON, class_1713.field_7791));
                return;
            }
            if (target == SCRATCH_SLOT) {
                out.add(new ClickAction(source, SCRATCH_HOTBAR_BUTTON, class_1713.field_7791));
                return;
            }
            out.add(new ClickAction(source, SCRATCH_HOTBAR_BUTTON, class_1713.field_7791));
            out.add(new ClickAction(target, SCRATCH_HOTBAR_BUTTON, class_1713.field_7791));
            out.add(new ClickAction(source, SCRATCH_HOTBAR_BUTTON, class_1713.field_7791));
            return;
        }
        // Armor slots use pickup clicks instead: pick up the source, place it on the target, and
        // put the target's old stack down in the source if there was one.
        out.add(new ClickAction(source, 0, class_1713.field_7790));
        out.add(new ClickAction(target, 0, class_1713.field_7790));
        if (!targetStack.method_7960()) out.add(new ClickAction(source, 0, class_1713.field_7790));
    }

    /**
     * Names come from the desired stacks, so missing kinds get a readable name; the fallback text
     * is used only if no name was recorded.
     */
    private static List<String> missingItems(List<class_1799> desired, List<class_1799> current, class_746 player) {
        Map<String, Integer> required = countsByComponent(desired, player);
        Map<String, Integer> available = countsByComponent(current, player);
        Map<String, String> names = new LinkedHashMap<>();
        for (class_1799 stack : desired) if (!stack.method_7960()) names.putIfAbsent(componentKey(stack, player), stack.method_7964().getString());
        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : required.entrySet()) {
            int amount = entry.getValue() - available.getOrDefault(entry.getKey(), 0);
            if (amount > 0) missing.add(names.getOrDefault(entry.getKey(), "Предмет") + " x" + amount);
        }
        return missing;
    }

    /**
     * Mirrors missingItems with the roles swapped; names are taken from the current stacks,
     * because surplus kinds exist only there.
     */
    private static List<String> surplusItems(List<class_1799> desired, List<class_1799> current, class_746 player) {
        Map<String, Integer> required = countsByComponent(desired, player);
        Map<String, Integer> available = countsByComponent(current, player);
        Map<String, String> names = new LinkedHashMap<>();
        for (class_1799 stack : current) if (!stack.method_7960()) names.putIfAbsent(componentKey(stack, player), stack.method_7964().getString());
        List<String> surplus = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : available.entrySet()) {
            int amount = entry.getValue() - required.getOrDefault(entry.getKey(), 0);
            if (amount > 0) surplus.add(names.getOrDefault(entry.getKey(), "Предмет") + " x" + amount);
        }
        return surplus;
    }

    private static Map<String, Integer> countsByComponent(List<class_1799> stacks, class_746 player) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (class_1799 stack : stacks) {
            if (stack.method_7960()) continue;
            counts.merge(componentKey(stack, player), stack.method_7947(), Integer::sum);
        }
        return counts;
    }

    /**
     * Encoding a one-item copy makes the key independent of the count, so stacks that differ only
     * in size share one key; if encoding throws, the key is the method_7909 value's string.
     */
    private static String componentKey(class_1799 stack, class_746 player) {
        try {
            return stack.method_46651(1).method_57358(player.method_56673()).toString();
        } catch (Exception ignored) {
            return stack.method_7909().toString();
        }
    }

    private static boolean sameStack(class_1799 left, class_1799 right) {
        // Two empty stacks are equal; an empty and a non-empty one never are.
        if (left.method_7960() || right.method_7960()) return left.method_7960() && right.method_7960();
        return left.method_7947() == right.method_7947() && class_1799.method_31577(left, right);
    }

    private static boolean sameComponent(class_1799 left, class_1799 right) {
        return !left.method_7960() && !right.method_7960() && class_1799.method_31577(left, right);
    }

    private static boolean hasPlayerInventory(class_746 player) {
        // The slot list must reach index 45, the last id used by slotIds.
        return player != null && player.field_7498 != null && player.field_7498.field_7761.size() > 45;
    }

    private static boolean isArmorSlot(int slot) { return slot >= 5 && slot < 9; }

    // Armor, main inventory and hotbar slots (5..44) plus the offhand slot (45).
    private static List<Integer> slotIds() {
        List<Integer> ids = new ArrayList<>(41);
        for (int slot = 5; slot < 45; slot++) ids.add(slot);
        ids.add(45);
        return ids;
    }

    private static List<class_1799> currentStacks(class_746 player) {
        List<class_1799> result = new ArrayList<>(41);
        for (int slot : slotIds()) result.add(player.field_7498.method_7611(slot).method_7677().method_7972());
        return result;
    }

    /**
     * A cached list is returned only when it has 41 entries. Blank or unparsable entries become
     * field_8037 so positions stay aligned, and the result is cached only when the stored list
     * also gives 41 entries.
     */
    private List<class_1799> decode(StoredLayout layout, class_310 client) {
        if (layout != null && layout.cachedStacks != null && layout.cachedStacks.size() == 41) return layout.cachedStacks;
        List<class_1799> result = new ArrayList<>(41);
        // Parsing needs method_30349 from the loaded world, so without a world an empty list is
        // returned and nothing is cached.
        if (layout == null || layout.stacks == null || client.field_1687 == null) return result;
        for (String encoded : layout.stacks) {
            if (encoded == null || encoded.isBlank()) {
                result.add(class_1799.field_8037);
                continue;
            }
            try {
                result.add(class_1799.method_57360(client.field_1687.method_30349(), class_2522.method_10718(encoded)).orElse(class_1799.field_8037));
            } catch (Exception ignored) {
                result.add(class_1799.field_8037);
            }
        }
        if (result.size() == 41) layout.cachedStacks = result;
        return result;
    }

    private StoredLayout stored(String id) {
        if (id == null) return null;
        for (StoredLayout layout : layouts) if (layout.id.equals(id)) return layout;
        return null;
    }

    private Result fail(String message) {
        setStatus(message, false);
        return new Result(false, message, "");
    }

    /**
     * actions is also cleared inside resetLoading, so the status set afterwards is the only extra
     * effect.
     */
    private void cancel(String reason) {
        actions.clear();
        resetLoading();
        setStatus(reason, false);
    }

    private void resetLoading() {
        actions.clear();
        loadingSyncId = -1;
        plannedActions = 0;
        completedActions = 0;
        nextClickAt = 0L;
        loadingName = "";
    }

    private void setStatus(String message, boolean good) {
        status = message;
        statusGood = good;
        statusAt = System.currentTimeMillis();
    }

    /**
     * Entries missing an id, name or stacks are dropped, and a null parse result leaves the list
     * untouched.
     */
    private void loadFile() {
        if (!Files.exists(FILE)) return;
        try (Reader reader = Files.newBufferedReader(FILE)) {
            StoredData data = GSON.fromJson(reader, StoredData.class);
            if (data == null || data.layouts == null) return;
            layouts.clear();
            for (StoredLayout layout : data.layouts) {
                if (layout != null && layout.id != null && layout.name != null && layout.stacks != null) layouts.add(layout);
            }
        } catch (Exception ignored) {
            layouts.clear();
            // The unreadable file is kept aside so the next save does not replace its only copy.
            try {
                Files.copy(FILE, FILE.resolveSibling(FILE.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception copyIgnored) {
                // Nothing more can be kept.
            }
        }
    }

    /**
     * The whole list is rewritten in place; cachedStacks is transient, so only the encoded
     * strings, names, ids and times reach the file.
     */
    private boolean saveFile() {
        try {
            Files.createDirectories(FILE.getParent());
            StoredData data = new StoredData();
            data.layouts = new ArrayList<>(layouts);
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                GSON.toJson(data, writer);
            }
            return true;
        } catch (Exception exception) {
            setStatus("Не удалось записать файл сохранений", false);
            return false;
        }
    }

    private static String cleanName(String raw) {
        if (raw == null) return "";
        // Strips first, turns CR, LF and tabs into spaces and collapses whitespace runs, so "
        // My\t\tkit \n" becomes "My kit"; longer names are cut to 36 characters.
        String value = raw.strip().replaceAll("[\\r\\n\\t]", " ").replaceAll("\\s{2,}", " ");
        return value.length() > 36 ? value.substring(0, 36) : value;
    }

    private static final class StoredData {
        private List<StoredLayout> layouts = new ArrayList<>();
    }

    private static final class StoredLayout {
        private String id;
        private String name;
        private long createdAt;
        private long updatedAt;
        /**
         * One encoded string per slot in slotIds order, with "" for an empty slot.
         */
        private List<String> stacks = new ArrayList<>();
        private transient List<class_1799> cachedStacks;
    }
}
