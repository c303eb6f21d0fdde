/*
 * Builds a two-language transmog panel that lists outfits, and stores custom outfits in
 * java.util.prefs. The static load and save methods are the storage side: load returns a fixed set
 * of defaults plus valid custom entries, and save writes one entry and marks it active. The
 * constructor renders a header with action buttons, category filters, the selected look and then
 * the other looks in pairs. All user actions go back to the caller through the passed callbacks,
 * so the caller is expected to rebuild the panel with new arguments.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

final class WowLooks extends JPanel {
    /**
     * Declaration order sets the order of the filter buttons; every custom look read from
     * preferences is placed in OWN.
     */
    enum Category {
        ALL("Усі образи", "All looks"),
        ARMOR("Латні сети", "Plate sets"),
        RUNES("Зброя та руни", "Weapons & runes"),
        OWN("Власні образи", "My looks");

        final String uk;
        final String en;

        Category(String uk, String en) {
            this.uk = uk;
            this.en = en;
        }
    }

    /** One outfit. The tile indexes the art atlas. */
    record Look(String id, Category category, int tile, String uk, String en, String detailUk, String detailEn) {}

    /**
     * The default tiles run from 0 to 3, the same range that load accepts for custom tiles.
     */
    private static final List<Look> DEFAULTS = List.of(
            new Look("frost", Category.ARMOR, 0,
                    "Вартовий Крижаної Корони", "Icecrown Guardian",
                    "Рунний шолом, крижані наплічники, плащ і дворучний клинок.",
                    "Runic helmet, frost pauldrons, cloak, and a greatsword."),
            new Look("dawn", Category.ARMOR, 1,
                    "Каратель Світанку", "Dawn Avenger",
                    "Золотисто-багряні обладунки та щит.",
                    "Crimson and gold plate with a shield."),
            new Look("shade", Category.RUNES, 2,
                    "Тінь Плетіння", "Shadowweave",
                    "Рунний плащ і парні клинки.",
                    "A runic cloak and paired blades."),
            new Look("wayfarer", Category.RUNES, 3,
                    "Рунний мандрівник", "Runic Wayfarer",
                    "Срібні обладунки та рунний посох.",
                    "Silver armor and a runic staff."));

    private static final Color INK = new Color(239, 247, 255);
    private static final Color MUTED = new Color(173, 200, 219);
    private static final Color GOLD = new Color(250, 206, 113);
    private static final Color ICE = new Color(128, 216, 248);

    private final LauncherLanguage uiLanguage;
    private final WowAtlas art;

    /**
     * The result always starts with the defaults in order, followed by the custom entries in the
     * order childrenNames reports them.
     */
    static List<Look> load(Preferences preferences) {
        ArrayList<Look> looks = new ArrayList<>(DEFAULTS);
        Preferences node = preferences.node("looks");

        try {
            for (String id : node.childrenNames()) {
                Preferences look = node.node(id);
                String name = look.get("name", "");
                int tile = look.getInt("tile", -1);
                // Entries with a blank name or a tile outside 0..3 are skipped silently; a missing
                // tile reads as -1 and so is rejected.
                if (!name.isBlank() && tile >= 0 && tile < 4) {
                    // A custom look has one name, so it is used for both the uk and en titles.
                    looks.add(new Look(
                            id,
                            Category.OWN,
                            tile,
                            name,
                            name,
                            "Власний образ",
                            "Custom look"));
                }
            }
        } catch (BackingStoreException ignored) {
            // Preference read errors leave only the curated defaults.
            return DEFAULTS;
        }

        // List.copyOf gives the caller an unmodifiable list, which matches the immutable DEFAULTS
        // returned on error.
        return List.copyOf(looks);
    }

    static String save(Preferences preferences, Look source, String name, boolean editCustom) {
        // The id is reused only when editing a look that is already OWN; editing a default, or any
        // non-edit save, makes a new UUID node, so defaults are never overwritten.
        String id = editCustom && source.category() == Category.OWN
                ? source.id()
                : UUID.randomUUID().toString();
        Preferences look = preferences.node("looks").node(id);
        look.put("name", name);
        // The tile always comes from the source look, so a save can rename a look but never change
        // its art.
        look.putInt("tile", source.tile());
        // The new or edited look also becomes the stored active look, and its id is returned to
        // the caller.
        preferences.put("active-look", id);
        return id;
    }

    WowLooks(LauncherLanguage uiLanguage,
             WowAtlas art,
             List<Look> allLooks,
             Look selected,
             Category category,
             Consumer<Category> onCategory,
             Consumer<Look> onSelect,
             Runnable onNew,
             Runnable onEdit,
             Runnable onDelete,
             Runnable onServerMorph) {
        super(new BorderLayout(0, 8));
        this.uiLanguage = uiLanguage;
        this.art = art;
        setOpaque(false);
        setBorder(new EmptyBorder(15, 17, 11, 17));

        JPanel actions = WowLauncher.transparent(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        actions.add(WowLauncher.iconButton(text("Новий образ", "New look"), WowIcon.PLUS, onNew));
        // Deletion is offered only when the selected look is a custom one.
        if (selected.category() == Category.OWN) {
            actions.add(WowLauncher.button(text("Видалити образ", "Delete look"), onDelete));
        }
        // A null onServerMorph hides this button and also switches the footnote text below.
        if (onServerMorph != null) {
            actions.add(WowLauncher.primary(text("Трансмог сервера ↗", "Server transmog ↗"), onServerMorph));
        }
        // Every child of actions is cast to JButton, so only buttons may be added to that panel.
        for (Component component : actions.getComponents()) {
            JButton button = (JButton) component;
            button.setFont(button.getFont().deriveFont(Font.BOLD, 10f));
            button.setBorder(new EmptyBorder(7, 8, 7, 8));
        }

        JLabel title = WowLauncher.label(
                text("Трансмогрифікація · WotLK 3.3.5a", "Transmog · WotLK 3.3.5a"), 18, true, GOLD);

        JPanel header = new JPanel(new BorderLayout(6, 0)) {
            @Override
            public void doLayout() {
                // The title gets the header width minus the actions' preferred width and the 6px
                // BorderLayout gap; for example 600 − 250 − 6 = 344px. This is recomputed on every
                // layout, so the heading size follows resizes.
                int availableForTitle = getWidth() - actions.getPreferredSize().width - 6;
                WowLauncher.fitHeading(18, availableForTitle, title);
                super.doLayout();
            }
        };
        header.setOpaque(false);
        header.add(title);
        header.add(actions, BorderLayout.EAST);

        JPanel filters = WowLauncher.transparent(new FlowLayout(FlowLayout.LEFT, 4, 0));
        for (Category item : Category.values()) {
            // Only ALL shows a count, and it is the size of the whole list; for example 4 defaults
            // plus 2 custom looks gives "(6)".
            String suffix = item == Category.ALL ? " (" + allLooks.size() + ")" : "";
            filters.add(WowPanels.filter(text(item.uk, item.en) + suffix, item == category,
                    () -> onCategory.accept(item)));
        }

        add(WowLauncher.stack(header,
                WowLauncher.label(text("Збережені образи та комплекти обладунків",
                        "Saved looks and armor collections"), 11, false, MUTED),
                Box.createVerticalStrut(9),
                WowPanels.separator(),
                Box.createVerticalStrut(8),
                filters), BorderLayout.NORTH);

        JPanel cards = WowLauncher.stack();
        // The selected look is shown first as a large card, but only when it belongs to the active
        // filter.
        if (category == Category.ALL || selected.category() == category) {
            cards.add(card(selected, true, onEdit));
        }
        // Record equality compares all components, so this leaves out the selected look even if
        // the caller passes an equal copy.
        List<Look> others = allLooks.stream()
                .filter(look -> !look.equals(selected) && (category == Category.ALL || look.category() == category))
                .toList();
        // The other looks are laid out two per row; with 3 of them, index 0 makes a full row and
        // index 2 makes a row with one card.
        for (int index = 0; index < others.size(); index += 2) {
            // The vertical gap is added only when something is already above, so the first row has
            // no leading gap.
            if (cards.getComponentCount() > 0) cards.add(Box.createVerticalStrut(7));
            JPanel row = WowLauncher.transparent(new GridLayout(1, 2, 7, 0));
            Look first = others.get(index);
            row.add(card(first, false, () -> onSelect.accept(first)));
            if (index + 1 < others.size()) {
                Look second = others.get(index + 1);
                row.add(card(second, false, () -> onSelect.accept(second)));
            } else {
                // The empty strut fills the second grid cell, so a lone card takes half the width
                // instead of stretching across the row.
                row.add(Box.createHorizontalStrut(0));
            }
            // 114 matches the maximum height of an unselected card, which keeps rows from growing
            // in the vertical stack.
            row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 114));
            cards.add(row);
        }
        // This happens when the filter matches nothing, for example OWN with no saved custom looks
        // and a default look selected.
        if (cards.getComponentCount() == 0) {
            cards.add(WowLauncher.label(
                    text("Власних образів ще немає.", "No custom looks yet."),
                    12, false, MUTED));
        }
        add(WowPanels.scroll(cards));

        JLabel footnote = WowLauncher.label(onServerMorph == null
                ? text("Образи зберігаються локально. Ігровий сервер ще не підключено.",
                        "Looks are stored locally. Game server integration is pending.")
                : text("Локальні образи зберігаються тут. Ігрові зміни — у панелі сервера.",
                        "Local looks are saved here. Game changes use the server panel."),
                10, false, ICE);
        footnote.setIcon(WowIcon.SYNC);
        footnote.setBorder(new EmptyBorder(5, 0, 0, 0));
        add(WowLauncher.stack(WowPanels.separator(), footnote), BorderLayout.SOUTH);
    }

    /**
     * The selected flag controls the frame colour, sizes, heading and button kind. selectOrEdit is
     * wired to Edit on the selected card and to Select on the others.
     */
    private JPanel card(Look look, boolean selected, Runnable selectOrEdit) {
        JPanel card = WowLauncher.surface(new BorderLayout(9, 0));
        card.setBorder(BorderFactory.createCompoundBorder(
                WowPanels.frame(selected ? new Color(84, 174, 198) : new Color(135, 113, 74), selected),
                new EmptyBorder(8, 9, 8, 9)));
        card.setPreferredSize(selected ? new Dimension(410, 124) : new Dimension(232, 105));
        card.setMaximumSize(new Dimension(Integer.MAX_VALUE, selected ? 134 : 114));

        // The art size is 105×106 for the selected card and 85×87 for the others.
        card.add(art.tile(look.tile(), selected ? 105 : 85, selected ? 106 : 87), BorderLayout.WEST);

        // The selected card shows a fixed heading, and the others show their category name.
        JLabel role = WowLauncher.label(selected ? text("ОБРАНИЙ ОБРАЗ", "SELECTED LOOK")
                : text(look.category().uk, look.category().en), 9, true, ICE);
        JLabel name = WowLauncher.label(text(look.uk(), look.en()),
                selected ? 15 : 13, true, selected ? GOLD : INK);
        // The tooltip repeats the current-language name, so the full title can still be read when
        // it is hard to see on the card.
        name.setToolTipText(name.getText());
        JPanel copy = WowLauncher.stack(role, Box.createVerticalStrut(4), name,
                Box.createVerticalStrut(3),
                WowPanels.wrapped(text(look.detailUk(), look.detailEn()), 10, false, MUTED, 2));

        JPanel action = WowLauncher.transparent(new BorderLayout(0, 3));
        action.add(copy);
        JButton button = selected
                ? WowLauncher.iconButton(text("Редагувати", "Edit"), WowIcon.GEAR, selectOrEdit)
                : WowLauncher.button(text("Обрати", "Select"), selectOrEdit);
        button.setFont(button.getFont().deriveFont(10f));
        button.setBorder(new EmptyBorder(5, 6, 5, 6));
        JPanel buttonHolder = WowLauncher.transparent(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonHolder.add(button);
        action.add(buttonHolder, BorderLayout.SOUTH);

        card.add(action);
        return card;
    }

    /**
     * All visible text goes through this method, so the uk/en choice comes from the uiLanguage
     * passed to the constructor.
     */
    private String text(String uk, String en) {
        return DesktopGameLanguage.text(uiLanguage, uk, en);
    }
}
