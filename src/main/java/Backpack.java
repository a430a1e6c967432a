/**
 * Stores items in an array of Inventory slots, each with items and itemCounts arrays indexed up to
 * its capacity. Adding first tries to stack onto an existing entry in any slot, then falls back to
 * the first slot that accepts the item. Lookup, counting and removal scan every entry of every
 * non-null slot by item id. canFit weighs stack room from countRemaining against free entries from
 * freeSpace to decide whether a batch of ids fits. setSize stores rowCount and colCount and asks
 * each slot to updateLayout.
 */
public final class Backpack {

    public Inventory slots[];


    public byte rowCount;

    public byte colCount;

	public byte actions[] = null;

	/**
	 * Returns false when index is past the last slot, or when capacity is below the slot's
	 * itemCount, so a slot never shrinks below what it holds. A null slot is created with the new
	 * capacity.
	 */
	public final boolean resizeSlot(int capacity, int index)
	{
		if(index>= this.slots.length)
		{
			System.out.println("设置背包的位置数超过游戏最大背包栏位数！");
			return false;
		}else if(this.slots[index] == null)
		{
			this.slots[index] = new Inventory(this);
			this.slots[index].setCapacity(capacity);
			return true;
		}else if(capacity>= this.slots[index].itemCount)
		{
			// replace the slot with a resized one and carry the old contents over
			Inventory oldSlot = this.slots[index];
			this.slots[index] = new Inventory(this);
			this.slots[index].setCapacity(capacity);
			// Copies min(old capacity, capacity) entries, e.g. old capacity 8 resized to 5 copies 5
			// entries, while itemCount is kept unchanged.
			int copy = oldSlot.capacity>capacity?capacity:oldSlot.capacity;
			this.slots[index].itemCount = oldSlot.itemCount;
			for(int i = 0; i <copy;i++)
			{
				this.slots[index].items[i] = oldSlot.items[i];
				this.slots[index].itemCounts[i] = oldSlot.itemCounts[i];
			}

			// This copies using the old slot's dimensions, so the new slotIndexes must be at least
			// as large in both, or the copy throws.
			for(int row = 0;row<oldSlot.slotIndexes.length;row++)
			{
				for(int col = 0;col<oldSlot.slotIndexes[0].length;col++)
				{
					this.slots[index].slotIndexes[row][col] = oldSlot.slotIndexes[row][col];
				}
			}

			return true;
		}
		return false;

	}
	
    /**
     * Fills every slot with a new Inventory; rowCount and colCount start at 1.
     */
    public Backpack(int slotCount) {
        this.slots = null;
        this.rowCount = 1;
        this.colCount = 1;
        this.actions = null;
        
        this.slots = new Inventory[slotCount];
        for (int idx = 0; idx < this.slots.length; idx++) {
            this.slots[idx] = new Inventory(this);
		
        }
    }

    public final void reset() {
        for (int idx = 0; idx < this.slots.length; idx++)
            this.slots[idx].clear();
    }

    /**
     * Stops at the first failure and returns how many were added: asking for 5 with room for 3
     * returns 3.
     */
    public final int addItems(Equipment item, int quantity) {
        int added = 0;
        
        for (int idx = 0; idx < quantity; idx++) {
            if (this.addItem(item))
                added++;
            else
                break;
        }
        return added;
    }
    
	  /**
	   * Stacking wins across all slots, so an item joins a stack in a later slot before it takes a
	   * free entry in an earlier one.
	   */
	  public final boolean addItem(Equipment item)
	  {
	    for (int idx = 0; idx < this.slots.length; idx++)
	    {
	      int slotIdx = this.slots[idx].findStackSlot(item);
	      if (slotIdx != -1)
	      {
	        this.slots[idx].itemCounts[slotIdx] = ((byte)(this.slots[idx].itemCounts[slotIdx] + 1));
	        return true;
	      }
	    }
	    return addToNewSlot(item);
	  }
    
	  private boolean addToNewSlot(Equipment item)
	  {
	    // Checked up front so a full backpack is refused without asking each slot to add.
	    if (!hasFreeSlot()) {
	      return false;
	    }
	    for (int idx = 0; idx < this.slots.length; idx++) {
	      if (this.slots[idx].add(item))
	        return true;
	    }
	    return false;
	  }
    public final boolean hasFreeSlot() {
        for (int idx = 0; idx < this.slots.length; idx++) {
            if (this.slots[idx].hasRoom())
                return true;
        }
        return false;
    }

    public final int getSlotCount() {
        return this.slots.length;
    }

    public final void setSize(int rows, int cols) {
        this.rowCount = (byte)rows;
        this.colCount = (byte)cols;
        
        for (int idx = 0; idx < this.slots.length; idx++) {
            if (this.slots[idx] != null)
                this.slots[idx].updateLayout();
        }
    }

    public final int countOf(int itemId) {
        int total = 0;
        for (int slotIdx = 0; slotIdx < this.slots.length; slotIdx++) {
            if (this.slots[slotIdx] == null)
                continue;
            
            for (int itemIdx = 0; itemIdx < this.slots[slotIdx].capacity; itemIdx++) {
                if (this.slots[slotIdx].items[itemIdx] != null
                    && this.slots[slotIdx].items[itemIdx].id == itemId) {
                    total += this.slots[slotIdx].itemCounts[itemIdx];
                }
            }
        }
        return total;
    }

