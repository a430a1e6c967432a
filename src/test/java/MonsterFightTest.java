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
    /**
     * Shared by the ordered tests; also used by KillLevelUpTest through fight.
     */
    static Monster hero;
    static int comboAtHit;

    static Monster hero() {
        return hero = Game.player;
    }

    /** Waits until m is in state; false after frames frames (no such limit for 0). */
    static boolean waitState(Monster m, int state, int frames) throws Exception {
        return GameRunner.until(frames, () -> m.state == state);
    }

    static Monster firstOfKind(int kind) {
        for (int i = 0; i < Game.units.length; i++) {
            Monster m = Game.units[i]; // read once: the game runs on while the test looks
            // state >= 0 skips dying and dead monsters; null is returned when none of the kind is
            // alive.
            if (m != null && m.kind == kind && m.state >= 0) {
                return m;
            }
        }
        return null;
    }

    /** Walks until m is within dist pixels, then faces it. */
    static void approach(Monster m, int dist) throws Exception {
        // At most 30 rounds of up to 8 frames of walking each.
        for (int i = 0; i < 30 && Math.abs((m.posX - hero.posX) >> 7) > dist; i++) {
            int key = m.posX > hero.posX ? GameRunner.RIGHT : GameRunner.LEFT;
            GameRunner.down(key, 0);
            GameRunner.until(8, () -> Math.abs((m.posX - hero.posX) >> 7) <= dist);
            GameRunner.up(key, 1);
        }
        waitState(hero, 1, 60);
        // Layer 0 faces right and 2 faces left, as HeroMoveTest asserts.
        int facing = m.posX > hero.posX ? 0 : 2;
        for (int i = 0; i < 5 && hero.layer != facing; i++) {
            GameRunner.press(facing == 0 ? GameRunner.RIGHT : GameRunner.LEFT);
            waitState(hero, 1, 60);
        }
    }

    /** Taps 5 until m's hp changes (or it dies); false after about frames frames. */
    static boolean strike(Monster m, int frames) throws Exception {
        int hp = m.hp;
        int start = Game.frameCounter;
        // Stops on the first hp change, on the monster's death or when the frame budget runs out.
        while (Game.frameCounter - start < frames && m.hp == hp && m.state >= 0) {
            // A short hold and release counts as one tap, so each loop is a fresh blow.
            GameRunner.down('5', 2);
            GameRunner.up('5', 0);
            GameRunner.until(4, () -> m.hp != hp);
        }
        // Read right after the hit, before a blow on the hero can reset the count.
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

    /** Walks up to m and strikes until its hp changes; false after about frames frames (it may back off or fly out of reach). */
    static boolean fight(Monster m, int dist, int frames) throws Exception {
        int start = Game.frameCounter;
        while (Game.frameCounter - start < frames && m.state >= 0) {
            approach(m, dist);
            // 30 frames of striking per approach, since the monster may move out of reach
            // meanwhile.
            if (strike(m, 30)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a_monstersChaseAndHitTheHero() throws Exception {
        StageSteps.enterStage(5, 2); // as the town's stage select requests it
        hero();
        Monster m = firstOfKind(28);
        assertEquals("waits on its patrol (aiMode 0)", 0, m.aiMode);
        // Within 100 px the monster is near the view and therefore updated.
        approach(m, 100); // near the view (only monsters near it are updated) and in its range
        GameRunner.until(80, () -> m.aiMode == 1);
        assertEquals("chases the hero in range", 1, m.aiMode);
        int hp = hero.hp; // the hero stands still: it comes up to its own range and strikes from there
        int[] dist = {0};
        boolean[] attacked = {false}, number = {false};
        GameRunner.until(600, () -> {
            attacked[0] |= m.state == 9;
            number[0] |= hasEffect(1);
            dist[0] = Math.abs((m.posX - hero.posX) >> 7);
            return hero.hp < hp && number[0];
        });
        assertTrue("attacks (state 9)", attacked[0] || m.state == 9);
        assertTrue("its hit takes the hero's hp: " + hp + " -> " + hero.hp, hero.hp < hp);
        // beyond the hero's half width (10 px) and a 22 px blow: hit from where it stands, not at touch
        assertTrue("strikes from its range (" + (m.routes[0][0] >> 7) + " px): " + dist[0],
                dist[0] > 32 && dist[0] <= m.routes[0][0] >> 7);
        assertTrue("with a damage number", number[0]);
        assertTrue("hits on the hero count as a streak", Game.comboStreak > 0);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_aShooterStaggersTheHeroUntilSuperArmour() throws Exception {
        Monster m = firstOfKind(17);
        approach(m, 100);
        assertTrue("its shots stagger the hero (hurt state 5)", waitState(hero, 5, 400));
        // With streak 8 and the timer at 0, the next hit is the ninth within 100 frames.
        Game.comboStreak = 8; // as after eight hits in a row
        Game.streakTimer = 0;
        GameRunner.until(400, () -> Game.buffs[5] != null);
        assertNotNull("the ninth hit within 100 frames: super armour (buff 5)", Game.buffs[5]);
        assertEquals("stun resistance pinned", 127, hero.cooldownLimit);
        int hp = hero.hp;
        // Waits for either a hit under armour or the armour's end, whichever comes first.
        GameRunner.until(() -> Game.buffs[5] == null || hero.hp != hp);
        boolean[] staggered = {false};
        // Then checks up to 4 more frames that the hit caused no state 5.
        GameRunner.until(4, () -> {
            staggered[0] |= hero.state == 5;
            return Game.buffs[5] == null;
        });
        assertTrue("hit under super armour", hero.hp < hp);
        assertFalse("but not staggered", staggered[0]);
        GameRunner.until(160, () -> Game.buffs[5] == null);
        assertNull("super armour runs out (60 frames)", Game.buffs[5]);
        GameRunner.until(20, () -> hero.cooldownLimit == 2);
        assertEquals("stun resistance back", 2, hero.cooldownLimit);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_heroBlowsTakeHpStaggerAndCountTheCombo() throws Exception {
        Monster m = firstOfKind(17);
        int hp = m.hp;
        // Reset so comboAtHit counts only this fight's blows.
        Game.comboCount = 0;
        assertTrue("the combo reaches it", fight(m, 30, 600));
        // Example: level 20 against gold 5 takes 15 hp.
        assertEquals("damage: 格斗 less 防御", hp - (hero.level - m.gold), m.hp);
        assertTrue("damage number", hasEffect(1));
        assertTrue("combo counter: " + comboAtHit, comboAtHit >= 1);
        assertEquals("staggered: hurt state 5", 5, m.state);
        int start = Game.frameCounter;
        // Up to 600 frames of fighting to kill it.
        while (Game.frameCounter - start < 600 && m.state >= 0) {
            fight(m, 30, 100);
        }
        assertTrue("more blows kill it", m.state < 0);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_bossRunsItsPatternAndShoots() throws Exception {
        StageSteps.enterStage(24, 0); // as 23's exit enters it
        Monster boss = firstOfKind(91);
        assertNotNull("boss spawned", boss);
        int x = boss.posX;
        int hp = hero().hp;
        boolean[] moved = {false}, shot = {false};
        GameRunner.until(600, () -> {
            moved[0] |= boss.posX != x;
            for (int i = 0; i < Game.allUnits.length; i++) {
                Unit unit = Game.allUnits[i]; // read once: the game runs on while the test looks
                // A unit whose mInfo is the boss counts as one of its shots.
                shot[0] |= unit != null && unit.mInfo == boss;
            }
            // Keeps the boss within 100 px, since only monsters near the view are updated.
            if (Math.abs((boss.posX - hero.posX) >> 7) > 100) { // keep it in view
                GameRunner.hold(boss.posX > hero.posX ? GameRunner.RIGHT : GameRunner.LEFT, 2);
            }
            return moved[0] && shot[0] && hero.hp < hp;
        });
        assertTrue("moves between its pattern points", moved[0]);
        assertTrue("its barrage phase (2) shoots", shot[0] && ActorMover.attackPhase >= 2);
        assertTrue("the shots hurt the hero", hero.hp < hp);
        int bossHp = boss.hp;
        // 20 px is close enough to reach the boss once it is down; up to 800 frames.
        assertTrue("the hero's blows reach it when it comes down", fight(boss, 20, 800));
        assertTrue(boss.hp < bossHp);
        assertTrue("never staggered (super armour)", boss.state != 5 && boss.state != 8);
        assertEquals("", GameRunner.gameErrors());
    }
}
