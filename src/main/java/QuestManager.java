/*
 * Keeps the quest table, which is loaded from a binary script resource, and two lists of quest
 * ids: slots[0] holds the quests offered by the NPC last passed to refreshReady, and slots[1]
 * holds the active quests. A separate list of groups maps each NPC id to the quests that currently
 * point at it. startQuest, stopQuest and finishQuest change a quest's state, move it between
 * groups and then refresh every group through updateGroups. Most public methods take a position in
 * slots[0] or slots[1] rather than a quest id. load and resetQuests rebuild everything from the
 * script before they apply state.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class QuestManager {
  public static String scriptPath = null;
  public static Quest[] quests = null;

  /**
   * The array exists from the start, but its Vectors are created in the constructor, so a
   * QuestManager must be built before anything reads slots.
   */
  public static Vector[] slots = new Vector[2];
  /**
   * Each element is a Vector with an NPC id at element 0 followed by quest ids; rebuildGroups
   * builds the list and reindexQuest changes it.
   */
  private static Vector groups = new Vector();
  /**
   * Eight bytes read from the script right after the version byte.
   */
  public static byte[] header = new byte[8];
  public static byte version = 0;

  /**
   * Only the script path and Quest.minNameCount are stored here; the script itself is read later
   * by resetQuests or load.
   */
  public QuestManager(String script, int minNameCount, int boardId) {
    scriptPath = script;

    Quest.minNameCount = (byte)minNameCount;

    for(int i = 0; i < slots.length; ++i) {
      slots[i] = new Vector();
    }
  }

  /**
   * Only quests held in slots[1] have their timer reduced, and a timer stops at zero.
   */
  public static void tickTimers() {
    for(int i = 0; i < slots[1].size(); ++i) {
      int q = ((Integer)slots[1].elementAt(i)).intValue();
      if(quests[q].timeLeft > 0) {
        --quests[q].timeLeft;
      }
    }
  }

  /**
   * Same as addProgress(targetId, 1, true): one step with a notification.
   */
  public final void advanceProgress(int targetId) {
    addProgress(targetId, 1, true);
  }

  /**
   * Adds n to every met goal with targetId in the quests held in slots[1]; a negative n lowers
   * progress.
   */
  public final void addProgress(int targetId, int n, boolean notify) {
    for(int i = 0; i < slots[1].size(); ++i) {
      int q = ((Integer)slots[1].elementAt(i)).intValue();
      short[] prog = quests[q].progress;
      Requirement[] conds = quests[q].goals;

      for(int j = 0; j < conds.length; ++j) {
        if(conds[j].isSatisfied()) {
          // Progress moves only while it is below targetCount and is then clamped to the range 0
          // to targetCount: with a target of 5, progress 4 and n 3, the result is 5, not 7.
          if(targetId == conds[j].targetId && prog[j] < conds[j].targetCount) {
            prog[j] += n;
            if(prog[j] < 0) {
              prog[j] = 0;
            } else if(prog[j] > conds[j].targetCount) {
              prog[j] = conds[j].targetCount;
            }
            if(notify) {
              // The toast shows entry j of the texts of the quest at position i in slots[1].
              Game.showToast((byte)5, 0, 0, 0, QuestManager.getQuestTexts(i, 1)[j]);
            }
          }
        }
      }
    }
  }

  /**
   * Rebuilds slots[0] from the first group whose key equals npcId; if no group matches, slots[0]
   * stays empty.
   */
  public static void refreshReady(int npcId) {
    slots[0] = new Vector();

    for(int i = 0; i < groups.size(); ++i) {
      Vector grp = (Vector)groups.elementAt(i);
      Integer key = (Integer)grp.elementAt(0);
      if(key.intValue() == npcId) {

        for(int j = 1; j < grp.size(); ++j) {
          Integer idx = (Integer)grp.elementAt(j);
          // Each startable quest is both listed and activated, so calling this changes quest state
          // as well as the list.
          if(quests[idx.intValue()].canStart()) {
            slots[0].addElement(idx);
            quests[idx.intValue()].activate();
          }
        }
        break;
      }
    }
  }

  /**
   * idx is a position in slots[0], not a quest id.
   */
  public static boolean isReady(int idx) {
    Integer questIdx = (Integer)slots[0].elementAt(idx);
    Quest q = quests[questIdx.intValue()];
    return q.isReady();
  }

  public static boolean isAvailable(int idx) {
    Integer questIdx = (Integer)slots[0].elementAt(idx);
    Quest q = quests[questIdx.intValue()];
    return q.isAvailable();
  }

  /**
   * The quest is regrouped by its new state and every group is refreshed. Its id is appended to
   * slots[1] only if it is not already there, so starting a quest again leaves a single entry.
   */
  public final void startQuest(int idx) {
    Integer gi = (Integer)slots[0].elementAt(idx);
    Quest quest = quests[gi.intValue()];
    quest.start();

    reindexQuest(gi.intValue());
    updateGroups();

    boolean isNew = true;
    for(int i = 0; i < slots[1].size(); ++i) {
      Integer active = (Integer)slots[1].elementAt(i);
      if(gi.intValue() == active.intValue()) {
        isNew = false;
      }
    }
    if(isNew) {
      slots[1].addElement(gi);
    }
  }

  /**
   * idx is a position in slots[1]; that entry is removed only after the regroup has read its id.
   */
  public final void stopQuest(int idx) {
    Integer gi = (Integer)slots[1].elementAt(idx);
    Quest quest = quests[gi.intValue()];
    quest.stop();

    reindexQuest(gi.intValue());
    updateGroups();

    slots[1].removeElementAt(idx);
  }

  /**
   * Takes a position in slots[0] but removes the id from slots[1] by value, because the two lists
   * hold quests at different positions.
   */
  public final void finishQuest(int idx) {
    Integer gi = (Integer)slots[0].elementAt(idx);
    Quest quest = quests[gi.intValue()];
    quest.finish();

    reindexQuest(gi.intValue());
    updateGroups();

    for(int i = 0; i < slots[1].size(); ++i) {
      Integer active = (Integer)slots[1].elementAt(i);
      if(gi.intValue() == active.intValue()) {
        slots[1].removeElementAt(i);
        break;
      }
    }
  }



  /**
   * In this getter and the ones below, type selects slots[0] or slots[1] and idx is a position in
   * that list; this one returns checkProgress rather than a stored field.
   */
  public static int getQuestValue(int idx, int type) {
    Integer qIdx = (Integer)slots[type].elementAt(idx);
    Quest q = quests[qIdx.intValue()];
    return q.checkProgress();
  }

  public static String getQuestText(int idx, int type, int arrIdx) {
    Integer qIdx = (Integer)slots[type].elementAt(idx);
    Quest q = quests[qIdx.intValue()];
    return q.names[arrIdx];
  }

  public static String getQuestDescription(int idx, int type) {
    Integer i = (Integer)slots[type].elementAt(idx);
    Quest q = quests[i.intValue()];
    return q.description;
  }

  public static String[] getQuestTexts(int idx, int type) {
    Integer i = (Integer)slots[type].elementAt(idx);
    Quest q = quests[i.intValue()];
    return q.getTexts();
  }

  public static String[] getRewardLabels(int idx, int type) {
    Integer i = (Integer)slots[type].elementAt(idx);
    Quest q = quests[i.intValue()];
    return q.rewardLabels;
  }

  public static int getQuestId(int idx, int type) {
    Integer i = (Integer)slots[type].elementAt(idx);
    Quest q = quests[i.intValue()];
    return q.questId;
  }

  public static int countSlots(int type) {
    return slots[type].size();
  }



  /**
   * Reloads the script, which replaces every Quest object, then resets remainingTurns and state
   * and restores the started and finished flags from the script defaults.
   */
  public final void resetQuests() {
    // The active list is cleared before the reload because its ids index into the quests array
    // that readScript replaces.
    slots[1] = new Vector();
    readScript(scriptPath);

    for(int i = 0; i < quests.length; ++i) {
      if(quests[i] != null) {
        quests[i].remainingTurns = quests[i].repeatCount;
        quests[i].state = 0;
        if(quests[i].conditions != null) {
          for(int j = 0; j < quests[i].conditions.length; ++j) {
            // Condition type 5 supplies the default finished flag and type 4 the default started
            // flag, each taken from enabled[0].
            switch(quests[i].conditions[j].type) {
              case 5:
                quests[i].finished = quests[i].conditions[j].enabled[0];
                break;
              case 4:
                quests[i].started  = quests[i].conditions[j].enabled[0];
                break;
            }
          }
        }
      }
    }

    // Groups depend on each quest's state, which has just been reset, so they are rebuilt last.
    rebuildGroups();
  }

  /**
   * Reads in exactly the order save writes, and must be kept in step with it: per quest
   * remainingTurns, state, finished, started, timeLeft; then the active list.
   */
  public final void load(DataInputStream is) throws Exception {
    slots[1] = new Vector();
    readScript(scriptPath);

    // Only non-null quests have a record, so the stream must come from save run against the same
    // script.
    for(int i = 0; i < quests.length; ++i) {
      if(quests[i] != null) {
        quests[i].remainingTurns = is.readByte();
        quests[i].state = is.readByte();
        quests[i].finished = is.readBoolean();
        quests[i].started = is.readBoolean();
        quests[i].timeLeft = is.readInt();
      }
    }

    // Each active entry is a short quest id followed by one short per progress slot, with the slot
    // count taken from that quest's progress array.
    short n = is.readShort();
    for(int i = 0; i < n; ++i) {
      short q = is.readShort();
      // activate runs before progress is read, and the values read then overwrite progress.
      quests[q].activate();
      slots[1].addElement((Object)new Integer((int)q));
      for(int j = 0; j < quests[q].progress.length; ++j) {
        quests[q].progress[j] = is.readShort();
      }
    }

    rebuildGroups();
  }

  /**
   * Writes 8 bytes per non-null quest (1+1+1+1+4), then a short count, then for each active quest
   * a short id and its progress shorts.
   */
  public static void save(DataOutputStream os) throws Exception {
    for(int i = 0; i < quests.length; ++i) {
      if(quests[i] != null) {
        os.writeByte(quests[i].remainingTurns);
        os.writeByte(quests[i].state);
        os.writeBoolean(quests[i].finished);
        os.writeBoolean(quests[i].started);
        os.writeInt(quests[i].timeLeft);
      }
    }

    os.writeShort(slots[1].size());
    for(int i = 0; i < slots[1].size(); ++i) {
      Integer idx = (Integer)slots[1].elementAt(i);
      os.writeShort(idx.intValue());
      for(int j = 0; j < quests[idx.intValue()].progress.length; ++j) {
        os.writeShort(quests[idx.intValue()].progress[j]);
      }
    }
  }



  /**
   * Reads a version byte, where only 0 is accepted, then eight header bytes, the quest count and a
   * table of entries holding a quest id, a data offset and a data length. Each listed id gets a
   * new Quest with that offset and length, and its initialize is then called.
   */
  private static void readScript(String filename) {
    short nQuests = 0;
    int[][] links = new int[0][];

    try {
      Object origin = new Object();
      InputStream is = origin.getClass().getResourceAsStream(filename);
      DataInputStream dis = new DataInputStream(is);

      version = dis.readByte();
      // On a version mismatch the method returns before the arrays are rebuilt, so the previous
      // quests table stays in place.
      if(version != 0) {
        System.out.println("quest script version error");
        dis.close();
        is.close();
        return;
      }
      for(int i = 0; i < header.length; ++i) {
        header[i] = dis.readByte();
      }

      nQuests = dis.readShort();
      links = new int[dis.readShort()][3];
      for(int i = 0; i < links.length; ++i) {
        links[i][0] = dis.readShort();
        links[i][1] = dis.readInt();
        links[i][2] = dis.readInt();
      }

      dis.close();
      is.close();
    } catch(Exception e) {
      System.out.println(e.toString());
    }

    // Ids missing from the link table stay null, and every loop over quests checks for that.
    quests = new Quest[nQuests];
    for(int i = 0; i < links.length; ++i) {
      quests[links[i][0]] = new Quest();
      quests[links[i][0]].dataOffset = links[i][1];
      quests[links[i][0]].dataLength = links[i][2];
      quests[links[i][0]].initialize();
    }
  }


  /**
   * Groups are keyed by NPC id, and each group Vector holds its key at element 0 followed by
   * quest ids.
   */
  private void rebuildGroups() {
    groups = new Vector();
    for(int i = 0; i < quests.length; ++i) {
      indexAdd(i);
    }
  }

  /**
   * Adds the quest to every group whose key equals its chosen NPC id, or to a new group if none
   * matches.
   */
  private static void indexAdd(int questId) {
    if(quests[questId] == null) {
      return;
    }
    boolean added = false;

    int slot = 0;
    // States 3, 4 and 5 use npcIds[1]; every other state uses npcIds[0].
    if(quests[questId].state == 3 || quests[questId].state == 4 || quests[questId].state == 5) {
      slot = 1;
    }

    for(int i = 0; i < groups.size(); ++i) {
      Vector grp = (Vector)groups.elementAt(i);
      Integer key = (Integer)grp.elementAt(0);
      if(quests[questId].npcIds[slot] == key.intValue()) {
        grp.addElement(new Integer(quests[questId].questId));
        groups.setElementAt((Object)grp, i);
        added = true;
      }
    }

    if(!added) {
      Vector grp = new Vector();
      grp.addElement(new Integer(quests[questId].npcIds[slot]));
      grp.addElement(new Integer(quests[questId].questId));
      groups.addElement((Object)grp);
    }
  }

  /**
   * Scans groups from the front, skips each key at element 0, and removes only the first match.
   */
  private static void indexRemove(int questId) {
    if(quests[questId] == null) {
      return;
    }

    for(int i = 0; i < groups.size(); ++i) {
      Vector grp = (Vector)groups.elementAt(i);
      for(int j = 1; j < grp.size(); ++j) {
        Integer q = (Integer)grp.elementAt(j);
        if(q.intValue() == questId) {
          grp.removeElementAt(j);
          groups.setElementAt((Object)grp, i);
          return;
        }
      }
    }
  }

  private void reindexQuest(int questId) {
    // When both NPC ids are equal, a state change cannot move the quest to another group, so
    // reindexing is skipped.
    if(quests[questId].npcIds[0] == quests[questId].npcIds[1]) {
      return;
    }

    indexRemove(questId);
    indexAdd(questId);
  }

  /**
   * Updates each quest in each group in order and tracks the highest getStatusCode; a code of 3
   * stops the scan of that group, so later quests in it are not updated in that pass.
   */
  public final void updateGroups() {
    for(int i = 0; i < groups.size(); ++i) {
      Vector grp = (Vector)groups.elementAt(i);
      int maxPriority = 0;
      for(int j = 1; j < grp.size(); ++j) {
        Integer idx = (Integer)grp.elementAt(j);
        quests[idx.intValue()].update();

        int priority = quests[idx.intValue()].getStatusCode();
        if(maxPriority < priority) {
          maxPriority = priority;
          if(priority == 3) {
            break;
          }
        }
      }
    }
  }

  /**
   * These short bridges connect quest logic to game data: item names, hero level, bag counts, the
   * current level, bag changes and score.
   */
  public static String getName(int index) {
    return Game.itemName((short)index);
  }
  public static int getLevel() {
    return GameConfig.heroLevel;
  }
  public static int getItemCount(int id) {
    return Game.petScreen.bagGrid.countOf(id);
  }
  public static int getStageId() {
    return Game.currentLevel;
  }
  public static void addItem(short id, short count) {
    Game.petScreen.bagGrid.addItems(new Equipment(id), count);
  }
  public static void removeItem(short id, short count) {
    Game.petScreen.bagGrid.consume(id, count);
  }
  public static void addExperience(int code) {
    Game.addScore(code);
  }
}
