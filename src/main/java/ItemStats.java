import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Stat record for one item kind; readFrom and writeTo together define its binary layout, and only
 * revision and the fields after it are stored.
 */
public final class ItemStats
{
    public short kind;
    public byte level;
    public byte revision;

    public int hp;
    public int maxHp;
    public int mp;

    public String title;
    public byte rank;

    public int attack;
    public int defense;
    public byte grade;

    public int speed;
    public int luck;
    public int range;

    public byte tier;
    public int cooldown;
    public int costGold;
    public int dropRate;
    public int spawnDelay;
    public int gridX;
    public int gridY;
    public int sightRange;
    public int moveCost;

    public int armor;
    public int evade;
    public int critRate;
    public int stunTime;
    public int healAmount;
    public int manaCost;
    public int buffTime;
    public int debuffTime;
    public int shieldHp;
    public int reflectRate;
    public int summonCount;

    public int bonusExp;
    public int bonusGold;
    public int pickupRadius;
    public int maxStack;

    public ItemStats(short kind)
    {
        // title starts as "" so writeTo's writeUTF gets a non-null string unless
        // GameConfig.initItemStats replaces it.
        this.title = "";
        this.kind = kind;
        GameConfig.initItemStats(this);
    }

    /**
     * Field order and widths must match writeTo exactly, and kind and level are not read. A
     * truncated stream throws EOFException after earlier fields have already been overwritten.
     */
    public final void readFrom(DataInputStream stream)
        throws Exception
    {
        this.revision = stream.readByte();
        this.hp = stream.readInt();
        this.maxHp = stream.readInt();
        this.mp = stream.readInt();
        this.title = stream.readUTF();
        this.rank = stream.readByte();
        this.attack = stream.readInt();
        this.defense = stream.readInt();
        this.grade = stream.readByte();
        this.speed = stream.readInt();
        this.luck = stream.readInt();
        this.range = stream.readInt();
        this.tier = stream.readByte();
        this.cooldown = stream.readInt();
        this.costGold = stream.readInt();
        this.dropRate = stream.readInt();
        this.spawnDelay = stream.readInt();
        this.gridX = stream.readInt();
        this.gridY = stream.readInt();
        this.sightRange = stream.readInt();
        this.moveCost = stream.readInt();
        this.armor = stream.readInt();
        this.evade = stream.readInt();
        this.critRate = stream.readInt();
        this.stunTime = stream.readInt();
        this.healAmount = stream.readInt();
        this.manaCost = stream.readInt();
        this.buffTime = stream.readInt();
        this.debuffTime = stream.readInt();
        this.shieldHp = stream.readInt();
        this.reflectRate = stream.readInt();
        this.summonCount = stream.readInt();
        this.bonusExp = stream.readInt();
        this.bonusGold = stream.readInt();
        this.pickupRadius = stream.readInt();
        this.maxStack = stream.readInt();
    }

    /**
     * A record is 130 bytes plus the UTF byte length of title. That is 1 for revision, 12 for
     * three ints, 2 for the title length, 1 for rank, 8, 1 for grade, 12, 1 for tier and 92 for
     * the last 23 ints. An empty title gives exactly 130 bytes.
     */
    public final void writeTo(DataOutputStream stream)
        throws Exception
    {
        stream.writeByte(this.revision);
        stream.writeInt(this.hp);
        stream.writeInt(this.maxHp);
        stream.writeInt(this.mp);
        // writeUTF throws UTFDataFormatException when the encoded title exceeds 65535 bytes.
        stream.writeUTF(this.title);
        stream.writeByte(this.rank);
        stream.writeInt(this.attack);
        stream.writeInt(this.defense);
        stream.writeByte(this.grade);
        stream.writeInt(this.speed);
        stream.writeInt(this.luck);
        stream.writeInt(this.range);
        stream.writeByte(this.tier);
        stream.writeInt(this.cooldown);
        stream.writeInt(this.costGold);
        stream.writeInt(this.dropRate);
        stream.writeInt(this.spawnDelay);
        stream.writeInt(this.gridX);
        stream.writeInt(this.gridY);
        stream.writeInt(this.sightRange);
        stream.writeInt(this.moveCost);
        stream.writeInt(this.armor);
        stream.writeInt(this.evade);
        stream.writeInt(this.critRate);
        stream.writeInt(this.stunTime);
        stream.writeInt(this.healAmount);
        stream.writeInt(this.manaCost);
        stream.writeInt(this.buffTime);
        stream.writeInt(this.debuffTime);
        stream.writeInt(this.shieldHp);
        stream.writeInt(this.reflectRate);
        stream.writeInt(this.summonCount);
        stream.writeInt(this.bonusExp);
        stream.writeInt(this.bonusGold);
        stream.writeInt(this.pickupRadius);
        stream.writeInt(this.maxStack);
    }
}
