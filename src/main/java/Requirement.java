public final class Requirement {
	public short targetId = 0;
	public short targetCount = 0;
	public SaveState[] conditions = null;
	
	/**
	 * Every type-3 condition must hold, meaning the bag holds at least count of item id. If any type-7
	 * condition exists, the stage id must equal the target of at least one of them. Other types are
	 * ignored.
	 */
	public final boolean isSatisfied(){
		boolean hasStageCondition = false;
		boolean stageMatches = false;
		for (int i = 0; i < this.conditions.length; i++) {
			switch (this.conditions[i].type) {
			case 3:
				short id = this.conditions[i].counts[0];
				short count = this.conditions[i].counts[1];
				if (QuestManager.getItemCount(id) < count)
					return false;
				break;

			case 7:
				hasStageCondition = true;
				short target = this.conditions[i].counts[0];

				if (QuestManager.getStageId() == target) {
					stageMatches = true;
				}
				break;
			}
		}

		return (!hasStageCondition || stageMatches);
	}
	
}
