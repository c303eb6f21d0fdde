/*
 * Draws a scroll bar with custom track and thumb colors and no visible arrows, by supplying
 * zero-sized buttons where the arrows would be.
 */
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

/** Без стрілок; лише трек і повзунок. */
class HiddenArrowScrollBarUI extends BasicScrollBarUI {
    @Override
    protected void configureScrollBarColors() {
        trackColor = new Color(20, 35, 51);
        thumbColor = new Color(73, 120, 150);
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return hiddenArrow();
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return hiddenArrow();
    }

    /**
     * A zero preferred size gives the button no room in the scroll bar layout, so the track spans
     * the full length.
     */
    private JButton hiddenArrow() {
        JButton button = new JButton();
        button.setPreferredSize(new Dimension(0, 0));
        return button;
    }
}
