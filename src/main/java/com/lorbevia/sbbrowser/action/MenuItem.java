/*
 * Popup entry that shows an action's name and icon in a child label, runs the action when chosen
 * and, if built with a ListButton, makes that action the button's current one. setArmed switches
 * the label between the menu foreground and the selection foreground, because the label does not
 * follow the item's highlight by itself.
 */
package com.lorbevia.sbbrowser.action;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 * Menu item
 */
public class MenuItem extends JMenuItem {

    private JLabel label = new JLabel();
    private ToolAction action;
    private Color fore = UIManager.getColor("MenuItem.foreground");
    private Color selFore = UIManager.getColor("MenuItem.selectionForeground");
    private ListButton parent;

    public MenuItem(ToolAction a) {
        action = a;
        label.setText(action.getName());
        label.setIcon(action.getIcon());
        label.setForeground(fore);
        // The item's own foreground is set to its background, so anything it paints in that colour
        // stays invisible behind the label.
        setForeground(getBackground());

        setLayout(new BorderLayout());
        add(label);

        // Preferred size is the label's preferred size plus the item's insets. Example: an 80x18
        // label with 2-pixel insets on every side gives 84x22.
        Insets i = getInsets();
        Dimension d = new Dimension(label.getPreferredSize().width + i.left + i.right,
              label.getPreferredSize().height + i.top + i.bottom);
        setPreferredSize(d);

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                action.actionPerformed(e);
                // parent is null when the one-argument constructor is used. It is still null
                // during construction and is set only after this(a) returns, but it is read only
                // on click.
                if (parent != null) {
                    parent.actionChange(action);
                }
            }
        });
    }

   public MenuItem(ToolAction a, ListButton parent) {
        this(a);
        this.parent = parent;
    }

    public void setArmed(boolean b) {
        super.setArmed(b);
        if (getModel().isArmed()) {
            label.setForeground(selFore);
        } else {
            label.setForeground(fore);
        }
    }
}
