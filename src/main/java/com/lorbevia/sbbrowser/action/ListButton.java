/*
 * Split button made of a label showing the current action's icon and an ArrowButton that opens a
 * popup with one MenuItem per action. Clicking the button body runs the current action, set
 * through setAction. Picking a menu item runs that action and makes it current through
 * actionChange. The arrow and popup appear only when there are two or more actions.
 */
package com.lorbevia.sbbrowser.action;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * List Button
 */
public class ListButton extends JButton {

    private JLabel label = new JLabel();
    private JPopupMenu popup = new JPopupMenu();
    /**
     * The arrow gets the same popup that setActions fills and clears.
     */
    private ArrowButton arrow = new ArrowButton(popup);
    private ToolAction[] actions;

    public ListButton() {
        this(null);
    }

    public ListButton(ToolAction[] actions) {
        super();

        setMargin(new Insets(1, 1, 1, 1));
        setFocusPainted(false);

        // Minimum and maximum sizes are pinned to the preferred size, so the button neither
        // stretches nor shrinks in its container.
        setLayout(new BorderLayout() {
            public Dimension minimumLayoutSize(Container target) {
                return super.preferredLayoutSize(target);
            }

            public Dimension maximumLayoutSize(Container target) {
                return super.preferredLayoutSize(target);
            }
        });

        add(label);
        add(arrow, BorderLayout.EAST);
        setActions(actions);
    }

    public void reloadActions() {
        setActions(actions);
    }
    
    public void setActions(ToolAction[] actions) {
        this.actions = actions;

        popup.removeAll();
        // Resets the current action to the first one, so replacing or reloading the actions drops
        // any earlier choice.
        actionChange(null);
        // With a single action, the popup stays empty and actionChange hides the arrow.
        if ((actions != null) && (actions.length > 1)) {
            for (ToolAction action : actions) {
                popup.add(new MenuItem(action, this));
            }
        }
    }

    /**
     * Arrow visibility is set before setAction because setIcon reads it when it sizes the blank
     * placeholder icon.
     */
    public void actionChange(ToolAction pAction) {
        if ((actions != null) && (actions.length > 1)) {
            arrow.setVisible(true);
        } else {
            arrow.setVisible(false);
        }

        ToolAction cAction = (pAction != null)     ? pAction :
                           ((actions != null) ? actions[0] : null);
        setAction(cAction);
        setToolTipText((cAction != null) ? cAction.getName() : null);
        // Text is cleared after setAction, so only icons show and the action's name appears as the
        // tooltip.
        setText(null);
    }

    /**
     * The real icon goes to the inner label. The button's own icon is a transparent image that
     * only reserves space: label icon width, plus the arrow icon width and 2 when the arrow shows.
     * Example: a 16-pixel icon with a visible arrow gives a blank image 16 + arrow width + 2 wide
     * and 16 high.
     */
    public void setIcon(Icon icon) {
        label.setIcon(icon);
        int width = ((icon != null) ? icon.getIconWidth() : 16) +
                ((arrow.isVisible()) ? arrow.getIcon().getIconWidth() + 2 : 0);
        int height = ((icon != null) ? icon.getIconHeight() : 16);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        super.setIcon(new ImageIcon(image));
    }
}
