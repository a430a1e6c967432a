/*
 * Drives a group of in-game menu screens on a 240x320 canvas. These are a five-tab panel (player
 * stats, equipped items, team pets, accepted quests, achievements) and several NPC-opened screens:
 * shops, fusion, depot, quest offers and a stage picker. render is called once per frame. It first
 * runs any fully specified action held in pendingArgs, then rebuilds activeGrid, currentSlots and
 * selectedItem from gridIndex, slotRow and slotIndex, and draws the screen chosen by screenMode
 * and then the overlay chosen by subMode. Drawing and key handling are interleaved: each draw
 * method also reads keys through host and changes the cursor and mode fields. An action is built
 * over several frames: the action menu, confirm dialog and quantity picker each fill one slot of
 * pendingArgs, and executePending runs it once actionSlotTable says every required slot is set.
 * loadImages must run before the first render, and readState must read the slot lists and quest
 * state in the order writeState writes them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class PetScreen
{
    /**
     * Loads the quest script once at construction. The same instance is also reached through
     * Game.petScreen.taskScript to report item counts, so quest progress moves with buying,
     * selling, depositing and fusion done here.
     */
    public QuestManager taskScript = null;

    /**
     * Animated header strip behind the tab titles. drawTaskList sets its action to ACTION_FIRST
     * (idle), +1 or +2 (slide out) and +3 (slide in).
     */
    private SpriteAnimator actionPanel = null;

    /**
     * Strip of tab titles, one 18-pixel-high band per tab, so tabIndex * 18 picks the source row.
     */
    private SpriteImage topWordImage = null;

    /**
     * Strip of 13x13 tab icons, one band per tab, indexed by tab number times 13.
     */
    private SpriteImage topIconImage = null;

    /**
     * Two stacked 24x23 cursor frames. Rows 0 and 1 alternate to make the cursor blink, and row 1
     * alone marks the source cell of a move.
     */
    public SpriteImage selectImage = null;

    private SpriteImage rectImage = null;

    private SpriteImage countArrowImage = null;

    public SpriteImage slotFrame = null;

    /**
     * Stage artwork in 22-pixel-high rows; drawStageSelect picks a row from the stage's position
     * in stageTable.
     */
    public SpriteImage slotSprites = null;

    private SpriteImage arrowUpImage = null;

    private SpriteImage arrowDownImage = null;

    public SpriteImage cursorImage = null;

    private SpriteImage lifeWordImage = null;

    private SpriteImage energyWordImage = null;

    private SpriteImage defenseWordImage = null;

    private SpriteImage attackWordImage = null;

    private SpriteImage accuracyWordImage = null;

    private SpriteImage dodgeWordImage = null;

    private SpriteImage combatWordImage = null;

    /**
     * One image per action code, so the codes stored in a Backpack's actions array index straight
     * into it; its 15 entries cover codes 0 to 14.
     */
    private SpriteImage menuWordImages[] = null;

    public SpriteImage yesWordImage = null;

    public SpriteImage noWordImage = null;

    private SpriteImage infoDownNumberImages[] = null;

    /**
     * Thirteen images, loaded as files 0 to 12; index 12 is drawn as the separator between the two
     * bounds of a stage's level range.
     */
    public SpriteImage moneyNumberImages[] = null;

    /**
     * Red, green and white sets hold ten images each. The comparison and stat-gain previews use
     * red for losses and green for gains.
     */
    private SpriteImage redNumberImages[] = null;

    private SpriteImage greenNumberImages[] = null;

    private SpriteImage whiteNumberImages[] = null;

    private SpriteAnimator petListPanel = null;

    public SpriteImage backgroundImage = null;

    public SpriteImage cornerBottomLeftImage = null;

    public SpriteImage cornerBottomRightImage = null;

    private SpriteImage cornerMiddleImage = null;

    private SpriteImage moneyImage = null;

    private SpriteImage statusBarImage = null;

    private SpriteImage infoFrameImage = null;

    private SpriteImage lifeBarImage = null;

    private SpriteImage manaBarImage = null;

    public SpriteImage levelNumberImages[] = null;

    /**
     * Eleven images; the one at index 10 sits between a current and a maximum value on the stats
     * page.
     */
    public SpriteImage barNumberImages[] = null;

    private SpriteImage gedouInfoWordImage = null;

    private SpriteImage baojiWordImage = null;

    private SpriteImage fangyuWordImage = null;

    private SpriteImage mingzhongInfoWordImage = null;

    private SpriteImage equipIconImage = null;

    private SpriteImage petSpriteBackImage = null;

    private SpriteImage petExpBackImage = null;

    private SpriteImage petExpBarImage = null;

    private SpriteImage successWordImage = null;

    // indexes into pendingArgs that must be filled before an action can run
    private static final byte[][] actionSlotTable = {
        {0}, {0, 1}, {0, 2}, {0, 3, 2}, {0, 3, 2}, {0},
        {0, 2}, {0, 3}, {0, 2}, {0, 1, 3}, {0},
        {0}, {0}, {0}, {0, 1}, {0, 2}, {0, 2},
    };

    /**
     * Owning screen. The casts to LoadScreen read its phase, context scroll offset, number sprites
     * and last key state, so the host passed in must be a LoadScreen.
     */
    private GameScreen host = null;

    /**
     * Main bag, a single slot list resized to 140 cells by resetAll and readState. Every shop,
     * depot and fusion screen shows it as the lower list.
     */
    public Backpack bagGrid = null;

    /**
     * Equipped items, one single-cell list per item type 0 to 3. An item's type picks the list it
     * is equipped into and compared against.
     */
    public Backpack petGrid = null;

    /**
     * The shop list (storageGrid or warehouseGrid) shown by screen mode 1. It also decides whether
     * a purchase is paid with gold or with GameConfig.crystals.
     */
    public Backpack currentGrid = null;

    public Backpack storageGrid = null;

    public Backpack warehouseGrid = null;

    public Backpack depotGrid = null;

    /**
     * One single-cell list per team pet; Game.selectedPet indexes these lists.
     */
    public Backpack teamGrid = null;

    /**
     * Lookup for gridIndex and for the first number of every neighbour link: 0 bag, 1 equipped
     * items, 2 storage, 3 depot, 4 team, 5 warehouse.
     */
    private Backpack gridArray[] = null;

    /**
     * Rebuilt from gridArray at the start of every render. When it is the bag, drawActionMenu
     * replaces its actions array each frame.
     */
    public Backpack activeGrid = null;

    /**
     * Slot list under the cursor, re-read each frame from activeGrid and slotRow. Cursor math and
     * most actions go through it.
     */
    public Inventory currentSlots = null;

    /**
     * Item in the cell under the cursor, or null for an empty cell. It is refreshed every frame
     * before any drawing or action code reads it.
     */
    public Equipment selectedItem = null;

    /**
     * Screen position of the cursor cell's centre, recomputed by each list screen before drawing.
     * drawActionMenu anchors its popup here.
     */
    private int cursorX = 0;

    private int cursorY = 0;

    private String popupText = null;

    private String messageText = null;

    private String infoLines[] = null;

    private String dialogLines[] = null;

    /**
     * Arguments of the action being built: [0] the action code; [1] a target list, equip type or
     * merge flag; [2] the confirm answer; [3] the quantity. -1 marks a slot still unset, and
     * executePending runs the action once every slot that actionSlotTable lists for code [0] is
     * set.
     */
    private short pendingArgs[] = {-1, -1, -1, -1};

    /**
     * List and cell an item is being moved from (action 9); meaningful only while pendingArgs[0]
     * is 9.
     */
    private Inventory sourceSlots = null;

    private short sourceIndex = 0;

    /**
     * Frames the message box has been open; it must pass 7 before a key press can close it.
     */
    private short dialogTimer = 0;

    /**
     * [0] is zeroed by list navigation and counted up to 6 by the NPC menu; [1] is zeroed by the
     * confirm dialog.
     */
    public byte scrollDelays[] = {0, 0};

    /**
     * Row of the cursor cell (slotIndex / cols) as computed while drawing. handleSlotInput uses
     * this pre-move value to decide on scrolling and on following edge links.
     */
    private short cursorSlot = 0;

    private byte cursorColumn = 0;

    /**
     * Index into gridArray of the grid the cursor is in.
     */
    private byte gridIndex = 0;

    /**
     * slotRow picks the slot list within activeGrid and slotIndex the cell within it. Both are
     * reset to 0 whenever the cursor changes list.
     */
    public byte slotRow = 0;

    public short slotIndex = 0;

    /**
     * Highlighted row of the action popup; it wraps at both ends.
     */
    private byte menuCursor = 0;

    /**
     * Current tab of the main panel, 0 to 4, wrapping past either end when slid.
     */
    private byte tabIndex = 0;

    /**
     * 1 puts the confirm cursor on yesWordImage and 0 on noWordImage. The chosen value goes to
     * pendingArgs[2], and the actions that ask act only on 1.
     */
    private byte confirmIndex = 0;

    /**
     * Value shown in the quantity picker, between 1 and maxQuantity; put back to 1 after each pick
     * or cancel.
     */
    private int quantity = 1;

    /**
     * Highlighted entry of the NPC menu drawn by drawInventory.
     */
    private byte bagCursor = 0;

    /**
     * Cursor in QuestManager list 0 (offered quests), shared by the offer list and its detail
     * view.
     */
    private byte taskCursor = 0;

    /**
     * Cursor in QuestManager list 1 (accepted quests), shared by tab 3 and the detail view of mode
     * 7.
     */
    private byte taskIndex = 0;

    /**
     * Cursor in the achievements list on tab 4 and its detail view.
     */
    private byte targetIndex = 0;

    /**
     * Upper bound of the quantity picker; showQuantityPicker caps it at 99.
     */
    private int maxQuantity = 0;

    /**
     * True while the cursor is inside the current tab's list. While it is false, left and right
     * slide between tabs instead.
     */
    private boolean listActive = false;

    /**
     * Set when the player backs out of a screen. drawFrame reads it through Game.petScreen, and
     * code outside this class reads it as well.
     */
    public boolean exitRequested = false;

    /**
     * Index of the first visible row of the accepted-quest list.
     */
    private int taskScroll = 0;

    /**
     * Index of the first visible row of the achievements list.
     */
    private int targetScroll = 0;

    /**
     * Screen render draws: 0 tabbed panel, 1 shop, 2 fusion, 3 offered quests, 4 depot, 5 NPC
     * menu, 6 offered-quest detail, 7 accepted-quest detail, 8 achievement detail, 9 stage picker.
     */
    private byte screenMode = 0;

    /**
     * Overlay drawn above the screen: 0 none, 1 action menu, 3 confirm dialog, 4 item details, 5
     * message box, 6 quantity picker. While it is non-zero, the screens' own key handling is
     * skipped.
     */
    private byte subMode = 0;

    /**
     * Frames left in the stat-change preview after a stat-gain action; when it reaches 0,
     * rewardValues are added to the selected pet.
     */
    private int rewardTimer = 0;

    /**
     * Pending stat changes for the selected pet, in the order life, spirit, defense, crit,
     * accuracy, evasion.
     */
    private int rewardValues[] = new int[6];

    /**
     * Highlighted cell of the stage picker, 0 to 5 in a two-column grid.
     */
    private byte stageCursor = 0;

    /**
     * Tab icons are drawn for rows 1 to visibleRows - 1, so four icons follow the current tab's
     * title.
     */
    private static byte visibleRows = 5;

    /**
     * 0 for a slide to the previous tab (left key), 1 for a slide to the next tab (right key).
     */
    private byte slideDirection = 0;

    /**
     * Tab slide animation: 0 idle, 1 sliding out, 2 sliding in.
     */
    private byte panelState = 0;

    /**
     * Offsets from the panel origin (32, 58) of the four equipped-item cells, indexed like
     * petGrid's slot lists.
     */
    private final static short[][] petPosTable = {
        {22, 63}, {44, 47}, {44, 69}, {44, 91},};

    /**
     * Fusion inputs: [0] the item being improved and [1] the material. A new empty array replaces
     * it whenever a fusion is finished, cancelled or refused.
     */
    private Equipment fusionItems[] = new Equipment[2];

    // stage id, quest index, level range from, level range to
    private final static short[][] stageTable = {
        {20, 0, 1, 5}, {5, 1, 6, 10}, {10, 2, 11, 15}, {12, 4, 16, 20},
        {53, 5, 21, 25}, {59, 1, 26, 30}, {5, 0, 1, 10},
        {10, 1, 11, 20}, {15, 2, 21, 30}, {20, 3, 31, 40},
        {25, 4, 41, 50}, {30, 5, 51, 60},
    };

    /**
     * First stageTable row of the six-stage page shown by the stage picker, 0 or 6, set by the NPC
     * menu entry that opened it.
     */
    private byte stageOffset = 0;

    public PetScreen(GameScreen host)
    {
        taskScript = new QuestManager("/res/script.qsc", 1, 156);
        this.host = host;

        // Every grid must exist before the neighbour links below are set, since those links point
        // into other grids.
        bagGrid = new Backpack(1);
        bagGrid.setSize(2, 7);

        petGrid = new Backpack(4);
        petGrid.setSize(1, 1);

        storageGrid = new Backpack(1);
        storageGrid.setSize(2, 7);

        warehouseGrid = new Backpack(1);
        warehouseGrid.setSize(2, 7);

        depotGrid = new Backpack(1);
        depotGrid.setSize(2, 7);

        teamGrid = new Backpack(3);
        teamGrid.setSize(1, 1);

        // This order defines the grid numbers used in gridIndex and in every {grid, list} link.
        // Reordering the entries would redirect all links.
        gridArray = new Backpack[6];
        gridArray[0] = bagGrid;
        gridArray[1] = petGrid;
        gridArray[2] = storageGrid;
        gridArray[3] = depotGrid;
        gridArray[4] = teamGrid;
        gridArray[5] = warehouseGrid;

        // neighbours of each equipment slot for cursor navigation
        petGrid.slots[1].setSlotIndexes(new int[]{1, 2}, 1);
        // setSlotIndexes(target, dir) stores a {grid, list} pair for one direction: 0 up, 1 down,
        // 2 left, 3 right, matching how handleSlotInput reads slotIndexes. For example, from
        // equipped list 1, down leads to equipped list 2 and left to equipped list 0.
        petGrid.slots[1].setSlotIndexes(new int[]{1, 0}, 2);

        petGrid.slots[2].setSlotIndexes(new int[]{1, 1}, 0);
        petGrid.slots[2].setSlotIndexes(new int[]{1, 3}, 1);
        petGrid.slots[2].setSlotIndexes(new int[]{1, 0}, 2);

        petGrid.slots[3].setSlotIndexes(new int[]{1, 2}, 0);
        petGrid.slots[3].setSlotIndexes(new int[]{1, 0}, 2);
        // Left from equipped list 3 returns to list 2, and down leads into the bag ({0, 0}). The
        // bag's up link is set per screen by setMode and drawTaskList.
        petGrid.slots[3].setSlotIndexes(new int[]{0, 0}, 1);

        petGrid.slots[0].setSlotIndexes(new int[]{1, 1}, 0);
        petGrid.slots[0].setSlotIndexes(new int[]{1, 2}, 3);
        // List 0 reaches lists 1, 2 and 3 through its up, right and down links. The pairs form a
        // small graph rather than a straight chain.
        petGrid.slots[0].setSlotIndexes(new int[]{1, 3}, 1);

        // Team lists chain vertically: list 0 down to 1, list 1 up to 0 and down to 2, and list 2
        // down into the bag.
        teamGrid.slots[0].setSlotIndexes(new int[]{4, 1}, 1);

        teamGrid.slots[1].setSlotIndexes(new int[]{4, 0}, 0);
        teamGrid.slots[1].setSlotIndexes(new int[]{4, 2}, 1);

        teamGrid.slots[2].setSlotIndexes(new int[]{4, 1}, 0);
        teamGrid.slots[2].setSlotIndexes(new int[]{0, 0}, 1);

        // Fixed action menus for the non-bag grids, given as action codes that also index
        // menuWordImages. The bag's menu is instead rebuilt every frame in drawActionMenu.
        petGrid.actions = new byte[]{10, 5};

        storageGrid.actions = new byte[]{3, 5};

        warehouseGrid.actions = new byte[]{3, 5};

        // The depot offers code 12, which moves a stack into the bag, plus details and move.
        depotGrid.actions = new byte[]{12, 5, 9};

        // The team list offers code 14, which stores the chosen team list in pendingArgs[1].
        teamGrid.actions = new byte[]{14, 5};
    }

    /**
     * Rebuilds the depot slot at index with the given capacity, then restores its down link to the
     * bag, which the rebuild would otherwise lose.
     */
    private void initDepot(int capacity, int index)
    {
        depotGrid.resizeSlot(capacity, index);
        depotGrid.slots[0].setSlotIndexes(new int[]{0, 0}, 1);
    }

    public final void setMode(int mode)
    {
        // Keys are reset before the mode changes so that a press already handled does not carry
        // into the new screen.
        host.resetKeys();

        // Each mode change starts with no list active, no overlay, the cursor on bag cell 0, the
        // first tab and no pending action. Callers that want to keep a list position must save and
        // restore it around setMode, as drawAbandon and drawBackOnly do.
        listActive = false;
        exitRequested = false;
        subMode = 0;
        slotRow = 0;
        panelState = 0;
        actionPanel.setActionIndex(ACTION_FIRST);
        gridIndex = 0;
        slotIndex = 0;
        tabIndex = 0;
        bagCursor = 0;
        stageCursor = 0;
        dialogTimer = 0;

        for (int scrollItr = 0; scrollItr < scrollDelays.length; scrollItr++)
        {
            scrollDelays[scrollItr] = 0;
        }

        for (int argItr = 0; argItr < pendingArgs.length; argItr++)
        {
            pendingArgs[argItr] = -1;
        }

        // menuFlags 0 to 2 are shared with other code; list navigation, the confirm dialog and the
        // message box clear them too.
        Game.menuFlags[0] = 0;
        Game.menuFlags[1] = 0;
        Game.menuFlags[2] = 0;
        ((LoadScreen) host).context.scrollOffset = 0;

        screenMode = (byte) mode;

        // Most modes then point the bag's up link at the list shown above it.
        switch (mode)
        {
          case 0:
            // Mode 0 reopens the tabbed panel with both scrollable lists at their top and the bag
            // linked up to equipped list 1.
            taskIndex = 0;
            targetIndex = 0;
            taskScroll = 0;
            targetScroll = 0;

            bagGrid.slots[0].setSlotIndexes(new int[]{1, 1}, 0);
            return;

          case 1:
            // The shop links the bag up to whichever shop currentGrid is: storage (grid 2) or
            // warehouse (grid 5).
            if (currentGrid == storageGrid)
            {
                bagGrid.slots[0].setSlotIndexes(new int[]{2, 0}, 0);
                return;
            }
            bagGrid.slots[0].setSlotIndexes(new int[]{5, 0}, 0);
            return;

          case 2:
            // In mode 2, {-1, -1} disables the up link, so moveSlot ignores up from the bag on the
            // fusion screen.
            bagGrid.slots[0].setSlotIndexes(new int[]{-1, -1}, 0);
            return;

          case 3:
            // Mode 3 puts the offered-quest cursor back on the first entry.
            taskCursor = 0;
            return;

          case 4:
            // The depot screen links the bag up to the depot (grid 3).
            bagGrid.slots[0].setSlotIndexes(new int[]{3, 0}, 0);
            return;

          case 6:
          {
              // Builds the detail text of the offered quest under taskCursor from QuestManager
              // list 0. Each section (texts from getQuestText, getQuestDescription, getQuestTexts
              // and getRewardLabels) is added only when its array is non-null.
              final String qName = QuestManager.getQuestText(taskCursor, 0, 0);
              String qText = "";
              qText += "\u4efb\u52a1\u540d:  " + qName + "\n";
              qText += "\u4efb\u52a1\u63cf\u8ff0:  \n";
              qText += QuestManager.getQuestDescription(taskCursor, 0) + "\n";
              final String qDesc[] = QuestManager.getQuestTexts(taskCursor, 0);
              if (qDesc != null)
              {
                  qText += "\u4efb\u52a1\u76ee\u6807:  \n";
                  for (int descItr = 0; descItr < qDesc.length; descItr++)
                  {
                      qText += qDesc[descItr] + "\n";
                  }

                  // no targets: the quest only asks to talk to an NPC
                  if (qDesc.length == 0)
                  {
                      // An empty but non-null target list gets one line instead, built around the
                      // name of the quest's npcIds[1].
                      qText += "\u548c"
                          + QuestManager.getName(QuestManager.quests[QuestManager
                                                                         .getQuestId(taskCursor, 0)].npcIds[1])
                          + "\u5bf9\u8bdd  \n";
                  }
              }

              final String qItems[] = QuestManager.getRewardLabels(taskCursor, 0);
              if (qItems != null)
              {
                  qText += "\u4efb\u52a1\u5956\u52b1:  \n";
                  for (int itemItr = 0; itemItr < qItems.length; itemItr++)
                  {
                      qText += qItems[itemItr] + "\n";
                  }

                  // An empty reward list gets a single placeholder line, so the reward heading
                  // never stands alone.
                  if (qItems.length == 0)
                  {
                      qText += "\u65e0  \n";
                  }
              }

              // The joined text is split into lines no wider than DIALOG_TEXT_WIDTH (152 pixels)
              // for drawTextListScrolled.
              dialogLines = Game.wrapText(qText, DIALOG_TEXT_WIDTH, GameCanvas.measureFont, true);
              return;
          }

          case 7:
          {
              // Same layout as mode 6, but for the accepted quest under taskIndex in list 1.
              final String qName = QuestManager.getQuestText(taskIndex, 1, 0);
              String qText = "";
              qText += "\u4efb\u52a1\u540d:  " + qName + "\n";
              qText += "\u4efb\u52a1\u63cf\u8ff0:  \n";
              qText += QuestManager.getQuestDescription(taskIndex, 1) + "\n";
              final String qDesc[] = QuestManager.getQuestTexts(taskIndex, 1);
              if (qDesc != null)
              {
                  qText += "\u4efb\u52a1\u76ee\u6807:  \n";
                  for (int descItr = 0; descItr < qDesc.length; descItr++)
                  {
                      qText += qDesc[descItr] + "\n";
                  }

                  if (qDesc.length == 0)
                  {
                      qText += "\u548c"
                          + QuestManager.getName(QuestManager.quests[QuestManager
                                                                         .getQuestId(taskIndex, 1)].npcIds[1])
                          + "\u5bf9\u8bdd  \n";
                  }
              }

              final String qItems[] = QuestManager.getRewardLabels(taskIndex, 1);
              if (qItems != null)
              {
                  qText += "\u4efb\u52a1\u5956\u52b1:  \n";
                  for (int itemItr = 0; itemItr < qItems.length; itemItr++)
                  {
                      qText += qItems[itemItr] + "\n";
                  }

                  if (qItems.length == 0)
                  {
                      qText += "\u65e0  \n";
                  }
              }

              dialogLines = Game.wrapText(qText, DIALOG_TEXT_WIDTH, GameCanvas.measureFont, true);
              return;
          }

          case 8:
              // Mode 8 shows entry [1] of the achievement under targetIndex; entry [0] is the
              // title shown in the list.
              dialogLines = Game.wrapText(Game.achievementNames[targetIndex][1], DIALOG_TEXT_WIDTH, GameCanvas.measureFont, true);
              break;

          default:
              break;
        }
    }

    private void setSubMode(int mode)
    {
        // The overlay value is stored before keys are reset. Only overlays 1, 3, 4 and 5 reset
        // extra state; overlay 6 relies on showQuantityPicker having set maxQuantity.
        subMode = (byte) mode;
        host.resetKeys();

        switch (mode)
        {
          case 1:
            menuCursor = 0;
            return;

          case 3:
            confirmIndex = 0;
            Game.menuFlags[1] = 0;
            return;

          case 4:
            // Item details are wrapped 10 pixels narrower than dialogs, because drawItemInfo draws
            // them indented at x 51.
            infoLines = Game.wrapText(selectedItem.baseText + "\n"
                                      + selectedItem.description, DIALOG_TEXT_WIDTH - 10, GameCanvas.measureFont, true);
            break;

          case 5:
            Game.menuFlags[2] = 0;
            return;

          default:
              break;
        }
    }

    public final void render(Graphics g)
    {
        // Pending actions run before the cursor fields are re-read, so they act on the
        // selectedItem and currentSlots of the previous frame, where the player chose them.
        executePending();

        activeGrid = gridArray[gridIndex];

        currentSlots = activeGrid.slots[slotRow];

        // Sends the cursor back to cell 0 when it points past the list's capacity, for example
        // after switching to a shorter list.
        if (slotIndex > currentSlots.capacity)
        {
            slotIndex = 0;
        }

        selectedItem = currentSlots.items[slotIndex];

        // Order of drawing: frame first, then the screen body, then at most one overlay, so an
        // overlay always covers the body.
        drawFrame(g);

        switch (screenMode)
        {
          case 0:
            drawTaskList(g);
            break;

          case 1:
            drawShopPanel(g);
            break;

          case 2:
            drawFusionPanel(g);
            break;

          case 3:
            drawMissionList(g);
            break;

          case 4:
            drawDepotPanel(g);
            break;

          case 5:
            drawInventory(g);
            break;

          case 6:
            drawMissionInfo(g);
            break;

          case 7:
            drawAbandon(g);
            break;

          case 8:
            drawBackOnly(g);
            break;

          case 9:
            drawStageSelect(g);
            break;

          default:
              break;
        }

        // Only one overlay is drawn per frame, and subMode 2 draws nothing.
        switch (subMode)
        {
          case 1:
            drawActionMenu(g);
            return;

          case 3:
            drawConfirmDialog(g);
            return;

          case 4:
            drawItemInfo(g);
            return;

          case 5:
            drawMessageBox(g);
            return;

          case 6:
            drawQuantityPicker(g);
            break;

          default:
              break;
        }
    }

    public final void drawFrame(Graphics g)
    {
        // In the NPC menu, the frame is drawn only once exit has been requested.
        if (screenMode == 5 && !Game.petScreen.exitRequested)
        {
            return;
        }

        // In host phase 16, the frame is left out for the tabbed panel, the shop, the depot and
        // the fusion screen.
        if (((LoadScreen) host).phase == 16 && screenMode == 0)
        {
            return;
        }

        if (((LoadScreen) host).phase == 16 && (screenMode == 1 || screenMode == 4 || screenMode == 2))
        {
            return;
        }

        // Three nested boxes form the border. The tiled background is then covered by two boxes,
        // the second drawn one pixel higher, leaving a one-pixel strip of the first along the
        // bottom.
        Game.fillBox(g, 32, 58, 176, 205, 0);
        Game.fillBox(g, 33, 59, 174, 203, 11673424);
        Game.fillBox(g, 34, 60, 172, 201, 3348515);
        Game.drawTiled(g, backgroundImage, 35, 61, 170, 199);
        Game.fillBox(g, 35, 62, 170, 199, 0);
        Game.fillBox(g, 35, 61, 170, 199, 11673424);

        // The same corner image is drawn at three corners with transforms 2, 0 and 1;
        // cornerBottomLeftImage with transform 3 fills the fourth corner.
        cornerBottomRightImage.drawRegion(g, 187, 61, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 2);

        cornerBottomRightImage.drawRegion(g, 35, 61, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 0);

        cornerBottomLeftImage.drawRegion(g, 187, 234, 0, 0,
                                         cornerBottomLeftImage.width, cornerBottomLeftImage.height, 3);

        cornerBottomRightImage.drawRegion(g, 35, 215, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 1);
    }

    private void drawTaskList(Graphics g)
    {
        // Tab slide state machine. State 1 plays a slide-out action until advanceFrameWrapped
        // reports its end, then changes tabIndex and plays the slide-in action (state 2) until
        // that ends too and the strip returns to idle.
        switch (panelState)
        {
          case 0:
            actionPanel.paint(g, 32, 58);
            actionPanel.advanceFrameLooping();
            break;

          case 1:
            actionPanel.paint(g, 32, 58);
            if (actionPanel.advanceFrameWrapped())
            {
                panelState = 2;

                actionPanel.setActionIndex(ACTION_FIRST + 3);

                if (slideDirection == 0)
                {
                    // A left slide goes to the previous tab, wrapping 0 to 4; a right slide goes
                    // to the next, wrapping 4 to 0.
                    if (--tabIndex < 0)
                    {
                        tabIndex = 4;
                    }
                    break;
                }

                if (++tabIndex > 4)
                {
                    tabIndex = 0;
                }
            }
            break;

          case 2:
            actionPanel.paint(g, 32, 58);

            if (actionPanel.advanceFrameWrapped())
            {
                panelState = 0;

                actionPanel.setActionIndex(ACTION_FIRST);
            }
            break;

          default:
            break;
        }

        topWordImage.drawRegion(g, 37, 67, 0, tabIndex * 18, 44, 18, 0);

        // The icons after the title show the following tabs in order, wrapping past 4. For
        // example, tabIndex 3 gives icons for tabs 4, 0, 1 and 2.
        for (int rowItr = 1; rowItr < visibleRows; rowItr++)
        {
            int rowIndex;
            if ((rowIndex = tabIndex + rowItr) > 4)
            {
                rowIndex -= 5;
            }
            topIconImage.drawRegion(g, 94 + rowItr * 23, 71, 0, rowIndex * 13, 13, 13, 0);
        }

        // Keys move between tabs only while no list is active; once a list is active, the tab's
        // own draw method handles keys.
        if (!listActive)
        {
            // Action enters the tab's list. Tab 0 has no list, and tab 3 opens only when at least
            // one quest has been accepted.
            if (host.isKeyPressed(GameCanvas.actionKeys))
            {
                host.resetKeys();

                switch (tabIndex)
                {
                  case 1:
                    // Tab 1 links the bag up to equipped list 1 and tab 2 to team list 0, so the
                    // cursor can climb from the bag into the tab's own lists.
                    bagGrid.slots[0].setSlotIndexes(new int[]{1, 1}, 0);
                    listActive = true;
                    Game.menuFlags[0] = 0;
                    break;

                  case 2:
                    bagGrid.slots[0].setSlotIndexes(new int[]{4, 0}, 0);
                    listActive = true;
                    Game.menuFlags[0] = 0;
                    break;

                  case 3:
                    if (QuestManager.countSlots(1) != 0)
                    {
                        listActive = true;
                        Game.menuFlags[0] = 0;
                    }
                    break;

                  case 4:
                    listActive = true;
                    Game.menuFlags[0] = 0;
                    break;

                  default:
                    break;
                }
            }
            else if (host.isKeyPressed(GameCanvas.cancelKeys))
            {
                exitRequested = true;
            }
            else if (host.isKeyPressed(GameCanvas.leftKeys))
            {
                // A slide starts only from the idle state, so presses during the animation are
                // ignored.
                if (panelState == 0)
                {
                    panelState = 1;
                    slideDirection = 0;
                    actionPanel.setActionIndex(ACTION_FIRST + 2);
                }
            }
            else if (host.isKeyPressed(GameCanvas.rightKeys) && panelState == 0)
            {
                panelState = 1;
                slideDirection = 1;
                actionPanel.setActionIndex(ACTION_FIRST + 1);
            }
        }

        switch (tabIndex)
        {
          case 0:
            drawPetPage(g);
            return;

          case 1:
            drawPetGrid(g);
            return;

          case 2:
            drawEquipPage(g);
            return;

          case 3:
            drawItemPanel(g);
            return;

          case 4:
            drawAchievements(g);
            break;

          default:
              break;
        }
    }

    private void drawPetPage(Graphics g)
    {
        Game.fillBox(g, 32, 91, 176, 172, 0);
        Game.fillBox(g, 33, 92, 174, 170, 11673424);
        Game.fillBox(g, 34, 93, 172, 168, 3348515);
        Game.drawTiled(g, backgroundImage, 35, 94, 170, 166);

        infoFrameImage.draw(g, 35, 94, Graphics.LEFT | Graphics.TOP);

        Game.drawLine(g, 35, 164, 204, 164, 0);

        Game.drawLine(g, 33, 165, 206, 165, 3020574);
        Game.drawLine(g, 33, 166, 206, 166, 3020574);
        Game.drawLine(g, 34, 165, 205, 165, 11673424);
        Game.drawLine(g, 34, 166, 205, 166, 11673424);

        Game.drawLine(g, 34, 167, 205, 167, 0);

        Game.fillBox(g, 35, 169, 170, 92, 0);
        Game.fillBox(g, 35, 168, 170, 92, 11673424);

        cornerBottomRightImage.drawRegion(g, 187, 168, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 2);

        cornerBottomLeftImage.draw(g, 36, 170, Graphics.LEFT | Graphics.TOP);

        cornerBottomLeftImage.drawRegion(g, 187, 234, 0, 0,
                                         cornerBottomLeftImage.width, cornerBottomLeftImage.height, 3);

        cornerBottomRightImage.drawRegion(g, 35, 215, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 1);

        // Level, then two bars whose clip width is 74 pixels scaled by a ratio. For example, hp 30
        // of maxHp 120 shows 74 * 30 / 120 = 18 pixels of lifeBarImage.
        Game.drawNumber(g, levelNumberImages, GameConfig.heroLevel, 89, 149, true);

        g.setClip(108, 111, 74 * Game.player.hp / Game.player.maxHp, 11);
        lifeBarImage.draw(g, 108, 111, Graphics.LEFT | Graphics.TOP);

        // The second bar uses attackPower over defense as its ratio, with the same 74-pixel full
        // width.
        g.setClip(118, 144, 74 * Game.player.attackPower / Game.player.defense, 11);
        manaBarImage.draw(g, 118, 144, Graphics.LEFT | Graphics.TOP);

        // The clip is restored to the whole screen so later drawing is not cut off.
        g.setClip(0, 0, 240, 320);

        // Each pair is drawn as a value, the separator image, then a second value.
        Game.drawNumber(g, barNumberImages, Game.player.hp, 167, 100, false);

        // separator between current and maximum value
        barNumberImages[10].draw(g, 169, 100, Graphics.LEFT | Graphics.TOP);

        Game.drawNumber(g, barNumberImages, Game.player.maxHp, 176, 100, true);

        Game.drawNumber(g, barNumberImages, Game.player.attackPower, 171, 133, false);

        barNumberImages[10].draw(g, 173, 133, Graphics.LEFT | Graphics.TOP);

        Game.drawNumber(g, barNumberImages, Game.player.defense, 180, 133, true);

        // Four labels fill a 2x2 block. Each value below lands beside the label in the same cell:
        // level with gedouInfoWordImage, kills with mingzhongInfoWordImage, gold with
        // fangyuWordImage and experience with baojiWordImage.
        gedouInfoWordImage.draw(g, 41, 191, Graphics.LEFT | Graphics.TOP);

        mingzhongInfoWordImage.draw(g, 121, 191, Graphics.LEFT | Graphics.TOP);

        fangyuWordImage.draw(g, 41, 221, Graphics.LEFT | Graphics.TOP);

        baojiWordImage.draw(g, 121, 221, Graphics.LEFT | Graphics.TOP);

        Game.drawNumber(g, infoDownNumberImages, Game.player.level, 115, 196, false);

        Game.drawNumber(g, infoDownNumberImages, Game.player.kills, 195, 196, false);

        Game.drawNumber(g, infoDownNumberImages, Game.player.gold, 115, 226, false);

        Game.drawNumber(g, infoDownNumberImages, Game.player.experience, 195, 226, false);
    }

    private void drawPetGrid(Graphics g)
    {
        Game.fillBox(g, 32, 91, 176, 172, 0);
        Game.fillBox(g, 33, 92, 174, 170, 11673424);
        Game.fillBox(g, 34, 93, 172, 168, 3348515);
        Game.drawTiled(g, backgroundImage, 35, 94, 170, 166);

        Game.drawLine(g, 35, 164, 204, 164, 0);

        Game.drawLine(g, 33, 165, 206, 165, 3020574);
        Game.drawLine(g, 33, 166, 206, 166, 3020574);
        Game.drawLine(g, 34, 165, 205, 165, 11673424);
        Game.drawLine(g, 34, 166, 205, 166, 11673424);

        Game.drawLine(g, 34, 167, 205, 167, 0);

        Game.fillBox(g, 35, 95, 170, 70, 0);
        Game.fillBox(g, 35, 94, 170, 70, 11673424);

        Game.fillBox(g, 35, 169, 170, 92, 0);
        Game.fillBox(g, 35, 168, 170, 92, 11673424);

        cornerBottomRightImage.drawRegion(g, 187, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 2);

        cornerBottomRightImage.drawRegion(g, 35, 119, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 1);

        cornerBottomRightImage.drawRegion(g, 35, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 0);

        cornerBottomRightImage.drawRegion(g, 187, 119, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 3);

        cornerBottomRightImage.drawRegion(g, 187, 168, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 2);

        cornerBottomLeftImage.draw(g, 36, 170, Graphics.LEFT | Graphics.TOP);

        cornerBottomLeftImage.drawRegion(g, 187, 234, 0, 0,
                                         cornerBottomLeftImage.width, cornerBottomLeftImage.height, 3);

        cornerBottomRightImage.drawRegion(g, 35, 215, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 1);

        // Draws a frame and a slot-type icon for each equipped cell, placed from petPosTable. Icon
        // band slotItr * 16 matches the item type that list holds.
        for (int slotItr = 0; slotItr < petPosTable.length; slotItr++)
        {
            rectImage.draw(g, 32 + petPosTable[slotItr][0] + 5,
                           58 + petPosTable[slotItr][1] + 2, Graphics.VCENTER | Graphics.HCENTER);

            equipIconImage.drawRegion(g, 32 + petPosTable[slotItr][0] - 8 + 5,
                                      58 + petPosTable[slotItr][1] - 8 + 2, 0, slotItr * 16, 16, 16, 0);
        }

        rectImage.draw(g, 103, 123, Graphics.VCENTER | Graphics.HCENTER);

        cornerMiddleImage.draw(g, 129, 105, Graphics.LEFT | Graphics.TOP);

        // setOrigin moves each list's cell origin to its petPosTable spot before drawing. The
        // cursor code later in this frame reads these cellX and cellY values.
        for (int slotItr = 0; slotItr < petGrid.getSlotCount(); slotItr++)
        {
            petGrid.slots[slotItr].setOrigin(32 + petPosTable[slotItr][0] - 1 + 5,
                                             58 + petPosTable[slotItr][1] + 2);

            petGrid.slots[slotItr].draw(g, null, ((LoadScreen) host).context.numberSprites);
        }

        // render the first equipment slot into an offscreen image and draw it mirrored
        SpriteImage selectedPetImg = new SpriteImage(18, 17, 3083808);

        // Origin (8, 8) centres the item in the 18x17 offscreen image. The origin is set back to
        // its panel position afterwards, so the cursor and navigation still use the on-panel cell.
        petGrid.slots[0].setOrigin(8, 8);

        equipIconImage.drawRegion(selectedPetImg.getGraphics(), 1, 0, 0, 0, 16, 16, 0);

        petGrid.slots[0].draw(selectedPetImg.getGraphics(), null, ((LoadScreen) host).context.numberSprites);

        selectedPetImg.drawRegion(g, 94, 115, 0, 0, 18, 17, 2);

        petGrid.slots[0].setOrigin(32 + petPosTable[0][0] - 1 + 5,
                                   58 + petPosTable[0][1] + 2);

        // The bag is drawn below the equipped cells, its cells starting at (61, 196).
        drawSlotBar(g, 32, 186, bagGrid.slots[0]);

        moneyImage.draw(g, 82, 171, Graphics.LEFT | Graphics.TOP);

        Game.drawNumber(g, moneyNumberImages, GameConfig.gold, 117, 172, true);

        statusBarImage.draw(g, 44, 233, Graphics.LEFT | Graphics.TOP);

        if (listActive)
        {
            if (selectedItem != null)
            {
                // The name colour comes from Game.qualityColors indexed by the item's rarity;
                // items without stats stay white.
                int textColor = 16777215;
                if (selectedItem.stats != null)
                {
                    textColor = Game.qualityColors[selectedItem.stats.rarity];
                }

                Game.drawTextBox(g, selectedItem.text, 48, 245 - GameCanvas.fontHeight / 2,
                              155, 0, GameCanvas.measureFont, textColor);
            }

            if (selectedItem != null)
            {
                // compare the selected item against the one currently equipped
                SpriteImage statLeftImg = null;
                // Type 0 compares attack and crit with equipped list 0, type 1 defense and
                // accuracy with list 1, type 2 defense and life with list 2, and type 3 defense
                // and evasion with list 3. An empty list counts as 0. For example, defense 12
                // against an equipped 15 gives -3, drawn as a red 3 with a down arrow.
                SpriteImage statRightImg = null;

                int statLeftDiffer = 0;
                int statRightDiffer = 0;

                switch (selectedItem.type)
                {
                  case 0:
                    statLeftImg = combatWordImage;
                    statRightImg = attackWordImage;

                    int prevLeftStat = 0;
                    int prevRightStat = 0;
                    if (petGrid.slots[0].items[0] != null)
                    {
                        prevLeftStat = petGrid.slots[0].items[0].stats.attack;
                        prevRightStat = petGrid.slots[0].items[0].stats.crit;
                    }

                    statLeftDiffer = selectedItem.stats.attack - prevLeftStat;
                    statRightDiffer = selectedItem.stats.crit - prevRightStat;
                    break;

                  case 1:
                    statLeftImg = defenseWordImage;
                    statRightImg = accuracyWordImage;

                    prevLeftStat = 0;
                    prevRightStat = 0;
                    if (petGrid.slots[1].items[0] != null)
                    {
                        prevLeftStat = petGrid.slots[1].items[0].stats.defense;
                        prevRightStat = petGrid.slots[1].items[0].stats.accuracy;
                    }

                    statLeftDiffer = selectedItem.stats.defense - prevLeftStat;
                    statRightDiffer = selectedItem.stats.accuracy - prevRightStat;
                    break;

                  case 2:
                    statLeftImg = defenseWordImage;
                    statRightImg = lifeWordImage;

                    prevLeftStat = 0;
                    prevRightStat = 0;
                    if (petGrid.slots[2].items[0] != null)
                    {
                        prevLeftStat = petGrid.slots[2].items[0].stats.defense;
                        prevRightStat = petGrid.slots[2].items[0].stats.life;
                    }

                    statLeftDiffer = selectedItem.stats.defense - prevLeftStat;
                    statRightDiffer = selectedItem.stats.life - prevRightStat;
                    break;

                  case 3:
                    statLeftImg = defenseWordImage;
                    statRightImg = dodgeWordImage;

                    prevLeftStat = 0;
                    prevRightStat = 0;
                    if (petGrid.slots[3].items[0] != null)
                    {
                        prevLeftStat = petGrid.slots[3].items[0].stats.defense;
                        prevRightStat = petGrid.slots[3].items[0].stats.evasion;
                    }

                    statLeftDiffer = selectedItem.stats.defense - prevLeftStat;
                    statRightDiffer = selectedItem.stats.evasion - prevRightStat;
                    break;

                  default:
                    break;
                }

                // Other types leave statLeftImg null, so no comparison is drawn; a difference of
                // zero draws nothing either.
                if (statLeftImg != null)
                {
                    statLeftImg.draw(g, 131, 115, Graphics.LEFT | Graphics.TOP);

                    statRightImg.draw(g, 131, 130, Graphics.LEFT | Graphics.TOP);

                    // (Game.frameCounter >> 2) % 2 flips between 0 and 1 every four frames,
                    // nudging the arrows by a pixel so they bob.
                    final int blinkFactor = (Game.frameCounter >> 2) % 2;

                    if (statLeftDiffer < 0)
                    {
                        Game.drawNumber(g, redNumberImages, Game.abs(statLeftDiffer),
                                        181, 118, false);

                        arrowDownImage.draw(g, 181,
                                            118 + blinkFactor, Graphics.LEFT | Graphics.TOP);
                    }
                    else if (statLeftDiffer > 0)
                    {
                        Game.drawNumber(g, greenNumberImages, statLeftDiffer, 181, 118, false);

                        arrowUpImage.draw(g, 182,
                                          118 - blinkFactor, Graphics.LEFT | Graphics.TOP);
                    }

                    if (statRightDiffer < 0)
                    {
                        Game.drawNumber(g, redNumberImages, Game.abs(statRightDiffer),
                                        181, 133, false);

                        arrowDownImage.draw(g, 182,
                                            133 + blinkFactor, Graphics.LEFT | Graphics.TOP);
                    }
                    else if (statRightDiffer > 0)
                    {
                        Game.drawNumber(g, greenNumberImages, statRightDiffer, 181, 133, false);

                        arrowUpImage.draw(g, 182,
                                          133 - blinkFactor, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }

            // Cursor cell from slotIndex: row = slotIndex / cols, column = slotIndex % cols, with
            // 21 x 22-pixel cells shifted up by the list's scrollRow. For example, with cols 7 and
            // scrollRow 0, slotIndex 10 is row 1, column 3, at (cellX + 63, cellY + 22).
            cursorSlot = (short) (slotIndex / currentSlots.cols);
            cursorColumn = (byte) (slotIndex % currentSlots.cols);
            cursorX = currentSlots.cellX + cursorColumn * 21;
            cursorY = currentSlots.cellY + ((cursorSlot - currentSlots.scrollRow) * 22);

            // cursor scrolled out of the three visible rows
            if (cursorSlot - currentSlots.scrollRow < 0 ||
                cursorSlot - currentSlots.scrollRow > 2)
            {
                // Only three rows are visible, so a cursor outside them goes back to cell 0 with
                // the list scrolled to the top.
                slotIndex = 0;
                currentSlots.scrollRow = 0;
                cursorSlot = (short) (slotIndex / currentSlots.cols);
                cursorColumn = (byte) (slotIndex % currentSlots.cols);
                cursorX = currentSlots.cellX + cursorColumn * 21;
                cursorY = currentSlots.cellY + ((cursorSlot - currentSlots.scrollRow) * 22);
            }

            drawCursorSlot(g, cursorX, cursorY);

            // Keys are read after drawing, so a cursor move shows on the next frame.
            handleSlotInput();
        }
    }

    private void drawEquipPage(Graphics g)
    {
        Game.fillBox(g, 32, 91, 176, 172, 0);
        Game.fillBox(g, 33, 92, 174, 170, 11673424);
        Game.fillBox(g, 34, 93, 172, 168, 3348515);
        Game.drawTiled(g, backgroundImage, 35, 94, 170, 166);

        Game.fillBox(g, 35, 95, 170, 166, 0);
        Game.fillBox(g, 35, 94, 170, 166, 11673424);

        cornerBottomRightImage.drawRegion(g, 187, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 2);

        cornerBottomRightImage.drawRegion(g, 35, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 0);

        cornerBottomLeftImage.drawRegion(g, 187, 234, 0, 0,
                                         cornerBottomLeftImage.width, cornerBottomLeftImage.height, 3);

        cornerBottomRightImage.drawRegion(g, 35, 215, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 1);

        Game.drawLine(g, 36, 195, 125, 195, 15610690);
        Game.drawLine(g, 126, 195, 204, 195, 11673424);
        Game.drawLine(g, 35, 197, 204, 197, 11673424);

        rectImage.draw(g, 37, 102, 0);

        rectImage.draw(g, 37, 125, 0);

        rectImage.draw(g, 37, 148, 0);

        // The three team lists sit 23 pixels apart, one under each of the three frames drawn
        // above.
        for (int slotItr = 0; slotItr < teamGrid.getSlotCount(); slotItr++)
        {
            teamGrid.slots[slotItr].setOrigin(46, 112 + (slotItr * 23));

            teamGrid.slots[slotItr].draw(g, null, ((LoadScreen) host).context.numberSprites);
        }

        petSpriteBackImage.draw(g, 61, 103, Graphics.LEFT | Graphics.TOP);

        // The pet animation uses action selectedPet + 2. setActionIndex is called only when that
        // changes, so the animation does not restart every frame.
        if (Game.selectedPet != -1)
        {
            petListPanel.posX = Game.random(87 + Game.cameraX);
            petListPanel.posY = Game.random(134 + Game.cameraY);
            if (petListPanel.actionIndex != Game.selectedPet + 2)
            {
                petListPanel.setActionIndex(Game.selectedPet + 2);
            }
            petListPanel.paint(g, 87, 134);
            petListPanel.advanceFrameLooping();
        }

        // Six value boxes 14 pixels apart, one per pet stat; the labels and numbers use the same
        // spacing.
        for (int n = 0; n < 6; ++n)
        {
            Game.fillBox(g, 118, 103 + (14 * n), 33, 12, 3010047);
            Game.fillBar(g, 119, 104 + (14 * n), 31, 10, 2900806);
        }

        lifeWordImage.draw(g, 135, 109, Graphics.VCENTER | Graphics.HCENTER);

        energyWordImage.draw(g, 135, 123, Graphics.VCENTER | Graphics.HCENTER);

        defenseWordImage.draw(g, 135, 137, Graphics.VCENTER | Graphics.HCENTER);

        attackWordImage.draw(g, 135, 151, Graphics.VCENTER | Graphics.HCENTER);

        accuracyWordImage.draw(g, 134, 165, Graphics.VCENTER | Graphics.HCENTER);

        dodgeWordImage.draw(g, 135, 179, Graphics.VCENTER | Graphics.HCENTER);

        // The selected pet's values, in the same order as rewardValues: life, spirit, defense,
        // crit, accuracy, evasion.
        if (Game.selectedPet != -1)
        {
            Equipment petItem = teamGrid.slots[Game.selectedPet].items[0];

            Game.drawNumber(g, whiteNumberImages, petItem.stats.life, 173, 106, false);

            Game.drawNumber(g, whiteNumberImages, petItem.stats.spirit, 173, 120, false);

            Game.drawNumber(g, whiteNumberImages, petItem.stats.defense, 173, 134, false);

            Game.drawNumber(g, whiteNumberImages, petItem.stats.crit, 173, 148, false);

            Game.drawNumber(g, whiteNumberImages, petItem.stats.accuracy, 173, 162, false);

            Game.drawNumber(g, whiteNumberImages, petItem.stats.evasion, 173, 176, false);
        }

        if (Game.selectedPet != -1 && teamGrid.slots[Game.selectedPet] != null)
        {
            // params[0] of the pet item is drawn under the sprite as its level.
            Game.drawNumber(g, levelNumberImages,
                            teamGrid.slots[Game.selectedPet].items[0].params[0], 94, 162, true);
        }

        petExpBackImage.draw(g, 36, 182, Graphics.LEFT | Graphics.TOP);

        // experience bar: ids[1] is the current and ids[2] the required experience
        if (Game.selectedPet != -1)
        {
            // Bar clip is 63 pixels scaled by current over required experience. For example, 6 of
            // 12 fills 63 * 6 / 12 = 31 pixels.
            g.setClip(52, 185, 63 * teamGrid.slots[Game.selectedPet].items[0].params[1] / teamGrid.slots[Game.selectedPet].items[0].params[2], 8);
            petExpBarImage.draw(g, 52, 185, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, 240, 320);
        }

        drawSlotBar(g, 32, 206, bagGrid.slots[0]);

        if (listActive)
        {
            // Same cursor placement and three-row reset as the equipped-items tab.
            cursorSlot = (short) (slotIndex / currentSlots.cols);
            cursorColumn = (byte) (slotIndex % currentSlots.cols);
            cursorX = currentSlots.cellX + cursorColumn * 21;
            cursorY = currentSlots.cellY + ((cursorSlot - currentSlots.scrollRow) * 22);

            if (cursorSlot - currentSlots.scrollRow < 0 ||
                cursorSlot - currentSlots.scrollRow > 2)
            {
                slotIndex = 0;
                currentSlots.scrollRow = 0;
                cursorSlot = (short) (slotIndex / currentSlots.cols);
                cursorColumn = (byte) (slotIndex % currentSlots.cols);
                cursorX = currentSlots.cellX + cursorColumn * 21;
                cursorY = currentSlots.cellY + ((cursorSlot - currentSlots.scrollRow) * 22);
            }

            drawCursorSlot(g, cursorX, cursorY);

            // show the pending stat changes, then apply them when the timer runs out
            if (rewardTimer > 0)
            {
                // Each pending change is drawn beside its stat row: red with a bobbing down arrow
                // when negative, green with an up arrow when positive.
                final int blinkFactor = (Game.frameCounter >> 2) % 2;

                for (int rewardItr = 0; rewardItr < 6; rewardItr++)
                {
                    if (rewardValues[rewardItr] < 0)
                    {
                        Game.drawNumber(g, redNumberImages, Game.abs(rewardValues[rewardItr]),
                                        197, 106 + rewardItr * 14, false);

                        arrowDownImage.draw(g, 198,
                                            106 + rewardItr * 14 + blinkFactor, Graphics.LEFT | Graphics.TOP);
                    }
                    else if (rewardValues[rewardItr] > 0)
                    {
                        Game.drawNumber(g, greenNumberImages, rewardValues[rewardItr], 197, 106 + rewardItr * 14, false);

                        arrowUpImage.draw(g, 198,
                                          106 + rewardItr * 14 - blinkFactor, Graphics.LEFT | Graphics.TOP);
                    }
                }

                // Counts frames. The stat-gain action sets 20, so the preview lasts 20 frames
                // before the values are added.
                rewardTimer--;

                if (rewardTimer == 0)
                {
                    // The changes go to the selected pet's item, and each stat is clamped at 0, so
                    // a loss never leaves a negative stat.
                    final Equipment petItem = teamGrid.slots[Game.selectedPet].items[0];

                    petItem.stats.life += rewardValues[0];
                    if (petItem.stats.life < 0)
                    {
                        petItem.stats.life = 0;
                    }

                    petItem.stats.spirit += rewardValues[1];
                    if (petItem.stats.spirit < 0)
                    {
                        petItem.stats.spirit = 0;
                    }

                    petItem.stats.defense += rewardValues[2];
                    if (petItem.stats.defense < 0)
                    {
                        petItem.stats.defense = 0;
                    }

                    petItem.stats.crit += rewardValues[3];
                    if (petItem.stats.crit < 0)
                    {
                        petItem.stats.crit = 0;
                    }

                    petItem.stats.accuracy += rewardValues[4];
                    if (petItem.stats.accuracy < 0)
                    {
                        petItem.stats.accuracy = 0;
                    }

                    petItem.stats.evasion += rewardValues[5];
                    if (petItem.stats.evasion < 0)
                    {
                        petItem.stats.evasion = 0;
                    }

                    // Player stats are recomputed after the pet's stats change.
                    GameConfig.refreshMonsterStats(Game.player);
                }

                // While the preview runs, this return skips handleSlotInput, so the lists ignore
                // keys until the changes are applied.
                return;
            }

            handleSlotInput();
        }
    }

    private void drawItemPanel(Graphics g)
    {
        Game.fillBox(g, 32, 91, 176, 172, 0);
        Game.fillBox(g, 33, 92, 174, 170, 11673424);
        Game.fillBox(g, 34, 93, 172, 168, 3348515);
        Game.drawTiled(g, backgroundImage, 35, 94, 170, 166);

        Game.fillBox(g, 35, 95, 170, 166, 0);
        Game.fillBox(g, 35, 94, 170, 166, 11673424);

        cornerBottomRightImage.drawRegion(g, 187, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 2);

        cornerBottomRightImage.drawRegion(g, 35, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 0);

        cornerBottomLeftImage.drawRegion(g, 187, 234, 0, 0,
                                         cornerBottomLeftImage.width, cornerBottomLeftImage.height, 3);

        cornerBottomRightImage.drawRegion(g, 35, 215, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 1);

        g.setColor(16777215);
        // With no accepted quests, a single centred message is drawn; drawTaskList checks the same
        // count before letting the list open.
        if (QuestManager.countSlots(1) == 0)
        {
            g.drawString("\u65e0\u4efb\u52a1", 120, 160, Graphics.TOP | Graphics.HCENTER);
        }
        else
        {
            // Offset of 0 or 1 pixel from the parity of Game.blinkTick, making the highlight bob.
            final int blinkFactor = (18 - Game.blinkTick) % 2;

            if (listActive)
            {
                // Highlight box over the cursor row, 21 pixels per row below the first visible
                // one.
                Game.fillBox(g, 48, 100 + ((taskIndex - taskScroll) * 21)
                             - blinkFactor, 145, 24, 16740165);

                Game.fillBox(g, 50, 102 + ((taskIndex - taskScroll) * 21)
                             - blinkFactor, 141, 20, 11673424);
            }

            // Scroll bar only for more than seven quests. The thumb runs from y 109 to 239 as
            // taskScroll goes from 0 to count - 7; for example, 10 quests with taskScroll 3 give
            // 130 * 3 / 3 + 109 = 239.
            if (QuestManager.countSlots(1) > 7)
            {
                Game.drawScrollBar(g, 39, 109,
                                   140,
                                   130 * taskScroll / (QuestManager.countSlots(1) - 7) + 109);
            }

            // At most seven rows are drawn, starting at taskScroll.
            int shownRows = QuestManager.countSlots(1) - taskScroll;
            if (shownRows > 7)
            {
                shownRows = 7;
            }

            for (int slotItr = 0; slotItr < shownRows; slotItr++)
            {
                final int textY = 99 + (slotItr * 21) + 13;

                // Only the cursor row is white, and only while the list is active.
                if (slotItr == taskIndex - taskScroll && listActive)
                {
                    g.setColor(16777215);
                }
                else
                {
                    g.setColor(11710126);
                }

                g.drawString(QuestManager.getQuestText(slotItr + taskScroll, 1, 0),
                             52, textY - GameCanvas.fontHeight / 2, Graphics.LEFT | Graphics.TOP);

                // getQuestValue results 1 and -1 each add their own status word at x 135; other
                // values add nothing.
                if (QuestManager.getQuestValue(slotItr + taskScroll, 1) == 1)
                {
                    g.drawString("\u5b8c\u6210", 135,
                                 textY - GameCanvas.fontHeight / 2, Graphics.LEFT | Graphics.TOP);
                }
                else if (QuestManager.getQuestValue(slotItr + taskScroll, 1) == -1)
                {
                    g.drawString("\u5931\u8d25", 135,
                                 textY - GameCanvas.fontHeight / 2, Graphics.LEFT | Graphics.TOP);
                }

                g.setColor(11710126);
            }
        }

        if (listActive)
        {
            if (subMode != 0)
            {
                return;
            }

            // Scrolling keeps one row of look-ahead. Moving up onto the top visible row scrolls up
            // unless it is the first quest; moving down onto row 6 scrolls down unless it is the
            // last. For example, going from 5 to 6 with taskScroll 0 and 10 quests makes
            // taskScroll 1, leaving the cursor on visible row 5.
            if (host.isKeyPressed(GameCanvas.scrollUpKeys))
            {
                scrollDelays[0] = 0;

                if (taskIndex > 0)
                {
                    Game.menuFlags[0] = 0;

                    taskIndex--;

                    if (taskIndex - taskScroll == 0 && taskIndex > 0)
                    {
                        taskScroll--;
                    }
                }
            }
            else if (host.isKeyPressed(GameCanvas.scrollDownKeys))
            {
                scrollDelays[0] = 0;

                if (taskIndex < QuestManager.countSlots(1) - 1)
                {
                    Game.menuFlags[0] = 0;

                    taskIndex++;

                    if (taskIndex - taskScroll == 6
                        && taskIndex < QuestManager.countSlots(1) - 1)
                    {
                        taskScroll++;
                    }
                }
            }
            else if (host.isKeyPressed(GameCanvas.actionKeys))
            {
                scrollDelays[0] = 0;
                // Opens the accepted-quest detail view (mode 7); setMode(7) keeps taskIndex, which
                // that view uses.
                setMode(7);
            }
            else if (host.isKeyPressed(GameCanvas.cancelKeys))
            {
                // Cancel leaves the list and returns it to the top, so the next entry starts at
                // the first quest.
                listActive = false;
                taskIndex = 0;

                scrollDelays[0] = 0;

                taskScroll = 0;

                Game.menuFlags[0] = 0;
            }
        }
    }

    private void drawDepotPanel(Graphics g)
    {
        Game.fillBox(g, 32, 91, 176, 172, 0);
        Game.fillBox(g, 33, 92, 174, 170, 11673424);
        Game.fillBox(g, 34, 93, 172, 168, 3348515);
        Game.drawTiled(g, backgroundImage, 35, 94, 170, 166);

        Game.fillBox(g, 35, 95, 170, 166, 0);
        Game.fillBox(g, 35, 94, 170, 166, 11673424);

        cornerBottomRightImage.drawRegion(g, 187, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 2);

        cornerBottomRightImage.drawRegion(g, 35, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 0);

        cornerBottomLeftImage.drawRegion(g, 187, 234, 0, 0,
                                         cornerBottomLeftImage.width, cornerBottomLeftImage.height, 3);

        cornerBottomRightImage.drawRegion(g, 35, 215, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 1);

        // Depot list on top and bag below. The constructor's and setMode's links join them, so up
        // and down cross between the two.
        drawSlotBar(g, 32, 105, depotGrid.slots[0]);
        drawSlotBar(g, 32, 186, bagGrid.slots[0]);

        moneyImage.draw(g, 55, 170, Graphics.LEFT | Graphics.TOP);

        Game.drawNumber(g, moneyNumberImages, GameConfig.gold, 90, 171, true);

        statusBarImage.draw(g, 45, 233, Graphics.LEFT | Graphics.TOP);

        if (selectedItem != null)
        {
            int textColor = 16777215;
            if (selectedItem.stats != null)
            {
                textColor = Game.qualityColors[selectedItem.stats.rarity];
            }

            Game.drawTextBox(g, selectedItem.text, 48, 245 - GameCanvas.fontHeight / 2,
                          155, 0, GameCanvas.measureFont, textColor);
        }

        // Unlike the tabbed lists, the cursor here is always active and has no three-row reset.
        cursorSlot = (short) (slotIndex / currentSlots.cols);
        cursorColumn = (byte) (slotIndex % currentSlots.cols);
        cursorX = currentSlots.cellX + cursorColumn * 21;
        cursorY = currentSlots.cellY + ((cursorSlot - currentSlots.scrollRow) * 22);

        drawCursorSlot(g, cursorX, cursorY);

        // screenMode is not 0 here, so cancel in handleSlotInput also requests exit.
        handleSlotInput();
    }

    private void drawShopPanel(Graphics g)
    {
        Game.fillBox(g, 32, 91, 176, 172, 0);
        Game.fillBox(g, 33, 92, 174, 170, 11673424);
        Game.fillBox(g, 34, 93, 172, 168, 3348515);
        Game.drawTiled(g, backgroundImage, 35, 94, 170, 166);

        Game.fillBox(g, 35, 95, 170, 166, 0);
        Game.fillBox(g, 35, 94, 170, 166, 11673424);

        cornerBottomRightImage.drawRegion(g, 187, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 2);

        cornerBottomRightImage.drawRegion(g, 35, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 0);

        cornerBottomLeftImage.drawRegion(g, 187, 234, 0, 0,
                                         cornerBottomLeftImage.width, cornerBottomLeftImage.height, 3);

        cornerBottomRightImage.drawRegion(g, 35, 215, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 1);

        // The upper list is whichever shop the NPC menu stored in currentGrid before calling
        // setMode(1).
        drawSlotBar(g, 32, 105, currentGrid.slots[0]);
        drawSlotBar(g, 32, 186, bagGrid.slots[0]);

        moneyImage.draw(g, 55, 170, Graphics.LEFT | Graphics.TOP);

        Game.drawNumber(g, moneyNumberImages, GameConfig.gold, 90, 171, true);

        statusBarImage.draw(g, 45, 233, Graphics.LEFT | Graphics.TOP);

        if (selectedItem != null)
        {
            int textColor = 16777215;
            if (selectedItem.stats != null)
            {
                textColor = Game.qualityColors[selectedItem.stats.rarity];
            }

            Game.drawTextBox(g, selectedItem.text, 48, 245 - GameCanvas.fontHeight / 2,
                          155, 0, GameCanvas.measureFont, textColor);
        }

        cursorSlot = (short) (slotIndex / currentSlots.cols);
        cursorColumn = (byte) (slotIndex % currentSlots.cols);
        cursorX = currentSlots.cellX + cursorColumn * 21;
        cursorY = currentSlots.cellY + ((cursorSlot - currentSlots.scrollRow) * 22);

        drawCursorSlot(g, cursorX, cursorY);

        handleSlotInput();
    }

    private void drawFusionPanel(Graphics g)
    {
        Game.fillBox(g, 32, 91, 176, 172, 0);
        Game.fillBox(g, 33, 92, 174, 170, 11673424);
        Game.fillBox(g, 34, 93, 172, 168, 3348515);
        Game.drawTiled(g, backgroundImage, 35, 94, 170, 166);

        Game.fillBox(g, 35, 95, 170, 166, 0);
        Game.fillBox(g, 35, 94, 170, 166, 11673424);

        cornerBottomRightImage.drawRegion(g, 187, 94, 0, 0,
                                          cornerBottomRightImage.width,
                                          cornerBottomRightImage.height, 2);

        cornerBottomRightImage.drawRegion(g, 35, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 0);

        cornerBottomLeftImage.drawRegion(g, 187, 234, 0, 0,
                                         cornerBottomLeftImage.width, cornerBottomLeftImage.height, 3);

        cornerBottomRightImage.drawRegion(g, 35, 215, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 1);

        // Left frame for fusionItems[0] and right frame for fusionItems[1], filled as items are
        // picked through the bag's action menu.
        rectImage.draw(g, 92, 127, Graphics.VCENTER | Graphics.HCENTER);
        rectImage.draw(g, 148, 127, Graphics.VCENTER | Graphics.HCENTER);

        if (fusionItems[0] != null)
        {
            Game.drawItemIcon(g, 92, 127, fusionItems[0], 1, ((LoadScreen) host).context.numberSprites);
        }

        if (fusionItems[1] != null)
        {
            Game.drawItemIcon(g, 148, 127, fusionItems[1], 1, ((LoadScreen) host).context.numberSprites);
        }

        drawSlotBar(g, 32, 186, bagGrid.slots[0]);

        moneyImage.draw(g, 55, 170, Graphics.LEFT | Graphics.TOP);

        Game.drawNumber(g, moneyNumberImages, GameConfig.gold, 100, 171, true);

        statusBarImage.draw(g, 45, 233, Graphics.LEFT | Graphics.TOP);

        if (selectedItem != null)
        {
            int textColor = 16777215;
            if (selectedItem.stats != null)
            {
                textColor = Game.qualityColors[selectedItem.stats.rarity];
            }

            Game.drawTextBox(g, selectedItem.text, 48, 245 - GameCanvas.fontHeight / 2,
                          155, 0, GameCanvas.measureFont, textColor);
        }

        cursorSlot = (short) (slotIndex / currentSlots.cols);
        cursorColumn = (byte) (slotIndex % currentSlots.cols);
        cursorX = currentSlots.cellX + cursorColumn * 21;
        cursorY = currentSlots.cellY + ((cursorSlot - currentSlots.scrollRow) * 22);

        drawCursorSlot(g, cursorX, cursorY);

        handleSlotInput();
    }

    private void drawMissionList(Graphics g)
    {
        // Offered quests from QuestManager list 0. Unlike tab 3, the cursor here is always active
        // and the list sits 10 pixels higher.
        final int blinkFactor = (18 - Game.blinkTick) % 2;

        Game.fillBox(g, 48, 90 + ((taskCursor - taskScroll) * 21)
                     - blinkFactor, 145, 24, 16740165);

        Game.fillBox(g, 50, 92 + ((taskCursor - taskScroll) * 21)
                     - blinkFactor, 141, 20, 11673424);

        // Same seven-row scroll bar as the accepted list, with the thumb running from y 99 to 229.
        if (QuestManager.countSlots(0) > 7)
        {
            Game.drawScrollBar(g, 39, 99,
                               140,
                               130 * taskScroll / (QuestManager.countSlots(0) - 7) + 99);
        }

        int shownRows = QuestManager.countSlots(0) - taskScroll;
        if (shownRows > 7)
        {
            shownRows = 7;
        }

        for (int slotItr = 0; slotItr < shownRows; slotItr++)
        {
            final int textY = 89 + (slotItr * 21) + 13;

            if (slotItr == taskCursor - taskScroll)
            {
                g.setColor(16777215);
            }
            else
            {
                g.setColor(11710126);
            }

            g.drawString(QuestManager.getQuestText(slotItr + taskScroll, 0, 0),
                         52, textY - GameCanvas.fontHeight / 2, Graphics.LEFT | Graphics.TOP);

            // A completion word is shown only when the quest's state is 3 and its value is 1.
            if ((QuestManager.quests[QuestManager.getQuestId(slotItr + taskScroll, 0)].state == 3)
                && (QuestManager.getQuestValue(slotItr + taskScroll, 0) == 1))
            {
                g.drawString("\u5b8c\u6210", 135, textY - GameCanvas.fontHeight / 2,
                             Graphics.LEFT | Graphics.TOP);
            }

            g.setColor(11710126);
        }

        // Opens the detail view (mode 6); setMode(6) leaves taskCursor unchanged.
        if (host.isKeyPressed(GameCanvas.actionKeys))
        {
            scrollDelays[0] = 0;
            setMode(6);
        }
        else if (host.isKeyPressed(GameCanvas.scrollUpKeys))
        {
            scrollDelays[0] = 0;

            // Same look-ahead scrolling as the accepted-quest list.
            if (taskCursor > 0)
            {
                Game.menuFlags[0] = 0;

                taskCursor--;

                if (taskCursor - taskScroll == 0 && taskCursor > 0)
                {
                    taskScroll--;
                }
            }
        }
        else if (host.isKeyPressed(GameCanvas.scrollDownKeys))
        {
            scrollDelays[0] = 0;

            if (taskCursor < QuestManager.countSlots(0) - 1)
            {
                Game.menuFlags[0] = 0;

                taskCursor++;

                if (taskCursor - taskScroll == 6
                    && taskCursor < QuestManager.countSlots(0) - 1)
                {
                    taskScroll++;
                }
            }
        }
        else if (host.isKeyPressed(GameCanvas.cancelKeys))
        {
            // Cancel requests exit and resets the list to its top.
            scrollDelays[0] = 0;
            exitRequested = true;

            taskCursor = 0;

            taskScroll = 0;

            Game.menuFlags[0] = 0;
        }
    }

    private void drawMissionInfo(Graphics g)
    {
        g.setColor(16777215);
        // The left label depends on quest state. For a ready quest it is white when getQuestValue
        // is 1 and red otherwise; for other quests it is white when isAvailable holds and red
        // otherwise. Red matches the cases the action key ignores.
        if (QuestManager.isReady(taskCursor))
        {
            if (QuestManager.getQuestValue(taskCursor, 0) == 1)
            {
                g.drawString("\u5b8c\u6210", 42, 253, Graphics.BOTTOM | Graphics.LEFT);
            }
            else
            {
                g.setColor(16711680);
                g.drawString("\u5b8c\u6210", 42, 253, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        else if (QuestManager.isAvailable(taskCursor))
        {
            g.drawString("\u9886\u53d6", 42, 253, Graphics.BOTTOM | Graphics.LEFT);
        }
        else
        {
            g.setColor(16711680);
            g.drawString("\u9886\u53d6", 42, 253, Graphics.BOTTOM | Graphics.LEFT);
        }

        g.setColor(16777215);
        g.drawString("\u8fd4\u56de", 198,
                     253, Graphics.BOTTOM | Graphics.RIGHT);

        ((LoadScreen) host).context.drawTextListScrolled(g, dialogLines, 42, 68, 164, 16777215);

        // Action on a ready quest with value 1 finishes it, but only if canFulfill says the bag
        // can take the rewards; otherwise a message is shown and the quest stays open. On an
        // available quest it starts it. Either way, a dialog named "dialog" plus dialogIds[1]
        // (finish) or dialogIds[0] (start) is queued unless that id is -1, and the screen asks to
        // close.
        if (host.isKeyPressed(GameCanvas.actionKeys))
        {
            if (QuestManager.isReady(taskCursor))
            {
                if (QuestManager.getQuestValue(taskCursor, 0) == 1)
                {
                    if (canFulfill(taskCursor))
                    {
                        taskScript.finishQuest(taskCursor);

                        final short dialogIndex = QuestManager.quests[QuestManager.getQuestId
                                                                      (taskCursor, 0)].dialogIds[1];
                        if (dialogIndex != -1)
                        {
                            Game.dialogPending = true;
                            Game.dialogName = "dialog" + dialogIndex;
                        }

                        exitRequested = true;
                        return;
                    }

                    showMessage("\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3");
                    return;
                }
            }
            else if (QuestManager.isAvailable(taskCursor))
            {
                taskScript.startQuest(taskCursor);

                final short dialogIndex = QuestManager.quests[QuestManager.getQuestId
                                                              (taskCursor, 0)].dialogIds[0];

                if (dialogIndex != -1)
                {
                    Game.dialogPending = true;
                    Game.dialogName = "dialog" + dialogIndex;
                }

                exitRequested = true;
                return;
            }
        }
        else if (host.isKeyPressed(GameCanvas.cancelKeys))
        {
            // Cancel returns to the offer list; setMode(3) puts taskCursor back on 0.
            setMode(3);
        }
    }

    // checks whether the backpack can hold all reward items of the quest
    private boolean canFulfill(byte listIndex)
    {
        // Converts the position in offer list 0 into an index into QuestManager.quests.
        int questIdx = QuestManager.getQuestId(listIndex, 0);

        final int[] idBuffer = new int[100];

        int[] rewardIds = null;

        int rewardCount = 0;

        boolean canFulfill = true;

        // Expands each type-8 reward into one id per unit, with counts[0] as the item id and
        // counts[1] as the quantity. For example, a reward {20, 3} adds 20, 20, 20. Units across
        // all such rewards must total no more than 100, the size of idBuffer.
        for (int stepIdx = 0; stepIdx < QuestManager.quests[questIdx].rewards.length;
             stepIdx++)
        {
            if (QuestManager.quests[questIdx].rewards[stepIdx].type == 8)
            {
                for (int itemIdx = 0; itemIdx < QuestManager.quests[questIdx]
                         .rewards[stepIdx].counts[1]; itemIdx++)
                {
                    idBuffer[rewardCount] = QuestManager.quests[questIdx].rewards[stepIdx].counts[0];

                    rewardCount++;
                }
            }
        }

        rewardIds = new int[rewardCount];
        for (int itemIdx = 0; itemIdx < rewardIds.length; itemIdx++)
        {
            rewardIds[itemIdx] = idBuffer[itemIdx];
        }

        // Quests without item rewards always pass; otherwise bagGrid.canFit judges the whole id
        // list at once.
        if (rewardCount > 0 && !bagGrid.canFit(rewardIds))
        {
            canFulfill = false;
        }

        return canFulfill;
    }

    private void drawAbandon(Graphics g)
    {
        g.setColor(16777215);
        g.drawString("\u653e\u5f03", 42,
                     253, Graphics.BOTTOM | Graphics.LEFT);

        g.drawString("\u8fd4\u56de", 198,
                     253, Graphics.BOTTOM | Graphics.RIGHT);

        ((LoadScreen) host).context.drawTextListScrolled(g, dialogLines, 42, 68, 164, 16777215);

        if (subMode != 0)
        {
            return;
        }

        // Asks for confirmation and starts action 16. Once the dialog fills pendingArgs[2],
        // executePending stops the quest under taskIndex if the answer is 1.
        if (host.isKeyPressed(GameCanvas.actionKeys))
        {
            showPopup("\u771f\u7684\u653e\u5f03\u4efb\u52a1\u5417?");

            pendingArgs[0] = 16;
            return;
        }

        if (host.isKeyPressed(GameCanvas.cancelKeys))
        {
            // setMode(0) clears taskIndex and taskScroll, so they are saved first and restored,
            // reopening tab 3 with the same quest highlighted.
            byte prevCursor = taskIndex;
            int prevScroll = taskScroll;
            setMode(0);

            taskIndex = prevCursor;
            taskScroll = prevScroll;

            listActive = true;
            tabIndex = 3;
        }
    }

    private void drawAchievements(Graphics g)
    {
        Game.fillBox(g, 32, 91, 176, 172, 0);
        Game.fillBox(g, 33, 92, 174, 170, 11673424);
        Game.fillBox(g, 34, 93, 172, 168, 3348515);
        Game.drawTiled(g, backgroundImage, 35, 94, 170, 166);

        Game.fillBox(g, 35, 95, 170, 166, 0);
        Game.fillBox(g, 35, 94, 170, 166, 11673424);

        cornerBottomRightImage.drawRegion(g, 187, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 2);

        cornerBottomRightImage.drawRegion(g, 35, 94, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 0);

        cornerBottomLeftImage.drawRegion(g, 187, 234, 0, 0,
                                         cornerBottomLeftImage.width, cornerBottomLeftImage.height, 3);

        cornerBottomRightImage.drawRegion(g, 35, 215, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 1);

        Game.drawTiled(g, backgroundImage, 35, 126, 170, 129);

        // completion bar
        Game.fillBar(g, 35, 94, 170, 31, 0);
        // Completion bar 170 pixels wide scaled by achievedCount over the number of achievements.
        // For example, 5 of 20 fills 42 pixels.
        Game.fillBar(g, 35, 94, 170 * Game.achievedCount / Game.achievedFlags.length, 31,
                     16723314);

        successWordImage.draw(g, 98, 102, Graphics.LEFT | Graphics.TOP);

        Game.drawLine(g, 35, 125, 204, 125, 7171473);

        final int blinkFactor = (18 - Game.blinkTick) % 2;

        if (listActive)
        {
            Game.fillBox(g, 48, 126 + ((targetIndex - targetScroll) * 21)
                         - blinkFactor, 159, 24, 16740165);

            Game.fillBox(g, 50, 128 + ((targetIndex - targetScroll) * 21)
                         - blinkFactor, 155, 20, 11673424);
        }

        // Six rows are visible here, so the thumb runs from y 135 to 235 as targetScroll goes from
        // 0 to count - 6.
        if (Game.achievedFlags.length > 6)
        {
            Game.drawScrollBar(g, 39, 135,
                               110,
                               100 * targetScroll / (Game.achievedFlags.length - 6) + 135);
        }

        int shownRows = Game.achievedFlags.length - targetScroll;
        if (shownRows > 6)
        {
            shownRows = 6;
        }

        for (int slotItr = 0; slotItr < shownRows; slotItr++)
        {
            final int textY = 125 + (slotItr * 21) + 13;

            if (slotItr == targetIndex - targetScroll && listActive)
            {
                g.setColor(16777215);
            }
            else
            {
                g.setColor(11710126);
            }

            g.drawString(Game.achievementNames[slotItr + targetScroll][0],
                         52, textY - GameCanvas.fontHeight / 2, Graphics.LEFT | Graphics.TOP);

            // Each row ends with one of two right-aligned words, chosen by its achievedFlags
            // entry.
            if (Game.achievedFlags[slotItr + targetScroll])
            {
                g.drawString("\u8fbe\u6210", 202, textY - GameCanvas.fontHeight / 2,
                             Graphics.TOP | Graphics.RIGHT);
            }
            else
            {
                g.drawString("\u672a\u6210", 202, textY - GameCanvas.fontHeight / 2,
                             Graphics.TOP | Graphics.RIGHT);
            }
        }

        if (listActive)
        {
            if (subMode != 0)
            {
                return;
            }

            // Same look-ahead scrolling as the quest list, but the down threshold is row 5 because
            // six rows are shown.
            if (host.isKeyPressed(GameCanvas.scrollUpKeys))
            {
                scrollDelays[0] = 0;

                if (targetIndex > 0)
                {
                    Game.menuFlags[0] = 0;

                    targetIndex--;

                    if (targetIndex - targetScroll == 0 && targetIndex > 0)
                    {
                        targetScroll--;
                    }
                }
            }
            else if (host.isKeyPressed(GameCanvas.scrollDownKeys))
            {
                scrollDelays[0] = 0;

                if (targetIndex < Game.achievedFlags.length - 1)
                {
                    Game.menuFlags[0] = 0;

                    targetIndex++;

                    if (targetIndex - targetScroll == 5
                        && targetIndex < Game.achievedFlags.length - 1)
                    {
                        targetScroll++;
                    }
                }
            }
            else if (host.isKeyPressed(GameCanvas.actionKeys))
            {
                scrollDelays[0] = 0;

                // Opens the detail text of the achievement under targetIndex (mode 8).
                setMode(8);
            }
            else if (host.isKeyPressed(GameCanvas.cancelKeys))
            {
                listActive = false;
                targetIndex = 0;

                scrollDelays[0] = 0;

                targetScroll = 0;

                Game.menuFlags[0] = 0;
            }
        }
    }

    private void drawBackOnly(Graphics g)
    {
        g.setColor(16777215);

        g.drawString("\u8fd4\u56de", 198,
                     253, Graphics.BOTTOM | Graphics.RIGHT);

        ((LoadScreen) host).context.drawTextListScrolled(g, dialogLines, 42, 68, 164, 16777215);

        if (subMode != 0)
        {
            return;
        }

        if (host.isKeyPressed(GameCanvas.cancelKeys))
        {
            // setMode(0) clears targetIndex and targetScroll, so they are saved and restored,
            // reopening tab 4 on the same achievement.
            byte prevCursor = targetIndex;
            int prevScroll = targetScroll;
            setMode(0);

            targetIndex = prevCursor;
            targetScroll = prevScroll;

            listActive = true;
            tabIndex = 4;
        }
    }

    /**
     * Stage select: a 2x3 grid of stages from stageTable, six per page starting at stageOffset.
     */
    private void drawStageSelect(Graphics g)
    {
        // The frame is drawn here as well as by render.
        drawFrame(g);

        Game.mapView.placeLabel.draw(g, 46, 66, Graphics.LEFT | Graphics.TOP);

        // level range of the highlighted stage
        Game.drawNumber(g, moneyNumberImages,
                        stageTable[stageCursor + stageOffset][2], 151, 74, false);

        // Separator between the lower and upper level bound of the highlighted stage.
        moneyNumberImages[12].draw(g, 154, 78,
                                   Graphics.LEFT | Graphics.TOP);

        Game.drawNumber(g, moneyNumberImages,
                        stageTable[stageCursor + stageOffset][3], 168, 74, true);

        for (int n = 0; n < 6; ++n)
        {
            // n % 2 (held in row) is the column, 75 pixels apart, and n / 2 (held in col) is the
            // grid row, 50 pixels apart. For example, n 3 is centred at (157, 164).
            final int row = n % 2;
            final int col = n / 2;

            slotFrame.draw(g, 82 + row * 75,
                           114 + col * 50, Graphics.VCENTER | Graphics.HCENTER);

            // locked stages use the greyed-out artwork
            if (QuestManager.quests[stageTable[n + stageOffset][1]].state != 4 &&
                QuestManager.quests[stageTable[n + stageOffset][1]].state != 3)
            {
                // A stage is open when its quest's state is 3 or 4. A closed stage takes its
                // artwork from the row six before its own and shows stageImages[5]. For example,
                // on the page at stageOffset 6, closed stage 0 uses row 0 instead of row 6.
                slotSprites.drawRegion(g, 82 + row * 75 - 24,
                                       114 + col * 50 - 11, 0, (n + stageOffset - 6) * 22, 48, 22, 0);
            }
            else
            {
                slotSprites.drawRegion(g, 82 + row * 75 - 24,
                                       114 + col * 50 - 11, 0, (n + stageOffset) * 22, 48, 22, 0);
            }

            if (QuestManager.quests[stageTable[n + stageOffset][1]].state != 4 &&
                QuestManager.quests[stageTable[n + stageOffset][1]].state != 3)
            {
                Game.mapView.stageImages[5].draw
                    (g, 82 + row * 75 - 24, 114 + col * 50 + 18,
                     Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                Game.mapView.stageImages[n + stageOffset].draw
                    (g, 82 + row * 75 - 24, 114 + col * 50 + 18,
                     Graphics.LEFT | Graphics.TOP);
            }
        }

        // The cursor uses the same cell formula as the grid, so it always lands on stageCursor's
        // cell.
        cursorImage.draw(g, 82 + (stageCursor % 2) * 75,
                         114 + (stageCursor / 2) * 50, Graphics.VCENTER | Graphics.HCENTER);

        if (subMode != 0)
        {
            return;
        }

        if (host.isKeyPressed(GameCanvas.scrollUpKeys))
        {
            scrollDelays[0] = 0;

            // Up and down move by a whole grid row (2 cells), and left and right only within that
            // row, so stageCursor stays between 0 and 5.
            if (stageCursor > 1)
            {
                // For example, from cell 3, up goes to cell 1; cells 0 and 1 ignore up.
                stageCursor -= 2;
            }
        }
        else if (host.isKeyPressed(GameCanvas.scrollDownKeys))
        {
            scrollDelays[0] = 0;

            // Down moves a row only from cells 0 to 3.
            if (stageCursor < 4)
            {
                stageCursor += 2;
            }
        }
        else if (host.isKeyPressed(GameCanvas.leftKeys))
        {
            scrollDelays[0] = 0;

            // Left works only from the right column and right only from the left column, so the
            // cursor never leaves its row sideways.
            if (stageCursor % 2 == 1)
            {
                stageCursor--;
            }
        }
        else if (host.isKeyPressed(GameCanvas.rightKeys))
        {
            scrollDelays[0] = 0;

            if (stageCursor % 2 == 0)
            {
                stageCursor++;
            }
        }
        else if (host.isKeyPressed(GameCanvas.actionKeys))
        {
            // Action on a closed stage shows a message and stays. On an open stage it stores
            // stageTable column 0 as Game.currentLevel and moves the host to phase 19.
            if (QuestManager.quests[stageTable[stageCursor + stageOffset][1]].state != 4 &&
                QuestManager.quests[stageTable[stageCursor + stageOffset][1]].state != 3)
            {
                showMessage("\u9700\u4efb\u52a1\u5f00\u542f");
                return;
            }

            scrollDelays[0] = 0;

            Game.currentLevel = (byte) stageTable[stageCursor + stageOffset][0];

            Game.transitionDir = 2;

            Game.mapView.loading = true;

            host.onPhaseUpdate((byte) 19);
        }
        else if (host.isKeyPressed(GameCanvas.cancelKeys))
        {
            // Cancel requests exit and puts the cursor back on bag cell 0.
            scrollDelays[0] = 0;
            exitRequested = true;

            listActive = false;
            gridIndex = 0;
            slotRow = 0;
            slotIndex = 0;
            scrollDelays[0] = 0;
            Game.menuFlags[0] = 0;
            currentSlots.scrollRow = 0;
        }
    }

    private void drawInventory(Graphics g)
    {
        Game.drawPanel(g, 32, 38, 176, 136);

        // draw the menu list
        for (int n = 0; n < Game.currentTrigger.args.length; n++)
            Game.mapView.npcWords[Game.currentTrigger.args[n]].draw(g, 120, 52 + n * 21, Graphics.TOP | Graphics.HCENTER);

        // Selection marker drawn twice, plain and with transform 3, around the entry at bagCursor,
        // 21 pixels per entry.
        Game.mapView.wordSelect.draw(g, 110, 52 + bagCursor * 21 - 2 - 3, Graphics.TOP | Graphics.HCENTER);
        Game.mapView.wordSelect.drawRegion(g, 98, 52 + bagCursor * 21 - 1 + 8 - 3, 0, 0,
                                          65, 18, 3);

        // Counts frames up to 6 since the last navigation key.
        if (scrollDelays[0] < 6)
        {
            scrollDelays[0]++;
        }

        if (subMode != 0)
        {
            return;
        }

        if (host.isKeyPressed(GameCanvas.scrollUpKeys))
        {
            scrollDelays[0] = 0;
            // Up and down wrap around the trigger's entry list.
            if (--bagCursor < 0)
            {
                bagCursor = (byte) (Game.currentTrigger.args.length - 1);
            }
        }
        else if (host.isKeyPressed(GameCanvas.scrollDownKeys))
        {
            scrollDelays[0] = 0;
            if (++bagCursor > Game.currentTrigger.args.length - 1)
            {
                bagCursor = 0;
            }
        }
        else if (host.isKeyPressed(GameCanvas.actionKeys))
        {
            scrollDelays[0] = 0;
            // Each entry's arg value both picks its word image and decides what it does: 0 closes
            // and queues the dialog named by the trigger's frame; 1 offered quests; 2 and 7 the
            // shop with storage or warehouse; 3 fusion; 4 depot; 5 saves and reports; 6 and 8 the
            // stage picker on page 0 or 6.
            switch (Game.currentTrigger.args[bagCursor])
            {
              case 0:
                exitRequested = true;

                Game.dialogPending = true;
                Game.dialogName = Game.currentTrigger.frame + "";
                break;

              case 1:
                setMode(3);
                break;

              case 2:
                // currentGrid must be set before setMode(1), which reads it to link the bag to the
                // right shop.
                currentGrid = storageGrid;

                setMode(1);
                break;

              case 3:
                // Fusion always starts with both picks empty.
                fusionItems = new Equipment[2];

                setMode(2);
                break;

              case 4:
                setMode(4);
                break;

              case 5:
                GameCanvas.saveGame();
                showMessage("\u4fdd\u5b58\u5b8c\u6bd5");
                break;

              case 6:
                stageOffset = 0;
                setMode(9);
                break;

              case 7:
                currentGrid = warehouseGrid;
                setMode(1);
                break;

              case 8:
                stageOffset = 6;

                setMode(9);
                break;

              default:
                break;
            }
        }
        else if (host.isKeyPressed(GameCanvas.cancelKeys))
        {
            exitRequested = true;

            bagCursor = 0;
            scrollDelays[0] = 0;
        }
    }

    // scroll bar beside a slot list, then the slots themselves
    private void drawSlotBar(Graphics g, int cellX, int cellY, Inventory slots)
    {
        // Scroll bar at (cellX + 7, cellY) with 43 as its size argument and a position from slotY
        // between cellY and cellY + 33. The cells start 29 pixels right of and 10 below cellX,
        // cellY.
        final int barX = cellX + 7;
        final int barY = cellY;

        Game.drawScrollBar(g, barX, barY, 43, slotY(barY, barY + 33, slots));

        slots.setOrigin(cellX + 29, cellY + 10);

        slots.draw(g, rectImage, ((LoadScreen) host).context.numberSprites);
    }

    private void drawCursorSlot(Graphics g, int cellX, int cellY)
    {
        // frameCounter / 3 % 2 switches between the two cursor frames every three frames.
        int cursorFrame = (Game.frameCounter / 3) % 2;

        selectImage.drawRegion(g, cellX - 12, cellY - 11, 0, cursorFrame * 23, 24, 23, 0);

        // while moving an item, also mark the slot it was picked from
        if (pendingArgs[0] == 9)
        {
            // The source cell is marked with the second frame only while its row is one of the
            // three visible rows of sourceSlots.
            final int oldCellX = sourceSlots.cellX + (sourceIndex % sourceSlots.cols) * 21;
            final int oldRow = sourceIndex / sourceSlots.cols - sourceSlots.scrollRow;
            final int oldCellY = sourceSlots.cellY + (oldRow * 22);

            if (oldRow >= 0 && oldRow < 3)
            {
                selectImage.drawRegion(g, oldCellX - 12, oldCellY - 11, 0, 23, 24, 23, 0);
            }
        }
    }

    private void drawActionMenu(Graphics g)
    {
        // the bag offers different actions depending on the current screen
        if (activeGrid == bagGrid)
        {
            // For the bag, the menu is rebuilt from the screen and item. On tab 1, types below 5
            // get 1 (equip) and types 5 to 7 get 0 (use), plus 7 when usable. On tab 2, types 1 to
            // 3 get 13 when a pet is selected. The storage shop adds 4 for sellable items. Fusion
            // adds 8 for type 0 and 2 for the listed ids. The depot adds 11. Everything also gets
            // 5, 9 and 6.
            switch (screenMode)
            {
              case 0:
                if (tabIndex == 1)
                {
                    if (selectedItem.type < 5)
                    {
                        activeGrid.actions = new byte[]{1, 5, 9, 6};
                        break;
                    }

                    if (selectedItem.type < 8)
                    {
                        if (selectedItem.usable)
                        {
                            activeGrid.actions = new byte[]{0, 7, 5, 9, 6};
                            break;
                        }

                        activeGrid.actions = new byte[]{0, 5, 9, 6};
                        break;
                    }

                    activeGrid.actions = new byte[]{5, 9, 6};
                    break;
                }

                if (tabIndex == 2)
                {
                    // && binds before ||, so code 13 is offered only for types 1, 2 and 3 and only
                    // while Game.selectedPet is 0 or more.
                    if (selectedItem.type != 1 && selectedItem.type != 2 &&
                        selectedItem.type != 3 || Game.selectedPet < 0)
                    {
                        activeGrid.actions = new byte[]{5, 9, 6};
                        break;
                    }

                    activeGrid.actions = new byte[]{13, 5, 9, 6};
                }
                break;

              case 1:
                if (selectedItem.sellable && currentGrid == storageGrid)
                {
                    bagGrid.actions = new byte[]{4, 5, 9, 6};
                    break;
                }

                bagGrid.actions = new byte[]{5, 9, 6};
                break;

              case 2:
                if (selectedItem.type == 0)
                {
                    activeGrid.actions = new byte[]{8, 5, 9, 6};
                    break;
                }

                if (selectedItem.id != 136 && selectedItem.id != 137
                    && selectedItem.id != 138 && selectedItem.id != 139
                    && selectedItem.id != 140 && selectedItem.id != 141
                    && selectedItem.id != 142 && selectedItem.id != 143
                    && selectedItem.id != 144)
                {
                    activeGrid.actions = new byte[]{5, 9, 6};
                    break;
                }

                activeGrid.actions = new byte[]{2, 5, 9, 6};
                break;

              case 4:
                bagGrid.actions = new byte[]{11, 5, 9, 6};
                break;

              default:
                break;
            }
        }

        // The popup sits 3 pixels up and left of the cursor centre, clamped to the 240x320 screen.
        // For example, four actions give a height of 72, so a popup at y 270 moves up to 248.
        int x = cursorX - 3;
        int y = cursorY - 3;

        final int menuWidth = 35;
        int menuHeight = 4 + activeGrid.actions.length * 17;

        // keep the menu on screen
        if (x + menuWidth > 240)
        {
            x = 205;
        }

        if (y + menuHeight > 320)
        {
            y = 320 - menuHeight;
        }

        g.setColor(12631485);
        g.fillRect(x, y, menuWidth, menuHeight);
        g.setColor(2367524);
        g.fillRect(x + 1,
                   y + 2, menuWidth - 2, menuHeight - 4);

        g.setColor(16250100);
        g.drawLine(x + 1,
                   y + menuHeight - 2, x + menuWidth - 1, y + menuHeight - 2);

        // Highlight band of 17 pixels per row, matching the word spacing below it.
        g.setColor(87971);
        g.fillRect(x + 1, y + 2 + menuCursor * 17, menuWidth - 2, 17);

        for (int optionIdx = 0; optionIdx < activeGrid.actions.length; optionIdx++)
        {
            menuWordImages[activeGrid.actions[optionIdx]].draw(g, x + 17,
                                                               y + 10 + optionIdx * 17, Graphics.VCENTER | Graphics.HCENTER);
        }

        if (host.isKeyPressed(GameCanvas.scrollUpKeys))
        {
            // Up and down wrap around the action list.
            if (--menuCursor < 0)
            {
                menuCursor = (byte) (activeGrid.actions.length - 1);
            }
        }
        else if (host.isKeyPressed(GameCanvas.scrollDownKeys))
        {
            if (++menuCursor > activeGrid.actions.length - 1)
            {
                menuCursor = 0;
            }
        }
        else if (host.isKeyPressed(GameCanvas.actionKeys))
        {
            // The chosen code goes into pendingArgs[0]. Each case then either closes the menu,
            // leaving executePending to run the action on a later frame, or opens the dialog that
            // fills the remaining slots.
            pendingArgs[0] = (short) activeGrid.actions[menuCursor];

            switch (pendingArgs[0])
            {
              // Codes 0, 10, 11 and 12 need only slot 0, so closing the menu is enough to run
              // them.
              case 0:
                setSubMode(0);
                return;

              case 1:
                // Equip stores the item type, which is also the equipped list it goes into.
                pendingArgs[1] = (short) selectedItem.type;
                setSubMode(0);
                return;

              case 2:
              case 8:
                // Ids 140 to 144 go to fusionItems[1] as material and anything else to
                // fusionItems[0]. A type 0 item whose extraCount is already 10 or more is refused.
                if (selectedItem.id != 140 && selectedItem.id != 141 && selectedItem.id != 142
                    && selectedItem.id != 143 && selectedItem.id != 144)
                {
                    fusionItems[0] = selectedItem;

                    if (fusionItems[0].type == 0)
                    {
                        if (fusionItems[0].stats.extraCount >= 10)
                        {
                            fusionItems[0] = null;

                            showMessage("\u5df2\u8fbe\u5230\u6700\u9ad8\u953b\u9020\u7b49\u7ea7");

                            return;
                        }
                    }
                }
                else
                {
                    fusionItems[1] = selectedItem;
                }

                // Once both picks are set, the cost is 100 for main items with ids 136 to 139 and
                // (extraCount + 1) * 100 otherwise; for example, extraCount 3 costs 400. Too
                // little gold clears both picks. Enough gold opens the confirm dialog, whose
                // answer fills pendingArgs[2].
                if (fusionItems[0] != null && fusionItems[1] != null)
                {
                    int cost;

                    if (fusionItems[0].id != 137 && fusionItems[0].id != 136
                        && fusionItems[0].id != 138 && fusionItems[0].id != 139)
                    {
                        cost = (fusionItems[0].stats.extraCount + 1) * 100;
                    }
                    else
                    {
                        cost = 100;
                    }

                    if (GameConfig.gold < cost)
                    {
                        showMessage("\u60a8\u7684\u91d1\u94b1\u4e0d\u591f,\u9700\u8981" + cost + "\u91d1\u94b1");

                        fusionItems = new Equipment[2];

                        return;
                    }

                    showPopup("\u9700\u8981" + cost + "\u91d1\u94b1");
                    return;
                }

                // With only one pick, the menu closes straight back to the fusion screen, setting
                // subMode directly without resetting keys. The code stays in pendingArgs[0] while
                // waiting for the second pick and the answer.
                screenMode = 2;
                subMode = 0;
                return;

              case 3:
                if (currentGrid == storageGrid)
                {
                    // The purchase quantity is limited by what can be paid and by the shop cell's
                    // stack. For example, 250 gold at price 60 allows 4, and a stack of 3 lowers
                    // it to 3 and opens the picker. A single unit skips the picker and asks at
                    // once; zero shows a message.
                    int unlockQty = GameConfig.gold / selectedItem.price;
                    if (unlockQty > currentSlots.itemCounts[slotIndex])
                    {
                        unlockQty = currentSlots.itemCounts[slotIndex];
                    }

                    if (unlockQty > 0)
                    {
                        if (unlockQty == 1)
                        {
                            pendingArgs[3] = 1;
                            showPopup("\u9700\u8981" + pendingArgs[3] * selectedItem.price + "\u91d1\u94b1");
                            return;
                        }

                        showQuantityPicker(unlockQty);
                        return;
                    }

                    showMessage("\u60a8\u7684\u91d1\u94b1\u4e0d\u591f");
                    return;
                }

                // Outside storage, the price is selectedItem.tradeValue, paid from
                // GameConfig.crystals.
                int unlockQty = GameConfig.crystals / selectedItem.tradeValue;
                // The same limits, computed from crystals and tradeValue.
                if (unlockQty > currentSlots.itemCounts[slotIndex])
                {
                    unlockQty = currentSlots.itemCounts[slotIndex];
                }

                if (unlockQty > 0)
                {
                    if (unlockQty == 1)
                    {
                        pendingArgs[3] = 1;
                        showPopup("\u9700\u8981" + pendingArgs[3] * selectedItem.tradeValue + "\u795e\u79d8\u6676\u4f53");
                        return;
                    }

                    showQuantityPicker(unlockQty);
                    return;
                }

                showMessage("\u60a8\u7684\u795e\u79d8\u6676\u4f53\u4e0d\u591f");
                return;

              case 4:
                // A single unit is offered for sale at once; larger stacks go through the picker
                // first. The price is a tenth of price per unit with integer division, so 5 units
                // at price 120 give 60.
                if (currentSlots.itemCounts[slotIndex] == 1)
                {
                    pendingArgs[3] = 1;

                    showPopup("\u51fa\u552e\u4ef7\u683c" + pendingArgs[3] * selectedItem.price / 10 + "\u91d1\u94b1");
                    return;
                }

                showQuantityPicker(currentSlots.itemCounts[slotIndex]);
                return;

              case 5:
                setSubMode(4);
                return;

              case 6:
                // The confirmation names the item; on 1, executePending discards the whole stack.
                showPopup("\u771f\u7684\u4e22\u5f03" + selectedItem.displayName + "\u5417?");
                return;

              case 7:
                // For ids 128, 129, 130 and 147, the picker starts at Game.autoHealPercent, and
                // for others at Game.autoManaPercent. executePending writes the picked value back
                // into the same field.
                if (selectedItem.id != 130 && selectedItem.id != 129
                    && selectedItem.id != 128 && selectedItem.id != 147)
                {
                    showQuantityPickerAt(99, Game.autoManaPercent);
                    return;
                }

                showQuantityPickerAt(99, Game.autoHealPercent);
                return;

              case 9:
                // remember where the item is moved from
                sourceSlots = currentSlots;
                // A move also needs slots 1 and 3, which applyPendingMove fills when action is
                // pressed on the target cell.
                sourceIndex = slotIndex;
                setSubMode(0);
                return;

              case 10:
                setSubMode(0);
                return;

              case 11:
                setSubMode(0);
                return;

              case 12:
                setSubMode(0);
                return;

              case 13:
              {
                // The stat gain is applied at once without any argument dialogs. rewardValues are
                // chosen by rarity 0 to 3, item type 1 to 3 and selected pet 0 to 2, and
                // drawEquipPage applies them when the timer ends.
                rewardTimer = 20;

                // stat gain by item quality, item tier and selected pet
                switch (selectedItem.stats.rarity)
                {
                  // For example, rarity 0, type 1 and pet 1 give life +51, spirit +17, defense +1,
                  // crit +2, accuracy +2 and evasion +1. Higher rarities raise every value.
                  case 0:
                    switch (selectedItem.type)
                    {
                      case 1:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 17;
                            rewardValues[1] = 26;
                            rewardValues[2] = 2;
                            rewardValues[3] = 4;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          case 1:
                            rewardValues[0] = 51;
                            rewardValues[1] = 17;
                            rewardValues[2] = 1;
                            rewardValues[3] = 2;
                            rewardValues[4] = 2;
                            rewardValues[5] = 1;
                            break;

                          case 2:
                            rewardValues[0] = 26;
                            rewardValues[1] = 51;
                            rewardValues[2] = 1;
                            rewardValues[3] = 1;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          default:
                              break;
                        }
                        break;

                      case 2:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 18;
                            rewardValues[1] = 28;
                            rewardValues[2] = 2;
                            rewardValues[3] = 4;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          case 1:
                            rewardValues[0] = 55;
                            rewardValues[1] = 18;
                            rewardValues[2] = 1;
                            rewardValues[3] = 2;
                            rewardValues[4] = 2;
                            rewardValues[5] = 1;
                            break;

                          case 2:
                            rewardValues[0] = 28;
                            rewardValues[1] = 55;
                            rewardValues[2] = 1;
                            rewardValues[3] = 1;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          default:
                              break;
                        }
                        break;

                      case 3:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 16;
                            rewardValues[1] = 24;
                            rewardValues[2] = 2;
                            rewardValues[3] = 4;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          case 1:
                            rewardValues[0] = 47;
                            rewardValues[1] = 16;
                            rewardValues[2] = 1;
                            rewardValues[3] = 2;
                            rewardValues[4] = 2;
                            rewardValues[5] = 1;
                            break;

                          case 2:
                            rewardValues[0] = 24;
                            rewardValues[1] = 47;
                            rewardValues[2] = 1;
                            rewardValues[3] = 1;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          default:
                              break;
                        }
                        break;

                      default:
                          break;
                    }
                    break;

                  case 1:
                    switch (selectedItem.type)
                    {
                      case 1:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 20;
                            rewardValues[1] = 32;
                            rewardValues[2] = 2;
                            rewardValues[3] = 5;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          case 1:
                            rewardValues[0] = 63;
                            rewardValues[1] = 20;
                            rewardValues[2] = 1;
                            rewardValues[3] = 2;
                            rewardValues[4] = 2;
                            rewardValues[5] = 1;
                            break;

                          case 2:
                            rewardValues[0] = 32;
                            rewardValues[1] = 63;
                            rewardValues[2] = 1;
                            rewardValues[3] = 1;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          default:
                              break;
                        }
                        break;

                      case 2:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 21;
                            rewardValues[1] = 34;
                            rewardValues[2] = 2;
                            rewardValues[3] = 5;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          case 1:
                            rewardValues[0] = 67;
                            rewardValues[1] = 21;
                            rewardValues[2] = 1;
                            rewardValues[3] = 2;
                            rewardValues[4] = 2;
                            rewardValues[5] = 1;
                            break;

                          case 2:
                            rewardValues[0] = 34;
                            rewardValues[1] = 67;
                            rewardValues[2] = 1;
                            rewardValues[3] = 1;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          default:
                              break;
                        }
                        break;

                      case 3:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 19;
                            rewardValues[1] = 30;
                            rewardValues[2] = 2;
                            rewardValues[3] = 5;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          case 1:
                            rewardValues[0] = 59;
                            rewardValues[1] = 19;
                            rewardValues[2] = 1;
                            rewardValues[3] = 2;
                            rewardValues[4] = 2;
                            rewardValues[5] = 1;
                            break;

                          case 2:
                            rewardValues[0] = 30;
                            rewardValues[1] = 59;
                            rewardValues[2] = 1;
                            rewardValues[3] = 1;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          default:
                              break;
                        }
                        break;

                      default:
                          break;
                    }
                    break;

                  case 2:
                    switch (selectedItem.type)
                    {
                      case 1:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 24;
                            rewardValues[1] = 38;
                            rewardValues[2] = 3;
                            rewardValues[3] = 6;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          case 1:
                            rewardValues[0] = 75;
                            rewardValues[1] = 24;
                            rewardValues[2] = 1;
                            rewardValues[3] = 3;
                            rewardValues[4] = 3;
                            rewardValues[5] = 1;
                            break;

                          case 2:
                            rewardValues[0] = 38;
                            rewardValues[1] = 75;
                            rewardValues[2] = 1;
                            rewardValues[3] = 1;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          default:
                              break;
                        }
                        break;

                      case 2:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 26;
                            rewardValues[1] = 40;
                            rewardValues[2] = 3;
                            rewardValues[3] = 6;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          case 1:
                            rewardValues[0] = 79;
                            rewardValues[1] = 26;
                            rewardValues[2] = 1;
                            rewardValues[3] = 3;
                            rewardValues[4] = 3;
                            rewardValues[5] = 1;
                            break;

                          case 2:
                            rewardValues[0] = 40;
                            rewardValues[1] = 79;
                            rewardValues[2] = 1;
                            rewardValues[3] = 1;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          default:
                              break;
                        }
                        break;

                      case 3:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 22;
                            rewardValues[1] = 36;
                            rewardValues[2] = 3;
                            rewardValues[3] = 6;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          case 1:
                            rewardValues[0] = 71;
                            rewardValues[1] = 22;
                            rewardValues[2] = 1;
                            rewardValues[3] = 3;
                            rewardValues[4] = 3;
                            rewardValues[5] = 1;
                            break;

                          case 2:
                            rewardValues[0] = 36;
                            rewardValues[1] = 71;
                            rewardValues[2] = 1;
                            rewardValues[3] = 1;
                            rewardValues[4] = 1;
                            rewardValues[5] = 1;
                            break;

                          default:
                              break;
                        }
                        break;

                      default:
                          break;
                    }
                    break;

                  case 3:
                    switch (selectedItem.type)
                    {
                      case 1:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 30;
                            rewardValues[1] = 44;
                            rewardValues[2] = 4;
                            rewardValues[3] = 7;
                            rewardValues[4] = 2;
                            rewardValues[5] = 2;
                            break;

                          case 1:
                            rewardValues[0] = 89;
                            rewardValues[1] = 30;
                            rewardValues[2] = 2;
                            rewardValues[3] = 4;
                            rewardValues[4] = 4;
                            rewardValues[5] = 2;
                            break;

                          case 2:
                            rewardValues[0] = 44;
                            rewardValues[1] = 89;
                            rewardValues[2] = 2;
                            rewardValues[3] = 2;
                            rewardValues[4] = 2;
                            rewardValues[5] = 2;
                            break;

                          default:
                              break;
                        }
                        break;

                      case 2:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 32;
                            rewardValues[1] = 46;
                            rewardValues[2] = 4;
                            rewardValues[3] = 8;
                            rewardValues[4] = 2;
                            rewardValues[5] = 2;
                            break;

                          case 1:
                            rewardValues[0] = 94;
                            rewardValues[1] = 32;
                            rewardValues[2] = 2;
                            rewardValues[3] = 4;
                            rewardValues[4] = 4;
                            rewardValues[5] = 2;
                            break;

                          case 2:
                            rewardValues[0] = 46;
                            rewardValues[1] = 94;
                            rewardValues[2] = 2;
                            rewardValues[3] = 2;
                            rewardValues[4] = 2;
                            rewardValues[5] = 2;
                            break;

                          default:
                              break;
                        }
                        break;

                      case 3:
                        switch (Game.selectedPet)
                        {
                          case 0:
                            rewardValues[0] = 28;
                            rewardValues[1] = 42;
                            rewardValues[2] = 4;
                            rewardValues[3] = 7;
                            rewardValues[4] = 2;
                            rewardValues[5] = 2;
                            break;

                          case 1:
                            rewardValues[0] = 84;
                            rewardValues[1] = 28;
                            rewardValues[2] = 2;
                            rewardValues[3] = 4;
                            rewardValues[4] = 4;
                            rewardValues[5] = 2;
                            break;

                          case 2:
                            rewardValues[0] = 42;
                            rewardValues[1] = 84;
                            rewardValues[2] = 2;
                            rewardValues[3] = 2;
                            rewardValues[4] = 2;
                            rewardValues[5] = 2;
                            break;

                          default:
                              break;
                        }
                        break;

                      default:
                          break;
                    }
                    break;

                  default:
                      break;
                }

                // feeding also gives experience; ids[0] is the level, ids[1] and ids[2] the experience
                if (Game.selectedPet != -1)
                {
                    // Level and experience live in the pet item's params array. Each use adds 3
                    // experience while the level is below 3. For example, a level 1 pet at 10 of
                    // 12 reaches 13, adds a quarter of each stat (life 100 adds 25) to the gains,
                    // keeps the surplus 1 and moves to level 2.
                    final int[] ids =
                        teamGrid.slots[Game.selectedPet].items[0].params;

                    if (ids[0] < 3)
                    {
                        ids[1] += 3;
                        if (ids[1] >= ids[2])
                        {
                            // level up: a quarter of the current stats is added on top
                            rewardValues[0] += Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.life >> 2;
                            rewardValues[1] += Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.spirit >> 2;
                            rewardValues[2] += Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.defense >> 2;
                            rewardValues[3] += Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.crit >> 2;
                            rewardValues[4] += Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.accuracy >> 2;
                            rewardValues[5] += Game.petScreen.teamGrid.slots[Game.selectedPet].items[0].stats.evasion >> 2;

                            // Only the surplus over the requirement is carried into the next
                            // level.
                            ids[1] -= ids[2];

                            ids[0]++;

                            if (ids[0] == 3)
                            {
                                // Reaching level 3 unlocks achievement 10, and also achievement 11
                                // when every team list holds a pet at level 3. Experience is then
                                // set equal to the requirement, so the bar shows full.
                                if (!Game.achievedFlags[10])
                                {
                                    Game.unlockAchievement((byte) 10);
                                }

                                if (!Game.achievedFlags[11])
                                {
                                    boolean isValid = true;

                                    for (int petItr = 0; petItr < 3; petItr++)
                                    {
                                        if (teamGrid.slots[petItr].items[0] == null
                                            || teamGrid.slots[petItr].items[0].params[0] != 3)
                                        {
                                            isValid = false;
                                        }
                                    }

                                    if (isValid)
                                    {
                                        Game.unlockAchievement((byte) 11);
                                    }
                                }

                                ids[1] = ids[2];
                            }
                        }
                    }
                }

                // One unit of the used item is removed at once; the stat changes wait for the
                // preview timer.
                currentSlots.reduce(slotIndex, 1);

                setSubMode(0);
                break;
              }

              case 14:
                // Stores the team list under the cursor, which executePending passes to
                // Game.loadLevelAssets.
                pendingArgs[1] = (short) slotRow;

                setSubMode(0);
                return;

              default:
                  break;
            }
            // Every code returns here, so a handled action press never also reaches the cancel
            // branch.
            return;
        }
        else if (host.isKeyPressed(GameCanvas.cancelKeys))
        {
            setSubMode(0);
        }
    }

    private void drawConfirmDialog(Graphics g)
    {
        Game.drawPanel(g, 58, 130, 124, 60);

        Game.drawTextBox(g, popupText, 70, 138, 100, 1,
                      GameCanvas.measureFont, 16777215);

        int optionCursorX = 0;

        // Left selects 1, with the cursor over yesWordImage at x 83; right selects 0, over
        // noWordImage at x 158. The cursor reuses drawCursorSlot's blinking frame.
        if (confirmIndex == 0)
        {
            optionCursorX = 158;
        }
        else
        {
            optionCursorX = 83;
        }

        yesWordImage.draw(g, 83, 170, Graphics.VCENTER | Graphics.HCENTER);

        noWordImage.draw(g, 158, 170, Graphics.VCENTER | Graphics.HCENTER);

        drawCursorSlot(g, optionCursorX, 170);

        if (host.isKeyPressed(GameCanvas.leftKeys))
        {
            confirmIndex = 1;
            scrollDelays[1] = 0;
        }
        else if (host.isKeyPressed(GameCanvas.rightKeys))
        {
            confirmIndex = 0;
            scrollDelays[1] = 0;
        }
        else if (host.isKeyPressed(GameCanvas.actionKeys))
        {
            // The answer is stored whether it is 0 or 1, so executePending runs on the next frame.
            // Each action that reads the answer acts only on 1, and the arguments are cleared
            // either way.
            pendingArgs[2] = confirmIndex;

            if (confirmIndex == 0)
            {
                // Answering 0 also drops any fusion picks.
                fusionItems = new Equipment[2];
            }

            confirmIndex = 0;
            scrollDelays[1] = 0;
            Game.menuFlags[1] = 0;

            setSubMode(0);
        }
        else if (host.isKeyPressed(GameCanvas.cancelKeys))
        {
            // Cancel differs from answering 0: it clears pendingArgs, so the action never reaches
            // executePending.
            fusionItems = new Equipment[2];

            confirmIndex = 0;
            setSubMode(0);
            clearPendingState();

            scrollDelays[1] = 0;
            Game.menuFlags[1] = 0;
        }
    }

    private void drawItemInfo(Graphics g)
    {
        // nextY starts at 55 and grows with each line that is shown.
        int nextY = 55;

        Game.fillBox(g, 32, 58, 176, 205, 0);
        Game.fillBox(g, 33, 59, 174, 203, 11673424);
        Game.fillBox(g, 34, 60, 172, 201, 3348515);
        Game.drawTiled(g, backgroundImage, 35, 61, 170, 199);
        Game.fillBox(g, 35, 62, 170, 199, 0);
        Game.fillBox(g, 35, 61, 170, 199, 11673424);

        cornerBottomRightImage.drawRegion(g, 187, 61, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 2);

        cornerBottomRightImage.drawRegion(g, 35, 61, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 0);

        cornerBottomLeftImage.drawRegion(g, 187, 234, 0, 0,
                                         cornerBottomLeftImage.width, cornerBottomLeftImage.height, 3);

        cornerBottomRightImage.drawRegion(g, 35, 215, 0, 0,
                                          cornerBottomRightImage.width, cornerBottomRightImage.height, 1);

        g.setColor(16777215);

        nextY += 10;

        // The name and requirement lines use fixed y positions 65 and 85; only later lines follow
        // nextY.
        g.drawString(selectedItem.displayName + ":", 46,
                     65, Graphics.LEFT | Graphics.TOP);

        // the three pets have no level, skill or price lines
        if (selectedItem.id != 150 && selectedItem.id != 149 && selectedItem.id != 151)
        {
            if (selectedItem.stats != null)
            {
                nextY += 20;
                // stats.frames is also the hero level executePending checks before equipping the
                // item.
                g.drawString("\u9700\u6c42\u7b49\u7ea7: " + selectedItem.stats.frames, 46,
                             85, Graphics.LEFT | Graphics.TOP);
            }

            nextY += 20;

            if (selectedItem.type == 0)
            {
                String buffSkill = null;
                // Type 0 items name a skill picked by item id.
                switch (selectedItem.id)
                {
                  case 126:
                  case 127:
                    buffSkill = "\u5730\u72f1\u7206\u708e";
                    break;

                  case 172:
                  case 175:
                    buffSkill = "\u51b0\u9f99\u5410\u606f";
                    break;

                  case 173:
                  case 176:
                    buffSkill = "\u4e94\u96f7\u8f70\u9876";
                    break;

                  default:
                    break;
                }

                g.drawString("\u5fc5\u6740\u6280: " + buffSkill, 46,
                             nextY, Graphics.LEFT | Graphics.TOP);

                nextY += 20;
            }

            // tradeValue -1 selects the gold price line; any other value is shown with the crystal
            // unit.
            if (selectedItem.tradeValue == -1)
            {
                g.drawString("\u4ef7\u503c: " + selectedItem.price + " \u91d1\u94b1", 46,
                             nextY, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                g.drawString("\u4ef7\u503c: " + selectedItem.tradeValue + " \u795e\u79d8\u6676\u4f53", 46,
                             nextY, Graphics.LEFT | Graphics.TOP);
            }
        }

        // The details text fills the rest of the panel down to y 255. For example, an item with
        // stats and type 0 reaches 55 + 10 + 20 + 20 + 20 + 22 = 147, leaving 108 pixels for text.
        nextY += 22;

        ((LoadScreen) host).context.drawTextListScrolled(g, infoLines, 51, nextY,
                                                         255 - nextY, 16777215);

        // The scroll offset is reset on cancel, so the next text list opens at its top.
        if (host.isKeyPressed(GameCanvas.cancelKeys))
        {
            ((LoadScreen) host).context.scrollOffset = 0;
            setSubMode(0);
        }
    }

    private void drawMessageBox(Graphics g)
    {
        Game.drawPanel(g, 58, 130, 124, 60);

        Game.drawTextBox(g, messageText, 70, 143, 100, 2, GameCanvas.measureFont, 16777215);

        // close after a short delay once a key is pressed
        if (++dialogTimer > 7 && ((LoadScreen) host).context.lastKeyState != 0)
        {
            // Closing also clears pendingArgs, so the action that produced the message, or any
            // action still waiting, is dropped.
            Game.menuFlags[2] = 0;
            setSubMode(0);
            dialogTimer = 0;
            clearPendingState();
        }
    }

    private void drawQuantityPicker(Graphics g)
    {
        // The picker is centred 90 pixels right of and 30 pixels below the current list's cell
        // origin.
        final int centerX = currentSlots.cellX + 90;

        final int centerY = currentSlots.cellY + 30;

        // Triangle wave: frameCounter % 7 gives 0, 1, 2, 3, then 4, 5, 6 fold to 2, 1, 0, so the
        // arrows move out and back by up to 3 pixels.
        int animOffset = Game.frameCounter % 7;

        if (animOffset > 3)
        {
            animOffset = 6 - animOffset;
        }

        g.setColor(0);
        g.fillRect(centerX - 17, centerY - 9, 34, 18);
        g.setColor(11673424);
        g.fillRect(centerX - 16,
                   centerY - 8, 32, 16);

        g.setColor(3348515);

        g.fillRect(centerX - 15,
                   centerY - 7, 30, 14);

        countArrowImage.draw
            (g, centerX - 6, centerY - 25 - animOffset, Graphics.LEFT | Graphics.TOP);

        countArrowImage.drawRegion(g, centerX - 6, centerY - 14 + 25 + animOffset, 0, 0,
                                   12, 14, 3);

        Game.drawNumber(g, moneyNumberImages, quantity, centerX + 10, centerY - 6, false);

        // For the auto-use setting, a panel with an explanatory text is drawn over the list as
        // well.
        if (pendingArgs[0] == 7)
        {
            g.setColor(13552844);
            g.fillRect(61, 133, 118, 54);

            g.setColor(2367524);
            g.fillRect(64, 134, 112, 52);

            Game.drawTextBox(g, "\u8bf7\u8bbe\u7f6e\u81ea\u52a8\u4f7f\u7528\u836f\u54c1\u7684\u6700\u4f4e\u8840\u91cf\u767e\u5206\u6bd4",
                          70, 143, 100, 1,
                          GameCanvas.measureFont, 16777215);
        }

        // Down decreases and up increases the quantity, each wrapping between 1 and maxQuantity.
        if (host.isKeyPressed(GameCanvas.scrollDownKeys))
        {
            if (--quantity < 1)
            {
                quantity = maxQuantity;
            }
        }
        else if (host.isKeyPressed(GameCanvas.scrollUpKeys))
        {
            if (++quantity > maxQuantity)
            {
                quantity = 1;
            }
        }
        else if (host.isKeyPressed(GameCanvas.actionKeys))
        {
            // The quantity goes into slot 3. Sell and buy then ask to confirm the total, while
            // auto-use and move are complete and run on the next frame.
            pendingArgs[3] = (short) quantity;

            quantity = 1;

            if (pendingArgs[0] == 4)
            {
                showPopup("\u51fa\u552e\u4ef7\u683c" + pendingArgs[3] * selectedItem.price / 10 + "\u91d1\u94b1");
                return;
            }

            if (pendingArgs[0] == 3)
            {
                if (currentGrid == storageGrid)
                {
                    // The total is quantity times price in storage, or times tradeValue in the
                    // other shop.
                    showPopup("\u5171\u9700\u8981" + pendingArgs[3] * selectedItem.price + "\u91d1\u94b1");
                    return;
                }

                showPopup("\u5171\u9700\u8981" + pendingArgs[3] * selectedItem.tradeValue + "\u795e\u79d8\u6676\u4f53");
                return;
            }

            setSubMode(0);
        }
        else if (host.isKeyPressed(GameCanvas.cancelKeys))
        {
            quantity = 1;
            setSubMode(0);
            clearPendingState();
        }
    }

    // fills in the move arguments when the target slot of a move is chosen
    private boolean applyPendingMove()
    {
        // Acts only while a move is pending. Returning true uses up the key press, so no action
        // menu opens on the target cell.
        if (pendingArgs[0] == 9)
        {
            if (selectedItem != null)
            {
                if (selectedItem.id == sourceSlots.items[sourceIndex].id)
                {
                    // same item: stack as many as fit
                    pendingArgs[3] = (short) (selectedItem.maxStack - currentSlots.itemCounts[slotIndex]);

                    // Same-item targets take as many units as fit. For example, maxStack 20 with
                    // 15 in the target and 8 in the source moves 5.
                    if (sourceSlots.itemCounts[sourceIndex] <= pendingArgs[3])
                    {
                        pendingArgs[3] = sourceSlots.itemCounts[sourceIndex];
                    }

                    pendingArgs[1] = 0;
                }
                else
                {
                    // different item: swap
                    pendingArgs[1] = 1;

                    // A swap exchanges whole cells, so no quantity is needed.
                    pendingArgs[3] = 0;
                }
            }
            else
            {
                // On an empty target, a single unit moves at once; a larger stack opens the picker
                // to choose how many.
                if (sourceSlots.itemCounts[sourceIndex] == 1)
                {
                    pendingArgs[3] = 1;
                }
                else
                {
                    showQuantityPicker(sourceSlots.itemCounts[sourceIndex]);
                }

                pendingArgs[1] = 0;
            }

            return true;
        }

        return false;
    }

    private void handleSlotInput()
    {
        // An open overlay owns the keys.
        if (subMode != 0)
        {
            return;
        }

        if (host.isKeyPressed(GameCanvas.actionKeys))
        {
            if (applyPendingMove())
            {
                return;
            }

            if (selectedItem != null)
            {
                setSubMode(1);
            }
        }
        else if (host.isKeyPressed(GameCanvas.cancelKeys))
        {
            // During a move, cancel drops only the move and keeps the cursor where it is.
            if (pendingArgs[0] == 9)
            {
                clearPendingState();
                return;
            }

            // In the tabbed panel, cancel just leaves the list; on other screens it also asks to
            // close.
            if (screenMode != 0)
            {
                exitRequested = true;
            }

            listActive = false;
            gridIndex = 0;
            slotRow = 0;
            slotIndex = 0;
            scrollDelays[0] = 0;
            Game.menuFlags[0] = 0;
            currentSlots.scrollRow = 0;
        }
        else if (host.isKeyPressed(GameCanvas.scrollUpKeys))
        {
            scrollDelays[0] = 0;

            Game.menuFlags[0] = 0;

            // On the top row, up follows the list's up link (slotIndexes[0]) if there is one.
            // Otherwise the cursor moves one row up, scrolling when it was on the top visible row.
            if (cursorSlot <= 0)
            {
                moveSlot(currentSlots.slotIndexes[0]);
                return;
            }

            slotIndex -= currentSlots.cols;

            if (cursorSlot - currentSlots.scrollRow == 0 && currentSlots.scrollRow > 0)
            {
                currentSlots.scrollRow--;
            }
        }
        else if (host.isKeyPressed(GameCanvas.scrollDownKeys))
        {
            scrollDelays[0] = 0;

            Game.menuFlags[0] = 0;

            // On the last row, down follows the down link. Otherwise the cursor moves one row
            // down, clamped to the last cell, and scrolls when it was on the bottom visible row
            // (activeGrid.rowCount - 1) and scrollRow is still below scrollOffset, the largest
            // scroll.
            if (cursorSlot >= currentSlots.rows - 1)
            {
                moveSlot(currentSlots.slotIndexes[1]);
                return;
            }

            slotIndex += currentSlots.cols;

            // For example, with cols 7 and capacity 12, slotIndex 8 + 7 = 15 is clamped to 11.
            if (slotIndex > currentSlots.capacity - 1)
            {
                slotIndex = (short) (currentSlots.capacity - 1);
            }

            if (cursorSlot - currentSlots.scrollRow
                == activeGrid.rowCount - 1 &&
                currentSlots.scrollRow < currentSlots.scrollOffset)
            {
                currentSlots.scrollRow++;
            }
        }
        else if (host.isKeyPressed(GameCanvas.leftKeys))
        {
            scrollDelays[0] = 0;

            Game.menuFlags[0] = 0;

            // Left steps within the row; from the first column it follows the left link.
            if (cursorColumn > 0)
            {
                slotIndex--;
                return;
            }

            moveSlot(currentSlots.slotIndexes[2]);
        }
        else if (host.isKeyPressed(GameCanvas.rightKeys))
        {
            scrollDelays[0] = 0;

            Game.menuFlags[0] = 0;

            // the last row may be shorter than the others
            byte rowLength = cursorSlot == currentSlots.rows - 1 ? currentSlots.lastRowCount : currentSlots.cols;

            // For example, with lastRowCount 5 on the last row, column 4 is the end, and right
            // from there follows the right link.
            if (cursorColumn < rowLength - 1)
            {
                slotIndex++;
                return;
            }

            moveSlot(currentSlots.slotIndexes[3]);
        }
    }

    // runs the chosen action once all its arguments are filled in
    private void executePending()
    {
        // Nothing runs until every slot that actionSlotTable lists for code [0] is set.
        if (!isReady(pendingArgs[0]))
        {
            return;
        }

        // Codes without a case here, such as 5 and 13, only have their arguments cleared at the
        // end.
        switch (pendingArgs[0])
        {
          case 0:
            currentSlots.useItem(slotIndex);
            break;

          case 1:
            // Equipping needs GameConfig.heroLevel of at least stats.frames. It swaps the bag cell
            // with equipped list pendingArgs[1] (the item type), so any previously equipped item
            // lands in the bag cell; for example, a type 2 item goes into petGrid.slots[2].
            if (GameConfig.heroLevel >= selectedItem.stats.frames)
            {
                swapSlots(currentSlots, slotIndex, petGrid.slots[pendingArgs[1]], 0);

                GameConfig.refreshMonsterStats(Game.player);
                break;
            }

            showMessage("\u9700\u8981" + selectedItem.stats.frames + "\u7ea7\u624d\u80fd\u88c5\u5907");
            break;

          case 2:
          case 8:
            if (pendingArgs[2] == 1)
            {
                // The paid fusion runs only for main items outside ids 136 to 139. Gold and the
                // material are taken before the roll, so a failed roll still costs both.
                if (fusionItems[0].id != 137 && fusionItems[0].id != 136 &&
                    fusionItems[0].id != 138 && fusionItems[0].id != 139)
                {
                    int upgradeCost = (fusionItems[0].stats.extraCount + 1) * 100;

                    GameConfig.gold -= upgradeCost;

                    final short topCardId = fusionItems[1].id;

                    activeGrid.consume(fusionItems[1].id, 1);

                    // Quest progress for the material's id is lowered by one.
                    Game.petScreen.taskScript.addProgress(topCardId, -1, false);

                    // success chance drops by ten percent per upgrade level
                    int fusionSuccess = 0;
                    // extraCount 0 to 9 gives 100 down to 10 percent; the action menu refuses 10
                    // and above.
                    switch (fusionItems[0].stats.extraCount)
                    {
                      case 0:
                        fusionSuccess = 100;
                        break;

                      case 1:
                        fusionSuccess = 90;
                        break;

                      case 2:
                        fusionSuccess = 80;
                        break;

                      case 3:
                        fusionSuccess = 70;
                        break;

                      case 4:
                        fusionSuccess = 60;
                        break;

                      case 5:
                        fusionSuccess = 50;
                        break;

                      case 6:
                        fusionSuccess = 40;
                        break;

                      case 7:
                        fusionSuccess = 30;
                        break;

                      case 8:
                        fusionSuccess = 20;
                        break;

                      case 9:
                        fusionSuccess = 10;
                        break;

                      default:
                          break;
                    }

                    // For example, extraCount 4 gives 60, so rolls below 60 call
                    // Game.applyUpgrade.
                    final int rand = Game.randomRange(0, 99);
                    if (rand < fusionSuccess)
                    {
                        Game.applyUpgrade(fusionItems[0]);

                        showMessage("\u5347\u7ea7\u6210\u529f");
                    }
                    else
                    {
                        showMessage("\u5347\u7ea7\u5931\u8d25");
                    }
                }

                // The picks are cleared whatever the outcome.
                fusionItems = new Equipment[2];
            }
            break;

          case 3:
            if (pendingArgs[2] == 1)
            {
                // A purchase is refused only when the bag has no free cell and its stacks of this
                // id cannot take the quantity. Otherwise the items are added, the shop's own stack
                // (currentGrid list 0 at slotIndex) shrinks and the player pays.
                if (!bagGrid.hasFreeSlot() &&
                    bagGrid.countRemaining(selectedItem.id) < pendingArgs[3])
                {
                    showMessage("\u80cc\u5305\u680f\u4f4d\u4e0d\u8db3");
                }
                else
                {
                    bagGrid.addItems(selectedItem, pendingArgs[3]);

                    final short itemId = selectedItem.id;

                    currentGrid.slots[0].reduce(slotIndex, pendingArgs[3]);
                    if (currentGrid == storageGrid)
                    {
                        // Storage charges gold at price per unit. The other shop charges
                        // crystals at tradeValue per unit.
                        GameConfig.gold -= pendingArgs[3] * selectedItem.price;
                    }
                    else
                    {
                        GameConfig.crystals -= pendingArgs[3] * selectedItem.tradeValue;
                    }

                    // Quest progress for the bought id rises by the quantity.
                    Game.petScreen.taskScript.addProgress(itemId, pendingArgs[3], false);
                }
            }
            break;

          case 4:
            // The player gets a tenth of the price per unit, as offered, and quest progress for
            // the id falls by the quantity.
            if (pendingArgs[2] == 1)
            {
                final short itemId = selectedItem.id;

                currentSlots.reduce(slotIndex, pendingArgs[3]);

                GameConfig.gold += pendingArgs[3] * selectedItem.price / 10;

                Game.petScreen.taskScript.addProgress(itemId, -pendingArgs[3], false);
            }
            break;

          case 6:
            if (pendingArgs[2] == 1)
            {
                // After answer 1, the whole stack in the cell is thrown away.
                currentSlots.discardStack(slotIndex);
            }
            break;

          case 7:
            if (selectedItem.id != 130 && selectedItem.id != 129
                && selectedItem.id != 128 && selectedItem.id != 147)
            {
                Game.autoManaPercent = (byte) pendingArgs[3];
                break;
            }

            Game.autoHealPercent = (byte) pendingArgs[3];
            break;

          case 9:
            // Flag 0 merges: the source item is added to the target cell in the chosen quantity
            // and the same quantity is taken from the source. Flag 1 swaps the whole cells.
            if (pendingArgs[1] == 0)
            {
                currentSlots.addAt(slotIndex,
                                   sourceSlots.items[sourceIndex], pendingArgs[3]);

                sourceSlots.reduce(sourceIndex, pendingArgs[3]);
                break;
            }

            swapSlots(currentSlots, slotIndex, sourceSlots, sourceIndex);
            break;

          case 10:
            // Unequipping moves the item only if the bag accepts it; otherwise a message is shown
            // and nothing changes.
            if (bagGrid.addItem(selectedItem))
            {
                currentSlots.removeOne(slotIndex);

                GameConfig.refreshMonsterStats(Game.player);
                break;
            }

            showMessage("\u80cc\u5305\u680f\u4f4d\u4e0d\u8db3");
            break;

          case 11:
          {
              // Deposits as many units as the depot takes, as counted by addItems. For example, a
              // stack of 12 with room for 8 moves 8 and leaves 4; zero shows a message.
              final int count = depotGrid.addItems
                  (selectedItem, currentSlots.itemCounts[slotIndex]);
              if (count > 0)
              {
                  final short itemId = selectedItem.id;

                  currentSlots.reduce(slotIndex, count);

                  Game.petScreen.taskScript.addProgress(itemId, -count, false);
                  break;
              }

              showMessage("\u4ed3\u5e93\u680f\u4f4d\u4e0d\u8db3");
              break;
          }

          case 12:
          {
              // Withdrawing mirrors the deposit, but quest progress rises by the count.
              final int count = bagGrid.addItems
                  (selectedItem, currentSlots.itemCounts[slotIndex]);
              if (count > 0)
              {
                  final short itemId = selectedItem.id;

                  currentSlots.reduce(slotIndex, count);

                  Game.petScreen.taskScript.addProgress(itemId, count, false);
                  break;
              }

              showMessage("\u80cc\u5305\u680f\u4f4d\u4e0d\u8db3");
              break;
          }

          case 14:
            // Passes the chosen team list to Game.loadLevelAssets, then points the pet animation
            // at the resulting selectedPet.
            Game.loadLevelAssets((byte) pendingArgs[1]);

            if (Game.selectedPet != -1)
            {
                petListPanel.setActionIndex(Game.selectedPet + 2);
            }

            GameConfig.refreshMonsterStats(Game.player);
            break;

          case 16:
            if (pendingArgs[2] == 1)
            {
                // Abandoning stops the quest and reopens tab 3 at the same position. If the list
                // got shorter, the cursor moves to the last quest; with none left, a second
                // setMode(0) closes the list.
                taskScript.stopQuest(taskIndex);

                byte prevCursor = taskIndex;
                int prevScroll = taskScroll;
                setMode(0);

                taskIndex = prevCursor;
                taskScroll = prevScroll;
                listActive = true;
                tabIndex = 3;

                if (taskIndex >= QuestManager.countSlots(1))
                {
                    if (QuestManager.countSlots(1) != 0)
                    {
                        taskIndex = (byte) (QuestManager.countSlots(1) - 1);
                    }
                    else
                    {
                        setMode(0);

                        tabIndex = 3;
                    }
                }
            }
            break;

          default:
              break;
        }

        // Arguments are always cleared after a run, whether the action succeeded or only showed a
        // message.
        clearPendingState();
    }

    private boolean isReady(short type)
    {
        // -1 in slot 0 means no action has been chosen.
        if (type == -1)
            return false;

        // Row type of actionSlotTable lists the slots that code needs. For example, code 9 needs
        // slots 0, 1 and 3, so a move waits until the target cell supplies slot 1 and a quantity.
        for (int argIndex = 0; argIndex < actionSlotTable[type].length; argIndex++)
        {
            if (pendingArgs[actionSlotTable[type][argIndex]] == -1)
            {
                return false;
            }
        }

        return true;
    }

    private void clearPendingState()
    {
        // Every slot goes back to -1, so isReady fails until a new action is chosen.
        for (int argIdx = 0; argIdx < pendingArgs.length; argIdx++)
        {
            pendingArgs[argIdx] = -1;
        }
    }

    // position of the scroll bar thumb between fromY and toY
    private int slotY(int fromY, int toY, Inventory slots)
    {
        // Thumb position: fromY when the list cannot scroll (scrollOffset 0), otherwise linear in
        // scrollRow. For example, scrollRow 2 of 4 between 105 and 138 gives 33 * 2 / 4 + 105 =
        // 121.
        final short maxScroll;

        if ((maxScroll = slots.scrollOffset) == 0)
        {
            return fromY;
        }

        final int totalDistance = toY - fromY;

        return totalDistance * slots.scrollRow / maxScroll + fromY;
    }

    // switches the cursor to a neighbouring slot list
    private void moveSlot(byte[] slotMapping)
    {
        // A link is followed only if it is not -1. During a move, only links within the current
        // grid are taken, so a move stays inside one Backpack.
        if (slotMapping[0] != -1 &&
            (pendingArgs[0] != 9
             || pendingArgs[0] == 9 && gridIndex == slotMapping[0]))
        {
            gridIndex = slotMapping[0];

            slotRow = slotMapping[1];

            slotIndex = 0;

            scrollDelays[0] = 0;

            // currentSlots is still the list being left, so it is the one scrolled back to its
            // top; the new list is read on the next render.
            currentSlots.scrollRow = 0;
        }
    }

    public final Equipment getPetAt(int slotIndex)
    {
        // Item in cell 0 of the given equipped list, or null when that list is empty.
        return petGrid.slots[slotIndex].items[0];
    }

    public static void swapSlots(Inventory slotsA, int indexA,
                                 Inventory slotsB, int indexB)
    {
        // delta is occupied(A) minus occupied(B), so each list's itemCount follows the item. For
        // example, with A holding an item and B empty, delta is 1: A's count drops by 1 and B's
        // rises by 1. Two full or two empty cells leave the counts unchanged.
        final int delta = (slotsA.items[indexA] == null ? 0 : 1) - (slotsB.items[indexB] == null ? 0 : 1);

        Equipment saveItem = slotsA.items[indexA];
        short saveCount = slotsA.itemCounts[indexA];

        slotsA.items[indexA] = slotsB.items[indexB];
        slotsA.itemCounts[indexA] = slotsB.itemCounts[indexB];
        slotsA.itemCount -= delta;

        slotsB.items[indexB] = saveItem;
        slotsB.itemCounts[indexB] = saveCount;
        slotsB.itemCount += delta;
    }

    private void showPopup(String text)
    {
        // Opening the confirm overlay (3) also resets confirmIndex to 0.
        popupText = text;

        setSubMode(3);
    }

    public final void showMessage(String message)
    {
        // The message overlay closes after a short delay and drops any pending action.
        messageText = message;

        setSubMode(5);
    }

    private void showQuantityPicker(int maxValue)
    {
        maxQuantity = maxValue;

        // The cap keeps the picker at 99 or below, however large the stack.
        if (maxQuantity > 99)
        {
            maxQuantity = 99;
        }

        setSubMode(6);
    }

    private void showQuantityPickerAt(int maxValue, int defaultQty)
    {
        // Sets the picker's starting value, then opens it with the given upper bound.
        quantity = defaultQty;
        showQuantityPicker(maxValue);
    }

    public final void loadImages()
    {
        // The tab header animation uses the "paneltopaction" sprite sheet.
        actionPanel = new SpriteAnimator();
        actionPanel.setSprite(new SpriteSheet("paneltopaction"));

        topWordImage = Game.loadImage("paneltopword.png");

        topIconImage = Game.loadImage("paneltopicon.png");

        selectImage = Game.loadImage("pselect.png");

        rectImage = Game.loadImage("prect.png");

        countArrowImage = Game.loadImage("pcountarrow.png");

        arrowUpImage = Game.loadImage("parrowup.png");

        arrowDownImage = Game.loadImage("parrowdown.png");

        lifeWordImage = Game.loadImage("pwordpetshengming.png");

        energyWordImage = Game.loadImage("pwordpetnengliang.png");

        defenseWordImage = Game.loadImage("pwordpetfangyu.png");

        attackWordImage = Game.loadImage("pwordpetbaoji.png");

        accuracyWordImage = Game.loadImage("pwordpetmingzhong.png");

        dodgeWordImage = Game.loadImage("pwordpetshanbi.png");

        combatWordImage = Game.loadImage("pwordpetgedou.png");

        Game.loadImage("pwordpetsheji.png");

        menuWordImages = new SpriteImage[15];

        // Files are numbered by action code, matching the codes stored in the actions arrays.
        for (int menuItr = 0; menuItr < menuWordImages.length; menuItr++)
        {
            menuWordImages[menuItr] = Game.loadImage("pwordmenu" + menuItr + ".png");
        }

        yesWordImage = Game.loadImage("wordshi.png");

        noWordImage = Game.loadImage("wordfou.png");

        infoDownNumberImages = new SpriteImage[10];

        for (int numberItr = 0; numberItr < infoDownNumberImages.length; numberItr++)
        {
            infoDownNumberImages[numberItr] = Game.loadImage("pnumberinfodown" + numberItr + ".png");
        }

        moneyNumberImages = new SpriteImage[13];
        for (int numberItr = 0; numberItr < moneyNumberImages.length; numberItr++)
        {
            moneyNumberImages[numberItr] = Game.loadImage("pnumbermoney" + numberItr + ".png");
        }

        redNumberImages = new SpriteImage[10];
        for (int numberItr = 0; numberItr < redNumberImages.length; numberItr++)
        {
            redNumberImages[numberItr] = Game.loadImage("pnumberred" + numberItr + ".png");
        }

        greenNumberImages = new SpriteImage[10];
        for (int numberItr = 0; numberItr < greenNumberImages.length; numberItr++)
        {
            greenNumberImages[numberItr] = Game.loadImage("pnumbergreen" + numberItr + ".png");
        }

        whiteNumberImages = new SpriteImage[10];
        for (int numberItr = 0; numberItr < whiteNumberImages.length; numberItr++)
        {
            whiteNumberImages[numberItr] = Game.loadImage("pnumberwhite" + numberItr + ".png");
        }

        petListPanel = new SpriteAnimator();
        // The pet animation uses Game.ghostSheet. Its action is set here when a pet is already
        // selected, and drawEquipPage keeps it in step later.
        petListPanel.setSprite(Game.ghostSheet);

        if (Game.selectedPet != -1)
        {
            petListPanel.setActionIndex(Game.selectedPet + 2);
        }

        backgroundImage = Game.loadImage("pbackground.png");

        cornerBottomLeftImage = Game.loadImage("pcornerblb.png");

        cornerBottomRightImage = Game.loadImage("pcornerbrb.png");

        cornerMiddleImage = Game.loadImage("pcornerbrm.png");

        moneyImage = Game.loadImage("pmoney1.png");

        statusBarImage = Game.loadImage("pstatebar.png");

        infoFrameImage = Game.loadImage("pinfoframe.png");

        lifeBarImage = Game.loadImage("pinfolifebar.png");

        manaBarImage = Game.loadImage("pinfomanabar.png");

        levelNumberImages = new SpriteImage[10];
        for (int numberIdx = 0; numberIdx < levelNumberImages.length; numberIdx++)
        {
            levelNumberImages[numberIdx] = Game.loadImage("pinfonumlv" + numberIdx + ".png");
        }

        barNumberImages = new SpriteImage[11];
        for (int numberIdx = 0; numberIdx < barNumberImages.length; numberIdx++)
        {
            barNumberImages[numberIdx] = Game.loadImage("pinfonumbar" + numberIdx + ".png");
        }

        gedouInfoWordImage = Game.loadImage("pinfowordgedou.png");

        baojiWordImage = Game.loadImage("pinfowordbaoji.png");

        fangyuWordImage = Game.loadImage("pinfowordfangyu.png");

        mingzhongInfoWordImage = Game.loadImage("pinfowordmingzhong.png");

        equipIconImage = Game.loadImage("pequipicon.png");

        petSpriteBackImage = Game.loadImage("ppetspriteback.png");

        petExpBackImage = Game.loadImage("ppetexpback.png");

        petExpBarImage = Game.loadImage("ppetexpbar.png");

        successWordImage = Game.loadImage("psuccesswordwanchengdu.png");
    }

    public final void resetAll()
    {
        // The bag is rebuilt with a capacity of 140 cells before being reset.
        bagGrid.resizeSlot(140, 0);

        bagGrid.reset();

        // Equipped and team lists are set to one cell each before their grids are reset.
        for (int slotItr = 0; slotItr < petGrid.getSlotCount(); slotItr++)
        {
            petGrid.resizeSlot(1, slotItr);
        }

        petGrid.reset();

        depotGrid.reset();

        // The depot starts with 18 cells; initDepot also restores its down link to the bag.
        initDepot(18, 0);

        for (int slotItr = 0; slotItr < teamGrid.getSlotCount(); slotItr++)
        {
            teamGrid.resizeSlot(1, slotItr);
        }

        teamGrid.reset();

        // starting pets
        teamGrid.slots[1].add(new Equipment(150));
        // Team list 1 gets item 150, list 0 item 149 and list 2 item 151; the ids need not follow
        // list order.
        teamGrid.slots[0].add(new Equipment(149));
        teamGrid.slots[2].add(new Equipment(151));

        // starting equipment
        petGrid.slots[0].add(new Equipment(173));

        petGrid.slots[1].add(new Equipment(110));

        petGrid.slots[2].add(new Equipment(102));

        petGrid.slots[3].add(new Equipment(118));

        // The starting equipped items get stats.frames 1, the level executePending requires to
        // equip them again; list 0's item also gets maxLevel 7.
        getPetAt(0).stats.frames = 1;

        getPetAt(0).stats.maxLevel = 7;

        getPetAt(1).stats.frames = 1;

        getPetAt(2).stats.frames = 1;

        getPetAt(3).stats.frames = 1;

        // Quest state is reset last.
        taskScript.resetQuests();
    }

    public final void readState(DataInputStream restReadStream) throws Exception
    {
        // Reads in exactly the order writeState writes: bag, four equipped lists, depot capacity
        // and contents, Game.mapRegion, three team lists, quest state. Each list is resized and
        // reset before loading, so load fills a list of the expected capacity.
        bagGrid.resizeSlot(140, 0);

        bagGrid.reset();

        bagGrid.slots[0].load(restReadStream);

        for (int slotItr = 0; slotItr < petGrid.getSlotCount(); slotItr++)
        {
            petGrid.resizeSlot(1, slotItr);
        }

        petGrid.reset();

        for (int slotItr = 0; slotItr < petGrid.getSlotCount(); slotItr++)
        {
            petGrid.slots[slotItr].load(restReadStream);
        }

        // The depot capacity comes from the save, unlike the bag, which is always 140.
        initDepot(restReadStream.readShort(), 0);

        depotGrid.slots[0].load(restReadStream);

        Game.mapRegion = restReadStream.readByte();

        for (int slotItr = 0; slotItr < teamGrid.getSlotCount(); slotItr++)
        {
            teamGrid.resizeSlot(1, slotItr);
        }

        teamGrid.reset();

        for (int slotItr = 0; slotItr < teamGrid.getSlotCount(); slotItr++)
        {
            teamGrid.slots[slotItr].load(restReadStream);
        }

        // taskScript.load reads the quest state written by the static QuestManager.save.
        taskScript.load(restReadStream);
    }

    public final void writeState(DataOutputStream restWriteStream) throws Exception
    {
        // The bag's capacity is not written, because readState always rebuilds it at 140.
        bagGrid.slots[0].save(restWriteStream);

        for (int slotItr = 0; slotItr < petGrid.getSlotCount(); slotItr++)
        {
            petGrid.slots[slotItr].save(restWriteStream);
        }

        // Depot capacity comes before its contents, so readState can size the list before loading
        // it.
        restWriteStream.writeShort(depotGrid.slots[0].capacity);

        depotGrid.slots[0].save(restWriteStream);

        restWriteStream.writeByte(Game.mapRegion);

        for (int slotItr = 0; slotItr < teamGrid.getSlotCount(); slotItr++)
        {
            teamGrid.slots[slotItr].save(restWriteStream);
        }

        QuestManager.save(restWriteStream);
    }

    /**
     * Base action of actionPanel: +0 idle, +1 right slide out, +2 left slide out, +3 slide in.
     */
    private static final int ACTION_FIRST = 0;

    /**
     * 152 pixels: the 176-pixel panel minus a 12-pixel margin on each side.
     */
    private static final int DIALOG_TEXT_WIDTH = 176 - 12 - 12;
}
