/*
 * Stateless factory helpers that build the launcher's dark, ornamented Swing pieces: a framed
 * border with corner flourishes, pill-shaped filter buttons, a slim scroll pane with no arrow
 * buttons, a one-pixel separator, a footer with a link, and read-only wrapping text. Custom
 * painting goes through `drawing`, which returns an antialiased copy of the `Graphics`. Each
 * painter disposes that copy, so hints, translations and scales never leak into the caller's
 * context. The only shared data are the constant colours.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

final class WowPanels {
    private static final Color INK = new Color(239, 247, 255);
    private static final Color ICE = new Color(126, 216, 255);
    private static final Color GOLD = new Color(244, 204, 117);
    private static final Color EDGE = new Color(103, 150, 188, 126);

    private WowPanels() {}

    /**
     * Paints a rounded outline, then the corner ornaments, in one colour. Translating by `(x, y)`
     * lets the shapes use coordinates relative to the border's own origin.
     */
    static AbstractBorder frame(Color color, boolean drawMotifs) {
        return new AbstractBorder() {
            @Override
            public void paintBorder(Component c, Graphics g, int x, int y,
                                    int width, int height) {
                Graphics2D g2 = drawing(g);
                g2.translate(x, y);
                g2.setColor(color);
                // Starting at 1 with size `width - 3` keeps the one-pixel stroke inside the
                // component. For width 100 it spans x = 1 to 98.
                g2.drawRoundRect(1, 1, width - 3, height - 3, 10, 10);
                ornament(g2, width, height, color, drawMotifs);
                g2.dispose();
            }
        };
    }

    /**
     * Draws the same flourish in each corner by mirroring. i=0 is top-left at (2,2) with scale
     * (1,1). i=1 is top-right at (width-3, 2) with scale (-1,1). i=2 is bottom-left with scale
     * (1,-1), and i=3 is bottom-right with scale (-1,-1). Each copied `Graphics` starts
     * untransformed, so one corner's transform never carries into the next.
     */
    static void ornament(Graphics2D g2, int width, int height, Color color,
                         boolean drawMotifs) {
        // Same flourish in each corner, mirrored horizontally and/or vertically.
        for (int i = 0; i < 4; i++) {
            Graphics2D g = (Graphics2D) g2.create();
            g.translate(i % 2 == 0 ? 2 : width - 3,
                    i < 2 ? 2 : height - 3);
            g.scale(i % 2 == 0 ? 1 : -1, i < 2 ? 1 : -1);
            g.setColor(color);
            g.drawPolyline(new int[] {0, 3, 12, 17, 29},
                    new int[] {23, 12, 9, 3, 0}, 5);
            g.drawPolyline(new int[] {0, 8, 12, 22},
                    new int[] {14, 9, 4, 0}, 4);
            jewel(g, 6, 6, 3, color);
            g.dispose();
        }
        // Optional centred jewels on the top and bottom edges. For width 200 they sit at (100, 4)
        // and (100, height-5).
        if (drawMotifs) {
            jewel(g2, width / 2, 4, 4, color);
            jewel(g2, width / 2, height - 5, 4, color);
        }
    }

    /**
     * Draws a diamond whose four vertices lie `size` pixels from the centre: size 3 at (6,6) gives
     * (6,3), (9,6), (6,9) and (3,6). It is filled with a fixed teal and outlined in `edge`.
     */
    private static void jewel(Graphics2D g, int x, int y, int size, Color edge) {
        int[] xs = {x, x + size, x, x - size};
        int[] ys = {y - size, y, y + size, y};
        g.setColor(new Color(38, 119, 149));
        g.fillPolygon(xs, ys, 4);
        g.setColor(edge);
        g.drawPolygon(xs, ys, 4);
    }

    static JButton filter(String text, boolean active, Runnable action) {
        // The custom background is painted before `super.paintComponent`, so the button text lands
        // on top. `setContentAreaFilled(false)` keeps the look-and-feel from filling over it.
        JButton button = new JButton(text) {
            @Override
            protected void paintComponent(Graphics graphics) {
                Graphics2D g2 = drawing(graphics);
                boolean hot = getModel().isRollover();
                int width = getWidth() - 1;
                int height = getHeight() - 1;
                // An active button gets a vertical gradient. Otherwise it uses a lighter fill
                // while hovered and a dark fill at rest.
                g2.setPaint(active
                        ? new GradientPaint(0, 0, new Color(37, 65, 86), 0,
                        height, new Color(40, 109, 138))
                        : hot ? new Color(34, 64, 86) : new Color(20, 37, 54));
                g2.fillRoundRect(0, 0, width, height, 24, 24);
                // Outline priority is active (gold), then keyboard focus (ice), then the plain
                // edge colour.
                g2.setColor(active ? GOLD
                        : isFocusOwner() ? ICE : EDGE);
                g2.drawRoundRect(0, 0, width, height, 24, 24);
                g2.dispose();
                super.paintComponent(graphics);
            }
        };
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        // Clicking doesn't take focus, so the ice outline appears only when focus arrives some
        // other way, such as keyboard traversal.
        button.setRequestFocusEnabled(false);
        button.setForeground(INK);
        button.setFont(button.getFont().deriveFont(Font.BOLD, 11f));
        button.setBorder(new EmptyBorder(6, 12, 6, 12));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.addActionListener(event -> action.run());
        return button;
    }

    static JScrollPane scroll(JPanel child) {
        JScrollPane pane = new JScrollPane(child,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // With no border and a transparent pane and viewport, whatever the parent paints shows
        // through behind the content.
        pane.setBorder(null);
        pane.setOpaque(false);
        pane.getViewport().setOpaque(false);

        JScrollBar scrollBar = pane.getVerticalScrollBar();
        // Scrolls 14 pixels per unit step. The 6-pixel width makes the bar slim.
        scrollBar.setUnitIncrement(14);
        scrollBar.setPreferredSize(new Dimension(6, 0));
        scrollBar.setUI(new HiddenArrowScrollBarUI());

        return pane;
    }

    static JPanel linkedFooter(String text,
                               String linkText,
                               Color textColor,
                               Color linkColor,
                               Runnable action) {
        JButton link = WowLauncher.button(linkText, action);
        link.setBackground(new Color(0, 0, 0, 0));
        link.setForeground(linkColor);
        link.setFont(link.getFont().deriveFont(10f));
        link.setBorder(new EmptyBorder(4, 6, 4, 2));
        link.setRequestFocusEnabled(false);

        JPanel row = WowLauncher.transparent(new BorderLayout(8, 0));
        row.add(WowLauncher.label(text, 10, false, textColor), BorderLayout.CENTER);
        row.add(link, BorderLayout.EAST);
        return WowLauncher.stack(separator(), Box.createVerticalStrut(5), row);
    }

    /**
     * The one-pixel maximum height stops layouts that honour maximum size from stretching the line
     * vertically.
     */
    static JComponent separator() {
        JComponent line = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(EDGE);
                g.drawLine(0, 0, getWidth(), 0);
            }
        };
        line.setPreferredSize(new Dimension(0, 1));
        line.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
        return line;
    }

    static JTextArea wrapped(String text, int size, boolean bold, Color color,
                             int rows) {
        // `rows` sets the preferred height. One column keeps the preferred width small, so the
        // container's width decides where lines wrap.
        JTextArea area = new JTextArea(text, rows, 1);
        area.setFont(new Font(Font.SANS_SERIF,
                bold ? Font.BOLD : Font.PLAIN, size));
        area.setForeground(color);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setEditable(false);
        area.setFocusable(false);
        area.setOpaque(false);
        // The constructor's caret has a scroll to it queued, which would scroll a list to its last
        // area; a fresh caret has none.
        area.setCaret(new DefaultCaret());
        // The cap uses the preferred height measured after the font is set. A later font change
        // would leave the old cap in place.
        area.setMaximumSize(new Dimension(Integer.MAX_VALUE,
                area.getPreferredSize().height));
        return area;
    }

    private static Graphics2D drawing(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        return g2;
    }
}
