/*
 * Builds and runs an undecorated Swing launcher window that lets the user pick a game client
 * folder and locale, choose or add a realm address, write that address into the client and start
 * it. Every change to the mutable page, category, realm, client or account fields ends in
 * render(), which discards the whole content pane and rebuilds it from those fields. Scene then
 * positions the five rebuilt children by index. Choices persist through java.util.prefs under a
 * per-project node: saved realms, active realm, folder, locale, language and active look.
 * Downloads and forum sign-in run in SwingWorkers whose done() clears a busy flag and re-renders
 * on the event thread. Every message and confirmation goes through dialog(), whose primary action
 * returns whether the dialog may close.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

/** Swing launcher for a World of Warcraft 3.3.5a project. */
public final class WowLauncher {
/**
 * Shared palette used by labels, buttons and painted surfaces. GOLD also marks a primary button:
 * button() compares the background with GOLD to choose the gradient fill.
 */
private static final Color INK = new Color(0xf1f8ff), MUTED = new Color(0xaec7dc), ICE = new Color(0x7bd3fc), GOLD = new Color(0xffd070);
/**
 * Both colours carry alpha, so surface panels and outlines let the wallpaper show through instead
 * of covering it.
 */
private static final Color EDGE = new Color(103, 150, 188, 115), PANEL = new Color(23, 42, 59, 216);
/**
 * Base links for the demo store, studio and forum pages. Each is opened only through open(), which
 * reports a failure in a notice.
 */
private static final String FORUM = "https://northgate.example/", STORE = FORUM + "store/";
private static final String WOW_STUDIO = FORUM + "launcher-builder/?game=wow&studio=1";
private static final String STUDIO_FORUM = FORUM + "forum/51-northgate-launcher-studio/";

/**
 * Navigation pages. Each carries a Ukrainian and an English label for text(), plus its nav icon.
 * The declaration order matters: header() adds one nav button per value in values() order, and the
 * nav layout looks buttons up by ordinal.
 */
private enum Page {
    OVERVIEW("Огляд", "Overview", WowIcon.HOME),
    SERVERS("Сервери", "Servers", WowIcon.SERVER),
    PATCHES("Апдейтер та патчі", "Updates & patches", WowIcon.SYNC),
    STORE("Магазин IC5", "IC5 store", WowIcon.CART),
    NEWS("Новини", "News", WowIcon.NEWS),
    TRANSMOG("Трансмог", "Transmog", WowIcon.GEAR);
    final String uk, en;
    final WowIcon icon;
    Page(String u, String e, WowIcon i) { uk = u; en = e; icon = i; }
}

/**
 * Root content pane with a null layout. doLayout addresses children by index, so it depends on
 * render() adding them in this order: 0 header, 1 page body, 2 launch bar, 3 character panel, 4
 * window chrome.
 */
private final class Scene extends JPanel {
    Scene() {
        super(null);
        setBackground(new Color(12, 25, 40));
    }

    /**
     * Inset rectangle holding the wallpaper and all widgets: 5% of the width (at least 19 px) and
     * 5.5% of the height (at least 18 px) on each side. For the initial 1344×756 window that gives
     * x=67, y=41 and a 1210×674 viewport.
     */
    private Rectangle viewport() {
        int x = Math.max(19, (int) (getWidth() * .05));
        int y = Math.max(18, (int) (getHeight() * .055));
        return new Rectangle(x, y, getWidth() - x * 2, getHeight() - y * 2);
    }

    @Override public void doLayout() {
        Rectangle v = viewport();
        // Margin m is width/60 but never below 13, giving 20 for a 1210 px viewport. bottom is the
        // baseline shared by the launch bar and the character panel, here 41+674−20=695.
        int m = Math.max(13, v.width / 60), bottom = v.y + v.height - m;
        // The header sits 34 px below the viewport top, which leaves that strip for the window
        // chrome placed next. The chrome takes its own preferred height.
        getComponent(0).setBounds(v.x + m, v.y + 34, v.width - m * 2, 57);
        Component chrome = getComponent(4);
        chrome.setBounds(v.x + 1, v.y + 1, v.width - 2, chrome.getPreferredSize().height);
        Component bar = getComponent(2), character = getComponent(3), body = getComponent(1);
        // Hero text width is 62% of the viewport, capped at 820. For 1210 px that is 750.
        int heroWidth = Math.min(820, (int) (v.width * .62));
        // heading, seasonPrefix and season are assigned by overview(), which render() has already
        // run for this page. Shrinking them here keeps a long project title on one line within the
        // hero width.
        if (page == Page.OVERVIEW) {
            fitHeading(32, heroWidth, heading);
            fitHeading(30, heroWidth, seasonPrefix, season);
        }
        // On the overview the body starts 30.3% down the viewport, so 204 px for 674. Other pages
        // start at height/7, but at least 104 px.
        int heroY = v.y + (page == Page.OVERVIEW ? (int) (v.height * .303) : Math.max(104, v.height / 7));
        int bh = bar.getPreferredSize().height;
        if (page != Page.OVERVIEW) {
            // Non-overview pages get 66% of the width on narrow viewports (under 1050 px) and 59%
            // otherwise, capped at 1060. Their height runs down to 18 px above the launch bar.
            int bodyWidth = Math.min(1060, (int) (v.width * (v.width < 1050 ? .66 : .59)));
            body.setBounds(v.x + m * 2, heroY, bodyWidth, bottom - bh - heroY - 18);
        } else {
            // The overview body keeps its preferred height but is clipped so it ends at least 95
            // px above the bottom baseline.
            body.setBounds(v.x + m * 2, heroY, heroWidth,
                    Math.min(body.getPreferredSize().height, bottom - heroY - 95));
        }
        // The launch bar is left-aligned on the bottom baseline and takes 56% of the width, at
        // most 745 px (677 px for a 1210 px viewport).
        bar.setBounds(v.x + m, bottom - bh, Math.min(745, (int) (v.width * .56)), bh);
        // The character panel is right-aligned on the same baseline. Its preferred width gets 5 px
        // of slack.
        int cw = character.getPreferredSize().width + 5;
        character.setBounds(v.x + v.width - m - cw, bottom - character.getPreferredSize().height, cw, character.getPreferredSize().height);
    }

