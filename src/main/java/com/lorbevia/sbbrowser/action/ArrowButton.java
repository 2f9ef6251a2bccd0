/*
 * Small drop-down trigger that opens the given popup menu just under its parent container. It
 * draws a grey one-pixel border only while the mouse is over it, and loads its icon from
 * arrow.gif, which is resolved relative to this class's package.
 */
package com.lorbevia.sbbrowser.action;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.border.MatteBorder;

/**
 * Arrow button for list
 */
public class ArrowButton extends JButton {

    public ArrowButton (final JPopupMenu popup) {
        ImageIcon icon = new ImageIcon(getClass().getResource("arrow.gif"));
        
        setIcon(icon);
        setFocusPainted(false);
        setBorder(new MatteBorder(1, 1, 1, 1, Color.GRAY));
        setBorderPainted(false);

        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                setBorderPainted(true);
                repaint();
            }
            public void mouseExited(MouseEvent e) {
                setBorderPainted(false);
                repaint();
            }
        });

        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The popup opens at x 0 and y equal to the parent's height, so its top-left
                // corner sits at the parent's bottom-left corner: it hangs under the whole
                // ListButton, not just under the arrow.
                popup.show(getParent(), 0, getParent().getHeight());
            }
        });
    }
}
