/*
 * Draws the launcher's line glyphs with Java 2D primitives, so no icon artwork is needed. Each
 * glyph is drawn on a 16×16 grid and scaled to the requested size. The colour is the Color stored
 * in the component's "wow.iconColor" client property when it has one, else its foreground.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Each constant is a stateless Icon drawn at 16×16 by default; atSize gives the same glyph at
 * another square size.
 */
enum WowIcon implements Icon {
    HOME, SERVER, SYNC, CART, NEWS, GEAR, MINIMIZE, RESTORE, MAXIMIZE, CLOSE, PERSON, COPY, CLOCK, PLAY,
    FOLDER, PLUS, CREST, SHIELD, SWORDS;

    /**
     * The design grid: all coordinates in paint are in these units, whatever size is drawn.
     */
    private static final int SIZE = 16;

    @Override
    public int getIconWidth() {
        return SIZE;
    }

    @Override
    public int getIconHeight() {
        return SIZE;
    }

    @Override
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        paint(component, graphics, x, y, SIZE);
    }

    /** The same glyph at another square size. */
    Icon atSize(int size) {
        // A new anonymous Icon on each call; it keeps only size and delegates to paint, so each
        // glyph has a single drawing.
        return new Icon() {
            @Override public int getIconWidth() { return size; }
            @Override public int getIconHeight() { return size; }
            @Override public void paintIcon(Component component, Graphics graphics, int x, int y) {
                paint(component, graphics, x, y, size);
            }
        };
    }

    private void paint(Component component, Graphics graphics, int x, int y, int size) {
        // Works on a copy of the Graphics, so translate, scale, colour and stroke never leak to
        // the caller; dispose at the end frees that copy.
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.translate(x, y);
        // Scaling after translating maps the 16-unit grid onto size pixels from (x, y); at size 24
        // the factor is 1.5, so the 1.5 stroke comes out 2.25 pixels wide.
        g.scale(size / (double) SIZE, size / (double) SIZE);
        // The client property wins only when it holds a Color; otherwise a null component gives
        // white and any other component its foreground.
        Color tint = component instanceof JComponent widget && widget.getClientProperty("wow.iconColor") instanceof Color color
                ? color : component == null ? Color.WHITE : component.getForeground();
        g.setColor(tint);
        // Round caps and joins keep short strokes and polyline corners soft after scaling.
        g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        switch (this) {
            case HOME -> {
                g.drawPolyline(new int[] {2, 8, 14}, new int[] {8, 2, 8}, 3);
                g.drawPolyline(new int[] {4, 4, 12, 12}, new int[] {7, 14, 14, 7}, 4);
                g.drawRect(7, 10, 2, 4);
            }
            case SERVER -> {
                g.drawRoundRect(2, 2, 12, 5, 2, 2);
                g.drawRoundRect(2, 9, 12, 5, 2, 2);
                g.fillOval(4, 4, 2, 2);
                g.fillOval(4, 11, 2, 2);
            }
            case SYNC -> {
                // Two 150° arcs leave 30° gaps at the upper right and lower left, where the two
                // polyline arrowheads sit.
                g.drawArc(2, 2, 12, 12, 30, 150);
                g.drawArc(2, 2, 12, 12, 210, 150);
                g.drawPolyline(new int[] {11, 14, 14}, new int[] {5, 5, 2}, 3);
                g.drawPolyline(new int[] {5, 2, 2}, new int[] {11, 11, 14}, 3);
            }
            case CART -> {
                g.drawPolyline(new int[] {1, 3, 5, 13, 14}, new int[] {2, 2, 11, 11, 5}, 5);
                g.drawLine(4, 5, 14, 5);
                g.fillOval(5, 12, 3, 3);
                g.fillOval(11, 12, 3, 3);
            }
            case NEWS -> {
                g.drawRoundRect(2, 2, 12, 12, 2, 2);
                g.drawLine(5, 6, 11, 6);
                g.drawLine(5, 9, 11, 9);
                g.drawLine(5, 12, 9, 12);
            }
            case GEAR -> {
                g.drawOval(4, 4, 8, 8);
                g.drawOval(7, 7, 2, 2);
                // Eight spokes at 45° steps from the ring's radius 4 out to 6.5, each end rounded
                // to the grid; at i = 0 the spoke runs from (12, 8) to (15, 8).
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * i / 4;
                    g.drawLine(8 + (int) Math.round(4 * Math.cos(angle)), 8 + (int) Math.round(4 * Math.sin(angle)),
                            8 + (int) Math.round(6.5 * Math.cos(angle)), 8 + (int) Math.round(6.5 * Math.sin(angle)));
                }
            }
            case MINIMIZE -> g.drawLine(3, 12, 13, 12);
            case RESTORE -> {
                g.drawRect(3, 6, 7, 7);
                g.drawPolyline(new int[] {6, 6, 13, 13, 10}, new int[] {6, 3, 3, 10, 10}, 5);
            }
            case MAXIMIZE -> g.drawRect(3, 3, 10, 10);
            case CLOSE -> {
                g.drawLine(3, 3, 13, 13);
                g.drawLine(13, 3, 3, 13);
            }
            case PERSON -> {
                g.drawOval(5, 2, 6, 6);
                // The arc's box reaches y 20, past the grid, but with 0° to 180° only its upper
                // half is drawn, ending at y 15.
                g.drawArc(2, 10, 12, 10, 0, 180);
            }
            case COPY -> {
                g.drawRoundRect(5, 5, 9, 9, 2, 2);
                g.drawPolyline(new int[] {3, 2, 2, 11, 11}, new int[] {11, 11, 2, 2, 3}, 5);
            }
            case CLOCK -> {
                g.drawOval(2, 2, 12, 12);
                g.drawPolyline(new int[] {8, 8, 11}, new int[] {4, 8, 10}, 3);
            }
            // The only filled glyph besides the dots in SERVER and the wheels in CART.
            case PLAY -> g.fillPolygon(new int[] {4, 13, 4}, new int[] {2, 8, 14}, 3);
            case FOLDER -> g.drawPolygon(new int[] {1, 6, 8, 15, 15, 1}, new int[] {3, 3, 5, 5, 13, 13}, 6);
            case PLUS -> {
                g.drawLine(8, 3, 8, 13);
                g.drawLine(3, 8, 13, 8);
            }
            case CREST -> {
                g.drawPolygon(new int[] {8, 14, 12, 8, 4, 2}, new int[] {1, 4, 11, 15, 11, 4}, 6);
                g.drawPolygon(new int[] {8, 11, 8, 5}, new int[] {5, 8, 11, 8}, 4);
            }
            case SHIELD -> {
                g.drawPolygon(new int[] {2, 8, 14, 13, 8, 3}, new int[] {3, 1, 3, 10, 15, 10}, 6);
                g.drawLine(8, 4, 8, 12);
            }
            case SWORDS -> {
                g.drawLine(2, 2, 13, 13);
                g.drawLine(14, 2, 3, 13);
                g.drawLine(10, 14, 14, 10);
                g.drawLine(2, 10, 6, 14);
            }
        }
        g.dispose();
    }
}