    /**
     * Paints the backdrop behind the children. The sequence is a full-window gradient, then the
     * artwork clipped to the rounded viewport, then a left-side darkening and a bottom fade for
     * text contrast, and finally the viewport outline.
     */
    @Override protected void paintComponent(Graphics g0) {
        super.paintComponent(g0);
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        int w = getWidth(), h = getHeight();
        g.setPaint(new GradientPaint(0, 0, new Color(15, 28, 43), w, h, new Color(13, 29, 43)));
        g.fillRect(0, 0, w, h);
        Rectangle v = viewport();
        RoundRectangle2D wallpaper = new RoundRectangle2D.Float(v.x, v.y, v.width, v.height, 17, 17);
        Shape old = g.getClip();
        g.clip(wallpaper);
        // Cover-style scaling: the larger of the two axis ratios fills the viewport on both axes,
        // and the extra 4% over-scan hides edge pixels. For example, 1920×1080 art in a 1210×674
        // viewport gives max(0.630, 0.624)×1.04 ≈ 0.655, so the image is 1258×708 and centred at
        // offsets −24 and −17.
        double scale = 1.04 * Math.max((double) v.width / art.getWidth(), (double) v.height / art.getHeight());
        int iw = (int) Math.ceil(art.getWidth() * scale), ih = (int) Math.ceil(art.getHeight() * scale);
        g.drawImage(art, v.x + (v.width - iw) / 2, v.y + (v.height - ih) / 2, iw, ih, null);
        // The horizontal shade fades from partly opaque at the left edge to clear at 69% of the
        // width, which darkens the area behind the hero text.
        g.setPaint(new GradientPaint(v.x, 0, new Color(8, 19, 32, 80),
                v.x + v.width * .69f, 0, new Color(8, 19, 32, 0)));
        g.fillRect(v.x, v.y, v.width, v.height);
        // The bottom fade starts at 72% of the height. The filled band is 29% tall, slightly past
        // the viewport, and the clip trims the excess.
        g.setPaint(new GradientPaint(0, v.y + v.height * .72f, new Color(7, 18, 31, 0),
                0, v.y + v.height, new Color(7, 18, 31, 215)));
        g.fillRect(v.x, v.y + (int) (v.height * .72f), v.width, (int) (v.height * .29f));
        // The clip is restored before the outline is drawn so the stroke along the rounded edge is
        // not cut in half.
        g.setClip(old);
        g.setColor(new Color(121, 153, 175, 87));
        g.draw(wallpaper);
        g.dispose();
    }
}

/**
 * Built with a reference to text(), so its strings follow whatever uiLanguage is current when they
 * are requested.
 */
private final LauncherPromotions promotions = new LauncherPromotions("wow", this::text);

private final JFrame window = new JFrame("Northgate.example · World of Warcraft");
private final WowProject project;
private final Preferences settings;
/**
 * Source of truth for realm addresses: project realms first, then user-saved ones. Its selected
 * item is the active realm. The picker in the launch bar builds its own combo from
 * availableRealms(), not from this model.
 */
private final DefaultComboBoxModel<String> realms = new DefaultComboBoxModel<>();
private final BufferedImage art;
private final WowAtlas shopArt = new WowAtlas("/wow-shop.jpg", .433, 1), newsArt = new WowAtlas("/wow-news.jpg"),
        looksArt = new WowAtlas("/wow-looks.jpg", .435, .918);
private LauncherLanguage uiLanguage;
/**
 * Current navigation page. switchTo() changes it, and render() and Scene read it.
 */
private Page page = Page.OVERVIEW;
/**
 * A demo realm chosen only for preview. While it is non-null, selectedRealm() returns it and
 * realm() returns "", so nothing can be written to the client or launched.
 */
private WowServers.Realm previewRealm;
/**
 * Per-page filter categories. They survive re-renders because the page panels are rebuilt from
 * these fields through their change callbacks.
 */
private WowServers.Category realmCategory = WowServers.Category.ALL;
private WowPatches.Filter patchCategory = WowPatches.Filter.ALL;
private WowShop.Category shopCategory = WowShop.Category.ALL;
private WowNews.Category newsCategory = WowNews.Category.ALL;
private JLabel heading, season, seasonPrefix;
private WowLooks.Category looksCategory = WowLooks.Category.ALL;
/**
 * client is null until a folder has been inspected successfully. A null clientLocale is what
 * readiness(), check() and configured() treat as "no client chosen".
 */
private WowClient.Installation client;
private Path clientLocale;
private ForumIdentity account;

/**
 * waiting is true while forum sign-in is pending. The two downloading fields together allow only
 * one addon or patch install at a time.
 */
private boolean waiting;
private WowAddon downloadingAddon;
private WowProjectPatch downloadingPatch;

/**
 * Restores the saved state before the first render. Demo mode keeps settings in the shared "wow"
 * node. Real projects use projects/<id> under it, so each project has its own realms, folder and
 * locale.
 */
private WowLauncher(BufferedImage image, WowProject loadedProject) {
    art = image;
    project = loadedProject;
    Preferences root = Preferences.userNodeForPackage(WowLauncher.class).node("wow");
    settings = project.demo() ? root : root.node("projects").node(project.id());
    // Reads the language from the project node, with the root node's language as fallback, and
    // applies it to Swing before any component is built.
    uiLanguage = DesktopGameLanguage.read(settings, root.get("language", ""));
    uiLanguage.applyToSwing();
    if (!project.demo()) window.setTitle(project.title());
    // Project realms are added first. On an empty DefaultComboBoxModel, the first addElement also
    // selects that element, so the first project realm is the default selection.
    for (WowServers.Realm realm : project.realms()) realms.addElement(realm.address());
    // Saved realms are stored as newline-separated addresses. Each is added only if it passes
    // validRealm and is not already present, so project realms are never duplicated.
    for (String realm : settings.get("realms", "").split("\n")) {
        if (WowClient.validRealm(realm) && realms.getIndexOf(realm) < 0) realms.addElement(realm);
    }
    String active = settings.get("realm", "");
    // The saved active realm wins only if it is still in the model. Otherwise the default
    // selection from above stays.
    if (realms.getIndexOf(active) >= 0) realms.setSelectedItem(active);
    // The folder and its locale fall back from the project node to the root node, so a folder
    // chosen under the shared node is still found by a project.
    String saved = settings.get("folder", root.get("folder", ""));
    if (!saved.isBlank()) {
        try {
            client = WowClient.inspect(Path.of(saved));
            String locale = settings.get("locale", root.get("locale", ""));
            // Uses the saved locale if its folder name is among the inspected locales. Otherwise
            // it picks the only locale when exactly one exists, and leaves null when there are
            // several.
            clientLocale = client.locales().stream().filter(l -> l.getFileName().toString().equals(locale)).findFirst()
                    .orElse(client.locales().size() == 1 ? client.locales().get(0) : null);
        } catch (IOException | RuntimeException ignored) { client = null; }
    }
}

/**
 * Loads the background art from the classpath and fails with an IOException if the resource is
 * missing or cannot be decoded. With a single --check argument it prints a summary and returns
 * without creating any window. Otherwise it builds the launcher on the event thread.
 */
public static void main(String[] args) throws IOException {
    BufferedImage image;
    try (InputStream stream = WowLauncher.class.getResourceAsStream("/wow-scene-v2.jpg")) {
        if (stream == null || (image = ImageIO.read(stream)) == null) throw new IOException("WoW artwork missing");
    }
    WowProject project = WowProject.load();
    if (args.length == 1 && args[0].equals("--check")) {
        System.out.println("Northgate WoW Launcher 3.3.5a · " + image.getWidth() + " × " + image.getHeight());
        if (!project.demo()) System.out.println(project.title() + " · " + project.realms().size()
                + " realm(s), " + project.patches().size() + " MPQ(s), "
                + project.news().size() + " news post(s), " + project.products().size() + " product(s)");
        return;
    }
    // The constructor reads preferences and inspects the disk, and it runs on the event thread
    // together with the Swing construction.
    SwingUtilities.invokeLater(() -> new WowLauncher(image, project).show());
}

/**
 * Every user-visible string goes through this, which keeps each Ukrainian/English pair switchable
 * at runtime when render() rebuilds the UI.
 */
private String text(String uk, String en) { return DesktopGameLanguage.text(uiLanguage, uk, en); }

/**
 * The window is undecorated, so windowChrome() supplies the minimise, maximise and close buttons
 * and the drag handling. render() runs before setVisible so the first frame already has content.
 */
private void show() {
    window.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    window.setUndecorated(true);
    window.setSize(1344, 756);
    window.setMinimumSize(new Dimension(1080, 650));
    window.setLocationRelativeTo(null);
    render();
    window.setVisible(true);
}

/**
 * Rebuilds a new Scene on every call. All view state lives in fields, so category callbacks simply
 * assign their field and call render() again. The add() order below must match the indices used in
 * Scene.doLayout.
 */
private void render() {
    Scene scene = new Scene();
    scene.add(header());
    // In demo mode, store and news show built-in sample panels. Real projects list their own
    // products and news through projectContents().
    JPanel content = switch (page) {
        case OVERVIEW -> overview();
        case SERVERS -> new WowServers(uiLanguage, availableRealms(), selectedRealm(), realmCategory,
                c -> { realmCategory = c; render(); }, this::selectRealm, this::addRealm,
                this::copyRealm, this::removeRealm, project.demo(), promotions);
        case PATCHES -> surfaceWith(patches());
        case STORE -> !project.demo() ? projectContents(true) : surfaceWith(new WowShop(uiLanguage, shopArt, shopCategory,
                c -> { shopCategory = c; render(); }, this::product, () -> open(STORE)));
        case NEWS -> !project.demo() ? projectContents(false) : surfaceWith(new WowNews(uiLanguage, newsArt, newsCategory,
                c -> { newsCategory = c; render(); }, this::story, () -> open(STUDIO_FORUM)));
        // Looks are reloaded from preferences on every render, so edits and deletions show on the
        // next rebuild without extra state.
        case TRANSMOG -> {
            List<WowLooks.Look> looks = WowLooks.load(settings);
            WowLooks.Look active = currentLook(looks);
            yield surfaceWith(new WowLooks(uiLanguage, looksArt, looks, active, looksCategory,
                    c -> { looksCategory = c; render(); },
                    look -> { settings.put("active-look", look.id()); render(); },
                    () -> editLook(active, false), () -> editLook(active, true),
                    () -> removeLook(active), project.transmog().isEmpty() ? null : () -> open(project.transmog())));
        }
    };
    scene.add(content);
    scene.add(launchBar());
    scene.add(character());
    scene.add(windowChrome());
    // Replacing the content pane and revalidating triggers Scene.doLayout, which sizes the new
    // children.
    window.setContentPane(scene);
    window.revalidate();
    window.repaint();
}

/**
 * Top bar with the window controls. Its painter fills a rounded rectangle, then a plain rectangle
 * from y=9 down, so only the top corners stay rounded.
 */
private JPanel windowChrome() {
    JPanel bar = new JPanel(new BorderLayout()) {
        @Override protected void paintComponent(Graphics raw) {
            Graphics2D g = (Graphics2D) raw.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(getBackground());
            g.fillRoundRect(0, 0, getWidth(), getHeight(), 17, 17);
            g.fillRect(0, 9, getWidth(), getHeight() - 9);
            g.dispose();
        }
    };
    bar.setOpaque(false);
    bar.setBackground(new Color(11, 24, 38));
    JPanel controls = transparent(new GridLayout(1, 3, 3, 0));
    controls.setBorder(new EmptyBorder(2, 0, 2, 5));
    controls.add(windowControl(WowIcon.MINIMIZE, text("Згорнути", "Minimize"), () -> window.setState(Frame.ICONIFIED)));
    // The maximised state is read when the bar is built. The toggle re-renders, so the icon and
    // label are rebuilt for the new state.
    boolean maximized = (window.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
    controls.add(windowControl(maximized ? WowIcon.RESTORE : WowIcon.MAXIMIZE,
            maximized ? text("Відновити розмір", "Restore window") : text("Розгорнути", "Maximize"), () -> {
                window.setExtendedState(maximized ? Frame.NORMAL : Frame.MAXIMIZED_BOTH);
                render();
            }));
    // Close disposes the window. The event thread then has no window left to serve.
    controls.add(windowControl(WowIcon.CLOSE, text("Закрити", "Close"), window::dispose));
    bar.add(controls, BorderLayout.EAST);
    // Moves the window by the screen-space distance since the last event, then resets the anchor
    // so the moves do not add up. Dragging is ignored while maximised.
    MouseAdapter drag = new MouseAdapter() {
        private Point anchor;
        @Override public void mousePressed(MouseEvent event) { anchor = event.getLocationOnScreen(); }
        @Override public void mouseDragged(MouseEvent event) {
            if (anchor == null || (window.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0) return;
            Point current = event.getLocationOnScreen();
            window.setLocation(window.getX() + current.x - anchor.x, window.getY() + current.y - anchor.y);
            anchor = current;
        }
    };
    bar.addMouseListener(drag);
    bar.addMouseMotionListener(drag);
    return bar;
}

/**
 * Icon-only button that never takes focus on click. The label appears only as tooltip and
 * accessible name, because the visible text is empty.
 */
private static JButton windowControl(WowIcon icon, String label, Runnable action) {
    JButton control = button("", action);
    control.setIcon(icon.atSize(13));
    control.setBorder(new EmptyBorder(0, 0, 0, 0));
    control.setRequestFocusEnabled(false);
    control.setPreferredSize(new Dimension(33, 23));
    control.setToolTipText(label);
    control.getAccessibleContext().setAccessibleName(label);
    return control;
}

/**
 * Header row: brand on the left, page navigation in the centre, language and account buttons on
 * the right. Nav colours reflect the current page.
 */
private JPanel header() {
    JPanel row = surface(new BorderLayout(13, 0));
    row.setBorder(new EmptyBorder(8, 14, 8, 12));
    JPanel logoGroup = transparent(new BorderLayout(8, 0));
    // Draws the emblem with fixed 32×34 coordinates after translating to the icon origin.
    logoGroup.add(new JLabel(new Icon() {
        @Override public int getIconWidth() { return 32; }
        @Override public int getIconHeight() { return 34; }
        @Override public void paintIcon(Component c, Graphics raw, int x, int y) {
            Graphics2D g = (Graphics2D) raw.create();
            g.translate(x, y);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(0x563d20));
            int[] px = {16, 29, 27, 23, 16, 9, 5, 3}, py = {2, 7, 21, 27, 32, 27, 21, 7};
            g.fillPolygon(px, py, px.length);
            g.setColor(GOLD);
            g.setStroke(new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.drawPolygon(px, py, px.length);
            g.drawPolygon(new int[]{16, 23, 16, 9}, new int[]{8, 17, 25, 17}, 4);
            g.drawLine(16, 10, 16, 24);
            g.dispose();
        }
    }), BorderLayout.WEST);
    logoGroup.add(stack(label("NORTHGATE", 16, true, INK), label("WORLD OF WARCRAFT", 9, false, MUTED)));
    // Separate the brand from the centred navigation without adding a border
    // around the whole logo/title block.
    logoGroup.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 0, 1, EDGE), new EmptyBorder(0, 0, 0, 13)));
    JPanel logo = transparent(new GridBagLayout());
    logo.add(logoGroup);
    row.add(logo, BorderLayout.WEST);
    // Custom nav layout. It sums each button's insets, text width, one icon width, gap and 8 px
    // spacing. If the nav is narrower than that, it drops all icons and tightens the spacing from
    // 8 to 3 px so the labels still fit. The HOME icon's width stands in for every icon.
    JPanel nav = new JPanel(null) {
        @Override public void doLayout() {
            int required = 5;
            for (Component component : getComponents()) {
                JButton item = (JButton) component;
                Insets insets = item.getInsets();
                required += insets.left + insets.right +
                        item.getFontMetrics(item.getFont()).stringWidth(item.getText()) +
                        WowIcon.HOME.getIconWidth() + item.getIconTextGap() + 8;
            }
            boolean fullWidth = getWidth() >= required;
            int x = fullWidth ? 5 : 1;
            for (Page value : Page.values()) {
                // Buttons are added in Page.values() order, so a page's ordinal is also its
                // component index.
                JButton item = (JButton) getComponent(value.ordinal());
                WowIcon target = fullWidth ? value.icon : null;
                // Only set the icon when it changes; setIcon revalidates the button.
                if (item.getIcon() != target) item.setIcon(target);
                Dimension size = item.getPreferredSize();
                item.setBounds(x, (getHeight() - size.height) / 2, size.width, size.height);
                x += size.width + (fullWidth ? 8 : 3);
            }
        }
    };
    nav.setOpaque(false);
    for (Page value : Page.values()) {
        // Nav buttons use navigation mode, which keeps them from taking focus on click and draws
        // their outline only when active or keyboard-focused.
        JButton control = button(text(value.uk, value.en), () -> switchTo(value), true);
        control.setIcon(value.icon);
        control.setIconTextGap(5);
        control.setFont(control.getFont().deriveFont(11f));
        control.setBorder(new EmptyBorder(6, 8, 6, 8));
        // Only the active page gets an opaque fill. Inactive items get a fully transparent
        // background, which the button painter leaves unfilled until hover or focus.
        control.setBackground(page == value ? new Color(51, 70, 89) : new Color(34, 58, 77, 0));
        control.setForeground(page == value ? INK : new Color(217, 228, 240));
        // Stores the icon tint for this button in a client property: ICE for the active page,
        // MUTED for the rest.
        control.putClientProperty("wow.iconColor", page == value ? ICE : MUTED);
        nav.add(control);
    }
    row.add(nav);
    JPanel account = transparent(new FlowLayout(FlowLayout.RIGHT, 5, 1));
    // Created without an action so the listener below can pass the button itself as the menu
    // anchor. Choosing a language saves it, applies it to Swing and rebuilds the UI in the new
    // language.
    JButton language = button(DesktopGameLanguage.code(uiLanguage), null);
    language.addActionListener(event -> uiLanguage.showMenu(language, next -> {
        uiLanguage = next;
        DesktopGameLanguage.save(settings, next);
        next.applyToSwing();
        render();
    }, true));
    language.setIcon(new LanguageFlag(uiLanguage));
    language.setToolTipText(uiLanguage.menuLabel());
    language.getAccessibleContext().setAccessibleName(uiLanguage.menuLabel());
    language.setBorder(new EmptyBorder(6, 7, 6, 7));
    keyboardFocusOnly(language);
    account.add(language);
    // Names longer than 13 code points are cut to 12 plus an ellipsis. Counting code points keeps
    // surrogate pairs whole: a 14-symbol name shows its first 12, and a 13-symbol name is shown
    // unchanged.
    String nickname = this.account == null ? text("Увійти · IC5", "Sign in · IC5") : this.account.name();
    if (nickname.codePointCount(0, nickname.length()) > 13) {
        nickname = nickname.substring(0, nickname.offsetByCodePoints(0, 12)) + "…";
    }
    // While sign-in is pending the button shows a waiting label and is disabled, so a second
    // sign-in cannot start from here.
    JButton profile = iconButton(waiting ? text("Очікуємо…", "Waiting…") : nickname, WowIcon.PERSON, this::profile);
    profile.setBorder(new EmptyBorder(6, 8, 6, 8));
    keyboardFocusOnly(profile);
    profile.setEnabled(!waiting);
    if (this.account != null) profile.setToolTipText(this.account.name());
    account.add(profile);
    JPanel accountSlot = transparent(new GridBagLayout());
    accountSlot.add(account);
    row.add(accountSlot, BorderLayout.EAST);
    return row;
}

