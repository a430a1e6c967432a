/*
 * Holds the attribute values of one item type and copies them to and from binary data streams. The
 * constructor stores the kind as id, gives title an empty value and then passes the object to
 * GameConfig.rollStats to fill in. readFrom and writeTo use one fixed field order, so a record
 * written by writeTo reads back with readFrom. Neither method touches id or level, so those two
 * must come from the constructor or be set separately.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ItemStats
{
    public short id;
    public byte level;
    public byte rarity;

    public int maxLevel;
    public int maxHp;
    public int mp;

    public String title;
    public byte extraCount;

    public int attack;
    public int spiritTotal;
    public byte grade;

    public int slotBonus;
    public int altBonus;
    public int range;

    public byte category;
    public int frames;
    public int strength;
    public int vitality;
    public int agility;
    public int luck;
    public int speed;
    public int crit;
    public int accuracy;

    public int evasion;
    public int defense;
    public int life;
    public int extraStat;
    public int hitBonus;
    public int hitLevel;
    public int hardHit;
    public int knockback;
    public int floating;
    public int hardResist;
    public int knockResist;

    public int floatResist;
    public int minRoll;
    public int maxRoll;
    public int spirit;

    /**
     * title is set to an empty string before rollStats runs, so the object never reaches rollStats
     * with a null title. writeTo would throw on a null title, because writeUTF does not accept
     * null.
     */
    public ItemStats(short kind)
    {
        this.title = "";
        this.id = kind;
        GameConfig.rollStats(this);
    }

    /**
     * Reads the fields in exactly the order writeTo writes them; any change to one method's order
     * must be made in the other. The record has 4 single-byte fields, 31 four-byte ints and the
     * title as a 2-byte length followed by its modified UTF-8 bytes. An empty title therefore
     * gives 4 + 124 + 2 = 130 bytes. If the stream ends or fails partway, the exception propagates
     * and the fields already read keep their new values.
     */
    public final void readFrom(DataInputStream stream)
        throws Exception
    {
        this.rarity = stream.readByte();
        this.maxLevel = stream.readInt();
        this.maxHp = stream.readInt();
        this.mp = stream.readInt();
        this.title = stream.readUTF();
        this.extraCount = stream.readByte();
        this.attack = stream.readInt();
        this.spiritTotal = stream.readInt();
        this.grade = stream.readByte();
        this.slotBonus = stream.readInt();
        this.altBonus = stream.readInt();
        this.range = stream.readInt();
        this.category = stream.readByte();
        this.frames = stream.readInt();
        this.strength = stream.readInt();
        this.vitality = stream.readInt();
        this.agility = stream.readInt();
        this.luck = stream.readInt();
        this.speed = stream.readInt();
        this.crit = stream.readInt();
        this.accuracy = stream.readInt();
        this.evasion = stream.readInt();
        this.defense = stream.readInt();
        this.life = stream.readInt();
        this.extraStat = stream.readInt();
        this.hitBonus = stream.readInt();
        this.hitLevel = stream.readInt();
        this.hardHit = stream.readInt();
        this.knockback = stream.readInt();
        this.floating = stream.readInt();
        this.hardResist = stream.readInt();
        this.knockResist = stream.readInt();
        this.floatResist = stream.readInt();
        this.minRoll = stream.readInt();
        this.maxRoll = stream.readInt();
        this.spirit = stream.readInt();
    }

    /**
     * Writes the same 130 bytes plus the title's encoded length that readFrom consumes. id and
     * level are not written, so a reader must already know the item kind.
     */
    public final void writeTo(DataOutputStream stream)
        throws Exception
    {
        stream.writeByte(this.rarity);
        stream.writeInt(this.maxLevel);
        stream.writeInt(this.maxHp);
        stream.writeInt(this.mp);
        stream.writeUTF(this.title);
        stream.writeByte(this.extraCount);
        stream.writeInt(this.attack);
        stream.writeInt(this.spiritTotal);
        stream.writeByte(this.grade);
        stream.writeInt(this.slotBonus);
        stream.writeInt(this.altBonus);
        stream.writeInt(this.range);
        stream.writeByte(this.category);
        stream.writeInt(this.frames);
        stream.writeInt(this.strength);
        stream.writeInt(this.vitality);
        stream.writeInt(this.agility);
        stream.writeInt(this.luck);
        stream.writeInt(this.speed);
        stream.writeInt(this.crit);
        stream.writeInt(this.accuracy);
        stream.writeInt(this.evasion);
        stream.writeInt(this.defense);
        stream.writeInt(this.life);
        stream.writeInt(this.extraStat);
        stream.writeInt(this.hitBonus);
        stream.writeInt(this.hitLevel);
        stream.writeInt(this.hardHit);
        stream.writeInt(this.knockback);
        stream.writeInt(this.floating);
        stream.writeInt(this.hardResist);
        stream.writeInt(this.knockResist);
        stream.writeInt(this.floatResist);
        stream.writeInt(this.minRoll);
        stream.writeInt(this.maxRoll);
        stream.writeInt(this.spirit);
    }
}
