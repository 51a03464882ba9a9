package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Container that manages child ChoiceItem objects.
 * The logical selected state of a ChoiceItem is controlled by this Container.
 *
 * @see Container
 * @see ChoiceItem
 */
public final class ChoiceList extends Container implements FormField, ItemCommandListener {

  /**
   * Command labels are unicode escapes; the select and deselect commands share priority 10, the
   * select-all pair shares priority 9.
   */
  private static Command selectCommand = new Command("\u9009\u62e9", Command.ITEM, 10);
  private static Command deselectCommand = new Command("\u53d6\u6d88\u9009\u62e9", Command.ITEM, 10);
  private static Command selectAllCommand = new Command("\u5168\u90e8\u9009\u62e9", Command.ITEM, 9);
  private static Command deselectAllCommand = new Command("\u5168\u90e8\u53d6\u6d88", Command.ITEM, 9);
  /**
   * Shared by every ChoiceList and drawn once, so it keeps the fill colour of the list that first
   * laid out an inline choice.
   */
  private static Image markerImage;

  private ItemCommandListener choiceListener;
  private Command actionCommand;
  public String label;
  public boolean cyclic;
  private boolean showSelectCommands = true;
  private boolean implicit;
  protected boolean multiple;
  private boolean inlineMode;
  private boolean collapsed;
  private boolean pendingClose;
  private int dropState = 0;
  private boolean pendingPress;
  private int choiceType;
  private int selectedIndex = -1;
  private IconItem inlineItem;  // drop down item shown in inline mode
  private int fillColor = 0xffffff;
  private int inlineHeight;
  private int savedWidth;
  private int savedHeight;
  private int savedParentIndex;
  public int minIndex;
  public int maxIndex;
  public String description;
  /** Script run when the selection changes */
  public String changeAction;
  public boolean embedded;
  public boolean stretched;
  public ScrollableScreen ownerScreen;
  private ScrollBar scrollBar;
  private boolean scrollBarBeside;
  private int scrollBarGap;
  private ItemStyle overrideStyle;
  private ItemStyle savedScrollBarStyle;

  /**
   * Creates an empty list of choices.
   * @param label A string label for the Container.
   * @param choiceType The type of choice.
   */
  public ChoiceList(String label,
                    int choiceType,
                    ItemStyle rootStyle) {
    // An empty label array yields no items, so the list starts with selectedIndex -1.
    this(label, choiceType, new String[] {}, null, rootStyle, false);
  }

  private ChoiceList(String label,
                    int choiceType,
                    String[] choiceLabels,
                    Image[] imageChoices,
                    ItemStyle rootStyle,
                    boolean selectionImpliesAction) {
    // The image array and selectionImpliesAction are not passed on: items are built without images
    // and IMPLICIT is rejected by the chained constructor.
    this(label, choiceType, createItems(choiceLabels, null, choiceType, rootStyle), rootStyle, false);
  }

  /**
   * Creates a Layout that holds ChoiceItems.
   * @param label A string label for the Container.
   * @param choiceType The type of choice, one of:<br>
   * <ul>
   * <li>EXCLUSIVE - Choices are mutually exclusive.</li>
   * <li>MULTIPLE - Any number of choices can be selected.</li>
   * <li>POPUP - Mutually exclusive choices displayed inline as a drop down.</li>
   * <li>IMPLICIT - Only allowed when selectionImpliesAction is set.</li>
   * </ul>
   */
  public ChoiceList(String label,
                    int choiceType,
                    ChoiceItem[] choiceItems,
                    ItemStyle rootStyle,
                    boolean selectionImpliesAction) {
    super(label, false, rootStyle, -1);
    itemType = 9;
    cyclic = false;
    minIndex = -1;
    maxIndex = -1;

    if (choiceType == Choice.EXCLUSIVE) {
      // no special-case action needed
    } else if (choiceType == Choice.MULTIPLE) {
      multiple = true;

      if (showSelectCommands) {
        addCommand(selectAllCommand);
      }
    } else if (choiceType == Choice.POPUP) {
      // POPUP starts collapsed, showing only the one-line drop down item; expandInline opens the
      // full list.
      inlineMode = true;
      collapsed = true;
      inlineItem = new IconItem(null, null, rootStyle);
      inlineItem.setFlags(8);
      inlineItem.focusMode = 2;
      // The drop down item is not appended to items, so it never counts as a choice or takes an
      // index.
      inlineItem.parent = this;
    } else if (choiceType == Choice.IMPLICIT && selectionImpliesAction) {
      implicit = true;
      focusPending = true;
    } else {
      throw new IllegalArgumentException();
    }

    // Set only after the branches, so appendItem below already sees the final type and mode flags.
    this.choiceType = choiceType;

    // setup the coll containing the ChoiceItems which make up this ChoiceList.
    if (choiceItems != null) {
      for (int i=0; i<choiceItems.length; i++) {
        appendItem(choiceItems[i]);
      }
    }
  }