/**
 * Builds the overview hero and assigns heading, seasonPrefix and season, which Scene.doLayout
 * later shrinks to fit. Line breaks in the project title and subtitle become spaces so each stays
 * a single line.
 */
private JPanel overview() {
    heading = label(project.demo() ? "WORLD OF WARCRAFT · LICH KING 3.3.5a"
            : project.title().replaceAll("\\R", " "), 32, true, INK);
    seasonPrefix = label(project.demo() ? text("СЕЗОН: ", "SEASON: ") : "", 30, true, ICE);
    season = label(project.demo() ? text("ЦИТАДЕЛЬ КРИЖАНОЇ КОРОНИ", "ICECROWN CITADEL")
            : project.subtitle().replaceAll("\\R", " "), 30, true, GOLD);
    JPanel seasonLine = transparent(new FlowLayout(FlowLayout.LEFT, 0, 0));
    seasonLine.add(seasonPrefix);
    seasonLine.add(season);
    JPanel hero = stack(heading, seasonLine, Box.createVerticalStrut(6),
            label(text("Лаунчер проєкту для клієнта Wrath of the Lich King",
                    "Project launcher for the Wrath of the Lich King client"), 13, false, MUTED));
    JPanel tags = transparent(new FlowLayout(FlowLayout.LEFT, 5, 0));
    var overviewTags = List.of("WotLK 3.3.5a", "Realmlist",
            project.demo() ? text("Демо лаунчера", "Launcher demo") : text("Проєкт спільноти", "Community project"));
    for (String value : overviewTags) {
        JLabel tag = label(value, 10, true, MUTED);
        tag.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(EDGE),
                new EmptyBorder(4, 7, 4, 7)));
        tag.setOpaque(true);
        tag.setBackground(new Color(27, 45, 65));
        tags.add(tag);
    }
    // address is empty when nothing is selected or a demo realm is only being previewed. In both
    // cases the card offers adding a server instead of copying.
    String address = realm();
    JPanel realm = surface(new BorderLayout(10, 0));
    realm.setBorder(new EmptyBorder(10, 13, 10, 13));
    WowServers.Realm selected = selectedRealm();
    // selected.name() is used only when address is non-empty. That means previewRealm is null and
    // the model has a selection, so selected is never null there.
    JLabel title = label(address.isEmpty() ? text("Сервер ще не вибрано", "No server selected") : selected.name(), 15, true, INK);
    title.setToolTipText(address);
    JLabel caption = label(text("ІГРОВИЙ СЕРВЕР", "GAME SERVER"), 10, true, ICE);
    caption.setIcon(WowIcon.SERVER);
    // Demo mode shows a generic caption instead of the address. Real projects show the address
    // itself.
    String detail = address.isEmpty() ? text("Додай адресу для Realmlist", "Add an address for Realmlist")
            : project.demo() ? text("Адреса для входу у WotLK 3.3.5a", "Sign-in address for WotLK 3.3.5a") : address;
    realm.add(stack(caption, Box.createVerticalStrut(3), title, label(detail, 10, false, MUTED)));
    JButton copy = iconButton(address.isEmpty() ? text("Додати сервер", "Add server") : text("Копіювати Realmlist", "Copy Realmlist"),
            address.isEmpty() ? WowIcon.SERVER : WowIcon.COPY, address.isEmpty() ? this::addRealm : this::copyRealm);
    JPanel copySlot = transparent(new GridBagLayout());
    copySlot.add(copy);
    realm.add(copySlot, BorderLayout.EAST);
    // Limits the card to 440 px wide inside the BoxLayout stack, which would otherwise stretch it
    // to the hero width.
    realm.setMaximumSize(new Dimension(440, realm.getPreferredSize().height));
    // Real projects stop here. Only the demo adds the raid-timer placeholder row.
    if (!project.demo()) return stack(hero, Box.createVerticalStrut(11), tags, Box.createVerticalStrut(17), realm);
    JPanel progression = surface(new BorderLayout());
    progression.setBorder(new EmptyBorder(5, 9, 5, 9));
    JLabel progress = label(text("Рейд-таймери · очікують підключення", "Raid timers · awaiting integration"), 11, false, MUTED);
    progress.setIcon(WowIcon.CLOCK);
    progression.add(progress);
    progression.setMaximumSize(new Dimension(440, progression.getPreferredSize().height));
    return stack(hero, Box.createVerticalStrut(11), tags, Box.createVerticalStrut(17),
            realm, Box.createVerticalStrut(7), progression);
}

