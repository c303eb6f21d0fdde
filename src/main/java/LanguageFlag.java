/*
 * Paints a 22×15 icon for each launcher language using Java 2D primitives, so a menu item can show
 * it beside the language name. paintIcon clips to the icon's rectangle and switches on the
 * language to choose a drawing built from the shared stripes, star and fill calls. It finishes
 * every icon with the same faint border.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.Icon;

record LanguageFlag(LauncherLanguage language) implements Icon {
    private static final int WIDTH = 22;
    private static final int HEIGHT = 15;
    private static final Color RED = new Color(202, 32, 52);
    private static final Color BLUE = new Color(0, 85, 170);
    private static final Color YELLOW = new Color(255, 207, 44);

    @Override
    public int getIconWidth() {
        return WIDTH;
    }

    @Override
    public int getIconHeight() {
        return HEIGHT;
    }

    @Override
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        // The clipped, translated copy lets each drawing use coordinates from the icon's top-left
        // corner. Disposing it leaves the caller's Graphics state untouched.
        Graphics2D g2 = (Graphics2D) graphics.create(x, y, WIDTH, HEIGHT);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        switch (language) {
            case UK -> stripes(g2, BLUE, new Color(255, 221, 0));
            case EN -> unionJack(g2);
            case ZH -> {
                // A red field with one star of radius 3 and four radius-1 stars placed to its
                // right.
                stripes(g2, new Color(222, 41, 16));
                g2.setColor(YELLOW);
                star(g2, 5, 5, 3);
                star(g2, 10, 2.5, 1);
                star(g2, 12, 4.5, 1);
                star(g2, 12, 7, 1);
                star(g2, 10, 9, 1);
            }
            case ES -> {
                stripes(g2, RED);
                g2.setColor(YELLOW);
                // The yellow band covers rows 4 to 10 and leaves red strips above and below it;
                // the two small rectangles overlap into a cross.
                g2.fillRect(0, 4, WIDTH, 7);
                g2.setColor(new Color(126, 45, 53));
                g2.fillRect(5, 6, 2, 4);
                g2.fillRect(4, 7, 4, 2);
            }
            case PT -> {
                stripes(g2, new Color(0, 153, 63));
                g2.setColor(YELLOW);
                // A diamond with its corners at the icon's left, top, right and bottom middles,
                // under a blue disc crossed by a white line.
                g2.fillPolygon(new int[] {2, 11, 20, 11}, new int[] {7, 1, 7, 14}, 4);
                g2.setColor(new Color(25, 64, 145));
                g2.fillOval(7, 3, 9, 9);
                g2.setColor(Color.WHITE);
                g2.drawLine(8, 6, 14, 8);
            }
            case DE -> stripes(g2, Color.BLACK, RED, new Color(255, 199, 26));
            case FR -> {
                stripes(g2, Color.WHITE);
                g2.setColor(new Color(0, 43, 127));
                g2.fillRect(0, 0, 7, HEIGHT);
                g2.setColor(RED);
                g2.fillRect(15, 0, 7, HEIGHT);
            }
            case JA -> {
                stripes(g2, Color.WHITE);
                g2.setColor(new Color(188, 0, 45));
                g2.fillOval(7, 3, 9, 9);
            }
            case PL -> stripes(g2, Color.WHITE, RED);
            case KO -> koreanFlag(g2);
        }
        // Alpha 70 gives a faint dark edge. The -1 is needed because drawRect spans one pixel more
        // than its width and height.
        g2.setColor(new Color(0, 0, 0, 70));
        g2.drawRect(0, 0, WIDTH - 1, HEIGHT - 1);
        g2.dispose();
    }

    /**
     * Integer division splits the height into bands and gives leftover pixels to the lower bands.
     * Three colours give rows 0–4, 5–9 and 10–14, two give 0–6 and 7–14, and one colour fills the
     * whole icon.
     */
    private static void stripes(Graphics2D g, Color... colors) {
        for (int i = 0; i < colors.length; i++) {
            int top = i * HEIGHT / colors.length;
            int bottom = (i + 1) * HEIGHT / colors.length;
            g.setColor(colors[i]);
            g.fillRect(0, top, WIDTH, bottom - top);
        }
    }

    private static void unionJack(Graphics2D g) {
        stripes(g, new Color(25, 48, 107));
        // Order matters because each fill covers what lies beneath it: wide white diagonals first,
        // thin red diagonals over them, then the white cross and the narrower red cross on top.
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(3));
        g.drawLine(0, 0, WIDTH, HEIGHT);
        g.drawLine(0, HEIGHT, WIDTH, 0);
        g.setColor(RED);
        g.setStroke(new BasicStroke(1));
        g.drawLine(0, 0, WIDTH, HEIGHT);
        g.drawLine(0, HEIGHT, WIDTH, 0);
        g.setColor(Color.WHITE);
        g.fillRect(8, 0, 6, HEIGHT);
        g.fillRect(0, 5, WIDTH, 5);
        g.setColor(RED);
        g.fillRect(9, 0, 4, HEIGHT);
        g.fillRect(0, 6, WIDTH, 3);
    }

    private static void koreanFlag(Graphics2D g) {
        stripes(g, Color.WHITE);
        g.setColor(new Color(27, 84, 164));
        g.fillOval(7, 3, 8, 8);
        g.setColor(RED);
        // A start of 0 with an extent of 180 fills the disc's upper half, because Java 2D arcs run
        // counterclockwise from three o'clock.
        g.fillArc(7, 3, 8, 8, 0, 180);
        g.setColor(Color.BLACK);
        // Each pass moves the four corner strokes one pixel along, giving three parallel lines per
        // corner.
        for (int i = 0; i < 3; i++) {
            g.drawLine(3 + i, 4 + i, 6 + i, 1 + i);
            g.drawLine(16 - i, 1 + i, 19 - i, 4 + i);
            g.drawLine(3 + i, 10 - i, 6 + i, 13 - i);
            g.drawLine(16 - i, 13 - i, 19 - i, 10 - i);
        }
    }

    private static void star(Graphics2D g, double cx, double cy, double radius) {
        Path2D path = new Path2D.Double();
        for (int i = 0; i < 10; i++) {
            // Ten vertices step by 36 degrees from straight up and alternate between the outer
            // radius and 0.43 of it. For radius 3 the inner points sit about 1.29 from the centre.
            double angle = Math.PI * i / 5 - Math.PI / 2;
            double distance = i % 2 == 0 ? radius : radius * 0.43;
            double x = cx + Math.cos(angle) * distance;
            double y = cy + Math.sin(angle) * distance;
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        path.closePath();
        g.fill(path);
    }
}
