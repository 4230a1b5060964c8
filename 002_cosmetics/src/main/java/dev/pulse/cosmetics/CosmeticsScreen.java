/*
 * Builds a paged picker for one category. Tabs for every category run across the top, up to ten
 * entry buttons sit in a two-column grid, and paging, clear, visibility and close buttons sit
 * below. A screen's category and page never change. Every action that changes state opens a new
 * CosmeticsScreen on the same page, so labels such as the check mark are rebuilt. Selection goes
 * through CosmeticSelection, visibility through CosmeticDisplaySettings and graffiti removal
 * through GraffitiManager.
 */
package dev.pulse.cosmetics;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Cosmetics picker: one tab per category and ten entries per page.
 */
public final class CosmeticsScreen extends class_437 {
	private static final int PAGE_SIZE = 10;

	private final CosmeticCategory category;
	private final int page;

	public CosmeticsScreen(CosmeticCategory category, int page) {
		super(class_2561.method_43470("Pulse Cosmetics"));
		this.category = category;
		// Negative pages become 0; pages that are too large are clamped later, once the entry
		// count is known.
		this.page = Math.max(0, page);
	}

	@Override
	protected void method_25426() {
		int margin = 10;
		int gap = 4;
		int catCount = CosmeticCategory.values().length;
		// Tabs share the width left after margins and gaps, but are never narrower than 42; with
		// six categories and width 480, (480−20−20)/6 gives 73.
		int tabW = Math.max(42, (this.field_22789 - margin * 2 - gap * (catCount - 1)) / catCount);
		int x = margin;
		for (CosmeticCategory cat : CosmeticCategory.values()) {
			// §e marks the open tab, and clicking any tab opens page 0 of its category.
			String label = cat == category ? "§e" + cat.title() : cat.title();
			this.method_37063(class_4185.method_46430(class_2561.method_43470(label),
					b -> this.field_22787.method_1507(new CosmeticsScreen(cat, 0)))
					.method_46434(x, 24, tabW, 20).method_46431());
			x += tabW + gap;
		}

		List<CosmeticEntry> list = CosmeticCatalog.byCategory(category);
		// Ceiling division with at least one page: 23 entries give 3 pages and 0 entries give 1. A
		// requested page 5 then clamps to 2, so from is 20 and to is 23.
		int pageCount = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		int safePage = Math.min(page, pageCount - 1);
		int from = safePage * PAGE_SIZE;
		int to = Math.min(list.size(), from + PAGE_SIZE);

		int cardGap = 8;
		// Cards fill two columns at most 270 wide and are centred; width 480 gives cardW 221 and
		// startX 15.
		int cardW = Math.min(270, (this.field_22789 - margin * 3 - cardGap) / 2);
		int startX = (this.field_22789 - (cardW * 2 + cardGap)) / 2;
		int startY = 66;

		for (int i = from; i < to; i++) {
			CosmeticEntry entry = list.get(i);
			// Entries fill rows left to right, two per row and 26 pixels apart, so ten entries
			// take five rows.
			int local = i - from;
			int col = local % 2;
			int row = local / 2;
			int bx = startX + col * (cardW + cardGap);
			int by = startY + row * 26;
			boolean selected = CosmeticSelection.isSelected(entry);
			String prefix = selected ? "§a✓ §f" : "";
			class_2561 label = class_2561.method_43470(prefix + entry.name());
			this.method_37063(class_4185.method_46430(label, b -> {
				CosmeticSelection.toggle(entry);
				// Reopening at safePage keeps the user on the same page while the check marks are
				// rebuilt.
				this.field_22787.method_1507(new CosmeticsScreen(category, safePage));
			}).method_46434(bx, by, cardW, 20).method_46431());
		}

		// The controls sit just below the fifth row, at 66+5*26+12 = 208, and move up to height−30
		// on short windows.
		int bottomY = Math.min(this.field_22790 - 30, startY + PAGE_SIZE / 2 * 26 + 12);
		// The previous and next buttons appear only when such a page exists, aligned to the left
		// and right edges of the grid.
		if (safePage > 0) {
			this.method_37063(class_4185.method_46430(class_2561.method_43470("← Назад"),
					b -> this.field_22787.method_1507(new CosmeticsScreen(category, safePage - 1)))
					.method_46434(startX, bottomY, 90, 20).method_46431());
		}
		if (safePage + 1 < pageCount) {
			this.method_37063(class_4185.method_46430(class_2561.method_43470("Дальше →"),
					b -> this.field_22787.method_1507(new CosmeticsScreen(category, safePage + 1)))
					.method_46434(startX + cardW * 2 + cardGap - 90, bottomY, 90, 20).method_46431());
		}
		this.method_37063(class_4185.method_46430(class_2561.method_43470("Снять " + category.title()), b -> {
			CosmeticSelection.clear(category);
			this.field_22787.method_1507(new CosmeticsScreen(category, safePage));
		}).method_46434(this.field_22789 / 2 - 65, bottomY, 130, 20).method_46431());

		// The label shows the current flag for other players in this category; clicking flips it,
		// saves it and rebuilds the screen.
		boolean showOther = CosmeticDisplaySettings.showOther(category);
		this.method_37063(class_4185.method_46430(
				class_2561.method_43470((showOther ? "§a✓ " : "§c✕ ") + "Чужие " + otherLabel(category) + ": " + (showOther ? "видны" : "скрыты")),
				b -> {
					CosmeticDisplaySettings.toggleOther(category);
					this.field_22787.method_1507(new CosmeticsScreen(category, safePage));
				}
		).method_46434(this.field_22789 / 2 - 90, bottomY + 24, 180, 20).method_46431());

		if (category == CosmeticCategory.GRAFFITI) {
			this.method_37063(class_4185.method_46430(class_2561.method_43470("Очиститель граффити"), b -> {
				// The cleaner starts removal mode and then closes the screen.
				GraffitiManager.beginRemoval();
				this.method_25419();
			}).method_46434(this.field_22789 / 2 - 80, bottomY + 48, 160, 20).method_46431());
		}
		this.method_37063(class_4185.method_46430(class_2561.method_43470("Готово"), b -> this.method_25419())
				.method_46434(this.field_22789 / 2 - 45, this.field_22790 - 25, 90, 20).method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Draws a translucent dark overlay and the headings before super draws the buttons; the
		// page number repeats the clamp from method_25426 so both show the same page.
		context.method_25294(0, 0, this.field_22789, this.field_22790, 0xB0000000);
		context.method_27534(this.field_22793, class_2561.method_43470("§6§lPulse Cosmetics §7— J"), this.field_22789 / 2, 8, 0xFFFFFF);
		int count = CosmeticCatalog.byCategory(category).size();
		int pageCount = Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
		int safePage = Math.min(page, pageCount - 1);
		context.method_27534(this.field_22793,
				class_2561.method_43470(category.title() + " §7(" + count + ")   Страница " + (safePage + 1) + "/" + pageCount),
				this.field_22789 / 2, 50, 0xFFFFFF);
		super.method_25394(context, mouseX, mouseY, delta);
		// The graffiti hint is drawn after super, so it appears above the buttons near the bottom.
		if (category == CosmeticCategory.GRAFFITI) {
			context.method_27534(this.field_22793,
					class_2561.method_43470("§7Выберите граффити, наведите на блок и нажмите ПКМ. Для удаления используйте очиститель."),
					this.field_22789 / 2, this.field_22790 - 40, 0xAAAAAA);
		}
	}

	@Override
	public boolean method_25421() { return false; }

	/**
	 * Closing passes null to method_1507, the same call the buttons use to open a new screen.
	 */
	@Override
	public void method_25419() { class_310.method_1551().method_1507(null); }

	/**
	 * Lowercase category words for the visibility button; like showOther, the switch has no
	 * default.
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
