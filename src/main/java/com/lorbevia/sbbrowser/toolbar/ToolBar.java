package com.lorbevia.sbbrowser.toolbar;

import com.lorbevia.sbbrowser.action.FileListButton;
import com.lorbevia.sbbrowser.action.HomeAction;
import com.lorbevia.sbbrowser.action.RefreshAction;
import com.lorbevia.sbbrowser.action.ToolAction;
import com.lorbevia.sbbrowser.filetree.FileTree;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Application's main toolbar
 */
public class ToolBar extends JToolBar {
  public JButton homeAction;
  public FileListButton fileAction;
  public JButton refreshAction;

  /**
   * Constructor for a new toolbar
   */
  public ToolBar() {
    super();
    setBorderPainted(false);
    setRollover(true);
  }

  /**
   * Constructor for a toolbar connected to a file tree
   *
   * @param tree the tree contains files and directories
   */
  public ToolBar(FileTree tree) {
    this();
    // The buttons appear in the order they are added: home, file list, refresh.
    homeAction = add(new HomeAction(tree));
    fileAction = new FileListButton(tree);
    add(fileAction);
    refreshAction = add(new RefreshAction(tree));
  }

  /**
   * Adds a button for the action, using the action's name as tooltip
   *
   * @param action the action
   * @return the created button
   */
  public JButton add(ToolAction action) {
    JButton button = super.add(action);
    button.setToolTipText(action.getName());
    // A one-pixel margin keeps the icon buttons compact.
    button.setMargin(new Insets(1, 1, 1, 1));
    button.setFocusPainted(false);
    add(button);
    return button;
  }

  /**
   * Adds a button for the action, placed right after neighbour or, if it is null, right before preNeighbour
   */
  public JButton add(ToolAction action, Component neighbour, Component preNeighbour) {
    JButton button = add(action);
    return add(button, neighbour, preNeighbour);
  }

  /**
   * Places the button right after neighbour or, if it is null, right before preNeighbour;
   * without both it goes to the end
   */
  public JButton add(JButton button, Component neighbour, Component preNeighbour) {
    // An index of -1 makes Container.add append, which is the default when neither neighbour is
    // given.
    int index = -1;
    if (neighbour != null) {
      // getComponentIndex returns -1 for a component not in the toolbar, so a missing neighbour
      // gives index 0 and puts the button first.
      index = getComponentIndex(neighbour) + 1;
    } else if (preNeighbour != null) {
      // A missing preNeighbour leaves index at -1, which appends the button at the end.
      index = getComponentIndex(preNeighbour);
    }
    // The button from add(ToolAction) is already in the toolbar, so re-adding it here moves it to
    // the index rather than adding a second copy.
    add(button, index);
    return button;
  }


  /**
   * Sets icon for the button if the button exists
   *
   * @param button the button
   * @param icon   the icon to set
   */
  public void setIcon(JButton button, Icon icon) {
    if (button != null) {
      button.setIcon(icon);
    }
  }

}
