/*
 * Shows sponsored server campaigns on a launcher button and in a list dialog, and hands each
 * campaign's impression to LauncherFeed once. While an attached button is showing, a 15-second
 * timer calls update. update labels the button with the first unexpired campaign and starts a
 * background fetch at most once a minute. parse filters the fetched properties down to
 * well-formed, unexpired, deduplicated entries whose link and impression URIs match the host named
 * in STUDIO. The ads list, counted set and worker are shared by the Swing callbacks.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.BinaryOperator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

final class LauncherPromotions {
    private static final String STUDIO = "https://promo-studio.example/launcher-builder/";
    private static final int MAX_ADS = 100;

    /**
     * expires is in epoch seconds. An entry is active only while that time is strictly in the
     * future, and this is checked again at each use.
     */
    record Ad(String name, String address, String link, String impression, long expires) {
        boolean active() {
            return expires > Instant.now().getEpochSecond();
        }
    }

    private final String game;
    private final BinaryOperator<String> translate;
    /**
     * Holds the impression keys this instance has already sent, so each key is sent at most once
     * per instance.
     */
    private final Set<String> counted = new HashSet<>();
    private List<Ad> ads = List.of();
    private long lastRequest;
    private JButton visibleButton;
    private SwingWorker<List<Ad>, Void> worker;

    LauncherPromotions(String game, BinaryOperator<String> translate) {
        this.game = game;
        this.translate = translate;
    }

    JButton attach(JButton button) {
        // Ad names come from the fetched feed, so HTML rendering is switched off and they show as
        // plain text.
        button.putClientProperty("html.disable", true);
        button.addActionListener(event -> show(button));
        Timer rotation = new Timer(15_000, event -> update(button));
        button.addHierarchyListener(event -> {
            if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0) return;
            if (button.isShowing()) {
                visibleButton = button;
                update(button);
                rotation.start();
            } else {
                // The field is cleared only if it still points at this button, so hiding one
                // button does not forget another that is now showing.
                if (visibleButton == button) visibleButton = null;
                rotation.stop();
            }
        });
        return button;
    }

    private void update(JButton button) {
        List<Ad> active = activeAds();
        Ad ad = active.isEmpty() ? null : active.get(0);
        String label = text("Реклама", "Sponsored");
        if (ad != null) {
            String name = ad.name();
            // Cuts by code points rather than chars, so a surrogate pair is never split. A
            // 14-code-point name shows its first 10 plus an ellipsis; an 8-code-point name shows
            // whole.
            int end = name.offsetByCodePoints(0, Math.min(10, name.codePointCount(0, name.length())));
            label += " · " + name.substring(0, end) + (end < name.length() ? "…" : "");
        }
        button.setText(label);
        button.setToolTipText(ad == null ? text("Рекламні сервери", "Sponsored servers")
                : ad.name() + " · " + ad.address());
        // An impression counts only while the button is showing in a window that is not minimised.
        if (ad != null && visible(button)) record(ad);
        // A non-null worker means a fetch is still running. A lastRequest of 0 means no fetch has
        // been made yet.
        long now = System.nanoTime();
        // Refresh the campaign list at most once a minute.
        if (worker != null || lastRequest != 0 && now - lastRequest < 60_000_000_000L) return;
        lastRequest = now;
        worker = new SwingWorker<>() {
            @Override
            protected List<Ad> doInBackground() throws Exception {
                return parse(LauncherFeed.fetch(STUDIO + "?sponsored=1&sponsoredGame=" + game, 160 * 1024), game);
            }

            @Override
            protected void done() {
                try {
                    // On failure the previous list stays. Clearing worker in finally lets a later
                    // update start a new fetch once the minute has passed.
                    ads = get();
                } catch (InterruptedException error) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException ignored) {
                } finally {
                    worker = null;
                }
                // Relabels the remembered button at once; its fetch check sees the fresh
                // lastRequest and does not start another fetch.
                if (visibleButton != null && visibleButton.isShowing()) update(visibleButton);
            }
        };
        worker.execute();
    }

    private List<Ad> activeAds() {
        return ads.stream().filter(Ad::active).toList();
    }

    static List<Ad> parse(Properties values, String game) {
        List<Ad> result = new ArrayList<>();
        Set<String> addresses = new HashSet<>();
        // Entries are read in index order and stop at the first index with no name, or after
        // MAX_ADS entries.
        for (int index = 0; index < MAX_ADS; index++) {
            String prefix = "sponsored." + index + ".";
            String name = values.getProperty(prefix + "0");
            if (name == null) break;
            String address = values.getProperty(prefix + "1", "");
            String link = values.getProperty(prefix + "2", "");
            String impression = values.getProperty(prefix + "3", "");
            try {
                // A missing or non-numeric expiry throws NumberFormatException, and a malformed
                // URI makes URI.create throw IllegalArgumentException. Either one skips only this
                // entry.
                long expires = Long.parseLong(values.getProperty(prefix + "6", ""));
                // addresses.add comes last, so an address is claimed only by an entry that passed
                // every other check, and later duplicates of it are dropped.
                if (expires > Instant.now().getEpochSecond()
                        && !name.isBlank() && name.length() <= 120
                        && !address.isBlank() && address.length() <= 270
                        && trusted(link, "adClick", game) && trusted(impression, "adView", null)
                        && addresses.add(address)) {
                    result.add(new Ad(name, address, link, impression, expires));
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return List.copyOf(result);
    }

    /**
     * Requires https, the host named in STUDIO, no user info, the default port or 443, and a
     * query. The query must contain a kind= item and, when game is given, exactly adGame=<game>.
     * For example, adClick=5&adGame=rust passes for game rust, but adGame=rustx does not.
     */
    private static boolean trusted(String value, String kind, String game) {
        URI uri = URI.create(value);
        if (!"https".equalsIgnoreCase(uri.getScheme())
                || !"promo-studio.example".equalsIgnoreCase(uri.getHost())
                || uri.getUserInfo() != null
                || uri.getPort() != -1 && uri.getPort() != 443
                || uri.getQuery() == null) return false;
        List<String> query = List.of(uri.getQuery().split("&"));
        return query.stream().anyMatch(item -> item.startsWith(kind + "="))
                && (game == null || query.contains("adGame=" + game));
    }

    private void show(JButton button) {
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(button),
                text("Рекламні сервери", "Sponsored servers"), Dialog.ModalityType.MODELESS);
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setBorder(new EmptyBorder(8, 10, 8, 10));
        JScrollPane scroll = new JScrollPane(content);
        scroll.setPreferredSize(new Dimension(500, 230));
        List<Ad> active = activeAds();
        // rows lines up with active index for index, which lets report map a visible row back to
        // its campaign.
        List<JPanel> rows = new ArrayList<>();
        for (Ad ad : active) {
            JPanel row = new JPanel(new BorderLayout(8, 0));
            row.setBorder(new EmptyBorder(5, 0, 5, 0));
            JLabel label = new JLabel(text("Реклама", "Sponsored") + " · "
                    + ad.name() + " · " + ad.address());
            label.putClientProperty("html.disable", true);
            label.setToolTipText(ad.name() + " · " + ad.address());
            row.add(label);
            JButton open = new JButton(text("Проєкт", "Project"));
            open.addActionListener(event -> {
                // Expiry is checked again at click time, because the dialog can stay open after an
                // ad expires.
                if (ad.active()) browse(dialog, ad.link());
            });
            row.add(open, BorderLayout.EAST);
            row.setAlignmentX(Component.LEFT_ALIGNMENT);
            content.add(row);
            rows.add(row);
        }
        if (rows.isEmpty()) {
            content.add(new JLabel(text("Активних кампаній зараз немає.",
                    "There are no active campaigns.")));
        }
        // Counts an impression for every row currently scrolled into view.
        Runnable report = () -> {
            if (!visible(dialog)) return;
            Rectangle viewport = scroll.getViewport().getViewRect();
            for (int index = 0; index < rows.size(); index++) {
                if (viewport.intersects(rows.get(index).getBounds())) record(active.get(index));
            }
        };
        scroll.getViewport().addChangeListener(event -> report.run());
        dialog.add(scroll);
        JButton order = new JButton(text("Замовити рекламу", "Order advertising"));
        order.addActionListener(event -> browse(dialog, STUDIO + "?services=1&offer=promotion&placement=" + game));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(order);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(button);
        dialog.setVisible(true);
        // Deferred until the dialog is laid out, so row bounds are real when the first visible
        // rows are counted.
        SwingUtilities.invokeLater(report);
    }

    private static boolean visible(Component component) {
        // A Window is checked directly; any other component is judged by its window ancestor.
        // Minimised frames count as hidden, while dialogs only need to be showing.
        Window window = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
        return component.isShowing() && (!(window instanceof Frame frame)
                || (frame.getExtendedState() & Frame.ICONIFIED) == 0);
    }

    private void record(Ad ad) {
        if (ad.active() && counted.add(LauncherFeed.impressionKey(ad.impression()))) {
            LauncherFeed.impression(ad.impression());
        }
    }

    private void browse(Component parent, String address) {
        try {
            SystemOpen.browse(URI.create(address));
        } catch (Exception error) {
            JOptionPane.showMessageDialog(parent,
                    text("Не вдалося відкрити посилання.", "Could not open the link."));
        }
    }

    private String text(String ukrainian, String english) {
        // The translator receives the Ukrainian text first and the English text second.
        return translate.apply(ukrainian, english);
    }
}
