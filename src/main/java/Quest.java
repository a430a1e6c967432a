/*
 * Holds one quest's definition and its runtime status, loading the definition from an XOR-masked
 * slice of a shared script resource. readData decodes the id, names, description, timer, dialog
 * and NPC ids, then the condition, goal, start-action and reward lists; readAction turns each
 * entry into a SaveState whose type picks its payload. update re-derives state from the conditions
 * using QuestManager and GameConfig. start, stop and finish move state between the values that
 * getStatusCode, isReady and isAvailable read, while applying or undoing actions on items, gold
 * and itemKnown. initialize drops names, onComplete, rewards, description and rewardLabels after
 * loading, so activate must run before start, stop or finish.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class Quest
{
    /**
     * Lower bound on names.length. While it is 0, names has exactly the count stored in the data.
     */
    public static byte minNameCount = 0;
    public short questId;
    /**
     * Byte position and length of this quest's masked record inside the QuestManager.scriptPath
     * resource. Both must be set before readData runs.
     */
    public int dataOffset;
    public int dataLength;
    public String[] names;
    /**
     * One counter per goal, compared with goals[i].targetCount. It is allocated only while null,
     * so later loads keep the existing counts.
     */
    public short[] progress;
    public Requirement[] goals;
    /**
     * conditions are checked by update. onComplete entries are applied by start and partly undone
     * by stop. rewards are applied by finish.
     */
    public SaveState[] conditions;
    public SaveState[] onComplete;
    public SaveState[] rewards;
    public String[] rewardLabels;
    public String description;
    /**
     * Values used here: 0 means a condition blocks the quest, 1 means the level is below range, 2
     * means open, 3 means in progress, and 4 means done with no turns left. update leaves 3, 4 and
     * 5 as they are, and isReady treats 5 like 3.
     */
    public byte state;
    public byte repeatCount;
    public int timeLimit;
    /**
     * dialogIds and npcIds keep these defaults until readData fills them.
     */
    public short[] dialogIds = {-1, -1};
    public short[] npcIds = {0, 0};
    public byte remainingTurns;
    /**
     * -1 means no timer is running. checkProgress only reports failure when timeLeft is exactly
     * 0.
     */
    public int timeLeft = -1;
    /**
     * Tested by condition types 5 (finished) and 4 (started). Both default to true, so those
     * conditions pass until something clears them.
     */
    public boolean finished = true;
    public boolean started = true;

    /**
     * Recomputes availability from scratch. state starts at 2; the first failing condition sets 0
     * and ends the scan. A level below range sets 1 but keeps scanning, so a later failure still
     * overrides it to 0. Condition types not listed count as passing. Example: conditions [level
     * 5..10, item 7 x2], with level 3 and one item 7 owned, give 1 and then 0.
     */
    public final void update()
    {
        if (this.state != 3 && this.state != 4 && this.state != 5)
        {
            this.state = 2;
            
            for (int i = 0; i < this.conditions.length; ++i)
            {
                switch (this.conditions[i].type)
                {
                	case 0:
                		// Passes only when the quest indexed by counts[0] is in state 4.
                		if (QuestManager.quests[this.conditions[i].counts[0]].state != 4)
                		{
                			this.state = 0;
    						return;
                		}
                		break;
                    case 1:
                        // Fails when the referenced quest is in progress (3) or done (4).
                        if (QuestManager.quests[this.conditions[i].counts[0]].state == 3 || QuestManager.quests[this.conditions[i].counts[0]].state == 4)
                        {
                            this.state = 0;
        					return;
                        }
                        continue;
                    // 等级范围
                    case 2:
                    	int level;
                    	short minLevel = this.conditions[i].counts[1];
                    	short maxLevel = this.conditions[i].counts[2];
                    	// The range is inclusive, so a level equal to minLevel or maxLevel passes.
                    	// Above maxLevel gives 0 and ends the scan.
                    	if( (level = QuestManager.getLevel() ) < minLevel )
                    	{
                    		this.state = 1;
                    		continue;
                    	}
                    	else
                    	{
                    		if( level > maxLevel )
                    		{
                    			state = 0;
            					return;
                    		}
                    	}
                    	break;
                    
                    case 3:
                        final short itemId = this.conditions[i].counts[0];
                        final short minCount = this.conditions[i].counts[1];
                        // Passes when the owned count of item counts[0] is at least counts[1].
                        if (QuestManager.getItemCount(itemId) >= minCount)
                        {
                        	break;
                        }
                        this.state = 0;
    					return;
                    case 4:
                        if (this.started) {
                            break;
                        }
                        this.state = 0;
    					return;
                    case 5:
                        if (this.finished) {
                            break;
                        }
                        this.state = 0;
    					return;
                    case 6:
                        final int value = this.conditions[i].values[0];
                        // Passes while GameConfig.gold is at least the stored value.
                        if (GameConfig.gold < value) {
                            this.state = 0;
    						return;
                        }
                        break;
                }
            }
        }
    }
    
    /**
     * Maps state to a display code. In progress with every goal met gives 3. In progress otherwise
     * gives 1, which includes an expired timer, because checkProgress then returns -1. Open gives
     * 2, and every other state, including 4 and 5, gives 0.
     */
    public final int getStatusCode()
    {
        if (this.state == 3 && this.checkProgress() == 1) {
            return 3;
        }
        if (this.state == 2) {
            return 2;
        }
        if (this.state == 3) {
            return 1;
        }
        return 0;
    }
    
    /**
     * True for every state except 0 and 4, so it is also true while the quest is already in
     * progress.
     */
    public final boolean canStart()
    {
        return this.state != 4 && this.state != 0;
    }
    
    /**
     * Needs progress at least as long as goals, and onComplete loaded (activate, not only
     * initialize).
     */
    public final void start()
    {
        this.state = 3;
        this.timeLeft = this.timeLimit;
        
        // Adds what the bag already holds of each goal target, so items collected earlier count.
        // Example: a target of 5 with 2 in the bag gives progress 2, leaving 3 to collect.
        for (int i = 0; i < this.goals.length; ++i) {
            final short n = this.progress[i];
            this.progress[i] = (short)(n + Game.petScreen.bagGrid.countOf(this.goals[i].targetId));
        }
        
        // Start actions: 8 adds counts[1] of item counts[0], 11 removes them, 12 takes values[0]
        // gold and 13 sets itemKnown[counts[0]]. Other types are ignored.
        for (int i = 0; i < this.onComplete.length; ++i) {
            switch (this.onComplete[i].type) {
                case 8: {
                    QuestManager.addItem(this.onComplete[i].counts[0], this.onComplete[i].counts[1]);
                    break;
                }
                case 12: {
                    GameConfig.gold -= this.onComplete[i].values[0];
                    break;
                }
                case 13: {
                    GameConfig.itemKnown[this.onComplete[i].counts[0]] = this.onComplete[i].enabled[0];
                    break;
                }
                case 11: {
                    QuestManager.removeItem(this.onComplete[i].counts[0], this.onComplete[i].counts[1]);
                    break;
                }
            }
        }
    }
    
    /**
     * Abandons the quest. It clears progress, returns state to 2 and sets timeLeft to -1 so
     * checkProgress no longer sees a timer.
     */
    public final void stop()
    {
        for (int i = 0; i < this.progress.length; ++i) {
            this.progress[i] = 0;
        }
        this.state = 2;
        this.timeLeft = -1;
        
        // Reverses only type 8 (removes the granted items) and type 13 (inverts the flag). Types
        // 11 and 12 applied in start are left as they are.
        for (int i = 0; i < this.onComplete.length; ++i) {
            switch (this.onComplete[i].type) {
                case 8: {
                    QuestManager.removeItem(this.onComplete[i].counts[0], this.onComplete[i].counts[1]);
                    break;
                }
                case 13: {
                    GameConfig.itemKnown[this.onComplete[i].counts[0]] = !this.onComplete[i].enabled[0];
                    break;
                }
            }
        }
    }

    /**
     * Clears progress and spends one turn. state becomes 4 when no turns remain, otherwise 2 so
     * the quest can be taken again. Example: remainingTurns 2 becomes 1 with state 2; the next
     * finish gives 0 and state 4. A value already 0 gives state 4 at once.
     */
    public final void finish()
    {
        for( int i = 0; i < progress.length; i++ )
            progress[i] = 0;
        
        if ( remainingTurns > 0 )
        	remainingTurns--;

        if ( remainingTurns == 0 )
            state = 4;
        else
            state = 2;
        
        timeLeft = -1;
        
        // Reward types: 9 adds and 12 subtracts values[0] gold, 8 adds and 11 removes counts[1] of
        // item counts[0], 10 adds values[0] experience, and 13 sets itemKnown[counts[0]]. Other
        // types do nothing.
        for( int i = 0; i < rewards.length; i++ )
            switch (rewards[i].type)
            {
            	case 12:
                    GameConfig.gold -= rewards[i].values[0];
                    break;

                case 9:
                    GameConfig.gold += rewards[i].values[0];
                    break;

                case 8:
                    QuestManager.addItem(rewards[i].counts[0], rewards[i].counts[1]);
                    break;

                case 11:
                    QuestManager.removeItem(rewards[i].counts[0], rewards[i].counts[1]);
                    break;

                case 10:
                    QuestManager.addExperience(rewards[i].values[0]);
                    break;
                    
                case 13:
                	GameConfig.itemKnown[rewards[i].counts[0]] = rewards[i].enabled[0];
            }
    }
    
    public final boolean isReady()
    {
        return this.state == 3 || this.state == 5;
    }
    
    public final boolean isAvailable()
    {
        return this.state == 2;
    }
    
    /**
     * Returns -1 when timeLeft is 0 and 0 while any goal is below its targetCount, otherwise 1. A
     * quest with no goals returns 1.
     */
    public final int checkProgress()
    {
        if (this.timeLeft == 0) {
            return -1;
        }
        for (int i = 0; i < this.goals.length; ++i) {
            if (this.progress[i] < this.goals[i].targetCount) {
                return 0;
            }
        }
        return 1;
    }
    
    /**
     * Builds one line per goal: the target name, a space, the progress capped at targetCount, a
     * slash and the target. Example: progress 7 against a target of 5 gives "<name> 5/5".
     */
    public final String[] getTexts()
    {
        final String[] array = new String[this.goals.length];
        
        for (int i = 0; i < array.length; ++i) {
            final short count = (this.progress[i] > this.goals[i].targetCount) ? this.goals[i].targetCount : this.progress[i];
            final StringBuffer sb = new StringBuffer();
            array[i] = sb.append(QuestManager.getName(this.goals[i].targetId)).append(" ").append(count).append("/").append(this.goals[i].targetCount).toString();
        }
        return array;
    }
    
    /**
     * Loads the record, then drops names, description, start actions, rewards and labels.
     * conditions, goals and progress stay for update and checkProgress.
     */
    public final void initialize()
    {
        this.readData();
        this.clearData();
    }
    
    /**
     * Loads the full record, text and actions included. After initialize, this is needed before
     * start, stop or finish, or before reading names or rewardLabels.
     */
    public final void activate()
    {
        this.readData();
    }

    private void clearData() {
        this.names = null;
        this.onComplete = null;
        this.rewards = null;
        this.description = null;
        this.rewardLabels = null;
    }
    
    /**
     * Reads dataLength bytes at dataOffset from the script resource, unmasks them and parses the
     * record in a fixed field order. Any exception is printed and swallowed; fields parsed before
     * the failure stay set and the rest are left unchanged.
     */
    private void readData()
    {
        final byte[] data = new byte[this.dataLength];
        byte keyIndex = 0;
        try
        {
            final DataInputStream resourceAsStream;
            (resourceAsStream = new DataInputStream(new Object().getClass().getResourceAsStream(QuestManager.scriptPath))).skipBytes(this.dataOffset);
            resourceAsStream.readFully(data, 0, this.dataLength);
            resourceAsStream.close();
            
            // 用循环密钥异或解密
            for (int i = 0; i < data.length; ++i) {
                // The key repeats over the record. With a 4-byte header, index 4 uses header[0]
                // again.
                data[i] ^= QuestManager.header[keyIndex];
                if (++keyIndex >= QuestManager.header.length) {
                    keyIndex = 0;
                }
            }
            
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            this.questId = dataInputStream.readShort();
            final byte nameCount = dataInputStream.readByte();
            // names gets at least minNameCount entries, and slots past the stored count get a
            // fixed placeholder. Example: nameCount 1 with minNameCount 3 reads one string and
            // fills two placeholders.
            this.names = new String[(nameCount < Quest.minNameCount) ? Quest.minNameCount : nameCount];
            for (int i = 0; i < this.names.length; ++i) {
                if (i < nameCount) {
                    this.names[i] = dataInputStream.readUTF();
                }
                else {
                    this.names[i] = "\u672a\u547d\u540d";//未命名
                }
            }
            
            this.description = dataInputStream.readUTF();
            // This byte is not kept, but it must still be read so the fields after it line up.
            dataInputStream.readByte();
            this.repeatCount = dataInputStream.readByte();
            this.timeLimit = dataInputStream.readInt();
            this.dialogIds[0] = dataInputStream.readShort();
            this.dialogIds[1] = dataInputStream.readShort();
            this.npcIds[0] = dataInputStream.readShort();
            this.npcIds[1] = dataInputStream.readShort();
            // Each action list is a count byte followed by that many actions. A negative count
            // throws and ends the parse through the catch.
            this.conditions = new SaveState[dataInputStream.readByte()];
            for (int i = 0; i < this.conditions.length; ++i) {
                this.conditions[i] = readAction(dataInputStream);
            }
            
            final byte goalCount = dataInputStream.readByte();
            // Kept when already allocated, so a later activate does not reset counts. This relies
            // on the goal count in the data staying the same.
            if (this.progress == null) {
                this.progress = new short[goalCount];
                for (int i = 0; i < this.progress.length; ++i) {
                    this.progress[i] = 0;
                }
            }
            
            this.goals = new Requirement[goalCount];
            
            // Each goal holds one unused byte, the target id, the target count and then its own
            // condition list.
            for (int i = 0; i < this.goals.length; ++i) {
                this.goals[i] = new Requirement();
                dataInputStream.readByte();
                this.goals[i].targetId = dataInputStream.readShort();
                this.goals[i].targetCount = dataInputStream.readShort();
                final byte conditionCount = dataInputStream.readByte();
                this.goals[i].conditions = new SaveState[conditionCount];
                for (int j = 0; j < this.goals[i].conditions.length; ++j) {
                    this.goals[i].conditions[j] = readAction(dataInputStream);
                }
            }
            
            this.onComplete = new SaveState[dataInputStream.readByte()];
            for (int i = 0; i < this.onComplete.length; ++i) {
                this.onComplete[i] = readAction(dataInputStream);
            }
            
            this.rewards = new SaveState[dataInputStream.readByte()];
            for (int i = 0; i < this.rewards.length; ++i) {
                this.rewards[i] = readAction(dataInputStream);
            }
            
            // Labels are first packed into a temporary array sized for every reward, then trimmed
            // to labelCount. Example: reward types [8, 13, 10] give two labels, one for the item
            // and one for experience.
            final String[] rewardLabels = new String[this.rewards.length];
            
            // 只为物品、金钱和经验值奖励生成说明文字
            int labelCount = 0;
            for (int i = 0; i < this.rewards.length; ++i) {
                if (this.rewards[i].type == 8) {
                    // The item label is the item's name, "x", then the amount; an amount of 3
                    // gives "<name>x3".
                    rewardLabels[labelCount++] = new StringBuffer().append(QuestManager.getName(this.rewards[i].counts[0])).append("x").append(this.rewards[i].counts[1]).toString();
                }
                else if (this.rewards[i].type == 9) {
                    // Gold and experience labels are a fixed prefix ending in "x" followed by the
                    // int in values[0].
                    rewardLabels[labelCount++] = new StringBuffer().append("\u91d1\u94b1x").append(this.rewards[i].values[0]).toString();
                }
                else if (this.rewards[i].type == 10) {
                    rewardLabels[labelCount++] = new StringBuffer().append("\u7ecf\u9a8c\u503cx").append(this.rewards[i].values[0]).toString();
                }
            }
            
            this.rewardLabels = new String[labelCount];
            System.arraycopy(rewardLabels, 0, this.rewardLabels, 0, labelCount);
            
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }
    
    /**
     * Reads one type byte, then that type's payload, in bytes: 2 for types 0, 1 and 7; 1 for 4 and
     * 5; 4 for 3, 8, 11, 6, 9 and 12; 3 for 13; 6 for 2 and 10; 7 for 14. A type outside 0 to 14
     * reads nothing more, so the next action starts right after its type byte and its arrays stay
     * null.
     */
    private static SaveState readAction(final DataInputStream dataInputStream)
        throws Exception
    {
        final SaveState action = new SaveState();
        action.type = dataInputStream.readByte();
        // 参数的类型和个数由动作类型决定
        switch (action.type)
        {
        	case 0:
        	case 1:
            case 7:
                action.counts = new short[1];
                action.counts[0] = dataInputStream.readShort();
                break;
            case 2:
            	action.counts = new short[3];
            	action.counts[0] = dataInputStream.readShort();
            	action.counts[1] = dataInputStream.readShort();
            	action.counts[2] = dataInputStream.readShort();
            	break;
            	
            case 3:
            case 8:
            case 11:
                action.counts = new short[2];
                action.counts[0] = dataInputStream.readShort();
                action.counts[1] = dataInputStream.readShort();
                break;
                
            case 4:
            case 5:
                action.enabled = new boolean[1];
                action.enabled[0] = dataInputStream.readBoolean();
                break;
              
            case 6:
            case 9:
                action.values = new int[1];
                action.values[0] = dataInputStream.readInt();
                break;
            case 12:
                action.values = new int[1];
                action.values[0] = dataInputStream.readInt();
                break;
            case 10:
                action.counts = new short[1];
                action.counts[0] = dataInputStream.readShort();
                action.values = new int[1];
                action.values[0] = dataInputStream.readInt();
                break;
            case 13:
                action.counts = new short[1];
                action.counts[0] = dataInputStream.readShort();
                action.enabled = new boolean[1];
                action.enabled[0] = dataInputStream.readBoolean();
                break;
            case 14:
            	action.counts = new short[3];
            	action.counts[0] = dataInputStream.readShort();
            	action.counts[1] = dataInputStream.readShort();
            	action.counts[2] = dataInputStream.readShort();
            	action.levels = new byte[1];
            	action.levels[0] = dataInputStream.readByte();
            	break;
        }
        return action;
    }
}