  // create and set up the ChoiceItem objs for this ChoiceList.
  protected static ChoiceItem[] createItems(String [] choiceLabels,
                          Image[] imageChoices,
                          int choiceType,
                          ItemStyle rootStyle) {
    // Image count must match label count; a null image array means no images. A null label array
    // throws NullPointerException.
    if ((imageChoices != null) && (imageChoices.length != choiceLabels.length)) {
      throw new IllegalArgumentException();
    }

    ChoiceItem [] choiceItems = new ChoiceItem[choiceLabels.length];
    for (int i=0; i<choiceLabels.length; i++) {
      Image iTmp = null;
      if (imageChoices != null) {
        iTmp = imageChoices[i];
      }
      choiceItems[i] = new ChoiceItem(choiceLabels[i], iTmp, choiceType, rootStyle);
    }

    return choiceItems;
  }

  // What derived classes should call to add a ChoiceItem to the ChoiceList
  public final int appendItem(ChoiceItem choiceItem) {
    // The returned index is the item's position after appending, i.e. size minus one.
    append(choiceItem);

    int iPos = items.size() - 1;

    // EXCLUSIVE keeps at most one selected item: a preselected newcomer clears the earlier one and
    // takes selectedIndex.
    if (choiceType == Choice.EXCLUSIVE && choiceItem.selected) {
      if (selectedIndex != -1) {
        ((ChoiceItem)getItem(selectedIndex)).setSelected(false);
      }
      selectedIndex = iPos;
    }

    // In MULTIPLE mode each item gets the matching select or deselect action command and reports
    // its commands back to this list.
    if (multiple) {
      updateItemSelection(choiceItem, choiceItem.selected);
      choiceItem.setListener(this);
    }

    // The first item of a POPUP list becomes the shown caption and index 0 is selected by default,
    // even if it is not marked selected.
    if (inlineMode && collapsed && selectedIndex == -1) {
      inlineItem.setText(choiceItem.getText());
      selectedIndex = 0;
    }

    return iPos;
  }

  /**
   * Gets the index number of the currently selected element.
   * Only valid for Choice.EXCLUSIVE & Choice.IMPLICIT
   * If the List is empty, the return value is -1.
   * @return Returns the index number of the current selected element
   */
  public final int getSelectedIndex() {
    // MULTIPLE has no single selection, so -1 is returned; an empty list also gives -1.
    if (multiple || items.size() == 0) return -1;
    // In IMPLICIT mode the focused row counts as the selection.
    if (implicit && focusedIndex != -1) {
      return focusedIndex;
    }
    return selectedIndex;
  }

  public final void setItemSelected(int index,
                                    boolean selected) {
    // MULTIPLE toggles only the given item; other modes ignore deselection and move the single
    // selection.
    if (multiple) {
      ChoiceItem ci = (ChoiceItem)items.get(index);
      updateItemSelection(ci, selected);
    } else {
      if (!selected) {
        return;
      }
      if (selectedIndex != -1) {
        ChoiceItem ci = (ChoiceItem)items.get(selectedIndex);
        ci.setSelected(false);
      }
      ChoiceItem ci = (ChoiceItem)items.get(index);
      ci.setSelected(true);
      selectedIndex = index;
      // When attached but not yet sized, the scroll is deferred through focusPending until layout.
      if (attached) {
        if (layoutValid) {
          focusItem(index, ci, 0);
        } else {
          focusPending = true;
          pendingFocusIndex = index;
        }
      }
      if (inlineMode) {
        inlineItem.setText(ci.getText());
      }
    }
    // Any change to a laid-out list forces a fresh layout, because the selection images may change
    // item sizes.
    if (layoutValid) {
      layoutValid = false;
      relayout();
    }
  }

