/*
 * Builds the realm-selection panel: a header with add and copy buttons, category filter tabs, a
 * scrollable list of realm cards, and a footer showing the active realmlist command next to a
 * remove button. The panel keeps no selection state of its own. The constructor receives the
 * realms, the current selection and the category, and reports every click through the supplied
 * callbacks, so the caller rebuilds the panel to show a change. Cards and the outer frame are
 * painted by hand on an antialiased copy of the Graphics, and every visible string goes through
 * text() to pick Ukrainian or English.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/** Панель серверов и их Realmlist. */
final class WowServers extends JPanel {
    /**
     * Filter tabs; each constant carries its Ukrainian and English tab label, and ALL matches
     * every realm when cards are filtered.
     */
    enum Category {
        ALL("Усі реалми", "All realms"),
        BLIZZLIKE("Blizzlike x1–x5", "Blizzlike x1–x5"),
        PVP("PvP / Fun", "PvP / Fun"),
        OWN("Власні", "My realms");
        final String uk, en;
        Category(String uk,String en){this.uk=uk;this.en=en;}
    }

    /**
     * One listed realm; uk and en hold the localized description line, and demo marks entries
     * drawn with the name prefix and DEMO badge.
     */
    record Realm(String name, String address, Category category, WowIcon icon,
                 String uk, String en, boolean demo) {
        /**
         * Derives demo from the category: every realm outside OWN counts as a demo, so realms
         * built here with OWN get demo false.
         */
        Realm(String name, String address, Category category, WowIcon icon, String uk, String en) {
            this(name, address, category, icon, uk, en, category != Category.OWN);
        }
    }

    /**
     * Built-in realms, all in non-OWN categories and therefore all flagged demo by the shorter
     * constructor.
     */
    static final List<Realm> DEMO_REALMS = List.of(
        new Realm("Frostmourne x5", "frostmourne.example", Category.BLIZZLIKE,
            WowIcon.CREST, "PvP / PvE · Рейти x5", "PvP / PvE · x5 rates"),
        new Realm("Lordaeron Hardcore x1", "lordaeron.example", Category.BLIZZLIKE,
            WowIcon.SHIELD, "Blizzlike x1 · Hardcore", "Blizzlike x1 · Hardcore"),
        new Realm("Blackrock Arena & BG", "blackrock.example", Category.PVP,
            WowIcon.SWORDS, "Instant 80 · Арени та поля бою", "Instant 80 · Arena and battlegrounds"));
    private static final Color INK = new Color(239, 247, 255);
    private static final Color MUTED = new Color(173, 200, 219);
    private static final Color ICE = new Color(126, 216, 255);
    static final Color GOLD = new Color(244, 204, 117);
    static final Color EDGE = new Color(103, 150, 188, 126);
    /**
     * Language read by text() for every label; fixed for the panel's lifetime.
     */
    private final LauncherLanguage uiLanguage;