/**
 * Bottom-right panel with a title and three shortcuts. Transmog and store switch pages, and the
 * profile button runs the same sign-in flow as the header.
 */
private JPanel character() {
    JPanel actions = transparent(new FlowLayout(FlowLayout.CENTER, 4, 0));
    actions.add(iconButton(text("Трансмогрифікація", "Transmog"), WowIcon.GEAR, () -> switchTo(Page.TRANSMOG)));
    actions.add(iconButton(text("Профіль IC5", "IC5 profile"), WowIcon.PERSON, this::profile));
    actions.add(iconButton(text("Магазин IC5", "IC5 store"), WowIcon.CART, () -> switchTo(Page.STORE)));
    for (Component button : actions.getComponents()) {
        JButton control = (JButton) button;
        control.setFont(control.getFont().deriveFont(10.5f));
        control.setBorder(new EmptyBorder(5, 7, 5, 7));
    }
    JLabel title = label(text("Мій персонаж", "My character"), 13, true, INK);
    JLabel subtitle = label(text("Демонстраційний образ", "Preview artwork"), 11, false, MUTED);
    JPanel titleGroup = transparent(new GridLayout(2, 1, 0, 1));
    title.setHorizontalAlignment(SwingConstants.CENTER);
    subtitle.setHorizontalAlignment(SwingConstants.CENTER);
    titleGroup.add(title);
    titleGroup.add(subtitle);
    JPanel panel = transparent(new BorderLayout(0, 7));
    panel.setBorder(new EmptyBorder(3, 3, 0, 3));
    panel.add(titleGroup, BorderLayout.NORTH);
    panel.add(actions, BorderLayout.SOUTH);
    return panel;
}

/**
 * Bottom bar: channel tag and realm picker, a readiness meter with its text, the play button, and
 * folder and file-check links.
 */
private JPanel launchBar() {
    JPanel panel = surface(new BorderLayout(15, 0));
    panel.setBorder(new EmptyBorder(12, 15, 11, 15));
    JPanel infoRow = transparent(new GridLayout(1, 2, 9, 0));
    JLabel channel = label("WotLK 3.3.5a", 13, true, INK);
    channel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(EDGE),
            new EmptyBorder(7, 10, 7, 10)));
    channel.setBackground(new Color(41, 61, 82));
    channel.setOpaque(true);
    infoRow.add(channel);
    infoRow.add(realmPicker());
    String readiness = readiness();
    // Readiness is scored 0 to 2: one point for a chosen locale and one for a launchable realm. A
    // chosen client with only a demo realm previewed scores 1.
    JProgressBar readinessBar = new JProgressBar(0, 2);
    readinessBar.setValue((clientLocale == null ? 0 : 1) + (realm().isEmpty() ? 0 : 1));
    // The basic UI paints with the background and foreground set below. The preferred width of 1
    // and unbounded maximum width let the BoxLayout stretch the 5 px bar across the stack.
    readinessBar.setUI(new BasicProgressBarUI());
    readinessBar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 5));
    readinessBar.setPreferredSize(new Dimension(1, 5));
    readinessBar.setBorderPainted(false);
    readinessBar.setBackground(new Color(40, 69, 98));
    readinessBar.setForeground(ICE);
    readinessBar.getAccessibleContext().setAccessibleName(readiness);
    panel.add(stack(infoRow, Box.createVerticalStrut(7), readinessBar,
            Box.createVerticalStrut(5), label(readiness, 11, false, MUTED)));

    JPanel actions = transparent(new BorderLayout(0, 6));
    JButton play = primary(text("ГРАТИ", "PLAY"), this::play);
    play.setIcon(WowIcon.PLAY);
    play.setBorder(new EmptyBorder(10, 12, 10, 12));
    actions.add(play, BorderLayout.NORTH);
    JPanel links = transparent(new FlowLayout(FlowLayout.RIGHT, 5, 0));
    links.add(iconButton(text("Папка гри", "Game folder"), WowIcon.FOLDER, this::pickFolder));
    links.add(iconButton(text("Перевірити файли", "Check files"), WowIcon.SYNC, this::check));
    for (Component component : links.getComponents()) {
        JButton control = (JButton) component;
        control.setFont(control.getFont().deriveFont(10f));
        control.setBorder(new EmptyBorder(5, 6, 5, 6));
    }
    actions.add(links, BorderLayout.SOUTH);
    panel.add(actions, BorderLayout.EAST);
    return panel;
}

/**
 * Combo of Realm objects built fresh from availableRealms() on each render. Its selection is
 * forwarded to selectRealm, which updates the shared model and preferences.
 */
