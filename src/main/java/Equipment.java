import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 装备对象。
 * 这里包含装备基础战斗属性、掉落结果以及装备属性文案。
 */
public final class Equipment {
    public short itemId;
    public String description;
    public ItemStats stats;
    public int slotIndex;
    public int[] ids;
    public int count;
    public byte tier;
    public byte slot;
    public short extraAttr;
    public boolean locked;
    public String bonusText;
    public String fullDescription;
    public String extraText;
    public int validCount;
    public boolean selected;

    public Equipment(final int n) {
        this.slotIndex = -1;
        this.validCount = 0;
        this.selected = false;
        this.stats = null;
        final int itemId = n;
        this.itemId = (short)itemId;
        GameConfig.describeItem(this);
        int n2 = 0;
        // Only items 145 and 146 roll drops. 145 uses dropTable[0] and 146 uses dropTable[1].
        switch (this.itemId) {
            case 145: {
                n2 = 0;
                break;
            }
            case 146: {
                n2 = 1;
                break;
            }
        }
        switch (this.itemId) {
            case 145:
            case 146: {
                // The temporary buffer holds at most 100 hits. ids is then trimmed to exactly
                // validCount entries.
                final int[] array = new int[100];
                // Each drop row holds [id, chance]. An entry is kept when a roll of 0..9999 falls
                // below the chance, so 2500 means a 25% chance.
                for (int i = 0; i < Game.dropTable[n2].length; ++i) {
                    final int randomInt;
                    if ((randomInt = Game.randomInt(0, 9999)) < Game.dropTable[n2][i][1]) {
                        array[this.validCount] = Game.dropTable[n2][i][0];
                        ++this.validCount;
                    }
                }
                this.ids = new int[this.validCount];
                for (int j = 0; j < this.ids.length; ++j) {
                    this.ids[j] = array[j];
                }
                break;
            }
        }
    }

    public final void readFrom(final DataInputStream dataInputStream) throws Exception {
        if (this.stats != null) {
            this.stats.readFrom(dataInputStream);
        }
        switch (this.itemId) {
            case 145:
            case 146:
            case 149:
            case 150:
            case 151: {
                // The count is read as a signed byte and must match writeTo, which writes
                // ids.length as one byte. Lengths above 127 would not read back correctly.
                final byte b = dataInputStream.readByte();
                this.validCount = b;
                this.ids = new int[b];
                for (int i = 0; i < this.ids.length; ++i) {
                    this.ids[i] = dataInputStream.readInt();
                }
                break;
            }
        }
        // Tier 0 dereferences stats without a null check, so describeItem must have set stats for
        // these items.
        if (this.tier == 0) {
            if (this.stats.bonusValue != 0) {
                this.bonusText = "+" + this.stats.bonusValue + " " + Game.itemName(this.itemId);
            }
            this.description = "攻击 +" + this.stats.attackBonus + ",耐久：" + this.stats.durability + ",暴击 +" + this.stats.critBonus + ",攻击硬直 +" + this.stats.directAttack + ",攻击击退 +" + this.stats.knockbackBonus + ",攻击浮空 +" + this.stats.airBonus + ",附加属性：" + this.stats.extraAttr;
            this.fullDescription = this.description;
            // bonusText stays null when bonusValue is 0, so string concatenation puts the text
            // "null" at the front.
            this.description = this.bonusText + this.description;
        }
    }

    public final void writeTo(final DataOutputStream dataOutputStream) throws Exception {
        if (this.stats != null) {
            this.stats.writeTo(dataOutputStream);
        }
        switch (this.itemId) {
            case 145:
            case 146:
            case 149:
            case 150:
            case 151: {
                dataOutputStream.writeByte(this.ids.length);
                for (int i = 0; i < this.ids.length; ++i) {
                    dataOutputStream.writeInt(this.ids[i]);
                }
                break;
            }
        }
    }
}
