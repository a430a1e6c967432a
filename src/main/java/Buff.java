/**
 * Timed status effect: the constructor sets duration by kind and copies it into timer, and kind 4
 * also records the player into Game.afterimageHistory and sets Game.frozen. Each update lowers
 * timer by one; an update at zero sets status 2, where kind 3 takes a third of maxHp but leaves at
 * least 1 hp and kind 4 clears Game.frozen.
 */
public final class Buff {
  public byte kind;
  public byte status = 0;
  public short timer;
  public short duration;

  public Buff(byte buffCode) {
    this.kind = buffCode;

    switch(kind) {
      case 0:
        duration = 100;
        break;

      case 1:
        duration = 225;
        break;

      case 2:
        duration = 225;
        break;

      case 3:
        duration = 450;
        break;

      case 4:
        ActorMover.recordHistory(Game.afterimageHistory, Game.player);
        Game.frozen = true;
        duration = 150;
        break;

      case 5:
        duration = 60;
        break;
    }

    timer = duration;
    status = 1;
  }

  public final void update() {
    if(timer > 0) {
      --timer;
    } else {
      status = 2;
      switch(kind) {
        case 3:
          Game.player.hp -= Game.player.maxHp / 3;
          if(Game.player.hp <= 0) {
            Game.player.hp = 1;
          }
          break;
        case 4:
          Game.frozen = false;
          break;
      }
    }
  }
}