private JPanel realmPicker() {
    List<WowServers.Realm> options = availableRealms();
    JComboBox<WowServers.Realm> picker = new JComboBox<>(options.toArray(WowServers.Realm[]::new));
    // The initial selection is set before the action listener is added, so it does not start a
    // selectRealm and render cycle.
    picker.setSelectedItem(selectedRealm());
    Color field = new Color(41, 61, 82);
    picker.setBackground(field);
    picker.setForeground(INK);
    picker.setBorder(BorderFactory.createLineBorder(EDGE));
    picker.setUI(new BasicComboBoxUI() {
        // Paints the closed field in the panel colour. It draws an ICE outline only while the
        // field is focused and the popup is closed.
        @Override public void paintCurrentValueBackground(Graphics paint, Rectangle bounds, boolean focused) {
            paint.setColor(field);
            paint.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            // Outline the closed field while it has focus.
            if (focused && !isPopupVisible(comboBox)) {
                paint.setColor(ICE);
                paint.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
            }
        }
        @Override public void paintCurrentValue(Graphics paint, Rectangle bounds, boolean focused) {
            // Paint the value without Swing's focus highlight so the field
            // background above stays visible.
            super.paintCurrentValue(paint, bounds, false);
        }
        @Override protected JButton createArrowButton() {
            return new BasicArrowButton(BasicArrowButton.SOUTH, field, field, MUTED, field);
        }
    });
    picker.setRenderer(new DefaultListCellRenderer() {
        // Arbitrary realm names belong in the text payload, not in Swing's
        // HTML renderer. Keeping the tag disabled prevents a name such as
        // "<server>" from visually disappearing as markup.
        { putClientProperty("html.disable", Boolean.TRUE); }

        @Override public Component getListCellRendererComponent(
                JList<?> list, Object value, int index, boolean selected, boolean focused) {
            // A null value, meaning no selection, shows a prompt. Demo realms get a localised
            // "Demo" suffix so they are not mistaken for launchable addresses.
            Component component = super.getListCellRendererComponent(list,
                    value instanceof WowServers.Realm realm
                            ? realm.name() + (realm.demo() ? " · " + text("Демо", "Demo") : "")
                            : text("Обери сервер", "Select a server"), index, selected, focused);
            component.setForeground(INK);
            component.setFont(component.getFont().deriveFont(11f));
            component.setBackground(selected ? new Color(50, 79, 104) : field);
            return component;
        }
    });
    picker.getAccessibleContext().setAccessibleName(text("Сервер", "Server"));
    picker.addActionListener(e -> {
        // selectRealm re-renders and replaces this combo, so the call is deferred until the combo
        // has finished dispatching its own event.
        if (picker.getSelectedItem() instanceof WowServers.Realm realm) SwingUtilities.invokeLater(() -> selectRealm(realm));
    });
    return stack(picker);
}

/**
 * Builds the updater page. When no client Data folder is found, locale and root are passed as null
 * and the cache flag stays false. An IOException while listing cache folders also counts as no
 * cache.
 */
private JPanel patches() {
    Path selectedClientData = clientData();
    boolean hasCache = false;
    try { hasCache = selectedClientData != null && !WowPatches.cacheFolders(client.root()).isEmpty(); }
    catch (IOException ignored) { }
    return new WowPatchPanel(uiLanguage, selectedClientData, selectedClientData == null ? null : clientLocale,
            hasCache, patchCategory, c -> { patchCategory = c; render(); }, this::togglePatch,
            selectedClientData == null ? null : client.root(), downloadingAddon, this::installAddon,
            project.patches(), downloadingPatch, this::installProjectPatch, project.demo(), this::check,
            this::applyRealm, this::clearCache, () -> open(WOW_STUDIO));
}

/**
 * Starts an addon install unless any install is already running. Without a client it opens the
 * folder picker once and gives up if that still leaves none. The root is captured on the event
 * thread, and the busy field is set before rendering so the page can show the download.
 */
private void installAddon(WowAddon addon) {
    if (downloadingAddon != null || downloadingPatch != null) return;
    if (clientData() == null) {
        pickFolder();
        if (clientData() == null) return;
    }
    Path root = client.root();
    downloadingAddon = addon;
    render();
    new SwingWorker<Path, Void>() {
        @Override protected Path doInBackground() throws IOException { return addon.install(root); }
        // The busy field is cleared first so a later attempt is not blocked even if the window is
        // gone. The page re-renders only if the user is still on the updater, and the result
        // notice follows.
        @Override protected void done() {
            downloadingAddon = null;
            if (!window.isDisplayable()) return;
            if (page == Page.PATCHES) render();
            try {
                Path backup = get();
                // A null result from install means a fresh install, which gets the in-game command
                // hint. A non-null path is the backup of the replaced version and is shown to the
                // user.
                if (backup == null) notice(text("%s встановлено. Після запуску WoW введи %s у чаті.",
                        "%s is installed. After starting WoW, type %s in chat.").formatted(addon.name(), addon.command()));
                else notice(text("%s оновлено до %s. Резервна копія\n%s",
                        "%s updated to %s. Backup\n%s").formatted(addon.name(), addon.version(), backup));
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that get() cleared.
                Thread.currentThread().interrupt();
            } catch (ExecutionException ex) {
                notice(text("Не вдалося встановити адон. Перевір інтернет і доступ до папки WoW та спробуй знову.",
                        "Could not install the AddOn. Check your connection and WoW folder permissions, then try again."));
            }
        }
    }.execute();
}

/**
 * Same single-download guard, folder prompt and done() sequence as installAddon. get() is called
 * only to rethrow a failure of the background install.
 */
private void installProjectPatch(WowProjectPatch patch) {
    if (downloadingAddon != null || downloadingPatch != null) return;
    if (clientData() == null) { pickFolder(); if (clientData() == null) return; }
    Path root = client.root();
    downloadingPatch = patch;
    render();
    new SwingWorker<Void, Void>() {
        @Override protected Void doInBackground() throws IOException { patch.install(root); return null; }
        @Override protected void done() {
            downloadingPatch = null;
            if (!window.isDisplayable()) return;
            if (page == Page.PATCHES) render();
            try {
                get();
                notice(text("MPQ перевірено й додано в Data.", "The MPQ was verified and added to Data."));
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException ex) {
                notice(text("MPQ не встановлено. Перевір посилання, SHA-256, розмір, доступ і вільне місце в Data.",
                        "MPQ installation failed. Check its link, SHA-256, size, permissions, and available space."));
            }
        }
    }.execute();
}

/**
 * Re-inspects the installation on every call, so it reflects the current disk. It returns the
 * parent of the first locale folder, which is the client's Data folder, or null when there is no
 * client or inspection fails.
 */
private Path clientData() {
    if (client == null) return null;
    try { return WowClient.inspect(client.root()).locales().get(0).getParent(); }
    catch (IOException ignored) { return null; }
}

/**
 * With no Data folder it only opens the picker, so the user repeats the toggle afterwards. A
 * successful toggle re-renders so the patch state on screen matches the disk.
 */
private void togglePatch(WowPatches.Patch patch) {
    Path data = clientData();
    if (data == null) { pickFolder(); return; }
    try { WowPatches.toggle(data, patch); render(); }
    catch (IOException e) { notice(text("Не вдалося змінити стан MPQ. Закрий гру й перевір доступ до папки Data.",
            "Could not change the MPQ state. Close the game and check Data folder access.")); }
}

/**
 * Asks for confirmation first. The action returns true to close the dialog after moving the cache,
 * and false after a failure notice so the confirmation stays open.
 */
private void clearCache() {
    if (clientData() == null) { pickFolder(); return; }
    Path root = client.root();
    dialog(text("Очистити Cache", "Clear Cache"), paragraph(text(
            "Закрий гру. Cache і WDB буде переміщено в резервну папку поруч із Wow.exe.",
            "Close the game. Cache and WDB will be moved to a backup folder beside Wow.exe.")),
            text("Очистити", "Clear"), () -> {
                try { WowPatches.moveCache(root); render(); return true; }
                catch (IOException e) {
                    notice(text("Не вдалося перемістити кеш. Перевір дозволи й папку PlayGame-cache, якщо її створено.",
                            "Could not move the cache. Check permissions and the PlayGame-cache folder if it was created."));
                    return false;
                }
            });
}

/**
 * Wraps a page panel in the translucent rounded surface used by most pages.
 */
private static JPanel surfaceWith(JPanel content) {
    JPanel panel = surface(new BorderLayout());
    panel.add(content);
    return panel;
}

/**
 * Lists either the project's products or its news. A non-empty release-notes entry is put first on
 * the news page. Each row opens a detail dialog, which gets a link button only when the row has a
 * URL.
 */
