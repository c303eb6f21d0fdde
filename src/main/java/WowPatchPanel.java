/*
 * Builds the Swing panel for checking a game client, managing MPQ patches and installing addons,
 * entirely from constructor arguments. The top has a title with "Check files" and "Apply
 * Realmlist" buttons, three status chips and a row of filter buttons with counts. The middle is a
 * scrolling list of cards: addon cards, project MPQ cards, then catalog patch cards when
 * downloading is enabled. The bottom shows the client path and a clear-cache button. Apart from
 * the language, the panel holds no state of its own, and every user action goes out through the
 * supplied callbacks.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

final class WowPatchPanel extends JPanel {
    /**
     * Every visible string goes through text() with this language, so it chooses between the
     * Ukrainian and English forms for the whole panel.
     */
    private final LauncherLanguage uiLanguage;
    private static final Color INK = new Color(239, 247, 255), MUTED = new Color(173, 200, 219), ICE = new Color(126, 216, 255);
    private static final Color GOLD = new Color(244, 204, 117), GREEN = new Color(133, 216, 177), EDGE = new Color(103, 150, 188, 126);
    /**
     * path is null when no client folder is chosen, and locale may be null. projectPatches must
     * not be null because it is streamed and iterated. The active arguments are null when no
     * download of that kind is running.
     */
    WowPatchPanel(LauncherLanguage uiLanguage, Path path, Path locale, boolean cache, WowPatches.Filter filter, Consumer<WowPatches.Filter> setFilter,
                  Consumer<WowPatches.Patch> toggle, Path addonPath, WowAddon activeAddon, Consumer<WowAddon> installAddon,
                  List<WowProjectPatch> projectPatches, WowProjectPatch activeProjectPatch, Consumer<WowProjectPatch> installProjectPatch, boolean downloadEnabled,
                  Runnable check, Runnable realmlist, Runnable clear, Runnable request) {
        super(new BorderLayout(0, 9)); this.uiLanguage = uiLanguage; setOpaque(false); setBorder(new EmptyBorder(16, 18, 13, 18));
        JPanel actions = WowLauncher.transparent(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        actions.add(outline(text("\u041f\u0435\u0440\u0435\u0432\u0456\u0440\u0438\u0442\u0438 \u0444\u0430\u0439\u043b\u0438", "Check files"), WowIcon.SYNC, check));
        actions.add(outline(text("\u0412\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0438 Realmlist", "Apply Realmlist"), WowIcon.GEAR, realmlist));
        JLabel title = WowLauncher.label(text("\u0410\u043f\u0434\u0435\u0439\u0442\u0435\u0440 \u0442\u0430 \u043f\u0430\u0442\u0447\u0456 (3.3.5a)", "Updates and patches (3.3.5a)"), 22, true, INK);
        // Before each layout pass the title is fitted to the header width minus the action
        // buttons' width and the 6-pixel gap, so a narrow window shrinks the heading instead of
        // pushing the buttons out of view.
        JPanel header = new JPanel(new BorderLayout(6, 0)) { @Override public void doLayout() { WowLauncher.fitHeading(22, getWidth() - actions.getPreferredSize().width - 6, title); super.doLayout(); } };
        header.setOpaque(false); header.add(title); header.add(actions, BorderLayout.EAST);
        JLabel subtitle = WowLauncher.label(text("\u041f\u0435\u0440\u0435\u0432\u0456\u0440\u043a\u0430 \u043a\u043b\u0456\u0454\u043d\u0442\u0430, MPQ-\u043f\u0430\u0442\u0447\u0456 \u0442\u0430 \u0437\u0430\u0432\u0430\u043d\u0442\u0430\u0436\u0435\u043d\u043d\u044f \u0430\u0434\u043e\u043d\u0456\u0432 Play-Game.", "Check game files, manage MPQ patches, and download Play-Game AddOns."), 11, false, MUTED);
        JPanel chips = WowLauncher.transparent(new FlowLayout(FlowLayout.LEFT, 7, 0));
        chips.add(badge(path == null ? text("\u041a\u043b\u0456\u0454\u043d\u0442 \u00b7 \u0432\u0438\u0431\u0435\u0440\u0438 \u043f\u0430\u043f\u043a\u0443", "Client \u00b7 choose a folder") : text("\u041a\u043b\u0456\u0454\u043d\u0442 \u00b7 Wow.exe", "Client \u00b7 Wow.exe"), path != null, WowIcon.NEWS));
        chips.add(badge(locale == null ? text("\u041c\u043e\u0432\u043d\u0430 \u043f\u0430\u043f\u043a\u0430 \u00b7 \u043d\u0435 \u0432\u0438\u0431\u0440\u0430\u043d\u043e", "Locale \u00b7 not selected") : text("\u041c\u043e\u0432\u043d\u0430 \u043f\u0430\u043f\u043a\u0430 \u00b7 ", "Locale \u00b7 ") + "Data/" + locale.getFileName(), locale != null, WowIcon.FOLDER));
        // Unlike the other chips, the cache chip is drawn in the "ok" style only when a client is
        // chosen and no cache was found.
        chips.add(badge(path == null ? text("\u041a\u0435\u0448 \u00b7 \u043d\u0435 \u043f\u0435\u0440\u0435\u0432\u0456\u0440\u0435\u043d\u043e", "Cache \u00b7 unchecked") : cache ? text("\u041a\u0435\u0448 \u00b7 \u0437\u043d\u0430\u0439\u0434\u0435\u043d\u043e", "Cache \u00b7 found") : text("\u041a\u0435\u0448 \u00b7 \u0432\u0456\u0434\u0441\u0443\u0442\u043d\u0456\u0439", "Cache \u00b7 absent"), path != null && !cache, WowIcon.SYNC));
        JPanel filters = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0)) { @Override public void doLayout() {
            // Adds up only the text widths of the filter buttons. Every child must be a JButton or
            // the cast fails.
            int textWidth = 0; for (Component one : getComponents()) { JButton button = (JButton) one; textWidth += button.getFontMetrics(button.getFont()).stringWidth(button.getText()); }
            // Splits the leftover width into left and right padding for each button and clamps it
            // to 4..12 pixels. For example, a width of 400, text totalling 300 and 5 buttons with
            // 5-pixel gaps give (400-300-30)/10 = 7.
            int padding = Math.max(4, Math.min(12, (getWidth() - textWidth - 5 * (getComponentCount() + 1)) / (2 * getComponentCount())));
            // A border is replaced only when the padding changed, because setting a border asks
            // for another layout and would otherwise do so on every pass.
            for (Component one : getComponents()) { JButton button = (JButton) one; if (button.getInsets().left != padding) button.setBorder(new EmptyBorder(6, padding, 6, padding)); }
            super.doLayout(); } };
        filters.setOpaque(false);
        // This is true only when at least one project patch has a category other than GENERAL.
        boolean hasCategorizedProjectPatches = projectPatches.stream().anyMatch(one -> one.category() != WowProjectPatch.Category.GENERAL);
        for (WowPatches.Filter current : WowPatches.Filter.values()) {
            // The PROJECT filter is offered only when catalog downloads are off and every project
            // patch is GENERAL.
            if (current == WowPatches.Filter.PROJECT && (downloadEnabled || hasCategorizedProjectPatches)) continue;
            // The counts come from the built-in catalog when downloading is enabled and from the
            // project's own patches otherwise.
            long count = downloadEnabled ? WowPatches.CATALOG.stream().filter(p -> p.matches(current)).count() : projectPatches.stream().filter(p -> p.matches(current)).count();
            // In project mode, empty REQUIRED, HD and OPTIONAL filters are dropped, while ALL and
            // ADDONS always stay.
            if (!downloadEnabled && count == 0 && (current == WowPatches.Filter.REQUIRED || current == WowPatches.Filter.HD || current == WowPatches.Filter.OPTIONAL)) continue;
            // ALL and ADDONS also count every catalog addon. For example, 3 matching patches and 2
            // addons are shown as "(5)".
            if (current == WowPatches.Filter.ALL || current == WowPatches.Filter.ADDONS) count += WowAddon.CATALOG.size();
            String filterLabel = text(current.uk, current.en) + " (" + count + ")";
            // The full label is repeated as a tooltip in case the narrowed button cuts it off.
            JButton button = WowPanels.filter(filterLabel, filter == current, () -> setFilter.accept(current)); button.setToolTipText(filterLabel); filters.add(button);
        }
        add(WowLauncher.stack(header, Box.createVerticalStrut(4), subtitle, Box.createVerticalStrut(9), chips, Box.createVerticalStrut(8), WowPanels.separator(), Box.createVerticalStrut(6), filters), BorderLayout.NORTH);
        JPanel currentRows = WowLauncher.transparent(null); currentRows.setLayout(new BoxLayout(currentRows, BoxLayout.Y_AXIS));
        // Addon cards appear only under ALL or ADDONS. In every loop a 7-pixel strut is added only
        // once a row exists, so the list never starts with a gap.
        if (filter == WowPatches.Filter.ALL || filter == WowPatches.Filter.ADDONS)
            for (WowAddon addon : WowAddon.CATALOG) { if (currentRows.getComponentCount() > 0) currentRows.add(Box.createVerticalStrut(7));
                // Addon install buttons are disabled while a project patch download is running.
                currentRows.add(addonCard(addon, addon.inspect(addonPath), activeAddon, activeProjectPatch != null, () -> installAddon.accept(addon))); }
        for (WowProjectPatch patch : projectPatches) {
            if (!patch.matches(filter)) continue;
            if (currentRows.getComponentCount() > 0) currentRows.add(Box.createVerticalStrut(7));
            // Project patch buttons are disabled while an addon download is running, so only one
            // download of either kind can be started at a time.
            currentRows.add(projectPatchCard(path, patch, activeProjectPatch, activeAddon != null, () -> installProjectPatch.accept(patch)));
        }
        // This placeholder is shown only when the project has no patches at all, not when its
        // patches are merely filtered out.
        if (filter == WowPatches.Filter.PROJECT && projectPatches.isEmpty()) currentRows.add(WowLauncher.label(text("\u041f\u0440\u043e\u0454\u043a\u0442 \u0449\u0435 \u043d\u0435 \u0434\u043e\u0434\u0430\u0432 MPQ.", "The project has no MPQ patches yet."), 12, false, MUTED));
        // Catalog patches are listed only when downloading is enabled, and an empty list stands in
        // for them otherwise.
        for (WowPatches.Patch patch : downloadEnabled ? WowPatches.CATALOG : List.<WowPatches.Patch>of()) {
            if (!patch.matches(filter)) continue;
            if (currentRows.getComponentCount() > 0) currentRows.add(Box.createVerticalStrut(7));
            currentRows.add(card(path, patch, () -> toggle.accept(patch), request));
        }
        add(WowPanels.scroll(currentRows));
        JPanel bottom = WowLauncher.transparent(new BorderLayout(8, 0));
        String folderText = path == null ? text("\u0428\u043b\u044f\u0445 \u043a\u043b\u0456\u0454\u043d\u0442\u0430 \u0449\u0435 \u043d\u0435 \u0432\u0438\u0431\u0440\u0430\u043d\u043e", "No client folder selected") : text("\u0428\u043b\u044f\u0445 \u043a\u043b\u0456\u0454\u043d\u0442\u0430 \u00b7 ", "Client path \u00b7 ") + path;
        JLabel pathLabel = WowLauncher.label(folderText, 11, false, MUTED); pathLabel.setToolTipText(folderText); bottom.add(pathLabel);
        // Clearing the cache is possible only when a client is chosen and a cache was found.
        JButton clearButton = outline(text("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u0438 Cache", "Clear Cache"), WowIcon.SYNC, clear); clearButton.setEnabled(path != null && cache); bottom.add(clearButton, BorderLayout.EAST);
        add(WowLauncher.stack(WowPanels.separator(), Box.createVerticalStrut(6), bottom), BorderLayout.SOUTH);
    }
    private JPanel addonCard(WowAddon addon, WowAddon.Installed state, WowAddon active, boolean disabled, Runnable install) {
        // The card shows the installed version when the addon inspection found one, and the
        // catalog version otherwise.
        JPanel item = item(WowIcon.GEAR); String status = state.version() == null ? text("\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u0430 \u0432\u0435\u0440\u0441\u0456\u044f ", "Available version ") + addon.version() : text("\u0412\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0430 \u0432\u0435\u0440\u0441\u0456\u044f ", "Installed version ") + state.version();
        // When an update is available both versions are shown, for example "Installed version 1.2
        // → 1.3".
        if (state.status() == WowAddon.Status.UPDATE) status += " \u2192 " + addon.version();
        item.add(WowLauncher.stack(WowLauncher.label(addon.name(), 13, true, INK), WowLauncher.label(text(addon.uk(), addon.en()) + " \u00b7 " + addon.command(), 11, false, MUTED), WowLauncher.label(status, 9, true, ICE)));
        // The addon being downloaded always shows a non-clickable "Downloading…" badge, whatever
        // its installed state. Only UPDATE and MISSING produce a button.
        JComponent right = addon.equals(active) ? badge(text("\u0417\u0430\u0432\u0430\u043d\u0442\u0430\u0436\u0443\u0454\u043c\u043e\u2026", "Downloading\u2026"), false, WowIcon.SYNC) : switch (state.status()) {
            case INSTALLED -> badge(text("\u0412\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e", "Installed"), true, WowIcon.GEAR);
            case CONFLICT -> badge(text("\u041f\u0435\u0440\u0435\u0432\u0456\u0440 \u043f\u0430\u043f\u043a\u0443 \u0430\u0434\u043e\u043d\u0430", "Check AddOn folder"), false, WowIcon.FOLDER);
            case UPDATE -> WowLauncher.primary(text("\u041e\u043d\u043e\u0432\u0438\u0442\u0438", "Update"), install);
            case MISSING -> WowLauncher.primary(text("\u0417\u0430\u0432\u0430\u043d\u0442\u0430\u0436\u0438\u0442\u0438 \u0439 \u0432\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0438", "Download and install"), install);
        };
        // Any download in progress disables every addon button, because a non-null active addon
        // blocks them all.
        if (right instanceof JButton button) button.setEnabled(active == null && !disabled); addControl(item, right); return item;
    }
    private JPanel projectPatchCard(Path path, WowProjectPatch patch, WowProjectPatch active, boolean disabled, Runnable download) {
        JPanel item = item(patch.category() == WowProjectPatch.Category.HD ? WowIcon.GEAR : WowIcon.FOLDER);
        JLabel detail = WowLauncher.label(patch.detail(), 11, false, MUTED); detail.setToolTipText(patch.detail());
        // The byte count uses the default locale's digit grouping.
        String size = NumberFormat.getIntegerInstance().format(patch.size()) + text(" \u0431\u0430\u0439\u0442", " bytes");
        // GENERAL patches get no type tag, and the empty string drops the " · " separator from the
        // metadata line.
        String type = switch (patch.category()) { case REQUIRED -> text("\u041e\u0411\u041e\u0412\u2019\u042f\u0417\u041a\u041e\u0412\u0418\u0419", "REQUIRED"); case HD -> text("\u041e\u041f\u0426\u0406\u041e\u041d\u0410\u041b\u042c\u041d\u0418\u0419 \u00b7 HD", "OPTIONAL \u00b7 HD"); case OPTIONAL -> text("\u041e\u043f\u0446\u0456\u043e\u043d\u0430\u043b\u044c\u043d\u0456", "Optional"); case GENERAL -> ""; };
        String meta = patch.filename() + " \u00b7 " + size + (type.isEmpty() ? "" : " \u00b7 " + type);
        item.add(WowLauncher.stack(WowLauncher.label(patch.name(), 13, true, INK), detail, WowLauncher.label(meta, 9, true, ICE)));
        // The action is chosen in order of precedence: an active download, then a file already
        // present in Data for this client, then a download button.
        JComponent action = patch.equals(active) ? badge(text("\u0417\u0430\u0432\u0430\u043d\u0442\u0430\u0436\u0443\u0454\u043c\u043e\u2026", "Downloading\u2026"), false, WowIcon.SYNC) :
                patch.occupied(path) ? badge(text("\u0424\u0430\u0439\u043b \u0443\u0436\u0435 \u0454 \u0432 Data", "File already in Data"), true, WowIcon.FOLDER) : WowLauncher.primary(text("\u0417\u0430\u0432\u0430\u043d\u0442\u0430\u0436\u0438\u0442\u0438 MPQ", "Download MPQ"), download);
        if (action instanceof JButton button) button.setEnabled(active == null && !disabled); addControl(item, action); return item;
    }
    private JPanel item(WowIcon icon) {
        // The maximum height of 72 stops the vertical BoxLayout from stretching cards to fill
        // spare space, while the width may grow freely.
        JPanel item = WowLauncher.surface(new BorderLayout(10, 0)); item.setBorder(new EmptyBorder(7, 11, 7, 10)); item.setMaximumSize(new Dimension(Integer.MAX_VALUE, 72)); item.setPreferredSize(new Dimension(370, 63));
        // A badge with blank text serves as a framed holder for the card's 25-pixel icon.
        JLabel art = badge(" ", true, icon); art.setIcon(icon.atSize(25)); item.add(art, BorderLayout.WEST); return item;
    }
    /**
     * Builds a card for a built-in catalog patch. Its action depends on the patch's status in the
     * client folder, and request is used only to ask for a source when the file is missing.
     */
    private JPanel card(Path path, WowPatches.Patch patch, Runnable toggle, Runnable request) {
        JPanel item = item(patch.icon());
        JLabel name = WowLauncher.label(patch.filename(), 13, true, INK); name.setToolTipText(text(patch.uk(), patch.en()));
        JPanel tags = WowLauncher.transparent(new FlowLayout(FlowLayout.LEFT, 4, 0));
        tags.add(WowLauncher.label(patch.required() ? text("\u041e\u0411\u041e\u0412\u2019\u042f\u0417\u041a\u041e\u0412\u0418\u0419", "REQUIRED") : text("\u041e\u041f\u0426\u0406\u041e\u041d\u0410\u041b\u042c\u041d\u0418\u0419 \u00b7 HD", "OPTIONAL \u00b7 HD"), 9, true, patch.required() ? ICE : GOLD));
        item.add(WowLauncher.stack(name, WowLauncher.label(text(patch.uk(), patch.en()), 11, false, MUTED), tags));
        var status = WowPatches.status(path, patch);
        JComponent action;
        // Only optional patches that are found (active or disabled) get a toggle button. Its label
        // shows the current state and its tooltip the action a click will take.
        if (!patch.required() && (status == WowPatches.Status.ACTIVE || status == WowPatches.Status.DISABLED)) {
            action = outline(status == WowPatches.Status.ACTIVE ? text("\u2713 \u0410\u043a\u0442\u0438\u0432\u043d\u0438\u0439", "\u2713 Active") : text("\u0423\u0432\u0456\u043c\u043a\u043d\u0443\u0442\u0438", "Enable"), WowIcon.SYNC, toggle);
            action.setToolTipText(status == WowPatches.Status.ACTIVE ? text("\u0412\u0438\u043c\u043a\u043d\u0443\u0442\u0438 MPQ", "Disable MPQ") : text("\u0423\u0432\u0456\u043c\u043a\u043d\u0443\u0442\u0438 MPQ", "Enable MPQ"));
        }
        else if (status == WowPatches.Status.ACTIVE) action = badge(text("\u0424\u0430\u0439\u043b \u0437\u043d\u0430\u0439\u0434\u0435\u043d\u043e", "File found"), true, WowIcon.NEWS);
        else if (status == WowPatches.Status.MISSING) { JButton button = outline(text("\u0414\u043e\u0434\u0430\u0442\u0438 \u0434\u0436\u0435\u0440\u0435\u043b\u043e \u2197", "Add source \u2197"), WowIcon.PLUS, request); button.setToolTipText(text("\u041f\u043e\u0442\u0440\u0456\u0431\u043d\u0435 \u0434\u0436\u0435\u0440\u0435\u043b\u043e", "Source needed")); action = button; }
        else action = badge(text("\u041f\u0435\u0440\u0435\u0432\u0456\u0440 \u0444\u0430\u0439\u043b\u0438", "Check files"), false, WowIcon.NEWS);
        addControl(item, action); return item;
    }
    /**
     * The GridBagLayout holder centres the control vertically, instead of letting the card's
     * BorderLayout stretch it to the card's full height.
     */
    private static void addControl(JPanel item, JComponent action) { JPanel holder = WowLauncher.transparent(new GridBagLayout()); holder.add(action); item.add(holder, BorderLayout.EAST); }
    private JLabel badge(String text, boolean ok, WowIcon icon) {
        // ok picks green text on a teal background, and otherwise muted text on a blue background.
        // Both share the same translucent edge and inner padding.
        JLabel result = WowLauncher.label(text, 11, true, ok ? GREEN : MUTED); result.setIcon(icon); result.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(EDGE), new EmptyBorder(5, 7, 5, 7)));
        result.setOpaque(true); result.setBackground(ok ? new Color(23, 62, 66) : new Color(24, 46, 66)); return result;
    }
    private static JButton outline(String text, WowIcon icon, Runnable action) {
        // Outline buttons share gold 11-point text and 6/8-pixel padding. The filter row's layout
        // later resets the side padding of its own buttons.
        JButton button = WowLauncher.iconButton(text, icon, action); button.setForeground(GOLD); button.setFont(button.getFont().deriveFont(11f)); button.setBorder(new EmptyBorder(6, 8, 6, 8)); return button;
    }
    private String text(String ukrainian, String english) { return DesktopGameLanguage.text(uiLanguage, ukrainian, english); }
}
