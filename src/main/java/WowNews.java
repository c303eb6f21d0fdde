/*
 * Builds the launcher's news tab: a heading with a forum button, one filter button per category, a
 * scrollable feed of story cards, and a linked footer. The constructor reads `selected` once to
 * choose which filter looks active and which stories appear. The panel keeps no selection of its
 * own. A filter click only passes its category to `onCategory`, so showing another filter means
 * building a new `WowNews` with that category. Card buttons pass their `Story` to `onOpen`, and
 * both forum controls run `onForum`. Every visible string goes through `text`, which picks the
 * Ukrainian or English variant for `uiLanguage`.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

final class WowNews extends JPanel {
    /**
     * Each constant carries a Ukrainian and an English label that `text` chooses between. `ALL` is
     * never a story's own category; the feed filter treats it as matching every story.
     */
    enum Category {
        ALL("Усі новини", "All news"),
        PATCHES("Апдейтер", "Updater"),
        SERVERS("Сервери", "Realms"),
        LOOKS("Образи", "Looks");

        final String uk;
        final String en;

        Category(String uk, String en) {
            this.uk = uk;
            this.en = en;
        }
    }

    /**
     * `tile` is the index handed to `art.tile` for the card picture. The Ukrainian and English
     * titles and details are stored in pairs and resolved at display time.
     */
    record Story(Category category, int tile, String uk, String en, String detailUk, String detailEn) {}

    /**
     * Order matters here: index 0 becomes the large featured card and the rest fill the small-card
     * row. No two stories share a category, so any single category filter shows exactly one card.
     */
    static final List<Story> STORIES = List.of(
            new Story(Category.PATCHES, 0, "Оновлення адонів Play-Game",
                    "Play-Game AddOn updates",
                    "П’ять адонів завантажуються з Play-Game.org. Апдейтер показує версію, перевіряє SHA-256 і зберігає попередню копію під час оновлення.",
                    "Five AddOns download from Play-Game.org. The updater shows versions, checks SHA-256, and keeps a backup when updating."),
            new Story(Category.SERVERS, 1, "Власні реалми та Realmlist",
                    "Custom realms and Realmlist",
                    "Додай адресу свого сервера, щоб зберегти її в лаунчері й застосувати Realmlist до клієнта WoW 3.3.5a.",
                    "Add a server address to save it and apply the Realmlist to your WoW 3.3.5a client."),
            new Story(Category.LOOKS, 2, "Колекція образів у лаунчері",
                    "Launcher look collection",
                    "Обирай, створюй, перейменовуй і видаляй власні образи. Колекція зберігається на цьому комп’ютері.",
                    "Select, create, rename, and delete custom looks. The collection is saved on this computer."));

    private static final Color INK = new Color(239, 247, 255);
    private static final Color MUTED = new Color(173, 200, 219);
    private static final Color GOLD = new Color(250, 206, 113);
    private static final Color ICE = new Color(128, 216, 248);

    private final LauncherLanguage uiLanguage;
    private final WowAtlas art;

    WowNews(LauncherLanguage uiLanguage,
            WowAtlas art,
            Category selected,
            Consumer<Category> onCategory,
            Consumer<Story> onOpen,
            Runnable onForum) {
        super(new BorderLayout(0, 8));
        this.uiLanguage = uiLanguage;
        this.art = art;
        setOpaque(false);
        setBorder(new EmptyBorder(15, 16, 11, 16));

        JLabel heroTitle = WowLauncher.label(text(
                "Оновлення WoW Launcher",
                "WoW Launcher updates"),
                18, true, INK);
        JPanel heading = WowLauncher.transparent(new BorderLayout(6, 0));
        heading.add(heroTitle, BorderLayout.CENTER);
        JButton forum = WowLauncher.iconButton(text(
                "Форум Launcher Studio",
                "Launcher Studio forum"),
                WowIcon.NEWS, onForum);
        forum.setFont(forum.getFont().deriveFont(11f));
        forum.setBorder(new EmptyBorder(6, 7, 6, 7));
        heading.add(forum, BorderLayout.EAST);

        JPanel filters = WowLauncher.transparent(new FlowLayout(FlowLayout.LEFT, 4, 0));
        // The enhanced-for variable is effectively final, so each lambda captures its own category
        // rather than the last one in the loop.
        for (Category category : Category.values()) {
            filters.add(WowPanels.filter(
                    text(category.uk, category.en),
                    selected == category,
                    () -> onCategory.accept(category)));
        }

        add(WowLauncher.stack(
                heading,
                WowLauncher.label(text(
                        "Що доступно у цій версії лаунчера",
                        "What is available in this launcher version"),
                        11, false, MUTED),
                Box.createVerticalStrut(9),
                WowPanels.separator(),
                Box.createVerticalStrut(8),
                filters), BorderLayout.NORTH);

        // The first story is shown as a large featured card, the rest as a row of small cards.
        JPanel feed = WowLauncher.stack();
        Story first = STORIES.get(0);
        // The first story is featured only if it passes the filter. Under `SERVERS` it is skipped
        // and the feed starts with the row.
        if (selected == Category.ALL || selected == first.category()) {
            feed.add(card(first, true, onOpen));
        }
        // `subList(1, size)` skips the featured story, and with a single-element list it would
        // simply be empty. The same match rule as the featured check is applied to the rest.
        List<Story> others = STORIES.subList(1, STORIES.size()).stream()
                .filter(story -> selected == Category.ALL || selected == story.category())
                .toList();
        if (!others.isEmpty()) {
            // The gap is added only when a featured card sits above the row, so a filtered feed
            // gets no empty space at its top.
            if (feed.getComponentCount() > 0) {
                feed.add(Box.createVerticalStrut(7));
            }
            // `GridLayout` with a nonzero row count ignores the column count, so extra stories
            // would widen this single row rather than wrap.
            JPanel row = WowLauncher.transparent(new GridLayout(1, 2, 8, 0));
            for (Story story : others) {
                row.add(card(story, false, onOpen));
            }
            // With one card, a one-row `GridLayout` would form a single full-width column. The
            // filler takes the second cell so the card stays half width, as it would next to a
            // sibling.
            if (others.size() == 1) {
                row.add(Box.createHorizontalStrut(0));
            }
            // 125 matches the small card's maximum height, so the row doesn't grow taller than its
            // cards.
            row.setMaximumSize(new Dimension(Integer.MAX_VALUE, 125));
            feed.add(row);
        }
        // Added without a constraint, so `BorderLayout` places the scroll pane in `CENTER` between
        // the header and footer.
        add(WowPanels.scroll(feed));
        add(WowPanels.linkedFooter(
                text("Новини лаунчера Play-Game.org",
                        "Play-Game.org launcher news"),
                text("Теми Launcher Studio ↗", "Launcher Studio topics ↗"),
                MUTED, GOLD, onForum), BorderLayout.SOUTH);
    }

    /**
     * Featured and small cards differ only in sizes, colours and button style. Preferred size is
     * 480×141 versus 235×115, and the picture is 241×129 versus 93×99.
     */
    private JPanel card(Story story, boolean featured, Consumer<Story> onOpen) {
        JPanel card = WowLauncher.surface(new BorderLayout(9, 0));
        card.setBorder(new EmptyBorder(6, 6, 6, 9));
        card.setPreferredSize(new Dimension(featured ? 480 : 235,
                featured ? 141 : 115));
        card.setMaximumSize(new Dimension(Integer.MAX_VALUE,
                featured ? 153 : 125));
        card.add(art.tile(story.tile(),
                featured ? 241 : 93, featured ? 129 : 99), BorderLayout.WEST);

        JLabel category = WowLauncher.label("● " + text(
                story.category().uk, story.category().en),
                9, true, featured ? GOLD : ICE);
        JTextArea title = WowPanels.wrapped(text(story.uk(), story.en()),
                featured ? 15 : 12, true, INK, featured ? 2 : 1);
        JTextArea detail = WowPanels.wrapped(text(
                story.detailUk(), story.detailEn()), 11, false, MUTED, 2);
        JPanel content = WowLauncher.stack(
                category,
                Box.createVerticalStrut(3),
                title,
                Box.createVerticalStrut(2),
                detail);
        JPanel center = WowLauncher.transparent(new BorderLayout());
        center.add(content, BorderLayout.CENTER);
        // Both buttons open the same story. The featured card uses the primary style, while small
        // cards take a plain button restyled below.
        JButton action = featured
                ? WowLauncher.primary(text("Читати повністю", "Read more"),
                () -> onOpen.accept(story))
                : WowLauncher.button(text("Детальніше →", "Details →"),
                () -> onOpen.accept(story));
        action.setFont(action.getFont().deriveFont(10f));
        action.setBorder(new EmptyBorder(5, 6, 5, 6));
        if (!featured) {
            // Alpha 0 makes the button background fully transparent, leaving only the gold text.
            action.setBackground(new Color(20, 36, 51, 0));
            action.setForeground(GOLD);
        }
        JPanel actionBar = WowLauncher.transparent(
                new FlowLayout(FlowLayout.LEFT, 0, 2));
        actionBar.add(action);
        center.add(actionBar, BorderLayout.SOUTH);
        card.add(center, BorderLayout.CENTER);

        return card;
    }

    /**
     * Every UI string goes through this method, so switching `uiLanguage` changes all labels at
     * once.
     */
    private String text(String uk, String en) {
        return DesktopGameLanguage.text(uiLanguage, uk, en);
    }
}