  protected final void collapse() {
    if (inlineMode && !collapsed) {
      collapseInline();
    }
  }

  public final void paint(int x, int y, int w, int h, Graphics g)
  {
    if (inlineMode && collapsed) {
      // The caption is shrunk to the height minus width when that is less than its content width;
      // this can be negative.
      int span = h - w;
      if (span < inlineItem.width) {
        inlineItem.sizeChanged(span, span);
      }
      inlineItem.paint(x, y, w, h, g);
    } else {
      super.paint(x, y, w, h, g);
    }
  }


  protected final void sizeChanged(int w, int h) {
    super.sizeChanged(w, h);
    if (inlineMode && !collapsed) {
      // While the list is open, totals grow by the saved drop down size minus the current content
      // size, so the area that containsPoint tests stays covered.
      itemWidth += savedWidth - width;
      itemHeight += savedHeight - height;
    }
  }

  protected final void layout(int dx, int dy) {
    super.layout(dx, dy);
    if (inlineMode) {
      if (inlineItem.icon == null) {
        inlineItem.setIcon(getAccessoryImage());
      }

      if (collapsed) {
        // Set up the drop down portion of an INLINE choice
        if (inlineItem.getText() == null) {
          if (items.size() > 0) {
            ChoiceItem ci = (ChoiceItem)items.get(0);
            inlineItem.setText(ci.getText());
          }
        }

        if (!inlineItem.layoutValid) {
          // Horizontal padding, border and margin on both sides; the same sum is added to both
          // dimensions.
          int extra = paddingLeft
                        + borderWidth
                        + marginLeft
                        + paddingRight
                        + borderWidth
                        + marginRight;
          inlineItem.sizeChanged(dx+extra, dy+extra);
        }
        // -9999 places the focus rectangle off screen while only the caption shows.
        focusX = -9999;
      } else {
        // Content size is saved while the full list is showing so the inline item can be sized
        // against it later.
        savedWidth = width;
        savedHeight = height;
      }

      inlineHeight = height + paddingTop + paddingBottom;
      if (!scrollBarBeside && scrollBar != null) {
        inlineHeight += scrollBar.height + scrollBarGap;
      }

      width = inlineItem.width;

      // scrollBar is dereferenced in both branches, so inline mode needs a scroll bar by this
      // point.
      if (!scrollBarBeside) {
        if (scrollBar.width > width) {
          width = scrollBar.width;
        }
      } else {
        width += scrollBar.width;
      }

      height = inlineItem.height;
    }
  }

  // Down arrow marker shown beside an inline choice, created once and shared.
  private Image getAccessoryImage() {
    if (markerImage == null) {
      // The 9x12 image is filled with 10x13, which reaches past its edges so every pixel is
      // covered.
      markerImage = Image.createImage(9, 12);
      Graphics g = markerImage.getGraphics();
      g.setColor(fillColor);
      g.fillRect(0, 0, 10, 13);
      g.setColor(0);
      // A top rule followed by a downward arrow: a three-pixel stem widening into a head at rows 7
      // and 8.
      g.drawLine(0, 0, 9, 0);
      g.drawLine(3, 3, 3, 9);
      g.drawLine(4, 3, 4, 10);
      g.drawLine(5, 3, 5, 9);
      g.drawLine(2, 8, 6, 8);
      g.drawLine(1, 7, 7, 7);
    }
    return markerImage;
  }

  /**
   * Returns to the one-line caption state and gives the parent back the focus index saved when the
   * list opened.
   */
  private void collapseInline() {
    collapsed = true;
    if (parent instanceof Container) {
      ((Container)parent).focus(savedParentIndex, false);
      focusX = -9999;
    }
    layoutValid = false;
  }

