/*
 * Holds a fixed number of item slots, each an Equipment with its stack size in the parallel
 * itemCounts array, and draws the visible part of them as a grid. setCapacity allocates both
 * arrays and derives the grid shape from the layout, so it must run before add, addAt, load or
 * draw touch the arrays. add first stacks onto a matching slot below its limit, then falls back to
 * the first empty slot. reduce empties a slot once its count reaches zero. itemCount tracks filled
 * slots for hasRoom and for save and load, which write and read the same record per filled slot.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Inventory {
	public Backpack layout = null;
	public short capacity = 0;
	/**
	 * Number of non-null slots, kept in step by addToEmptySlot, addAt, reduce and load.
	 */
	public short itemCount = 0;
	public Equipment[] items = null;
	public short[] itemCounts = null;
	public short rows = 0;
	public byte cols = 0;
	public byte lastRowCount = 0;
	public short scrollOffset = 0;
	public short scrollRow = 0;
	public byte[][] slotIndexes = new byte[][] { { -1, -1 }, { -1, -1 },
			{ -1, -1 }, { -1, -1 } };
	public short cellX = 0;
	public short cellY = 0;

	public Inventory(Backpack layout) {
		this.layout = layout;
	}

	/**
	 * Replaces both arrays, so any held items are dropped, but itemCount keeps its old value.
	 */
	public final void setCapacity(int capacity) {
		this.capacity = (short) capacity;
		this.items = new Equipment[capacity];
		this.itemCounts = new short[capacity];
		updateLayout();
	}

	public final void clear() {
		this.items = new Equipment[this.capacity];
		this.itemCounts = new short[this.capacity];
		this.itemCount = 0;
	}

	public final boolean hasRoom() {
		if (this.itemCount < this.capacity) {
			return true;
		}
		return false;
	}

	public final boolean add(Equipment entity) {
		int stackSlot;

		if ((stackSlot = findStackSlot(entity)) != -1) {
			itemCounts[stackSlot]++;
			return true;
		}

		return addToEmptySlot(entity);
	}

	/**
	 * Puts the entity into the slot if it is empty, then adds count when the ids match, clamping
	 * to the slot item's maxStack; count 3 onto 8 with maxStack 10 leaves 10 and still returns
	 * true. Returns false only for a different id.
	 */
	public final boolean addAt(int index, Equipment entity, int count) {
		if (this.items[index] == null) {
			this.items[index] = entity;
			this.itemCount++;
		}
		if (entity.id == this.items[index].id) {
			this.itemCounts[index] += count;
			if (this.itemCounts[index] > this.items[index].maxStack){
				this.itemCounts[index] = (short) this.items[index].maxStack;
				return true;
			}
		} else {
			return false;
		}
		return true;
	}

	private boolean addToEmptySlot(Equipment entity) {
		if (!hasRoom()) {
			return false;
		}
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] == null) {
				this.items[i] = entity;
				this.itemCount++;
				this.itemCounts[i]++;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the lowest slot with the same id whose count is below the incoming entity's
	 * maxStack, or -1.
	 */
	public final int findStackSlot(Equipment entity) {
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] == null || entity.id != this.items[i].id
					|| this.itemCounts[i] >= entity.maxStack)
				continue;
			return i;
		}
		return -1;
	}

	public final void discardStack(int index) {
		// Id and negated count are read before reduce, because reduce nulls the slot when the
		// count reaches zero.
		short itemId = this.items[index].id;
		int delta = -this.itemCounts[index];
		reduce(index, this.itemCounts[index]);

		Game.petScreen.taskScript.addProgress(itemId, delta, false);
	}

	public final void removeOne(int index) {
		reduce(index, 1);
	}

	public final void reduce(int index, int amount) {
		this.itemCounts[index] -= amount;
		if (this.itemCounts[index] <= 0) {
			this.items[index] = null;
			this.itemCounts[index] = 0;
			this.itemCount--;
		}
	}

	public final void updateLayout() {
		// With capacity 10 and 4 columns, lastRowCount is 2 and rows is 3; with 2 visible layout
		// rows, scrollOffset is 1. Capacity 12 gives a full last row of 4 and also 3 rows.
		this.cols = (byte) this.layout.colCount;
		this.lastRowCount = (byte) (this.capacity % this.cols);
		int extra = 1;
		if (this.lastRowCount == 0) {
			this.lastRowCount = this.cols;
			extra = 0;
		}
		this.rows = (short) (this.capacity / this.cols + extra);
		this.scrollOffset = (short) (this.rows - this.layout.rowCount);
		if (this.scrollOffset < 0) {
			this.scrollOffset = 0;
		}
	}

	public final void setSlotIndexes(int[] values, int row) {
		for (int i = 0; i < values.length; i++) {
			this.slotIndexes[row][i] = (byte) values[i];
		}
	}

	public final void setOrigin(int x, int y) {
		this.cellX = (short) x;
		this.cellY = (short) y;
	}

	public final void draw(Graphics canvas, SpriteImage slotImage,
			SpriteImage[] icons) {
		// Cells are 21 px apart across and 22 px down from cellX, cellY. With scrollRow 1, 4
		// columns, 2 visible rows and capacity 10, rowOffset is 4 and remaining is 6, so slots 4
		// to 9 are drawn.
		int rowOffset = this.scrollRow * this.layout.colCount;
		int remaining = this.capacity - rowOffset;
		int visibleLimit = this.layout.colCount * this.layout.rowCount;

		if (remaining > visibleLimit) {
			remaining = visibleLimit;
		}

		for (int i = 0; i < remaining; i++) {
			int screenX = this.cellX + i % this.layout.colCount * 21;
			int screenY = this.cellY + i / this.layout.colCount * 22;

			if (slotImage != null) {
				slotImage.draw(canvas, screenX, screenY, 3);
			}

			Game.drawItemIcon(canvas, screenX, screenY,
					this.items[i + rowOffset], this.itemCounts[i + rowOffset],
					icons);
		}
	}

	public final void useItem(int index) {
		short itemId;
		// The id is read before removeOne, which may null the slot; task progress then drops by 1.
		if (!Game.canUse(this.items[index])
				|| this.items[index].type == 6)
			return;

		itemId = this.items[index].id;
		removeOne(index);
		Game.petScreen.taskScript.addProgress(itemId, -1, false);
	}

	public final int indexOf(int itemId) {
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i] != null
					&& this.items[i].id == itemId) {
				return i;
			}
		}
		return -1;
	}

	public final void load(DataInputStream stream) throws Exception {
		// Needs the arrays from setCapacity; reads itemCount records of slot index, count, id and
		// the item's own data, in the order save writes them.
		this.itemCount = stream.readShort();

		for (int i = 0; i < itemCount; i++) {
			short index = stream.readShort();
			this.itemCounts[index] = stream.readShort();

			short itemId = stream.readShort();
			this.items[index] = new Equipment(itemId);
			this.items[index].readFrom(stream);
		}
	}

	public final void save(DataOutputStream stream) throws Exception {
		// The count written first must equal the number of non-null slots, or load reads a
		// different number of records.
		stream.writeShort(this.itemCount);

		for (int i = 0; i < this.capacity; i++) {
			if (this.items[i] != null) {
				stream.writeShort(i);
				stream.writeShort(this.itemCounts[i]);
				stream.writeShort(this.items[i].id);
				this.items[i].writeTo(stream);
			}
		}
	}
}
