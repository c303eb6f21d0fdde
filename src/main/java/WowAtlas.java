/*
 * One artwork image split into a 2×2 grid of tiles, numbered 0 and 1 on the top row and 2 and 3
 * below. tile returns a component that shows one tile scaled to cover its size. The two fractions
 * are the focus point of the crop: 0 keeps the left or top edge, 1 the right or bottom edge.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

final class WowAtlas {
    private final BufferedImage image;
    private final double focusX;
    private final double focusY;

    WowAtlas(String resource) {
        this(resource, .5, .5);
    }

    WowAtlas(String resource, double focusX, double focusY) {
        try (InputStream stream = WowAtlas.class.getResourceAsStream(resource)) {
            image = stream == null ? null : ImageIO.read(stream);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        if (image == null) throw new IllegalArgumentException("Artwork missing: " + resource);
        this.focusX = focusX;
        this.focusY = focusY;
    }

    JComponent tile(int index, int width, int height) {
        int tileWidth = image.getWidth() / 2, tileHeight = image.getHeight() / 2;
        int left = index % 2 * tileWidth, top = index / 2 * tileHeight;
        JComponent tile = new JComponent() {
            @Override protected void paintComponent(Graphics raw) {
                Graphics2D g = (Graphics2D) raw.create();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.clipRect(0, 0, width, height);
                // Cover scaling: the larger ratio fills both axes, and the focus point decides
                // which part of the overflow is cut off.
                double scale = Math.max((double) width / tileWidth, (double) height / tileHeight);
                int drawnWidth = (int) Math.ceil(tileWidth * scale), drawnHeight = (int) Math.ceil(tileHeight * scale);
                int x = (int) -((drawnWidth - width) * focusX), y = (int) -((drawnHeight - height) * focusY);
                g.drawImage(image, x, y, x + drawnWidth, y + drawnHeight,
                        left, top, left + tileWidth, top + tileHeight, null);
                g.dispose();
            }
        };
        Dimension size = new Dimension(width, height);
        tile.setPreferredSize(size);
        tile.setMinimumSize(size);
        tile.setMaximumSize(size);
        return tile;
    }
}