  /**
   * Opens the full list: stores the parent's focus, then puts focus and the focus rectangle on the
   * selected row.
   */
  private void expandInline() {
    if (!collapsed) {
      return;
    }

    if (parent instanceof Container) {
      savedParentIndex = ((Container)parent).getFocusedIndex();
    }

    collapsed = false;
    focus(selectedIndex, false);

    if (selectedIndex != -1) {
      Item ci = (Item)items.get(selectedIndex);
      focusY = ci.posY;
      focusHeight = ci.itemHeight;
      focusX = ci.posX;
      focusWidth = ci.itemWidth;
    }

    layoutValid = false;
    // The total height is set to the caption height measured in layout.
    itemHeight = inlineHeight;
  }

  protected final boolean handleKey(int keyCode, int actionCode) {
    boolean consumed = false;

    // With no items, ChoiceItem handling is skipped, since focusedItem may be unset.
    if (items.size() == 0) {
      return super.handleKey(keyCode, actionCode);
    }

    // While only the caption shows, the base class does not see the key, so keys cannot move focus
    // through hidden rows.
    if (!inlineMode || !collapsed) {
      consumed = super.handleKey(keyCode, actionCode);
    }

    if (!consumed) {
      ChoiceItem ci = (ChoiceItem)focusedItem;
      if (inlineMode && collapsed &&
          actionCode == Canvas.FIRE &&
          keyCode != Canvas.KEY_NUM5) {
        press();
        return true;
      } else if (actionCode == Canvas.FIRE &&
          keyCode != Canvas.KEY_NUM5 &&
          ci != null) {
        ci.press();
        return true;
      } else if (keyCode >= Canvas.KEY_NUM1 &&
                 keyCode <= Canvas.KEY_NUM9) {
        // Digit keys are returned unconsumed so other handlers can use them.
        return false;
      }
      // Any other unconsumed key on an open list is swallowed and sets pendingClose, so the next
      // non-FIRE key passed to handleFireKey returns to the caption state.
      if (inlineMode && !collapsed) {
        pendingClose = true;
        consumed = true;
      }
    }
    return consumed;
  }

  private void updateItemSelection(ChoiceItem ci,
                                   boolean selected) {
    ci.setSelected(selected);

    if (multiple) {
      if (selected) {
        ci.removeCommand(selectCommand);
        if (showSelectCommands) {
          ci.setDefaultCommand(deselectCommand);
        }
      } else {
        ci.removeCommand(deselectCommand);
        if (showSelectCommands) {
          ci.setDefaultCommand(selectCommand);
        }
      }
    }
  }

  protected final boolean handleKeyPress(int keyCode, int actionCode) {
    if (actionCode == Canvas.FIRE &&
        keyCode != Canvas.KEY_NUM5) {
      ChoiceItem ci = (ChoiceItem)focusedItem;
      if (ci != null) {
        if (!inlineMode || !collapsed) {
          // Set true by default so MULTIPLE toggles always notify; in single mode a repeat FIRE on
          // the selected row does nothing.
          boolean firingSelectCommand = true;
          if (multiple) {
            updateItemSelection(ci, !ci.selected);
          } else {
            if (selectedIndex != focusedIndex ||
                !ci.selected) {
              setItemSelected(focusedIndex, true);
              firingSelectCommand = true;
            }else {
              // already selected, nothing changes
              firingSelectCommand = false;
            }
          }


          if (choiceType != Choice.IMPLICIT && firingSelectCommand) {
            notifyStateChanged();
          }

          // The implicit action command fires only on release of a pressed item; actionCommand, if
          // set, takes the place of SELECT_COMMAND.
          if (ci.pressed) {
            ci.release();
            ScrollableScreen s;
            if (implicit &&
                (s = getScreen()) != null &&
                showSelectCommands) {
              Command command = actionCommand == null ?
                  ChoiceScreen.SELECT_COMMAND : actionCommand;
              s.fireCommand(command);
            }
          }
        }
      }

      // FIRE toggles the inline state; from the caption it opens the list, and from the open list
      // it releases and returns to the caption.
      if (inlineMode) {
        if (collapsed) {
          release();
          expandInline();
        } else {
          collapseInline();
        }
      }

      return true;
    } else if (pendingClose) {
      pendingClose = false;
      collapseInline();
      return true;
    }
    return super.handleKeyPress(keyCode, actionCode);
  }