    /**
     * Lays out three regions: north holds the header, subtitle, separator and tabs; center holds
     * the scrolled cards; south holds the active realmlist and actions. selected may be null,
     * which disables copy and remove and shows a dash.
     */
    WowServers(LauncherLanguage language, List<Realm> realms, Realm selected, Category category,
               Consumer<Category> onCategory, Consumer<Realm> onSelect,
               Runnable onAdd, Runnable onCopy, Runnable onRemove,
               boolean showDemoCategories, LauncherPromotions promotions) {
        super(new BorderLayout(0, 11));
        uiLanguage = language;
        setOpaque(false);
        setBorder(new EmptyBorder(17, 21, 13, 21));
        JLabel header = WowLauncher.label(text("Сервери та Realmlist (3.3.5a)",
                "Servers and Realmlist (3.3.5a)"), 23, true, INK);
        JPanel tools = WowLauncher.transparent(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        tools.add(WowLauncher.iconButton(text("Додати сервер", "Add server"), WowIcon.PLUS, onAdd));
        JButton copyButton = WowLauncher.iconButton(
                text("Копіювати Realmlist", "Copy Realmlist"), WowIcon.COPY, onCopy);
        // Copying needs a selected realm's address, so the button stays disabled when nothing is
        // selected.
        copyButton.setEnabled(selected != null);
        tools.add(copyButton);
        // Before each layout pass the header font is fitted to the width left after the tool
        // buttons and the 10-pixel gap, so a long title shrinks instead of crowding the buttons.
        JPanel top = new JPanel(new BorderLayout(10, 0)) {
            @Override public void doLayout() {
                WowLauncher.fitHeading(23, getWidth() - tools.getPreferredSize().width - 10, header);
                super.doLayout();
            }
        };
        top.setOpaque(false);
        top.add(header);
        top.add(tools, BorderLayout.EAST);
        JLabel subtitle = WowLauncher.label(
                text("Обери ігровий світ для застосування Realmlist перед запуском.",
                    "Select a realm to apply its Realmlist before launch."), 12, false, MUTED);
        JPanel tabsPanel = WowLauncher.transparent(new FlowLayout(FlowLayout.LEFT, 0, 0));
        for (Category item : Category.values()) {
            // With demo categories hidden only ALL and OWN appear, giving the row ALL, strut, OWN.
            if (!showDemoCategories && item != Category.ALL && item != Category.OWN) continue;
            boolean active = category == item;
            JButton tab = WowPanels.filter(text(item.uk, item.en), active, () -> onCategory.accept(item));
            // Assistive technology is told which tab is the active filter; other tabs get no
            // description.
            tab.getAccessibleContext().setAccessibleDescription(
                    active ? text("Активний фільтр", "Active filter") : null);
            // Puts a gap before every tab except ALL, which is the first constant and so always
            // leads the row.
            if (item != Category.ALL) tabsPanel.add(Box.createHorizontalStrut(7));
            tabsPanel.add(tab);
        }
        add(WowLauncher.stack(top, Box.createVerticalStrut(4), subtitle,
                Box.createVerticalStrut(11), WowPanels.separator(),
                Box.createVerticalStrut(10), tabsPanel), BorderLayout.NORTH);
        JPanel cards = WowLauncher.transparent(null);
        cards.setLayout(new BoxLayout(cards, BoxLayout.Y_AXIS));
        int visible = 0;
        for (Realm realm : realms) {
            // ALL shows every realm; any other category shows only realms whose category equals
            // it.
            if (category != Category.ALL && category != realm.category()) continue;
            // The post-increment places a strut between cards but not before the first: visible is
            // 0 at the first realm and 1 afterwards.
            if (visible++ > 0) cards.add(Box.createVerticalStrut(8));
            cards.add(card(realm, realm.equals(selected), () -> onSelect.accept(realm)));
        }
        // The empty-state message appears whenever the filter leaves no cards, whatever category
        // is active.
        if (visible == 0) cards.add(WowLauncher.label(
                text("Власних серверів ще немає.", "No saved realms yet."), 13, false, MUTED));
        add(WowPanels.scroll(cards));
        JPanel bottom = WowLauncher.transparent(new BorderLayout(8, 0));
        bottom.setBorder(new EmptyBorder(2, 0, 0, 0));
        JPanel activePanel = WowLauncher.transparent(new BorderLayout(5, 0));
        activePanel.setBorder(new EmptyBorder(0, 3, 0, 0));
        // The caption tells a demo selection apart from a user realm; with no selection it reads
        // as Active.
        activePanel.add(WowLauncher.label(selected != null && selected.demo()
            ? text("Демо Realmlist", "Demo Realmlist")
            : text("Активний Realmlist", "Active Realmlist"), 11, false, MUTED), BorderLayout.WEST);
        activePanel.add(WowLauncher.label(selected == null ? "—"
            : "set realmlist " + selected.address(), 11, true, ICE));
        activePanel.setToolTipText(selected == null ? null
            : "set realmlist " + selected.address());
        bottom.add(activePanel);
        JButton remove = WowLauncher.button(text("Прибрати вибраний", "Remove selected"), onRemove);
        remove.setForeground(new Color(235, 138, 135));
        remove.setBackground(new Color(18, 32, 49, 0));
        remove.setBorder(new EmptyBorder(4, 6, 4, 6));
        // Only OWN realms can be removed; demo entries leave the button disabled.
        remove.setEnabled(selected != null && selected.category() == Category.OWN);
        JPanel actions = WowLauncher.transparent(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        actions.add(promotions.attach(WowLauncher.button(
                text("Реклама", "Sponsored"), () -> {})));
        actions.add(remove);
        bottom.add(actions, BorderLayout.EAST);
        add(WowLauncher.stack(WowPanels.separator(), bottom), BorderLayout.SOUTH);
    }

    /**
     * Builds one row: icon on the west, title, description and command stacked in the center, and
     * a select button on the east. selected switches on the gold accents and the primary button
     * style, and clicking runs onSelect even when the realm is already selected.
     */
    private JPanel card(Realm realm, boolean selected, Runnable onSelect) {
        JPanel card = new JPanel(new BorderLayout(10, 0)) {
            @Override protected void paintComponent(Graphics graphics) {
                Graphics2D g = drawing(graphics);
                // Subtracting one keeps the one-pixel outline strokes inside the component bounds.
                int w = getWidth() - 1, h = getHeight() - 1;
                g.setPaint(new GradientPaint(0, 0, selected ? new Color(36, 85, 107) : new Color(30, 53, 74),
                        0, h, selected ? new Color(25, 55, 75) : new Color(20, 40, 59)));
                g.fillRoundRect(0, 0, w, h, 13, 13);
                g.setColor(selected ? GOLD : EDGE);
                g.drawRoundRect(0, 0, w, h, 13, 13);
                g.setColor(selected ? new Color(117, 204, 224, 115) : new Color(92, 146, 179, 80));
                g.drawRoundRect(3, 3, w - 6, h - 6, 10, 10);
                // Draws the same corner flourish twice: side 0 at the top-left, and side 1 moved
                // to the right edge and mirrored by a negative x scale so it points inward.
                for (int side = 0; side < 2; side++) {
                    Graphics2D flourish = (Graphics2D) g.create();
                    flourish.translate(side == 0 ? 4 : w - 4, 4); flourish.scale(side == 0 ? 1 : -1, 1);
                    flourish.drawPolyline(new int[]{1, 5, 10, 15, 24}, new int[]{13, 7, 8, 3, 1}, 5);
                    flourish.dispose();
                }
                // g is a copy made by drawing(), so disposing it leaves the caller's Graphics
                // untouched.
                g.dispose();
            }
        };
        card.setOpaque(false);
        card.setBorder(new EmptyBorder(8, 13, 7, 13));
        // The unbounded maximum width lets BoxLayout stretch cards across the scroll view, while
        // the height is capped at 76.
        card.setMaximumSize(new Dimension(Integer.MAX_VALUE, 76));
        card.setPreferredSize(new Dimension(380, 68));
        JLabel icon = WowLauncher.label("", 12, true, selected ? GOLD : ICE);
        icon.setIcon(realm.icon().atSize(32));
        icon.setBorder(new EmptyBorder(0, 3, 0, 2));
        card.add(icon, BorderLayout.WEST);
        // Demo realms get a fixed prefix before the name; the tooltip shows the full string in
        // case the label is clipped.
        String fullName = realm.demo() ? "PLAY-GAME · " + realm.name() : realm.name();
        JLabel title = WowLauncher.label(fullName, 14, true, selected ? GOLD : INK);
        title.setToolTipText(fullName);
        JPanel heading = WowLauncher.transparent(new BorderLayout(6, 0));
        heading.add(title);
        if (realm.demo()) {
            JLabel demo = WowLauncher.label(text("ДЕМО", "DEMO"), 9, true, MUTED);
            demo.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(EDGE), new EmptyBorder(1, 5, 1, 5)));
            heading.add(demo, BorderLayout.EAST);
        }
        JLabel info = WowLauncher.label("WotLK 3.3.5a · " + text(realm.uk, realm.en), 11, false, MUTED);
        JLabel cmd = WowLauncher.label("set realmlist " + realm.address(), 10, false,
                selected ? ICE : MUTED);
        card.add(WowLauncher.stack(heading, Box.createVerticalStrut(3),
                info, Box.createVerticalStrut(2), cmd));
        String actionText = selected ? text("✓ Обрано", "✓ Selected")
            : text("Обрати", "Select");
        JButton select = selected ? WowLauncher.primary(actionText, onSelect)
            : WowLauncher.button(actionText, onSelect);
        select.setFont(select.getFont().deriveFont(Font.BOLD, 11f));
        // GridBagLayout with default constraints centers the button vertically instead of
        // stretching it to the card height.
        JPanel selectHolder = WowLauncher.transparent(new GridBagLayout());
        selectHolder.add(select);
        card.add(selectHolder, BorderLayout.EAST);
        return card;
    }

    /**
     * Fills the frame inset by two pixels, then draws an outer and an inner outline and the
     * ornament; the child panels are transparent, so this shows behind them.
     */
    @Override protected void paintComponent(Graphics graphics) {
        Graphics2D g = drawing(graphics);
        int width = getWidth(), height = getHeight();
        g.setPaint(new GradientPaint(0, 0, new Color(20, 39, 55, 245),
                0, height, new Color(13, 28, 45, 239)));
        g.fill(new RoundRectangle2D.Float(2, 2, width - 4, height - 4, 11, 11));
        g.setColor(EDGE);
        g.drawRoundRect(1, 1, width - 3, height - 3, 10, 10);
        g.drawRoundRect(5, 5, width - 11, height - 11, 6, 6);
        WowPanels.ornament(g, width, height, new Color(165, 132, 82), true);
        g.dispose();
    }

    /**
     * Delegates to DesktopGameLanguage with this panel's language; each call site supplies both
     * translations.
     */
    private String text(String uk, String en) {
        return DesktopGameLanguage.text(uiLanguage, uk, en);
    }

    /**
     * Returns an antialiased copy of the given Graphics, which the caller must dispose when done.
     */
    static Graphics2D drawing(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }
}
