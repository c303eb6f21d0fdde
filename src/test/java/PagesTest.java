/*
 * Each launcher page is built with callbacks that do nothing, laid out at 760 × 470, painted into
 * an off-screen ARGB image, and then searched for expected catalog texts. shown() drives this:
 * layout() walks down the tree so nested containers are laid out too, and collect() walks the same
 * tree depth-first to gather the text of labels, buttons and text components. The patches test
 * first makes a Data folder with one MPQ inside the temporary client folder. The transmog tests
 * load their looks from a user Preferences node. The last test runs on the Swing event thread and
 * then waits one more event before it reads the scroll position.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every page builds and paints, with its icons and artwork, as the launcher's render() joins them. */
class PagesTest {
    /**
     * JUnit injects a new empty directory for each test; the patches test uses it as the client
     * folder that holds Data.
     */
    @TempDir
    Path client;

    /** Lays the page out at the launcher's page size, paints it and returns every text it shows. */
    private static List<String> shown(JComponent page) {
        // The size matches the image below, so layout has a real area to divide and the whole page
        // is painted.
        page.setSize(760, 470);
        layout(page);
        BufferedImage image = new BufferedImage(760, 470, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // Painting runs every child's paint code, so an exception while drawing icons or artwork
        // fails the test here, even though only texts are asserted later.
        page.paint(graphics);
        graphics.dispose();
        List<String> texts = new ArrayList<>();
        collect(page, texts);
        return texts;
    }

    /**
     * Parents are laid out before their children, so each child already has its bounds when its
     * own doLayout runs.
     */
    private static void layout(Component component) {
        component.doLayout();
        if (component instanceof Container container) for (Component child : container.getComponents()) layout(child);
    }

    /**
     * JLabel and buttons are Containers too, so the walk also enters their children. Texts may be
     * null, which the list accepts. containsAll compares whole strings, so an expected text must
     * be the entire text of one component.
     */
    private static void collect(Component component, List<String> texts) {
        if (component instanceof JLabel label) texts.add(label.getText());
        if (component instanceof AbstractButton button) texts.add(button.getText());
        if (component instanceof JTextComponent area) texts.add(area.getText());
        if (component instanceof Container container) for (Component child : container.getComponents()) collect(child, texts);
    }

    @Test
    void serversPageListsDemoRealmsAndTheSponsoredButton() {
        // The German page opens on the first demo realm. Its promotions object is built with a
        // function that returns its second argument.
        List<String> texts = shown(new WowServers(LauncherLanguage.DE, WowServers.DEMO_REALMS, WowServers.DEMO_REALMS.get(0),
                WowServers.Category.ALL, c -> { }, r -> { }, () -> { }, () -> { }, () -> { }, true,
                new LauncherPromotions("wow", (uk, en) -> en)));
        // texts::toString is called only if the assertion fails, and the message then lists every
        // collected text.
        assertTrue(texts.containsAll(List.of("Server und Realmlist (3.3.5a)", "PLAY-GAME · Frostmourne x5",
                "set realmlist frostmourne.example", "Gesponsert")), texts::toString);
    }

    @Test
    void patchesPageShowsCatalogStateAndAddons() throws Exception {
        // createDirectories returns Data/enUS, and getParent turns that into the Data folder,
        // which holds one locale folder.
        Path data = Files.createDirectories(client.resolve("Data/enUS")).getParent();
        // The page is expected to show "✓ Active", and this empty file is the only MPQ in the
        // folder.
        Files.createFile(data.resolve("patch-Z-HD-Models.mpq"));
        List<String> texts = shown(new WowPatchPanel(LauncherLanguage.EN, data, data.resolve("enUS"), false,
                WowPatches.Filter.ALL, f -> { }, p -> { }, client, null, a -> { }, List.of(), null, p -> { }, true,
                () -> { }, () -> { }, () -> { }, () -> { }));
        assertTrue(texts.containsAll(List.of("All patches (9)", "Omen", "✓ Active", "Add source ↗", "Download and install")),
                texts::toString);
    }

    @Test
    void storeNewsAndTransmogPagesShowTheirCatalogs() {
        WowAtlas art = new WowAtlas("/wow-shop.jpg", .433, 1);
        assertTrue(shown(new WowShop(LauncherLanguage.EN, art, WowShop.Category.ALL, c -> { }, p -> { }, () -> { }))
                .contains("Icecrown Sovereign Bundle"));
        assertTrue(shown(new WowNews(LauncherLanguage.FR, new WowAtlas("/wow-news.jpg"), WowNews.Category.ALL, c -> { },
                s -> { }, () -> { })).contains("Mises à jour des addons Play-Game"));
        // The node path is fixed and shared with the next test, and it is not removed afterwards.
        // looks.get(0) needs the loaded list to hold at least one look.
        List<WowLooks.Look> looks = WowLooks.load(java.util.prefs.Preferences.userRoot().node("wow-launcher-test/pages"));
        assertTrue(shown(new WowLooks(LauncherLanguage.EN, new WowAtlas("/wow-looks.jpg", .435, .918), looks, looks.get(0),
                WowLooks.Category.ALL, c -> { }, l -> { }, () -> { }, () -> { }, () -> { }, null)).contains("Icecrown Guardian"));
    }

    @Test
    void transmogPageOpensAtTheTopOfItsList() throws Exception {
        List<WowLooks.Look> looks = WowLooks.load(java.util.prefs.Preferences.userRoot().node("wow-launcher-test/pages"));
        // A one-element array lets the lambda hand the scroll pane out, since a lambda may only
        // capture effectively final locals.
        JScrollPane[] list = new JScrollPane[1];
        // As in render(), the page is built and laid out in one event; the carets move afterwards.
        SwingUtilities.invokeAndWait(() -> {
            WowLooks page = new WowLooks(LauncherLanguage.EN, new WowAtlas("/wow-looks.jpg", .435, .918), looks,
                    looks.get(0), WowLooks.Category.ALL, c -> { }, l -> { }, () -> { }, () -> { }, () -> { }, null);
            page.setSize(760, 400);
            layout(page);
            // The cast assumes the list's scroll pane is the page's second child; if the page adds
            // its children in another order, the cast throws ClassCastException.
            list[0] = (JScrollPane) page.getComponent(1);
        });
        // The event queue is first in, first out, so this empty task runs only after everything
        // the first event queued, such as caret moves. The check therefore sees the final
        // position.
        SwingUtilities.invokeAndWait(() -> { });
        // A y of 0 means the viewport still shows the first row of the list.
        assertEquals(0, list[0].getViewport().getViewPosition().y);
    }
}
