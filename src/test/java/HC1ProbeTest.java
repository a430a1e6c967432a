import org.junit.Test;

public class HC1ProbeTest {
    @Test
    public void probe() throws Exception {
        MonsterFightTest.enterStage(5, 2);
        Monster h = MonsterFightTest.hero;
        Monster m = MonsterFightTest.firstOfKind(28);
        MonsterFightTest.approach(m, 100);
        int hp = h.hp;
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && h.hp == hp) Thread.sleep(1);
        StringBuffer sb = new StringBuffer("HP " + hp + "->" + h.hp + " effCount=" + Game.effectCount + " effs=");
        for (int i=0;i<Game.effects.length;i++) if (Game.effects[i]!=null) sb.append(i+":"+Game.effects[i].kind+"/"+Game.effects[i].imageId+"/ph"+Game.effects[i].phase+",");
        System.out.println(sb);
        new Throwable().printStackTrace(System.out);
    }
}