  protected final boolean handlePress(int px, int py) {
    boolean consumed = super.handlePress(px, py);
    // Pointer coordinates are made relative to the scrolled content, so the hit test uses the
    // item's own position.
    int relY = py - (scrollOffset + insetY);
    int relX = px - insetX;
    boolean on = (consumed || Item.hitTest(relX, relY, focusedItem));
    if (on) {
      // accumulate with the result of the base class
      pendingPress = true;
      consumed |= handleKey(-1, Canvas.FIRE);
    }
    return consumed;
  }

  protected final boolean handleRelease(int relX, int relY) {
    if (inlineMode && collapsed) {
      // On the caption, a release inside the caption opens the list; outside it, the release is
      // left to other handlers.
      if (containsPoint(relX,relY)) {
        expandInline();
        return true;
      } else {
        return false;
      }
    } else if (pendingPress) {
      pendingPress = false;
      boolean consumed = handleKeyPress(-1, Canvas.FIRE);
      if (consumed) {
        return true;
      }
    }

    boolean consumed = super.handleRelease(relX, relY);
    if (!consumed && inlineMode && !collapsed) {
      collapseInline();
      consumed = true;
    }
    return consumed;
  }

  public final boolean containsPoint(int relX, int relY) {
    if (inlineMode && !collapsed) {
      // While the list is open, the hit area grows by the caption size minus current content,
      // matching the totals added in sizeChanged.
      if (relY < 0 || relY > itemHeight+(savedHeight-height) ||
          relX < 0 || relX > itemWidth+(savedWidth-width)) {
        return false;
      }
      return true;
    } else {
      return super.containsPoint(relX, relY);
    }
  }

  public final void setActionCommand(Command command) {
    // MULTIPLE replaces the item select command; other types replace the default select command
    // and any earlier action command.
    if (choiceType == Choice.MULTIPLE) {
      removeCommand(selectCommand);
    } else {
      // remove the default select command
      removeCommand(ChoiceScreen.SELECT_COMMAND);
      // remove the old command if there is one
      if (actionCommand != null) {
        removeCommand(actionCommand);
      }
    }
    // keep the previous listener if none was set yet
    if (choiceListener == null) choiceListener = commandListener;
    // add the real command
    addCommand(command);
    actionCommand = command;
    defaultCommand = command;
    // set ourselves as the listener so that when the real command is invoked we can forward it
    commandListener = this;
  }

  /**
   * Set the style for this ChoiceList.
   * This method can be called again and again to change styles on the fly.
   * @param newRootStyle The root style of the new list style.
   */
  public final void setStyle(ItemStyle newRootStyle) {
    if (inlineMode) {
      // A list that is open is briefly put in the caption state so the style applies there, then
      // opened again and refreshed at the end.
      boolean wasCollapsed = true;
      if (collapsed) {
        inlineItem.applyStyle(newRootStyle);
      } else {
        collapsed = true;
        wasCollapsed = false;
      }
      applyStyle(newRootStyle);

      ScrollableScreen s = getScreen();
      if (s != null) {
        s.refreshItem(this);
      }

      // Sub-style 3 styles the scroll bar; without it the theme scroll style is used.
      ItemStyle drop = newRootStyle != null ? (ItemStyle) newRootStyle.getObject(3) : null;
      if (drop == null) drop = Theme.scrollStyle;
      if (scrollBar != null && drop != null && scrollBar.style != drop) {
        scrollBar.applyStyle(drop);
      }
      if (!wasCollapsed) {
        collapsed = false;
        refresh();
      }
    } else {
      super.setStyle(newRootStyle);
    }
    invalidate();
  }


  /**
   * Swap the new ChoiceList style for the previous one.
   * @return the previous style
   */
  protected final ItemStyle swapStyle(ItemStyle newStyle, int type) {
    if (inlineMode && collapsed) {
      // A set override style takes precedence over the style passed in.
      if (overrideStyle != null) {
        newStyle = overrideStyle;
      }
      ItemStyle tmp = style;
      inlineItem.applyStyle(newStyle);
      applyStyle(newStyle);


      ItemStyle tmp1;
      if (scrollBar != null && (tmp1 = (ItemStyle)newStyle.getObject(3)) != null) {

        savedScrollBarStyle = scrollBar.style;
        scrollBar.applyStyle(tmp1);
      }

      // The style in effect before the swap is returned, so the caller can swap it back.
      return tmp;
    } else {
      return super.swapStyle(newStyle, type);
    }
  }

