/*
 * Short-lived floating effect: the constructor places it by kind, often at the player, and sets
 * its lifetime and label; update moves and ages it until phase becomes 2; draw paints a sprite for
 * kind 10 and a number through Game.drawNumber for the rest. Positions are stored at 128 times
 * screen scale, and screenX and screenY shift them right by 7 before applying the camera.
 */
import javax.microedition.lcdui.Graphics;

public final class Effect {
  public byte kind;

  public int imageId;

  public int posX;
  public int posY;

  /**
   * Number of updates before phase turns 2; several kinds override the default of 6.
   */
  public byte lifetime = 6;

  public byte age = 0;

  public byte slot = 0;

  public String label = null;

  public int velocityX = 0;
  public int velocityY = 0;

  public SpriteAnimator sprite = null;

  /**
   * 1 after construction and 2 once the effect is over, either because lifetime was reached or
   * because the kind 10 animation wrapped.
   */
  public byte phase = 0;

  public Effect(byte kindCode, int x, int y, int imageId, String text) {
    kind = kindCode;
    this.imageId = imageId;
    posX = x;
    posY = y;

    switch(kind) {
      case 0:
      case 1:
        velocityX = Game.random(Game.randomRange(-5, 5));
        velocityY = Game.random(Game.randomRange(-5, -1));
        posY -= Game.random(15);
        break;
      case 2:
        posX = Game.player.posX;
        posY = Game.player.posY - Game.random(40);
        break;
      case 7:
      case 14:
        posX = Game.player.posX;
        posY = Game.player.posY - Game.random(30);
        lifetime = 30;
        break;
      case 8:
      case 9:
      case 13:
        posX = Game.player.posX;
        posY = Game.player.posY - Game.random(40);
        label = text;
        lifetime = 20;
        break;
      case 4:
      case 6:
        // Kinds 4 and 6 take the first free entry of Game.slotUsed and mark it used; if every
        // entry is taken, slot stays 0. A base y of 40960 becomes 320 after the shift by 7.
        posX = Game.random(1);
        posY = 40960 - Game.random(70);
        for(byte i = 0; i < Game.slotUsed.length; ++i) {
          if(!Game.slotUsed[i]) {
            slot = i;
            Game.slotUsed[i] = true;
            break;
          }
        }
        // Higher slots are moved further up by a slot-scaled offset.
        posY -= slot * Game.random(20);
        lifetime = 15;
        label = text;
        break;
      case 5:
      case 11:
        // 15360 and 20480 become screen point 120, 160 before the camera terms are applied.
        posX = 15360;
        posY = 20480;
        lifetime = 15;
        label = text;
        break;
      case 10:
        sprite = new SpriteAnimator();
        sprite.setSprite(Game.blastSheets[4]);
        break;
    }

    phase = 1;
  }

  public final void update() {
    switch(kind) {
      case 0:
      case 1:
        posX += velocityX;
        posY += velocityY;
        // Velocity starts changing only from the fourth update, once age is 3.
        if(age > 2) {
          velocityX += Game.random(1);
          velocityY += Game.random(1);
        }
        break;
      case 2:
      case 3:
        posY -= Game.random(1);
        break;
      case 5:
      case 7:
      case 8:
      case 9:
      case 11:
      case 12:
      case 13:
      case 14:
        posY -= Game.random(1);
        break;
      case 10:
        if(sprite.advanceFrameWrapped()) {
          phase = 2;
        }
        break;
    }

    // With the default lifetime of 6, updates one to six raise age to 6 and the seventh sets phase
    // 2.
    if(age < lifetime) {
      ++age;
    } else {
      phase = 2;
    }
  }

  public final void draw(Graphics g, SpriteImage[] sprites) {
    switch(kind) {
      case 10:
        sprite.paint(g, screenX(), screenY());
        break;
      default:
        // Every kind but 10 draws imageId as a number 20 pixels left of the effect; kind 2 also
        // draws sprite 10 just beside it.
        Game.drawNumber(g, sprites, imageId, screenX() - 20, screenY(), true);
        if(kind == 2) {
          sprites[10].draw(g, screenX() - 22, screenY(), 24);
        }
        break;
    }
  }

  public final int screenX() {
    return (posX >> 7) - Game.cameraX;
  }

  public final int screenY() {
    // Unlike screenX, this also adds Game.screenOffsetY and Game.fadeOffset.
    return (posY >> 7) - Game.cameraY + Game.screenOffsetY + Game.fadeOffset;
  }
}