private JPanel projectContents(boolean shop) {
    JPanel panel = surface(new BorderLayout(0, 10));
    panel.setBorder(new EmptyBorder(16, 18, 12, 18));
    String title = shop ? text("Магазин проєкту", "Project store") : text("Новини проєкту", "Project news");
    String url = shop ? project.store() : project.forum();
    JPanel top = transparent(new BorderLayout(8, 0));
    top.add(label(title, 20, true, INK));
    if (!url.isEmpty()) top.add(iconButton(shop ? text("Відкрити магазин ↗", "Open store ↗") :
            text("Відкрити форум ↗", "Open forum ↗"), shop ? WowIcon.CART : WowIcon.NEWS, () -> open(url)), BorderLayout.EAST);
    panel.add(stack(top, Box.createVerticalStrut(8), WowPanels.separator()), BorderLayout.NORTH);
    var rows = new ArrayList<>(shop ? project.products() : project.news());
    if (!shop && !project.notes().isEmpty()) rows.add(0, new WowProject.Link(
            text("Зміни випуску", "Release notes"), project.notes(), ""));
    JPanel list = stack();
    for (WowProject.Link row : rows) {
        // A spacer goes before every row except the first, so there is no gap above the list.
        if (list.getComponentCount() > 0) list.add(Box.createVerticalStrut(8));
        JPanel line = surface(new BorderLayout(8, 0));
        line.setBorder(new EmptyBorder(9, 10, 9, 10));
        JLabel name = label(row.name(), 14, true, INK);
        name.setToolTipText(row.name());
        line.add(stack(name, Box.createVerticalStrut(4),
                WowPanels.wrapped(row.detail(), 11, false, MUTED, 2)));
        JButton open = button(text("Детальніше", "Details"), () -> {
            String link = row.url().isEmpty() ? null : shop ? text("Сторінка товару ↗", "Product page ↗") :
                    text("Читати на сайті ↗", "Read on website ↗");
            dialog(row.name(), paragraph(row.detail()), link, () -> open(row.url()));
        });
        JPanel slot = transparent(new GridBagLayout());
        slot.add(open);
        line.add(slot, BorderLayout.EAST);
        // Caps the row height at its preferred height so the vertical BoxLayout does not stretch
        // rows to fill the scroll area.
        line.setMaximumSize(new Dimension(Integer.MAX_VALUE, line.getPreferredSize().height));
        list.add(line);
    }
    if (rows.isEmpty()) list.add(label(shop ? text("Проєкт ще не додав товари.", "The project has no products yet.") :
            text("Проєкт ще не додав новини.", "The project has no news yet."), 12, false, MUTED));
    panel.add(WowPanels.scroll(list));
    return panel;
}

/**
 * Detail dialog for a demo store item. The body adds a note that it is only a preview, and the
 * primary button opens the store.
 */
private void product(WowShop.Product product) {
    dialog(text(product.uk(), product.en()), paragraph(text(product.detailUk(), product.detailEn()) + "\n\n" +
            text("Приклад товару для WoW. Доступні пропозиції є в магазині форуму.",
                    "WoW product preview. Available listings are in the forum store.")),
            text("Відкрити магазин", "Open store"), () -> open(STORE));
}

/**
 * Maps a demo news category to a launcher page. ALL and PATCHES both lead to the updater. The
 * primary action switches page and returns true so the dialog closes.
 */
private void story(WowNews.Story story) {
    Page target = switch (story.category()) {
        case SERVERS -> Page.SERVERS;
        case LOOKS -> Page.TRANSMOG;
        case ALL, PATCHES -> Page.PATCHES;
    };
    String action = target == Page.SERVERS ? text("Відкрити «Сервери»", "Open Servers") :
            target == Page.TRANSMOG ? text("Відкрити «Трансмог»", "Open Transmog") :
            text("Відкрити апдейтер", "Open updater");
    dialog(text(story.uk(), story.en()), paragraph(text(story.detailUk(), story.detailEn())), action, () -> {
        switchTo(target);
        return true;
    });
}

/**
 * looks.get(0) is evaluated even when a match exists, so the list must never be empty. A missing
 * or stale active-look id falls back to the first look.
 */
private WowLooks.Look currentLook(List<WowLooks.Look> looks) {
    String selected = settings.get("active-look", "");
    return looks.stream().filter(look -> look.id().equals(selected)).findFirst().orElse(looks.get(0));
}

/**
 * Proceeds when renaming an own look, or when the stored list holds fewer than 24 entries.
 * Otherwise it shows the limit notice.
 */
private void editLook(WowLooks.Look selected, boolean rename) {
    if (!(rename && selected.category() == WowLooks.Category.OWN || WowLooks.load(settings).size() < 24)) {
        notice(text("Можна зберегти до 20 власних образів.", "You can save up to 20 custom looks."));
        return;
    }
    JTextField field = new JTextField(rename ? text(selected.uk(), selected.en()) : "", 28);
    JLabel error = label(" ", 11, true, GOLD);
    dialog(rename ? text("Редагувати образ", "Edit look") : text("Новий образ", "New look"),
            stack(label(text("Назва образу", "Look name"), 12, true, INK), Box.createVerticalStrut(4),
                    field, error), text("Зберегти", "Save"), () -> {
                // The stripped name must be 1 to 48 UTF-16 characters. Otherwise the inline error
                // appears and false keeps the dialog open.
                String value = field.getText().strip();
                if (value.isEmpty() || value.length() > 48) {
                    error.setText(text("Введи назву до 48 символів.", "Enter a name of up to 48 characters."));
                    return false;
                }
                WowLooks.save(settings, selected, value, rename);
                // Switches the filter to OWN so the saved look is visible after the rebuild.
                looksCategory = WowLooks.Category.OWN;
                render();
                return true;
            });
}

/**
 * Only own looks can be deleted. Removing the active-look key makes currentLook fall back to the
 * first look.
 */
private void removeLook(WowLooks.Look look) {
    if (look.category() != WowLooks.Category.OWN) return;
    dialog(text("Видалити образ", "Delete look"), paragraph(text("Видалити локально збережений образ «%s»?",
            "Delete the locally saved look “%s”?").formatted(look.uk())), text("Видалити", "Delete"), () -> {
                try {
                    settings.node("looks").node(look.id()).removeNode();
                    settings.remove("active-look");
                    render();
                    return true;
                } catch (BackingStoreException e) {
                    notice(text("Не вдалося видалити образ.", "Could not delete the look."));
                    return false;
                }
            });
}

/**
 * In demo mode, opening Servers with no selection previews the first demo realm so the page has
 * something to show.
 */
private void switchTo(Page value) {
    if (project.demo() && value == Page.SERVERS && selectedRealm() == null) previewRealm = WowServers.DEMO_REALMS.get(0);
    page = value;
    render();
}

/**
 * Wraps a user-entered address as an OWN realm that uses the address as its display name.
 */
private WowServers.Realm ownRealm(String address) {
    return new WowServers.Realm(address, address, WowServers.Category.OWN, WowIcon.SERVER, "Збережений сервер", "Saved realm");
}

/**
 * Starts from the demo or project realms, then appends each model address that is not a project
 * realm. Project realms therefore appear once, and user additions follow them.
 */
private List<WowServers.Realm> availableRealms() {
    List<WowServers.Realm> list = new ArrayList<>(project.demo() ? WowServers.DEMO_REALMS : project.realms());
    for (String address : addresses()) if (projectRealm(address) == null) list.add(ownRealm(address));
    return list;
}

/**
 * Returns the previewed demo realm first. Otherwise it maps the model's selected address to the
 * matching project realm or to an OWN wrapper, and returns null when nothing is selected.
 */
private WowServers.Realm selectedRealm() {
    if (previewRealm != null) return previewRealm;
    Object active = realms.getSelectedItem();
    if (!(active instanceof String address)) return null;
    WowServers.Realm project = projectRealm(address);
    return project == null ? ownRealm(address) : project;
}

private WowServers.Realm projectRealm(String address) {
    return project.realms().stream().filter(r -> r.address().equals(address)).findFirst().orElse(null);
}

/**
 * Address that can actually be written to the client. It is empty while a demo realm is previewed
 * or nothing is selected.
 */
private String realm() {
    return previewRealm == null && realms.getSelectedItem() instanceof String value ? value : "";
}
/**
 * Demo realms only set the preview and never touch the model or preferences. A real realm clears
 * the preview, becomes the model selection and is persisted.
 */
private void selectRealm(WowServers.Realm realm) {
    previewRealm = realm.demo() ? realm : null;
    if (!realm.demo()) {
        realms.setSelectedItem(realm.address());
        saveRealms();
    }
    render();
}
/**
 * Copies the model into an array in display order.
 */
private String[] addresses() {
    String[] values = new String[realms.getSize()];
    for (int i = 0; i < values.length; i++) values[i] = realms.getElementAt(i);
    return values;
}
/**
 * Persists only user-added addresses, because project realms are reloaded from the project at
 * startup, together with the active address ("" while a demo realm is previewed).
 */
private void saveRealms() {
    settings.put("realms", Arrays.stream(addresses()).filter(a -> projectRealm(a) == null)
            .collect(Collectors.joining("\n")));
    settings.put("realm", realm());
}

/**
 * Normalises input to lower case before validating. A demo realm's address is rejected, and an
 * address already in the model is simply selected.
 */
