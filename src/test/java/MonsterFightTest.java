import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 10 job 3: monsters patrol, chase and attack by their AI; the boss (kind 91) runs its pattern through
 * ActorMover.updateAttackSequence; hits both ways take hp with numbers (or miss), count combos and stagger;
 * repeated hits give the hero super armour.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MonsterFightTest {
    static Monster hero;
    static int comboAtHit;

    /** Town (first-visit dialog closed), then a stage requested as the stage select (dir 2) or an exit (dir 0) does. */
    static void enterStage(int level, int dir) throws Exception {
        if (GameRunner.canvas == null) {
            GameRunner.toTown();
            for (int i = 0; i < 20 && !GameRunner.waitFor(GameScreen.class, 19, 500); i++) {
                GameRunner.press(GameRunner.RIGHT_SOFT);
            }
        }
        Game.currentLevel = (byte) level;
        Game.transitionDir = (byte) dir;
        Game.mapView.loading = true;
        if (GameRunner.canvas.inputHandler.phase != 19) {
            GameRunner.canvas.setScreen(GameRunner.canvas.inputHandler, (byte) 19, (byte) 0); // back to the town first
            GameRunner.waitFor(GameScreen.class, 19, 20000);
            Game.currentLevel = (byte) level;
            Game.mapView.loading = true;
        }
        assertTrue("stage loaded", GameRunner.waitFor(GameScreen.class, 1, 20000) && waitState(hero(), 1, 8000));
    }

    static Monster hero() {
        return hero = Game.player;
    }

    static boolean waitState(Monster m, int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && m.state != state) {
            Thread.sleep(10);
        }
        return m.state == state;
    }

    static Monster firstOfKind(int kind) {
        for (int i = 0; i < Game.units.length; i++) {
            if (Game.units[i] != null && Game.units[i].kind == kind && Game.units[i].state >= 0) {
                return Game.units[i];
            }
        }
        return null;
    }

    /** Walks until m is within dist pixels, then faces it. */
    static void approach(Monster m, int dist) throws InterruptedException {
        for (int i = 0; i < 30 && Math.abs((m.posX - hero.posX) >> 7) > dist; i++) {
            int key = m.posX > hero.posX ? GameRunner.RIGHT : GameRunner.LEFT;
            GameRunner.canvas.keyPressed(key);
            long end = System.currentTimeMillis() + 400;
            while (System.currentTimeMillis() < end && Math.abs((m.posX - hero.posX) >> 7) > dist) {
                Thread.sleep(5);
            }
            GameRunner.canvas.keyReleased(key);
            Thread.sleep(60);
        }
        waitState(hero, 1, 3000);
        int facing = m.posX > hero.posX ? 0 : 2;
        for (int i = 0; i < 5 && hero.layer != facing; i++) {
            GameRunner.press(facing == 0 ? GameRunner.RIGHT : GameRunner.LEFT);
            waitState(hero, 1, 3000);
        }
    }

    /** Taps 5 until m's hp changes (or it dies); false after about timeoutMs. */
    static boolean strike(Monster m, long timeoutMs) throws InterruptedException {
        int hp = m.hp;
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end && m.hp == hp && m.state >= 0) {
            GameRunner.canvas.keyPressed('5');
            Thread.sleep(40);
            GameRunner.canvas.keyReleased('5');
            for (int i = 0; i < 80 && m.hp == hp; i++) {
                Thread.sleep(2);
            }
        }
        comboAtHit = Game.comboCount; // a hit on the hero starts the count again
        return m.hp != hp;
    }

    static boolean hasEffect(int kind) {
        for (int i = 0; i < Game.effects.length; i++) {
            if (Game.effects[i] != null && Game.effects[i].kind == kind) {
                return true;
            }
        }
        return false;
    }

    /** Walks up to m and strikes until its hp changes; false after timeoutMs (it may back off or fly out of reach). */
    static boolean fight(Monster m, int dist, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end && m.state >= 0) {
            approach(m, dist);
            if (strike(m, 1500)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a_monstersChaseAndHitTheHero() throws Exception {
        enterStage(5, 2);
        Monster m = firstOfKind(28);
        assertEquals("waits on its patrol (aiMode 0)", 0, m.aiMode);
        int hp = hero.hp;
        approach(m, 100); // in view (only monsters in view are updated) and in its range
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end && m.aiMode != 1) {
            Thread.sleep(10);
        }
        assertEquals("chases the hero in range", 1, m.aiMode);
        approach(m, 25); // inside the reach of its blow
        hp = hero.hp;
        end = System.currentTimeMillis() + 30000;
        boolean attacked = false, number = false;
        while (System.currentTimeMillis() < end && !(hero.hp < hp && number)) {
            attacked |= m.state == 9;
            number |= hasEffect(1);
            Thread.sleep(1);
        }
        assertTrue("attacks (state 9)", attacked || m.state == 9);
        assertTrue("its hit takes the hero's hp: " + hp + " -> " + hero.hp, hero.hp < hp);
        assertTrue("with a damage number", number);
        assertTrue("hits on the hero count as a streak", Game.comboStreak > 0);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_aShooterStaggersTheHeroUntilSuperArmour() throws Exception {
        Monster m = firstOfKind(17);
        approach(m, 100);
        long end = System.currentTimeMillis() + 20000;
        boolean staggered = false;
        while (System.currentTimeMillis() < end && !staggered) {
            staggered |= hero.state == 5;
            Thread.sleep(5);
        }
        assertTrue("its shots stagger the hero (hurt state 5)", staggered);
        Game.comboStreak = 8; // as after eight hits in a row
        Game.comboTimer2 = 0;
        end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && Game.buffs[5] == null) {
            Thread.sleep(5);
        }
        assertNotNull("the ninth hit within 100 frames: super armour (buff 5)", Game.buffs[5]);
        assertEquals("stun resistance pinned", 127, hero.cooldownLimit);
        int hp = hero.hp;
        staggered = false;
        while (Game.buffs[5] != null && hero.hp == hp) {
            Thread.sleep(2);
        }
        for (int i = 0; i < 20 && Game.buffs[5] != null; i++) {
            staggered |= hero.state == 5;
            Thread.sleep(5);
        }
        assertTrue("hit under super armour", hero.hp < hp);
        assertFalse("but not staggered", staggered);
        end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end && Game.buffs[5] != null) {
            Thread.sleep(10);
        }
        assertNull("super armour runs out (60 frames)", Game.buffs[5]);
        for (int i = 0; i < 100 && hero.cooldownLimit != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals("stun resistance back", 2, hero.cooldownLimit);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_heroBlowsTakeHpStaggerAndCountTheCombo() throws Exception {
        Monster m = firstOfKind(17);
        int hp = m.hp;
        Game.comboCount = 0;
        assertTrue("the combo reaches it", fight(m, 30, 30000));
        assertEquals("damage: 格斗 less 防御", hp - (hero.level - m.gold), m.hp);
        assertTrue("damage number", hasEffect(1));
        assertTrue("combo counter: " + comboAtHit, comboAtHit >= 1);
        assertEquals("staggered: hurt state 5", 5, m.state);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && m.state >= 0) {
            fight(m, 30, 5000);
        }
        assertTrue("more blows kill it", m.state < 0);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_bossRunsItsPatternAndShoots() throws Exception {
        enterStage(24, 0); // as 23's exit enters it
        Monster boss = firstOfKind(91);
        assertNotNull("boss spawned", boss);
        int x = boss.posX;
        int hp = hero.hp;
        long end = System.currentTimeMillis() + 30000;
        boolean moved = false, shot = false;
        while (System.currentTimeMillis() < end && !(moved && shot && hero.hp < hp)) {
            moved |= boss.posX != x;
            for (int i = 0; i < Game.allUnits.length; i++) {
                shot |= Game.allUnits[i] != null && Game.allUnits[i].mInfo == boss;
            }
            if (Math.abs((boss.posX - hero.posX) >> 7) > 100) { // keep it in view
                GameRunner.hold(boss.posX > hero.posX ? GameRunner.RIGHT : GameRunner.LEFT, 100);
            }
            Thread.sleep(20);
        }
        assertTrue("moves between its pattern points", moved);
        assertTrue("its barrage phase (2) shoots", shot && ActorMover.attackPhase >= 2);
        assertTrue("the shots hurt the hero", hero.hp < hp);
        hp = boss.hp;
        assertTrue("the hero's blows reach it when it comes down", fight(boss, 20, 40000));
        assertTrue(boss.hp < hp);
        assertTrue("never staggered (super armour)", boss.state != 5 && boss.state != 8);
        assertEquals("", GameRunner.gameErrors());
    }
}
