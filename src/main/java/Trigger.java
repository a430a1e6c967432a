/*
 * Map object that runs a per-kind interaction. setup picks its sprite and argument data by kind.
 * update returns true when a kind 18 or 41 interaction reports success, and render paints the
 * object, with kind 18 also showing a prompt line. A state of -1 only plays the animation until it
 * wraps, then sets -2. addMarker and removeMarker add or drop a value of 1 in args.
 */
import javax.microedition.lcdui.Graphics;

public final class Trigger extends MapObject {

  public short frame;

  public int[] args;

  public int savedValue;

  /**
   * Set only by the second constructor, which skips setup, so those triggers get no sprite and no
   * spriteIds.
   */
  public int[][] branches = null;

  public Equipment target = null;

  public boolean done = false;

  public Trigger(int x, int y, short kind, int[] args) {
    this.kind = kind;
    posX = x;
    posY = y;
    setup(args);
  }


  public Trigger(int x, int y, short kind, int[][] branches, int[] args) {
    this.args = args;
    this.kind = kind;
    posX = x;
    posY = y;
    this.branches = branches;
  }

  /**
   * Candidate frames for initSprite; only kinds 10 to 13 fill it.
   */
  public short[] spriteIds;

  private void setup(int[] args) {
    switch(kind) {
      case 10:
        spriteIds = new short[]{ 91, 92, 93 };
        this.args = new int[]{ 0, 1, 8, 5 };
        break;
      case 11:
        spriteIds = new short[]{ 103 };
        this.args = new int[]{ 0, 1, 7, 4 };
        break;
      case 12:
        spriteIds = new short[]{ 101 };
        this.args = new int[]{ 0, 1, 2 };
        break;
      case 13:
        spriteIds = new short[]{ 94, 95, 96 };
        this.args = new int[]{ 0, 1, 2, 3 };
        break;

      case 18:
        this.args = args;
        savedValue = 0;
        setSprite(Game.doorSheet);
        // A door whose args[0] is 1 or 3 starts on action 1 instead of the default.
        if(this.args[0] == 1 || this.args[0] == 3) {
          setActionIndex(1);
        }
        break;
      case 41:
        this.args = args;
        setSprite(Game.sheets[8]);
        break;
      case 42:
        setSprite(Game.sheets[1]);
        break;
      case 50:
        this.args = args;
        // The Equipment is built only to read iconIndex, which becomes both savedValue and the
        // displayed action; the reference is then dropped.
        target = new Equipment(this.args[0]);
        savedValue = target.iconIndex;
        setSprite(Game.itemIconSheet);
        setActionIndex(savedValue);
        target = null;
        break;
      case 51:
        this.args = args;
        savedValue = this.args[0];
        setSprite(Game.chestSheet);
        setActionIndex(savedValue);
        break;

      case 53:
        this.args = args;
        break;
    }
  }

  public final void render(Graphics g) {
    int x = getScreenX();
    int y = getScreenY();

    switch(kind) {
      case 0:
        break;
      case 18:
        // A door is drawn only while Game.heroExitTimer is 0; its prompt shows when actionState[0]
        // is 1, and the text is chosen by actionState[1] values 0, 1 or 3.
        if(Game.heroExitTimer == 0) {
          paint(g, x, y);

          if(Game.actionState[0] == 1) {
            switch(Game.actionState[1]) {
              case 0:
                Game.drawText(g, "按确认返回上个场景", 120, 160, 17, 16777215, 144872);
                break;
              case 1:
                Game.drawText(g, "按确认进入下个场景", 120, 160, 17, 16777215, 144872);
                break;
              case 3:
                Game.drawText(g, "按确认返回村庄", 120, 160, 17, 16777215, 144872);
                break;
            }
          }
        }
        break;

      case 52:
        break;

      case 53:
        break;

      default:
        paint(g, x, y);
        break;
    }
  }

  public final boolean update() {
    boolean result = false;
    // No interaction runs in state -1; once the frame sequence wraps, the state becomes -2.
    if(state == -1) {
      if(advanceFrameWrapped()) {
        setState((byte)-2);
      }
      return false;
    }

    if(!Game.isFloating(this)) {
      return false;
    }

    switch(kind) {
      case 0:
        ActorMover.checkSpawnTrigger(this);
        break;
      case 41:
        if(ActorMover.markTouched(this)) {
          result = true;
        }
        break;
      case 42:
        // Kind 42 never reports true; it only returns early when action 1 wraps its animation.
        if(actionIndex == 1 && advanceFrameWrapped()) {
          return false;
        }
        break;
      case 50:
        ActorMover.pickUpItem(this);
        break;
      case 51:
        ActorMover.openChest(this);
        break;
      case 53:
        ActorMover.triggerSwitch(this);
        break;
      case 18:
        // Door interaction runs while heroExitTimer is 0, or at any time when args[0] is 8.
        if(Game.heroExitTimer == 0 || args[0] == 8) {
          if(ActorMover.handleInteract(this)) {
            result = true;
          }
        }
        break;
    }

    return result;
  }

  public final void setState(byte value) {
    state = value;
  }

  public final void initSprite(GameScreen ctx) {
    // Requires spriteIds, so it works only for kinds 10 to 13 built through the first constructor.
    // It picks one id at random into frame, then sets the pet screen to mode 5 and passes phase 16
    // to ctx.
    int idx = Game.randomRange(0, spriteIds.length - 1);
    frame = (short)spriteIds[idx];
    Game.petScreen.setMode(5);
    ctx.onPhaseUpdate((byte)16);
  }

  /**
   * Appends a 1 only if args has none: {0, 2} becomes {0, 2, 1}, while {0, 1} is left unchanged.
   */
  public final void addMarker() {
    boolean found = false;
    for(int i = 0; i < args.length; ++i) {
      if(args[i] == 1) {
        found = true;
      }
    }
    if(!found) {
      int[] oldArgs = args;
      args = new int[oldArgs.length + 1];
      for(int i = 0; i < oldArgs.length; ++i) {
        args[i] = oldArgs[i];
      }
      args[args.length - 1] = 1;
    }
  }


  /**
   * Each call drops a single 1 while copying: {0, 1, 2} becomes {0, 2}, and {1, 1, 2} becomes {1,
   * 2}.
   */
  public final void removeMarker() {
    boolean found = false;
    for(int i = 0; i < args.length; ++i) {
      if(args[i] == 1) {
        found = true;
      }
    }
    if(found) {
      int[] oldArgs = args;
      args = new int[oldArgs.length - 1];
      int offset = 0;
      for(int i = 0; i < args.length; ++i) {
        if(oldArgs[offset] == 1) {
          ++offset;
        }
        args[i] = oldArgs[offset];
        ++offset;
      }
    }
  }
}