  /**
   * Updates the style for the ChoiceList.
   */
  public final void updateStyle(ItemStyle newStyle, boolean force) {
    super.updateStyle(newStyle, force);

    if (inlineMode && inlineItem != null) {
      inlineItem.applyStyle(newStyle);
    }

    // Only EXCLUSIVE lists get the default select command when select commands are shown.
    if (choiceType != Choice.MULTIPLE &&
        choiceType == Choice.EXCLUSIVE &&
        showSelectCommands) {
      addCommand(ChoiceScreen.SELECT_COMMAND);
    }
    commandListener = this;
  }

  // ChoiceItem's will fire commands to us, notify our listener of interested selections

  public final void onCommand(Command command, Item item) {
    if (item == this) {
      handleCommand(command);
    }
  }

  protected final boolean handleCommand(Command command) {
    if (command == ChoiceScreen.SELECT_COMMAND ||
        command == selectCommand ||
        command == actionCommand) {
      // Acting on the focused row; with no focus, an open inline list just returns to its caption.
      if (focusedIndex != -1) {
        setItemSelected(focusedIndex, true);
        // An open inline list reports no change; a change is reported only with the caption
        // showing, or for non-inline lists.
        if (choiceType != Choice.IMPLICIT &&
            (!inlineMode || collapsed)) {
          notifyStateChanged();
        }
        if (inlineMode) {
          if (collapsed) {
            expandInline();
          } else {
            collapseInline();
          }
          relayout();
        }

        // For IMPLICIT lists false is returned so the command also reaches the screen's own
        // handling.
        if (!implicit) {
          return true;
        } else {
          return false;
        }
      }
      if (inlineMode && collapsed) {
        expandInline();
        return true;
      }
    } else if (command == deselectCommand) {
      if (focusedIndex != -1) {
        setItemSelected(focusedIndex, false);
        if (choiceType != Choice.IMPLICIT &&
            (!inlineMode || collapsed)) {
          notifyStateChanged();
        }
        return true;
      }
    } else if (command == selectAllCommand) {
      // The select-all and deselect-all commands swap places, so only one is offered at a time.
      removeCommand(selectAllCommand);
      addCommand(deselectAllCommand);
      for (int i=0; i<items.size(); i++) {
        setItemSelected(i, true);
      }
      if (layoutValid) {
        layoutValid = false;
        relayout();
      }
      return true;
    } else if (command == deselectAllCommand) {
      removeCommand(deselectAllCommand);
      addCommand(selectAllCommand);
      for (int i=0; i<items.size(); i++) {
        setItemSelected(i, false);
      }
      if (layoutValid) {
        layoutValid = false;
        relayout();
      }
      return true;
    } else if (choiceListener != null) {
      choiceListener.onCommand(command, this);
      return true;
    }
    return super.handleCommand(command);
  }

  /**
   * Set the listener for this ChoiceList.
   * @param listener an ItemCommandListener which will receive commands
   * not handled by the ChoiceList.
   */
  public final void setListener(ItemCommandListener listener) {
    choiceListener = listener;
  }

  /**
   * Get the label for this ChoiceList.
   * @return text label for this ChoiceList
   */
  public final String getName() {
    return label;
  }

  /**
   * Returns the text of the selected choices; for multiple choice lists
   * each text is followed by a comma.
   *
   * @return the selected items
   */
  public final String getValue() {
    boolean[] flags = new boolean[items.size()];
    // This check never holds, since flags was just sized to items.size().
    if (flags.length < items.size()) {
      throw new IllegalArgumentException();
    }
    Object[] oArray = items.toArray(new ChoiceItem[items.size()]);
    ChoiceItem[] ciArray = (ChoiceItem[])oArray;

    int selectedCount = 0;
    for (int i=0; i<ciArray.length; i++) {
      ChoiceItem ci = ciArray[i];
      // In IMPLICIT mode the focused row counts as selected even if it is not marked selected.
      if (ci.selected || (implicit && i == focusedIndex)) {
        flags[i] = true;
        selectedCount++;
      } else {
        flags[i] = false;
      }
    }

    String rval = "";
    for (int i=0; i<flags.length;i++) {
      if (flags[i]) {
        // Multiple gives "a,b," with a trailing comma; otherwise the last selected text wins. No
        // selection gives "".
        if (multiple) {
          rval += getItemText(i) + ",";
        } else {
          rval = getItemText(i);
        }
      }
    }
    return rval;
  }

