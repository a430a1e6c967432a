/*
 * Holds one item's fields, builds random drop results for two ids, and saves and restores the item
 * through a data stream. The constructor sets defaults, lets GameConfig.setupItem fill the item,
 * then for ids 145 and 146 rolls each row of the matching Game.dropTable and keeps the hits in
 * params. readFrom and writeTo share one layout: stats first when present, then, for ids 145, 146
 * and 149 to 151, a one-byte count followed by that many ints. After reading, items of type 0 also
 * rebuild their text from the stats.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 装备对象。
 * 这里包含装备基础战斗属性、掉落结果以及装备属性文案。
 */
public final class Equipment {
    public short id;
    public String text;
    public ItemStats stats;
    public int tradeValue;
    public int[] params;
    public int price;
    public byte type;
    public byte maxStack;
    public short iconIndex;
    public boolean sellable;
    public String displayName;
    public String baseText;
    public String description;
    public int effectValue;
    public boolean usable;

    public Equipment(final int itemId) {
        this.tradeValue = -1;
        this.effectValue = 0;
        this.usable = false;
        this.stats = null;
        this.id = (short)itemId;
        // setupItem runs after id is stored, so it sees the id, and the drop rolls below run after
        // it.
        GameConfig.setupItem(this);
        int tableIndex = 0;
        // Ids 145 and 146 choose drop table 0 and 1; for any other id tableIndex stays 0 and the
        // roll below does not run.
        switch (this.id) {
            case 145: {
                tableIndex = 0;
                break;
            }
            case 146: {
                tableIndex = 1;
                break;
            }
        }
        switch (this.id) {
            case 145:
            case 146: {
                // The temporary buffer holds at most 100 hits. params is then trimmed to exactly
                // effectValue entries.
                final int[] array = new int[100];
                for (int i = 0; i < Game.dropTable[tableIndex].length; ++i) {
                    // Each table row holds a value at [0] and a chance out of 10000 at [1]; a row
                    // with chance 2500 passes when the roll is below 2500, and its value is
                    // appended at position effectValue.
                    if (Game.randomRange(0, 9999) < Game.dropTable[tableIndex][i][1]) {
                        array[this.effectValue] = Game.dropTable[tableIndex][i][0];
                        ++this.effectValue;
                    }
                }
                // For ids other than 145 and 146, params stays unset and effectValue stays 0 until
                // readFrom fills them.
                this.params = new int[this.effectValue];
                for (int j = 0; j < this.params.length; ++j) {
                    this.params[j] = array[j];
                }
                break;
            }
        }
    }

    public final void readFrom(final DataInputStream dataInputStream) throws Exception {
        if (this.stats != null) {
            this.stats.readFrom(dataInputStream);
        }
        // This id list and order must match writeTo, since the stream has no tags to tell the
        // fields apart.
        switch (this.id) {
            case 145:
            case 146:
            case 149:
            case 150:
            case 151: {
                // The count is read as a signed byte and must match writeTo, which writes
                // params.length as one byte. Lengths above 127 would not read back correctly.
                final byte count = dataInputStream.readByte();
                this.effectValue = count;
                this.params = new int[count];
                for (int i = 0; i < this.params.length; ++i) {
                    this.params[i] = dataInputStream.readInt();
                }
                break;
            }
        }
        if (this.type == 0) {
            if (this.stats.extraCount != 0) {
                // With extraCount 3 the name becomes "+3 " followed by the item name.
                this.displayName = "+" + this.stats.extraCount + " " + Game.itemName(this.id);
            }
            this.text = "攻击 +" + this.stats.attack + ",耐久：" + this.stats.spirit + ",暴击 +" + this.stats.crit + ",攻击硬直 +" + this.stats.hardHit + ",攻击击退 +" + this.stats.knockback + ",攻击浮空 +" + this.stats.floating + ",附加属性：" + this.stats.extraStat;
            // The attribute line is kept alone in baseText, while text gets the display name put
            // in front of it.
            this.baseText = this.text;
            // Without a bonus, displayName keeps the name that setupItem gave it.
            this.text = this.displayName + this.text;
        }
    }

    /**
     * Writes in the order readFrom reads: stats, then the count and params for the listed ids.
     */
    public final void writeTo(final DataOutputStream dataOutputStream) throws Exception {
        if (this.stats != null) {
            this.stats.writeTo(dataOutputStream);
        }
        switch (this.id) {
            case 145:
            case 146:
            case 149:
            case 150:
            case 151: {
                dataOutputStream.writeByte(this.params.length);
                for (int i = 0; i < this.params.length; ++i) {
                    dataOutputStream.writeInt(this.params[i]);
                }
                break;
            }
        }
    }
}
