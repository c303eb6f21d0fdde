/*
 * Builds a Swing panel for a store catalog shown for one selected category. It has a header with
 * title and actions, a row of category filter buttons, a scrollable card area and a footer link.
 * The first entry of PRODUCTS becomes a large featured card and the remaining matching entries
 * fill a three-column row of small cards. The panel never re-filters itself after construction:
 * filter clicks, view buttons and forum links only call the supplied callbacks. Every visible
 * string is given as a Ukrainian/English pair and resolved through text.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

final class WowShop extends JPanel {

    /**
     * ALL matches every product in the constructor's filters, and no product is assigned to it.
     */
    enum Category {
        ALL("Усі товари", "All products"),
        MOUNTS("Маунти та пети", "Mounts & pets"),
        TRANSMOG("Трансмогрифікація", "Transmog"),
        SERVICE("Послуги персонажа", "Character services"),
        VIP("VIP та бусти", "VIP & boosts");

        final String uk;
        final String en;

        Category(String uk, String en) {
            this.uk = uk;
            this.en = en;
        }
    }

    /**
     * tile is the index handed to art.tile for the card image, and price is printed followed by a
     * localized currency word.
     */
    record Product(
            Category category, int tile, int price, String uk, String en, String detailUk,
            String detailEn) {
    }

    /**
     * Order matters because the constructor treats element 0 as the featured card and renders only
     * elements from index 1 in the grid. The list must therefore hold at least one element, or
     * get(0) throws.
     */
    static final List<Product> PRODUCTS = List.of(
            new Product(Category.TRANSMOG, 0, 480, "Набір «Володар Крижаної Корони»",
                    "Icecrown Sovereign Bundle",
                    "Крижаний скакун, комплект обладунків і титул.",
                    "A frost steed, armor set, and title."),
            new Product(Category.MOUNTS, 1, 320, "Примарний тигр", "Spectral tiger",
                    "Крижаний маунт.", "An icy mount."),
            new Product(Category.VIP, 2, 250, "Швидкий старт 80 lvl",
                    "Level 80 head start",
                    "Стартовий комплект екіпірування.", "A starter gear set."),
            new Product(Category.SERVICE, 3, 150, "Зміна раси / фракції",
                    "Race / faction change",
                    "Послуга для персонажа.", "A character service."));

    private static final Color GOLD = new Color(250, 206, 113);
    private static final Color INK = new Color(239, 247, 255);
    private static final Color MUTED = new Color(173, 200, 219);
    private static final Color ICE = new Color(128, 216, 248);

    private final LauncherLanguage uiLanguage;
    private final WowAtlas art;

    /**
     * category decides which products get cards and which filter is marked selected. The three
     * callbacks are wired to buttons and links and are never called during construction.
     */
    WowShop(
            LauncherLanguage uiLanguage,
            WowAtlas art,
            Category category,
            Consumer<Category> onCategory,
            Consumer<Product> onProduct,
            Runnable onForum) {
        super(new BorderLayout(0, 8));
        this.uiLanguage = uiLanguage;
        this.art = art;
        setOpaque(false);
        setBorder(BorderFactory.createCompoundBorder(
                WowPanels.frame(new Color(100, 151, 171), true),
                new EmptyBorder(16, 17, 12, 17)));

        JLabel title = WowLauncher.label(
                text("Магазин IC5 · store.example", "IC5 store · store.example"),
                19,
                true,
                GOLD);
        JPanel actions = WowLauncher.transparent(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        actions.add(WowLauncher.label(text("Демо-каталог", "Demo catalog"), 11, true, GOLD));
        actions.add(WowLauncher.primary(
                text("Магазин форуму ↗", "Forum store ↗"),
                onForum));
        // Only the forum button is a JButton here, so the catalog label keeps its own style while
        // the button gets a smaller bold font and tighter padding.
        for (Component component : actions.getComponents()) {
            if (component instanceof JButton button) {
                button.setFont(button.getFont().deriveFont(Font.BOLD, 11f));
                button.setBorder(new EmptyBorder(6, 7, 6, 7));
            }
        }
        // Before each layout pass, the title is fitted to the width left beside the actions, minus
        // the 6 px BorderLayout gap. For example, a 500 px header with 180 px of actions leaves
        // 314 px for the title.
        JPanel header = new JPanel(new BorderLayout(6, 0)) {
            @Override
            public void doLayout() {
                WowLauncher.fitHeading(19, getWidth() - actions.getPreferredSize().width - 6, title);
                super.doLayout();
            }
        };
        header.setOpaque(false);
        header.add(title);
        header.add(actions, BorderLayout.EAST);

        JPanel filters = WowLauncher.transparent(new FlowLayout(FlowLayout.LEFT, 4, 0));
        // One button is created per constant, ALL included, and the one equal to category is
        // flagged as selected. Clicking reports that constant to onCategory without changing this
        // panel.
        for (Category entry : Category.values()) {
            filters.add(WowPanels.filter(
                    text(entry.uk, entry.en), entry == category, () -> onCategory.accept(entry)));
        }
        add(WowLauncher.stack(
                header,
                WowLauncher.label(
                        text(
                                "Маунти, трансмог-сети й послуги для WotLK 3.3.5a",
                                "Mounts, transmog sets, and services for WotLK 3.3.5a"),
                        11,
                        false,
                        MUTED),
                Box.createVerticalStrut(9),
                WowPanels.separator(),
                Box.createVerticalStrut(7),
                filters), BorderLayout.NORTH);

        JPanel content = WowLauncher.stack();
        // The featured product appears only for ALL or its own category. With VIP, for example,
        // the TRANSMOG bundle is skipped and the list below keeps only the VIP product.
        Product product = PRODUCTS.get(0);
        if (category == Category.ALL || category == product.category()) {
            content.add(card(product, true, onProduct));
        }
        List<Product> list = PRODUCTS.subList(1, PRODUCTS.size()).stream()
                .filter(candidate -> category == Category.ALL || category == candidate.category())
                .toList();
        if (!list.isEmpty()) {
            // The gap is added only when a featured card precedes the grid, so a grid-only view
            // has no leading space.
            if (content.getComponentCount() > 0) {
                content.add(Box.createVerticalStrut(7));
            }
            // With a nonzero row count GridLayout derives its columns from the component count, so
            // more than three small cards would widen the row rather than wrap.
            JPanel grid = WowLauncher.transparent(new GridLayout(1, 3, 7, 0));
            for (Product item : list) {
                grid.add(card(item, false, onProduct));
            }
            // Empty struts pad the row to three cells so one or two cards keep a third of the
            // width each. A VIP filter gives one card plus two struts.
            for (int i = list.size(); i < 3; i++) {
                grid.add(Box.createHorizontalStrut(0));
            }
            // The height cap matches the small card's maximum height of 158.
            grid.setMaximumSize(new Dimension(Integer.MAX_VALUE, 158));
            content.add(grid);
        }
        add(WowPanels.scroll(content));

        add(WowPanels.linkedFooter(
                text(
                        "Товари WoW ще не підключено.",
                        "WoW products are not connected yet."),
                text("Відкрити магазин у браузері ↗", "Open store in browser ↗"),
                MUTED, ICE, onForum), BorderLayout.SOUTH);
    }

    private JPanel card(Product product, boolean large, Consumer<Product> onView) {
        JPanel panel = WowLauncher.surface(new BorderLayout(8, 0));
        panel.setBorder(new EmptyBorder(8, 9, 8, 9));
        // Large cards are laid out wide with the image on the west side; small cards are narrow
        // and tall with the image on top.
        panel.setPreferredSize(new Dimension(large ? 480 : 165, large ? 113 : 149));
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, large ? 128 : 158));
        if (large) {
            panel.add(art.tile(product.tile(), 197, 95), BorderLayout.WEST);
        } else {
            // GridBagLayout with a single default constraint centers the small tile horizontally
            // above the text.
            JPanel tileHolder = WowLauncher.transparent(new GridBagLayout());
            tileHolder.add(art.tile(product.tile(), 76, 60));
            panel.add(tileHolder, BorderLayout.NORTH);
        }

        JLabel label = WowLauncher.label(
                text(product.uk(), product.en()), large ? 15 : 12, true, INK);
        // The tooltip repeats the full localized name shown in the label.
        label.setToolTipText(label.getText());
        JPanel body = WowLauncher.transparent(new BorderLayout(0, large ? 4 : 2));
        JPanel textBlock = WowLauncher.stack(
                label,
                WowLauncher.label(
                        text(product.detailUk(), product.detailEn()), 10, false, MUTED));
        if (large) {
            JLabel badge = WowLauncher.label(
                    text("СЕЗОННИЙ НАБІР · ДЕМО", "SEASONAL BUNDLE · DEMO"),
                    9,
                    true,
                    GOLD);
            // Large cards replace textBlock with a new stack that puts the badge and a 4 px gap
            // above the name and detail.
            textBlock = WowLauncher.stack(
                    badge,
                    Box.createVerticalStrut(4),
                    textBlock);
        }
        body.add(textBlock, BorderLayout.CENTER);
        JPanel footerRow = WowLauncher.transparent(new BorderLayout(3, 0));
        footerRow.add(WowLauncher.label(
                product.price() + text(" бонусів", " credits"), 11, true, GOLD));
        JButton button = WowLauncher.primary(
                text("Переглянути", "View"),
                () -> onView.accept(product));
        button.setFont(button.getFont().deriveFont(Font.BOLD, 10f));
        button.setBorder(new EmptyBorder(5, 6, 5, 6));
        footerRow.add(button, BorderLayout.EAST);
        body.add(footerRow, BorderLayout.SOUTH);
        panel.add(body);
        return panel;
    }

    /**
     * Every caller passes both translations, and uiLanguage is forwarded to
     * DesktopGameLanguage.text to pick between them.
     */
    private String text(String uk, String en) {
        return DesktopGameLanguage.text(uiLanguage, uk, en);
    }
}