  /**
   * Selects the choices whose text matches the given string.
   * For multiple choice lists the string is a comma separated list of texts.
   * @param strTmp A string that matches a label in the List.
   */
  public final void selectByText(String strTmp) {
    if (strTmp == null) {
      return;
    }
    // For IMPLICIT lists a matching row also takes focus before being selected; with no match, the
    // single-choice search below runs.
    if (choiceType == Choice.IMPLICIT) {
      for (int i=0; i<items.size(); i++) {
        ChoiceItem ci = (ChoiceItem)items.get(i);
        if (ci.getValue().equals(strTmp)) {
          focusedIndex = i;
          focusedItem = ci;
          setItemSelected(i, true);
          return;
        }
      }
    }
    if (!multiple) {
      for (int i=0; i<items.size(); i++) {
        ChoiceItem ci = (ChoiceItem)items.get(i);
        if (ci.getValue().equals(strTmp)) {
          setItemSelected(i, true);
          return;
        }
      }
    } else {
      // split the comma separated list of texts
      int idx_l = 0;
      // A comma inside an item's text cannot be matched, since texts are split on every comma;
      // "a,,b" yields "a", "" and "b".
      int idx_r = strTmp.indexOf(",", 0);
      ObjectList subset = new ObjectList();
      while (idx_r != -1) {
        String itemKey = strTmp.substring(idx_l, idx_r);
        subset.add(itemKey);
        idx_l = idx_r + 1;
        idx_r = strTmp.indexOf(",", idx_l);
      }
      // the text after the last comma
      String itemKey = strTmp.substring(idx_l);
      subset.add(itemKey);

      boolean[] flags = new boolean[items.size()];
      for (int i=0; i<items.size(); i++) {
        ChoiceItem ci = (ChoiceItem)items.get(i);
        if (subset.contains(ci.getValue())) {
          flags[i] = true;
        }
      }
      ChoiceItem[] choiceArray = null;
      boolean[] flags1 = flags;
      if (flags1 == null ||
          flags1.length == 0) {
      } else {
        if (flags1.length < items.size()) {
          throw new IllegalArgumentException();
        }
        // Inside the multiple branch this is never true, so every item gets its flag.
        if (!multiple) {
          // remember there is only one index in the array that is true
          int selectedIndex = 0;
          for (int i=0; i<flags.length; i++) {
            if (flags1[i]) {
              selectedIndex = i;
              break;
            }
          }
          if (selectedIndex > items.size()) {
            selectedIndex = 0;
          }
          setItemSelected(selectedIndex, true);
        } else {
          Object [] oArray = items.toArray(new ChoiceItem[items.size()]);
          choiceArray = (ChoiceItem[])oArray;
          for (int i=0; i<choiceArray.length; i++) {
            updateItemSelection(choiceArray[i], flags1[i]);
          }
        }
        if (layoutValid) {
          layoutValid = false;
          relayout();
        }
      }
      return;
    }
  }

  private String getItemText(int index) {
    ChoiceItem ci = (ChoiceItem)items.get(index);
    return ci.getValue();
  }

  public final void onHide() {
  }

  /**
   * Resets the choice list to its defaults
   */
  public final void reset() {
    super.reset();

    // Layout mode 3 matches the mode ChoiceItem sets for itself.
    focusMode = 3;

    layoutValid = false;

    selectedIndex = -1;
  }

  public final boolean needsSign() {
    return cyclic;
  }

  public final int getEncryptType() {
    return minIndex;
  }

  public final int getKeyType() {
    return maxIndex;
  }

  /**
   * Clears the selection.
   */
  public final void clearValue() {
    for (int i = 0; i < items.size(); i++) {
      ((ChoiceItem)items.get(i)).setSelected(false);
    }
    selectedIndex = -1;
  }
}
