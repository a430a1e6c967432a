public final class Requirement {
	public short posX = 0;
	public short posY = 0;
	public SaveState[] conditions = null;
	
	/**
	 * Every type-3 condition must hold, meaning score of id is at least count. If any type-7
	 * condition exists, gold must equal the target of at least one of them. Other types are
	 * ignored.
	 */
	public final boolean isSatisfied(){
		boolean flag = false;
		boolean detected = false;
		for (int i = 0; i < this.conditions.length; i++) {
			switch (this.conditions[i].type) {
			case 3:
				short id = this.conditions[i].counts[0];
				short count = this.conditions[i].counts[1];
				if (QuestManager.getScore(id) < count)
					return false;
				break;

			case 7:
				flag = true;
				short target = this.conditions[i].counts[0];

				if (QuestManager.getGold() == target) {
					detected = true;
				}
				break;
			}
		}

		return (!flag || detected);
	}
	
}
