/*
 * Builds a paged, tabbed cosmetics menu: a row of category tabs, a two-column grid of up to ten
 * CosmeticCatalog entries for the current category, and page, clear, visibility and done buttons.
 * The screen keeps no mutable state of its own. Each toggle or navigation button updates
 * CosmeticSelection or CosmeticDisplaySettings, or changes page, and then opens a fresh
 * CosmeticsScreen, so every label is rebuilt from current state. The layout method and the drawing
 * method repeat the same page-count arithmetic so the header matches the grid.
 */
package dev.pulse.cosmetics;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class CosmeticsScreen extends class_437 {
    /**
     * Entries per page; the grid puts two per row, so a full page is five rows.
     */
    private static final int PAGE_SIZE = 10;

    private final CosmeticCategory category;
    /**
     * Held non-negative by the constructor; the upper bound is applied only once the entry count
     * is known.
     */
    private final int page;

    public CosmeticsScreen(CosmeticCategory category, int page) {
        super(class_2561.method_43470("Pulse Cosmetics"));
        this.category = category;
        this.page = Math.max(0, page);
    }

    @Override
    protected void method_25426() {
        int margin = 10;
        int gap = 4;
        int catCount = CosmeticCategory.values().length;
        // Tabs split the width left after margins and gaps, but never go below 42 pixels, so a
        // narrow window can push the row past the right edge. Example: width 400 with six
        // categories gives (400 - 20 - 20) / 6 = 60.
        int tabW = Math.max(42, (this.field_22789 - margin * 2 - gap * (catCount - 1)) / catCount);
        int x = margin;
        for (CosmeticCategory cat : CosmeticCategory.values()) {
            String label = cat == this.category ? "§e" + cat.title() : cat.title();
            this.method_37063(class_4185.method_46430(class_2561.method_43470(label),
                            button -> this.field_22787.method_1507(new CosmeticsScreen(cat, 0)))
                    .method_46434(x, 24, tabW, 20)
                    .method_46431());
            x += tabW + gap;
        }

        List<CosmeticEntry> list = CosmeticCatalog.byCategory(this.category);
        // Ceiling division that still yields one page for an empty list. Example: 23 entries give
        // (23 + 9) / 10 = 3 pages.
        int pageCount = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps a stale or oversized page. Requesting page 5 of 3 gives 2, so from = 20 and to =
        // min(23, 30) = 23, and the last three entries are shown.
        int safePage = Math.min(this.page, pageCount - 1);
        int from = safePage * PAGE_SIZE;
        int to = Math.min(list.size(), from + PAGE_SIZE);

        int cardGap = 8;
        int cardW = Math.min(270, (this.field_22789 - 30 - cardGap) / 2);
        // Centres the two-column block; cards are capped at 270 pixels wide on large windows.
        int startX = (this.field_22789 - (cardW * 2 + cardGap)) / 2;
        int startY = 66;

        for (int i = from; i < to; i++) {
            CosmeticEntry entry = list.get(i);
            int local = i - from;
            // Fills left to right, then down. Example: the sixth entry on a page (local 5) lands
            // in column 1, row 2.
            int col = local % 2;
            int row = local / 2;
            int bx = startX + col * (cardW + cardGap);
            int by = startY + row * 26;
            boolean selected = CosmeticSelection.isSelected(entry);
            String prefix = selected ? "§a✓ §f" : "";
            class_2561 label = class_2561.method_43470(prefix + entry.name());
            this.method_37063(class_4185.method_46430(label, button -> {
                        CosmeticSelection.toggle(entry);
                        // Reopening on safePage rather than the requested page keeps the view on
                        // the page that was actually shown and redraws the check mark.
                        this.field_22787.method_1507(new CosmeticsScreen(this.category, safePage));
                    })
                    .method_46434(bx, by, cardW, 20)
                    .method_46431());
        }

        // Places the bottom controls just under a full five-row grid (66 + 5 * 26 + 12 = 208), but
        // at least 30 pixels above the bottom edge.
        int bottomY = Math.min(this.field_22790 - 30, startY + (PAGE_SIZE / 2) * 26 + 12);
        if (safePage > 0) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("← Назад"),
                            button -> this.field_22787.method_1507(new CosmeticsScreen(this.category, safePage - 1)))
                    .method_46434(startX, bottomY, 90, 20)
                    .method_46431());
        }
        // Shown only when a later page exists, and right-aligned with the grid's right edge.
        if (safePage + 1 < pageCount) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Дальше →"),
                            button -> this.field_22787.method_1507(new CosmeticsScreen(this.category, safePage + 1)))
                    .method_46434(startX + cardW * 2 + cardGap - 90, bottomY, 90, 20)
                    .method_46431());
        }

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Снять " + this.category.title()), button -> {
                    CosmeticSelection.clear(this.category);
                    this.field_22787.method_1507(new CosmeticsScreen(this.category, safePage));
                })
                .method_46434(this.field_22789 / 2 - 65, bottomY, 130, 20)
                .method_46431());

        boolean showOther = CosmeticDisplaySettings.showOther(this.category);
        this.method_37063(class_4185.method_46430(class_2561.method_43470((showOther ? "§a✓ " : "§c✕ ") + "Чужие " + otherLabel(this.category) + ": " + (showOther ? "видны" : "скрыты")), button -> {
                    CosmeticDisplaySettings.toggleOther(this.category);
                    this.field_22787.method_1507(new CosmeticsScreen(this.category, safePage));
                })
                .method_46434(this.field_22789 / 2 - 90, bottomY + 24, 180, 20)
                .method_46431());

        if (this.category == CosmeticCategory.GRAFFITI) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Очиститель граффити"), button -> {
                        GraffitiManager.beginRemoval();
                        // Closes the menu after starting removal, so it no longer covers the
                        // world.
                        this.method_25419();
                    })
                    .method_46434(this.field_22789 / 2 - 80, bottomY + 48, 160, 20)
                    .method_46431());
        }

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Готово"), button -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 45, this.field_22790 - 25, 90, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xB0000000);
        context.method_27534(this.field_22793, class_2561.method_43470("§6§lPulse Cosmetics §7— J"), this.field_22789 / 2, 8, 0xFFFFFF);

        int count = CosmeticCatalog.byCategory(this.category).size();
        int pageCount = Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
        int safePage = Math.min(this.page, pageCount - 1);
        // Recomputes the clamped page the same way as the layout method, so the header shows the
        // page whose buttons are on screen.
        context.method_27534(this.field_22793, class_2561.method_43470(this.category.title() + " §7(" + count + ")   Страница " + (safePage + 1) + "/" + pageCount), this.field_22789 / 2, 50, 0xFFFFFF);

        // Called after the background and header are drawn, so the buttons are painted on top of
        // them.
        super.method_25394(context, mouseX, mouseY, delta);
        if (this.category == CosmeticCategory.GRAFFITI) {
            context.method_27534(this.field_22793, class_2561.method_43470("§7Выберите граффити, наведите на блок и нажмите ПКМ. Для удаления используйте очиститель."), this.field_22789 / 2, this.field_22790 - 40, 0xAAAAAA);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Closing passes null for the screen rather than returning to any earlier one.
        class_310.method_1551().method_1507(null);
    }

    /**
     * The switch has no default, so adding a category constant will not compile until it gets a
     * label here.
     */
    private static String otherLabel(CosmeticCategory category) {
        return switch (category) {
            case WINGS -> "крылья";
            case CAPE -> "плащи";
            case HAT -> "головы";
            case BODYWEAR -> "на теле";
            case PET -> "петы";
            case GRAFFITI -> "граффити";
        };
    }
}