    public final Equipment findItem(int itemId) {
        for (int slotIdx = 0; slotIdx < this.slots.length; slotIdx++) {
            if (this.slots[slotIdx] == null)
                continue;
            
            for (int itemIdx = 0; itemIdx < this.slots[slotIdx].capacity; itemIdx++) {
                if (this.slots[slotIdx].items[itemIdx] != null
                    && this.slots[slotIdx].items[itemIdx].id == itemId) {
                    return this.slots[slotIdx].items[itemIdx];
                }
            }
        }
        return null;
    }

    /**
     * Acts on the first matching entry only, then returns.
     */
    public final void removeItem(int itemId) {
        for (int slotIdx = 0; slotIdx < this.slots.length; slotIdx++) {
            if (this.slots[slotIdx] == null)
                continue;
            
            for (int itemIdx = 0; itemIdx < this.slots[slotIdx].capacity; itemIdx++) {
                if (this.slots[slotIdx].items[itemIdx] != null
                    && this.slots[slotIdx].items[itemIdx].id == itemId) {
                    this.slots[slotIdx].useItem(itemIdx);
                    return;
                }
            }
        }
    }


    /**
     * Sums maxStack minus count over matching stacks, which is how many more fit without a new
     * entry: stacks of 7 and 10 with maxStack 10 give 3.
     */
    public final int countRemaining(int itemId) {
        int remaining = 0;
        for (int slotIdx = 0; slotIdx < this.slots.length; slotIdx++) {
            if (this.slots[slotIdx] == null)
                continue;
            
            for (int itemIdx = 0; itemIdx < this.slots[slotIdx].capacity; itemIdx++) {
                if (this.slots[slotIdx].items[itemIdx] != null
                    && this.slots[slotIdx].items[itemIdx].id == itemId) {
                    short stackLimit = this.slots[slotIdx].items[itemIdx].maxStack;
                    int usedCount = this.slots[slotIdx].itemCounts[itemIdx];
                    int freeCount = stackLimit - usedCount;
                    remaining += freeCount;
                }
            }
        }
        return remaining;
    }

    /**
     * Takes quantity out of matching stacks in slot and entry order. For stacks of 3 and 4 and a
     * quantity of 5: diff is 2, so the first stack loses 3 and remaining becomes 2; then diff is
     * -2, so 2 come out of the second and it returns. If too few are held, every matching stack
     * loses its whole count and the shortfall is ignored.
     */
    public final void consume(int itemId, int quantity) {
        int remaining = quantity;
        for (int slotIdx = 0; slotIdx < this.slots.length; slotIdx++) {
            if (this.slots[slotIdx] == null)
                continue;
            
            for (int itemIdx = 0; itemIdx < this.slots[slotIdx].capacity; itemIdx++) {
                if (this.slots[slotIdx].items[itemIdx] != null
                    && this.slots[slotIdx].items[itemIdx].id == itemId) {
                    int diff = remaining - this.slots[slotIdx].itemCounts[itemIdx];
                    if (diff <= 0) {
                        this.slots[slotIdx].reduce(itemIdx, remaining);
                        return;
                    } else {
                        this.slots[slotIdx].reduce(itemIdx,
                            this.slots[slotIdx].itemCounts[itemIdx]);
                        remaining = diff;
                    }
                }
            }
        }
    }

    /**
     * For ids {7, 7, 9} the table holds (7, 2) and (9, 1).
     */
    public final boolean canFit(int[] itemIds) {
        if (itemIds.length == 0)
            return true;
        
        // collect each distinct item id with how often it occurs
        int[][] itemQuantities = new int[itemIds.length][2];
        itemQuantities[0][0] = itemIds[0];
        itemQuantities[0][1] = 1;
        int uniqueCount = 1;

        for (int idx = 1; idx < itemIds.length; idx++) {
            boolean isNew = true;
            for (int row = 0; row < uniqueCount; row++) {
                // Each id sits in only one row, so at most one row matches even though the loop
                // keeps scanning.
                if (itemQuantities[row][0] == itemIds[idx]) {
                    itemQuantities[row][1] += 1;
                    isNew = false;
                }
            }
            if (isNew) {
                itemQuantities[uniqueCount][0] = itemIds[idx];
                itemQuantities[uniqueCount][1] = 1;
                uniqueCount++;
            }
        }

        int available = freeSpace();
        
        for (int idx = 0; idx < uniqueCount; idx++) {
            int remaining = countRemaining(itemQuantities[idx][0]);
            byte maxStack = (new Equipment(itemQuantities[idx][0])).maxStack;
            // Units beyond existing stack room need new entries, rounded up per maxStack: 5 wanted
            // with 1 room and maxStack 3 leaves 4, costing 4 / 3 + 1 = 2 entries.
            int needed = itemQuantities[idx][1] - remaining;
            if (needed > 0)
                available -= needed / maxStack + (needed % maxStack > 0 ? 1 : 0);
            // available never grows, so the check can fail as soon as it goes negative.
            if (available < 0)
                return false;
        }
        return true;
    }

    /**
     * Counts free entries as capacity minus itemCount, summed over every slot.
     */
    private int freeSpace() {
        int total = 0;
        for (int slotIdx = 0; slotIdx < this.slots.length; slotIdx++) {
            total += this.slots[slotIdx].capacity - this.slots[slotIdx].itemCount;
        }
        return total;
    }
}