private void addRealm() {
    JTextField field = new JTextField(25);
    JLabel validation = label(" ", 12, true, GOLD);
    var content = stack(label(text("Адреса сервера", "Server address"), 13, true, INK), Box.createVerticalStrut(5),
            field, Box.createVerticalStrut(6),
            label(text("Наприклад, realm.example.org", "For example, realm.example.org"), 12, false, MUTED), validation);
    dialog(text("Додати сервер", "Add server"), content, text("Зберегти", "Save"), () -> {
        String address = field.getText().strip().toLowerCase(Locale.ROOT);
        if (!WowClient.validRealm(address)) {
            validation.setText(text("Введи домен або IPv4 без порту.", "Enter a hostname or IPv4 address without a port."));
            return false;
        }
        if (WowServers.DEMO_REALMS.stream().anyMatch(r -> r.address().equals(address))) {
            validation.setText(text("Вкажи адресу свого сервера.", "Enter your own server address."));
            return false;
        }
        if (realms.getIndexOf(address) < 0) {
            // Counts user-added addresses as model size minus project realms. With 3 project
            // realms and 23 model entries, 20 are user-added and a new one is refused.
            if (realms.getSize() - this.project.realms().size() >= 20) {
                validation.setText(text("Можна зберегти до 20 серверів.", "You can save up to 20 servers."));
                return false;
            }
            realms.addElement(address);
        }
        previewRealm = null;
        realms.setSelectedItem(address);
        // A filtered servers view switches to OWN so the newly added address is visible. ALL is
        // left as it is.
        if (realmCategory != WowServers.Category.ALL) realmCategory = WowServers.Category.OWN;
        saveRealms();
        render();
        return true;
    });
}
private void removeRealm() {
    // Project-supplied realms are part of the product, not the local collection.
    if (realm().isEmpty() || projectRealm(realm()) != null) return;
    // Removing the selected element makes DefaultComboBoxModel select its neighbour (the previous
    // entry, or the next if it was first), and saveRealms then stores that as active.
    realms.removeElement(realm());
    saveRealms();
    render();
}
/**
 * Copies the chat command for the selected realm, including a previewed demo realm. With no
 * selection it opens the add dialog instead.
 */
private void copyRealm() {
    WowServers.Realm selected = selectedRealm();
    if (selected == null) { addRealm(); return; }
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("set realmlist " + selected.address()), null);
    notice(text("Команду Realmlist скопійовано.", "The Realmlist command was copied."));
}

/**
 * Starts in the current client root if there is one, and cancelling changes nothing. A folder with
 * one locale is applied at once. Several locales are offered in a combo whose index matches
 * found.locales().
 */
private void pickFolder() {
    JFileChooser chooser = new JFileChooser(client == null ? null : client.root().toFile());
    chooser.setDialogTitle(text("Вибери папку WoW 3.3.5a", "Choose the WoW 3.3.5a folder"));
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (chooser.showOpenDialog(window) != JFileChooser.APPROVE_OPTION) return;
    try {
        WowClient.Installation found = WowClient.inspect(chooser.getSelectedFile().toPath());
        if (found.locales().size() == 1) setClient(found, found.locales().get(0));
        else {
            JComboBox<String> picker = new JComboBox<>(found.locales().stream()
                    .map(p -> p.getFileName().toString()).toArray(String[]::new));
            dialog(text("Мова клієнта", "Client locale"), picker, text("Вибрати", "Select"), () -> {
                setClient(found, found.locales().get(picker.getSelectedIndex())); return true;
            });
        }
    } catch (IOException e) {
        notice(text("Потрібна папка з Wow.exe та мовною папкою в Data.",
                "Choose a folder containing Wow.exe and a locale folder in Data."));
    }
}

/**
 * Switches to the inspected installation and stores its root and the locale folder name, which the
 * constructor matches on the next start.
 */
private void setClient(WowClient.Installation found, Path locale) {
    client = found;
    clientLocale = locale;
    settings.put("folder", found.root().toString());
    settings.put("locale", locale.getFileName().toString());
    render();
}

/**
 * The client is checked before the realm, so the text always names the first missing requirement.
 */
private String readiness() {
    if (clientLocale == null) return text("Вибери папку клієнта 3.3.5a", "Choose the 3.3.5a client folder");
    if (realm().isEmpty()) return text("Клієнт знайдено · обери сервер", "Client found · select a server");
    return text("Клієнт і сервер вибрано", "Client and server selected");
}

/**
 * Without a locale it opens the picker. Otherwise it re-inspects the folder and reports whether
 * the chosen locale still exists, then re-renders the updater because its state depends on the
 * disk.
 */
private void check() {
    if (clientLocale == null) { pickFolder(); return; }
    try {
        WowClient.Installation latest = WowClient.inspect(client.root());
        if (!latest.locales().contains(clientLocale)) throw new IOException("Missing locale");
        notice(text("Знайдено Wow.exe та мовну папку.", "Found Wow.exe and the locale folder.") + "\n" +
                latest.root() + " · " + clientLocale.getFileName());
    } catch (IOException e) {
        notice(text("Файли клієнта змінилися. Вибери папку знову.",
                "The client files changed. Choose the folder again."));
    }
    if (page == Page.PATCHES) render();
}

/**
 * Gate for writing or launching, with side effects. A missing client opens the picker. A missing
 * address opens the add dialog, or shows a notice when a demo realm is previewed. Any such case
 * returns false.
 */
private boolean configured() {
    if (clientLocale == null) { pickFolder(); return false; }
    if (realm().isEmpty()) {
        if (previewRealm == null) addRealm();
        else notice(text("Обрано демо-реалм. Для запуску додай адресу свого сервера.",
                "A demo realm is selected. Add your server address to launch the game."));
        return false;
    }
    return true;
}

/**
 * Writes the realm without launching. Any IOException shows the shared client error.
 */
private void applyRealm() {
    if (!configured()) return;
    try { writeRealm(); notice(text("Realmlist оновлено.", "Realmlist updated.")); }
    catch (IOException e) { clientError(); }
}

/**
 * Re-inspects the folder and refuses to write if the chosen locale folder has disappeared since it
 * was selected.
 */
private void writeRealm() throws IOException {
    WowClient.Installation latest = WowClient.inspect(client.root());
    if (!latest.locales().contains(clientLocale)) throw new IOException("Missing locale");
    WowClient.applyRealm(clientLocale, realm());
}

/**
 * On non-Windows systems it stops before writing anything. On Windows the realm is written first,
 * so the client starts with the current address.
 */
private void play() {
    if (!configured()) return;
    if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows")) {
        notice(text("Запуск Wow.exe доступний у Windows. Вкладка «Апдейтер та патчі» може оновити Realmlist.",
                "Wow.exe launch is available on Windows. Updates & patches can apply Realmlist."));
        return;
    }
    try { writeRealm(); WowClient.launch(client); }
    catch (IOException e) { clientError(); }
}

private void clientError() {
    notice(text("Не вдалося оновити Realmlist або відкрити клієнт. Перевір папку та дозвіл на запис.",
            "Could not update Realmlist or open the game client. Check the folder and write permissions."));
}

/**
 * When signed in, it offers sign-out. Otherwise it shows a verification code. The primary action
 * opens the browser and keeps the dialog open if that fails. On success it marks waiting and waits
 * in a worker; done() sets the account or shows a notice, then always re-renders.
 */
private void profile() {
    if (account != null) {
        dialog(text("Профіль Northgate", "Northgate profile"), paragraph(account.name()),
                text("Вийти", "Sign out"), () -> { account.signOut(); account = null; render(); return true; });
        return;
    }
    if (waiting) return;
    try {
        ForumIdentity.Request request = ForumIdentity.request();
        dialog(text("Вхід через форум", "Forum sign-in"), stack(
                paragraph(text("Звір цей код на сторінці входу.", "Check this code on the sign-in page.")),
                Box.createVerticalStrut(8), label(request.displayCode(), 24, true, ICE)),
                text("Відкрити форум", "Open forum"), () -> {
                    if (!open(request.browserUrl().toString())) return false;
                    waiting = true;
                    render();
                    new SwingWorker<ForumIdentity, Void>() {
                        @Override protected ForumIdentity doInBackground() throws Exception { return request.await(); }
                        @Override protected void done() {
                            waiting = false;
                            if (!window.isDisplayable()) return;
                            try { account = get(); }
                            catch (Exception e) { notice(text("Вхід не підтверджено.", "Sign-in was not confirmed.")); }
                            render();
                        }
                    }.execute();
                    return true;
                });
    } catch (Exception e) { notice(text("Не вдалося підготувати вхід.", "Could not prepare forum sign-in.")); }
}

/**
 * Returns whether the browser was opened. A malformed value makes URI.create throw
 * IllegalArgumentException, which the RuntimeException branch catches and reports like any other
 * failure.
 */
private boolean open(String value) {
    try { SystemOpen.browse(URI.create(value)); return true; }
    catch (IOException | RuntimeException e) {
        notice(text("Не вдалося відкрити посилання.", "Could not open the link."));
        return false;
    }
}

/**
 * Close-only message dialog. With a null primary the action is never run.
 */
private void notice(String message) {
    dialog("Northgate.example · WoW", paragraph(message), null, () -> true);
}

/**
 * Document-modal, so setVisible blocks the caller until the dialog is disposed. With no primary
 * label, Close is the default button. Otherwise Enter runs the action, and the dialog closes only
 * when the action returns true. Escape always closes.
 */
private void dialog(String title, JComponent body, String primary, BooleanSupplier action) {
    JDialog dialog = new JDialog(window, title, Dialog.ModalityType.DOCUMENT_MODAL);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    JPanel root = new JPanel(new BorderLayout(0, 16));
    root.setBackground(new Color(16, 30, 47));
    root.setBorder(new EmptyBorder(17, 20, 17, 20));
    root.add(label(title, 19, true, INK), BorderLayout.NORTH);
    root.add(body);
    JPanel buttons = transparent(new FlowLayout(FlowLayout.RIGHT, 6, 0));
    JButton close = button(text("Закрити", "Close"), dialog::dispose);
    buttons.add(close);
    JButton main = primary == null ? close : primary(primary, () -> { if (action.getAsBoolean()) dialog.dispose(); });
    if (primary != null) buttons.add(main);
    root.add(buttons, BorderLayout.SOUTH);
    dialog.setContentPane(root);
    dialog.getRootPane().setDefaultButton(main);
    dialog.getRootPane().registerKeyboardAction(event -> dialog.dispose(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    dialog.pack();
    dialog.setLocationRelativeTo(window);
    dialog.setVisible(true);
}

static JLabel label(String value, int size, boolean bold, Color color) {
    JLabel result = new JLabel();
    // Show the text literally instead of interpreting it as HTML.
    result.putClientProperty("html.disable", Boolean.TRUE);
    result.setText(value);
    result.setFont(new Font("SansSerif", bold ? Font.BOLD : Font.PLAIN, size));
    result.setForeground(color);
    return result;
}

/**
 * Read-only, unfocusable wrapped text 35 columns wide, transparent so the dialog background shows.
 */
private static JTextArea paragraph(String value) {
    JTextArea result = new JTextArea(value, 0, 35);
    result.setFont(new Font("SansSerif", Font.PLAIN, 13));
    result.setForeground(MUTED);
    result.setLineWrap(true);
    result.setWrapStyleWord(true);
    result.setFocusable(false);
    result.setEditable(false);
    result.setOpaque(false);
    // Give the area its column width so the preferred height reflects the wrapped lines.
    result.setSize(result.getPreferredSize().width, Short.MAX_VALUE);
    return result;
}

/** Stacks the components vertically, left-aligned. */
static JPanel stack(Component... components) {
    // The panel is created first because BoxLayout needs a reference to the panel it lays out.
    JPanel result = transparent(null);
    result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
    for (Component component : components) {
        // All children share left alignment; with mixed alignments BoxLayout would offset them
        // from each other.
        if (component instanceof JComponent widget) widget.setAlignmentX(Component.LEFT_ALIGNMENT);
        result.add(component);
    }
    return result;
}

static JPanel transparent(LayoutManager layout) {
    JPanel panel = new JPanel(layout);
    panel.setOpaque(false);
    return panel;
}

/**
 * Translucent rounded card. It is marked non-opaque so Swing repaints whatever is behind the
 * corners and the alpha fill.
 */
static JPanel surface(LayoutManager layout) {
    JPanel panel = new JPanel(layout) {
        @Override protected void paintComponent(Graphics raw) {
            Graphics2D g = (Graphics2D) raw.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(WowLauncher.PANEL);
            g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 16, 16);
            g.setColor(WowLauncher.EDGE);
            g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 16, 16);
            g.dispose();
        }
    };
    panel.setOpaque(false);
    return panel;
}

static JButton iconButton(String text, WowIcon icon, Runnable action) {
    JButton button = button(text, action);
    button.setIcon(icon);
    button.setIconTextGap(5);
    return button;
}

/**
 * The GOLD background marks this as a primary button for the painter in button(). The unbounded
 * maximum width lets it stretch to its container's width.
 */
static JButton primary(String text, Runnable action) {
    JButton result = button(text, action);
    result.setBackground(GOLD);
    result.setForeground(new Color(0x2a1b06));
    result.setFont(result.getFont().deriveFont(Font.BOLD, 15f));
    result.setMaximumSize(new Dimension(Integer.MAX_VALUE, result.getPreferredSize().height));
    return result;
}

static JButton button(String text, Runnable action) { return button(text, action, false); }

/**
 * Starts as FALSE so the first focus does not show a ring. Traversal causes set it true.
 * Activation and rollback keep the earlier value, so returning to the window restores the ring
 * only if focus had come from the keyboard. Any other cause clears it.
 */
private static void keyboardFocusOnly(JButton button) {
    // Clicks do not take focus; only keyboard traversal marks the button as
    // visibly focused.
    button.setRequestFocusEnabled(false);
    button.putClientProperty("wow.keyboardFocus", Boolean.FALSE);
    button.addFocusListener(new FocusAdapter() {
        @Override public void focusGained(FocusEvent event) {
            boolean keyboard = switch (event.getCause()) {
                case TRAVERSAL, TRAVERSAL_FORWARD, TRAVERSAL_BACKWARD,
                        TRAVERSAL_UP, TRAVERSAL_DOWN -> true;
                case ACTIVATION, ROLLBACK -> Boolean.TRUE.equals(button.getClientProperty("wow.keyboardFocus"));
                default -> false;
            };
            button.putClientProperty("wow.keyboardFocus", keyboard);
            button.repaint();
        }

        @Override public void focusLost(FocusEvent event) { button.repaint(); }
    });
}

/**
 * Shared button factory with custom painting. Navigation mode disables click focus and draws the
 * outline only for an active or keyboard-focused item.
 */
private static JButton button(String text, Runnable action, boolean navigation) {
    JButton button = new JButton(text) {
        @Override protected void paintComponent(Graphics raw) {
            Graphics2D g = (Graphics2D) raw.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Primary buttons are recognised by a GOLD background, set only by primary().
            boolean primary = getBackground().equals(WowLauncher.GOLD);
            boolean visiblyFocused = isFocusOwner() &&
                    !Boolean.FALSE.equals(getClientProperty("wow.keyboardFocus"));
            Color fill = getBackground();
            // Hover or visible focus turns a transparent background into a fixed highlight, and
            // brightens any other colour. Pressing then darkens the result.
            if (getModel().isRollover() || visiblyFocused) fill = fill.getAlpha() == 0 ? new Color(52, 74, 94) : fill.brighter();
            if (getModel().isPressed()) fill = fill.darker();
            if (primary) g.setPaint(new GradientPaint(0, 0, new Color(255, 222, 143), getWidth(), getHeight(),
                    getModel().isPressed() ? new Color(184, 111, 25) : new Color(230, 159, 48)));
            else if (navigation && getBackground().getAlpha() != 0)
                g.setPaint(new GradientPaint(0, 0, fill.brighter(), 0, getHeight(), fill));
            else g.setColor(fill);
            // A fill that is still fully transparent, an idle inactive nav item, paints nothing.
            // super.paintComponent then draws only the text and icon, because content-area filling
            // is off.
            if (fill.getAlpha() != 0) {
                g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 10, 10);
                // Outline colour: ICE for keyboard focus, GOLD for primary buttons, EDGE
                // otherwise. Idle transparent navigation items get none.
                if (visiblyFocused || !navigation || getBackground().getAlpha() != 0) {
                    g.setColor(visiblyFocused ? WowLauncher.ICE : primary ? WowLauncher.GOLD : WowLauncher.EDGE);
                    g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 10, 10);
                }
            }
            g.dispose();
            super.paintComponent(raw);
        }
    };
    // Labels are taken literally, never as HTML.
    button.putClientProperty("html.disable", Boolean.TRUE);
    button.setContentAreaFilled(false);
    button.setFocusPainted(false);
    button.setRequestFocusEnabled(!navigation);
    button.setOpaque(false);
    button.setBorder(new EmptyBorder(7, 10, 7, 10));
    button.setFont(new Font("SansSerif", Font.PLAIN, 12));
    button.setForeground(INK);
    button.setBackground(new Color(36, 57, 78));
    button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    if (action != null) button.addActionListener(e -> action.run());
    return button;
}

/**
 * Shrinks the labels together, down to 14 pt, so that their combined width
 * fits the available width.
 */
static void fitHeading(int preferredSize, int availableWidth, JLabel... parts) {
    // Every part is measured with the first label's font at the preferred size, and all parts get
    // the same resulting size.
    Font font = parts[0].getFont().deriveFont((float) preferredSize);
    int width = 0;
    for (JLabel part : parts) width += part.getFontMetrics(font).stringWidth(part.getText());
    // Scales the size linearly and subtracts 1 to absorb integer rounding. With preferred 32,
    // available 750 and measured 900, the result is 32×750/900=26, minus 1, so 25. The floor is
    // 14.
    int size = width <= availableWidth ? preferredSize :
            Math.max(14, preferredSize * availableWidth / width - 1);
    for (JLabel part : parts) {
        // The font is set only when the size changes, because setFont revalidates the label and
        // this runs inside Scene.doLayout.
        if (part.getFont().getSize() != size) part.setFont(font.deriveFont((float) size));
    }
}
}
