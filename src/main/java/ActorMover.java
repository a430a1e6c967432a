/**
 * Runs the per-frame movement and behavior of monsters, triggers and helper sprites. A caller
 * picks one public update method for an actor; it reads that actor's state, kind, frame and
 * skillTable, then moves it, spawns hit boxes or projectiles through Game, and calls setState or
 * setActionIndex for the next frame. Movement goes through a few helpers: moveToward,
 * moveWithSpeed and moveItem step along a scaled unit vector and snap onto the destination, while
 * moveRight, moveRandomX and updateStatusCheck shift X only when canMoveBy allows it. Trigger
 * handlers test box overlap with the player and then set Game flags, spawn drops or hand branches
 * to the script runner. The multi-phase sequences keep their progress in static fields
 * (attackPhase, wanderPhase, cyclePhase, stagePhase, waiting, timer, targetX, targetY,
 * savedState), so every caller shares that progress instead of each monster holding its own.
 */
public final class ActorMover 
{
	/**
	 * checkSpawnTrigger sets this when it starts a script. While it is true, checkSpawnTrigger
	 * returns before testing any area.
	 */
	public static boolean targetLocked = false;
	/**
	 * Allocated on frame 0 of state 23 in updateByState and set back to null when that animation
	 * wraps. moveWithSpeed also reads index 4 as the raw speed for kind 99, so it must be non-null
	 * whenever a kind-99 monster moves that way.
	 */
	public static int[] savedState;
	/**
	 * Current step (0 to 11) of updateAttackSequence. It also selects the skillTable row that
	 * holds that step's destination or counters.
	 */
	public static byte attackPhase = 0;
	/**
	 * Passed to Game.random as the step speed that moveWithSpeed uses for kind 91.
	 */
	public static byte kind91Speed = 0;
	/**
	 * Reused spawn point in updateAttackSequence. In phase 4 the spot picked on one tick is kept
	 * here until a later tick spawns at it.
	 */
	public static int[] scratchPos = {0, 0};
	/**
	 * Current step (0 to 3) of updateSpawnSequence, also used as its skillTable row index.
	 */
	public static byte wanderPhase = 0;
	/**
	 * updateSpawnSequence compares the player's X with Game.random of this value to choose between
	 * two action indexes.
	 */
	public static int threshold = 0;
	/**
	 * Current step (0 to 4) of updateSequenceD, also used as its skillTable row index.
	 */
	public static byte cyclePhase = 0;
	/**
	 * Passed to Game.random as the step speed that moveWithSpeed uses for kind 93.
	 */
	public static byte kind93Speed = 0;
	/**
	 * Current step (0 to 7) of updateStage. updateCamera also reads it: in step 4 a hit cannot
	 * push the target's hp below zero.
	 */
	public static byte stagePhase = 0;
	/**
	 * Speed for kind 90 in moveWithSpeed. updateStage rewrites it between steps: 6 in the sweep, 1
	 * and then 2 during the descent, 5 while wandering.
	 */
	public static byte kind90Speed = 0;
	/**
	 * One-shot flag in updateStage whose meaning alternates by phase. Phase 1 leaves it true, so
	 * phase 3's one-time setup runs. Phase 4 sets it true, so phase 6 picks a fresh X and clears
	 * it, which leaves it false for the next phase 0.
	 */
	public static boolean waiting = false;
	/**
	 * Multi-use value in updateStage: a destination X in phases 0, 1 and 6, a retarget frame
	 * counter in phases 2 and 5, the sub-step 0 to 4 in phase 4, and the side to sweep toward in
	 * phase 3.
	 */
	public static int timer = 0;
	/**
	 * Wander destination for updateStage phases 2 and 5, kept in the >>7 units. It is kept between
	 * frames so the mirroring steps can adjust the previous value.
	 */
	public static int targetX = 0;
	/**
	 * Vertical partner of targetX. The out-of-band branch mirrors it around 273.
	 */
	public static int targetY = 0;
	/**
	 * The follower's current step size, changed in updatePetFollower.
	 */
	public static int chaseSpeed = Game.random(2);

	/**
	 * Drives the non-AI reaction states. An attacking monster handles state 1 (idle), 13 (pacing)
	 * and a default that finishes the current reaction. Any other monster handles states 1 and 4
	 * to 8, where each state counts down or finishes its animation and then hands off with
	 * setState. updateByState and updateBehavior both delegate states 4 to 8 here.
	 */
	public static void updateMonster( final Monster monster )
	{
		if( monster.isAttacking )
		{
			switch( monster.state )
			{
			case 1:
				// Idle frames only advance once stunTimer has gone negative, so the pose freezes
				// while the stun lasts.
				if (monster.stunTimer < 0)
				{
					monster.advanceFrameLooping();
				}
				break;
			case 13:
				// Paces between two X borders. nEnemyFlip 1 means head for the right border, which
				// is chosen when the monster is to the right of the target. The exact equality
				// tests against the borders can hit because moveToward snaps posX onto the
				// destination on its final step.
				int nEnemyFlip = 0, nLeftBorder = Game.random(36), nRightBorder = Game.random(Game.mapPixelWidth - 12);
				if (monster.posX > Game.target.posX)
					nEnemyFlip = 1;
				if (monster.posX == nLeftBorder)
				{
					nEnemyFlip = 1;
					// Touching the left border forces travel to the right for the next 35 frames.
					// The right border sets -35 to force travel to the left.
					monster.ticks = 35;
				}
				if (monster.posX == nRightBorder)
				{
					nEnemyFlip = 0;
					monster.ticks = -35;
				}
				// A nonzero ticks value overrides the target-based choice and counts one step
				// toward zero per frame, so a border bounce lasts exactly 35 frames.
				if (monster.ticks > 0)
				{
					nEnemyFlip = 1;
					monster.ticks--;
				}
				if (monster.ticks < 0)
				{
					nEnemyFlip = 0;
					monster.ticks++;
				}
				if( nEnemyFlip != 0 )
				{
					// Flips only when the current layer disagrees with the travel direction: layer
					// 2 while heading for the right border, layer 0 while heading for the left
					// one.
					if (monster.layer == 2)
					{
						monster.flip();
						monster.setTransform(monster.layer);
					}
					moveToward(nRightBorder, monster.posY, monster);
				} 
				else
				{
					if (monster.layer == 0)
					{
						monster.flip();
						monster.setTransform(monster.layer);
					}
					moveToward(nLeftBorder, monster.posY, monster);
				}
				monster.advanceFrameLooping();
				break;
			default:
				// Applies the residual savedAction drift first. Kind 30 also creeps downward while
				// it is above the target.
				updateStatusCheck(monster);
				if (monster.kind == 30 && monster.posY < Game.target.posY)
					monster.posY += Game.random(1);
				// When isReady reports false the reaction is over: the leftover drift is cleared
				// and the monster returns to idle, or to pacing state 13 for kinds 19 and 23.
				if (monster.isReady())
				{
					monster.advanceFrameLooping();
				} 
				else
				{
					if (monster.savedAction != 0)
						monster.savedAction = 0;
					if (monster.kind != 23 && monster.kind != 19)
						monster.setState((byte) 1);
					else
						monster.setState((byte) 13);
				}
				break;
			}
		}
		else
		{
			switch (monster.state)
			{
			case 1:
				if (monster.stunTimer < 0)
				{
					monster.advanceFrameLooping();
				}
				break;
			case 4:
				monster.advanceFrameLooping();
				// turnFlag is the remaining length of state 4. When it runs out the monster moves
				// to state 8 if airborne, otherwise to state 5.
				if (monster.turnFlag <= 0)
				{
					if (monster.isJumping)
					{
						monster.setState((byte) 8);
					} 
					else
						monster.setState((byte) 5);
					break;
				}
				monster.turnFlag--;
				// The step shrinks as moveCounter grows, and its sign follows savedAction:
				// negative pushes left, anything else pushes right. A blocked step is skipped, not
				// shortened.
				int nRandomSpeed = Game.random(23 - monster.moveCounter);
				if (monster.savedAction < 0)
				{
					if (monster.canMoveBy(-nRandomSpeed)) {
						monster.posX -= nRandomSpeed;
					}
					break;
				}
				if (monster.canMoveBy(nRandomSpeed)) {
					monster.posX += nRandomSpeed;
				}
				break;
			case 5:
				updateStatusCheck(monster);
				if( monster.kind != 96 )
				{
					// Row of the tile under the feet: adding 23 before dividing by 24 rounds up.
					// For example, a pixel Y of 100 with halfHeight 20 gives (100 + 20 + 23) / 24
					// = 5.
					int nEnemyY = ( ( monster.posY >> 7 ) + monster.halfHeight + 23 ) / 24;
					int nEnemyX = ( monster.posX >> 7 ) / 24;
					// Columns under the left and right edges of the body. For example, a pixel X
					// of 100 with halfWidth 10 gives columns 3 and 4.
					int nFrontWall = ( ( monster.posX >> 7 ) - monster.halfWidth ) / 24;
					int nRearWall = ( ( monster.posX >> 7 ) + monster.halfWidth ) / 24;
					// Tile 35 under the centre, or under the leading edge picked by layer, pushes
					// the monster with moveRight every frame and skips the isReady check, so the
					// reaction cannot end while it stands on that tile.
					if (Game.tileMap[nEnemyY][nEnemyX] == 35
							|| (monster.layer == 2 && Game.tileMap[nEnemyY][nRearWall] == 35)
							|| (monster.layer == 0 && Game.tileMap[nEnemyY][nFrontWall] == 35)) 
					{
						moveRight(Game.random(12) >> 7, monster);
						monster.advanceFrameLooping();
						break;
					}
					if (monster.isReady()) {
						monster.advanceFrameLooping();
					} else 
					{
						if (monster.savedAction != 0)
							monster.savedAction = 0;
						if (monster.shotAction != 0)
							monster.shotAction = 0;
						// originX is reset to where the reaction ended.
						monster.originX = monster.posX;
						monster.setState((byte) 1);
					}
				}
				break;
			case 6:
				updateStatusCheck(monster);
				monster.advanceFrameLooping();
				break;
			case 7:
				// restFlag counts frames in state 7. Frames 0 to 7 loop animation frames 0 to 1
				// with drift, later frames hold frame 2 until restFlag passes waitTimer, and then
				// the rest of the animation plays once before the return to idle.
				if (monster.restFlag < 8) 
				{
					updateStatusCheck(monster);
					monster.advanceFrameLimited(0, 1);
				} 
				else if (monster.restFlag > monster.waitTimer) 
				{
					if (monster.advanceFrameWrapped()) 
					{
						if (monster.savedAction != 0)
							monster.savedAction = 0;
						if (monster.shotAction != 0)
							monster.shotAction = 0;
						monster.setState((byte) 1);
						monster.restFlag = 0;
						monster.originX = monster.posX;
						if (monster.savedAction != 0)
							monster.savedAction = 0;
					}
				} 
				else 
				{
					monster.advanceFrameLimited(2, 2);
				}
				// Incremented on every path, including the frame that resets it to 0, so the next
				// rest begins at 1.
				monster.restFlag++;
				break;
			case 8:
				updateStatusCheck(monster);
				if (monster.isReady()) {
					monster.advanceFrameLooping();
				} else {
					monster.setState((byte) 3);
				}
				break;
			}
		}
	}
	
	/**
	 * A monster that overlaps the player while the player is in state 3 grabs the player, provided
	 * pushAhead accepts the position. The monster becomes locked and the player goes to state 29
	 * with height 0. Breaking the overlap clears the lock. steerAroundWalls runs every call, even
	 * when no player exists.
	 */
	public static void checkPlayerContact( final Monster monster )
	{
		if( Game.player != null && Game.player.state != -1 )
		{
			// The lock is only cleared when the boxes stop overlapping, so a locked monster cannot
			// grab again until contact breaks once.
			if( SpriteAnimator.boxesOverlap( monster.getTransformedBox(0, true, true), Game.player.getTransformedBox(0, true, true) ))
			{
				if( !monster.isLocked 
						&& Game.player.state == 3 
						&& pushAhead(monster))
				{
					monster.isLocked = true;
					Game.player.height = 0;
					Game.player.setState((byte) 29);
				}	
			}
			else
			{
				monster.isLocked = false;
			}
		}
		steerAroundWalls(monster);
	}
	
	/**
	 * Succeeds only when the player's lower edge, Game.random(halfHeight) above posY + height,
	 * lies below the monster's Y. On success it pins the player to that offset below the monster
	 * and returns true; otherwise it changes nothing.
	 */
	private static boolean pushAhead(final Monster monster) 
	{
		if( Game.player.posY + Game.player.height - Game.random(Game.player.halfHeight) > monster.posY )
		{
			Game.player.posY = monster.posY + Game.random(Game.player.halfHeight);
			return true;
		}
		return false;
	}

	/**
	 * Adds n to posY when b is true, otherwise to posX. It does no collision check.
	 */
	private static void moveAlongAxis(final int n, final Monster monster, final boolean b) 
	{
		if (b)
			monster.posY += n;
		else
			monster.posX += n;
	}

	// Moves along tiles of type 31; pushCount holds the direction (1 right, 2 down, 3 left, 4 up).
	private static void steerAroundWalls(final Monster npc) 
	{
		// Converts the position to a tile index: shifting right by 7 and dividing by 24. For
		// example, posX 12800 gives 100 / 24 = column 4.
		final int col = (npc.posX >> 7) / 24;
		final int row = (npc.posY >> 7) / 24;
		int wallUp = 0;
		int wallRight = 0;
		int wallDown = 0;
		int wallLeft = 0;
		// The four neighbour lookups have no bounds check, so the monster must not stand on the
		// outer row or column of tileMap.
		if (Game.tileMap[row - 1][col] == 31) {
			wallUp = 1;
		}
		if (Game.tileMap[row][col + 1] == 31) {
			wallRight = 1;
		}
		if (Game.tileMap[row + 1][col] == 31) {
			wallDown = 1;
		}
		if (Game.tileMap[row][col - 1] == 31) {
			wallLeft = 1;
		}
        // pushCount 0 means the monster is not yet moving along the track. Off the track, it steps
        // by Game.random(24) toward the first adjacent tile 31 (checked up, right, down, left) and
        // records the axis it moved on in routes. On the track, it picks a direction with the same
        // priority.
        if (npc.pushCount == 0) 
        {
            if (Game.tileMap[row][col] != 31) 
            {
                final int step = Game.random(24);
                if (wallUp != 0) 
                {
                    moveAlongAxis(-step, npc, true);
                    npc.routes[1][0] = npc.posY;
                }
                else if (wallRight != 0) 
                {
                    moveAlongAxis(step, npc, false);
                    npc.routes[0][0] = npc.posX;
                }
                else if (wallDown != 0) 
                {
                    moveAlongAxis(step, npc, true);
                    npc.routes[1][0] = npc.posY;
                }
                else if (wallLeft != 0) 
                {
                    moveAlongAxis(-step, npc, false);
                    npc.routes[0][0] = npc.posX;
                }
            }
            else
            {
                // routes[0][0] and routes[1][0] mark where the monster joined the track. On that
                // start tile it only sets off while locked, so it waits there until it has grabbed
                // the player.
                final int startCol = (npc.routes[0][0] >> 7) / 24;
                final int startRow = (npc.routes[1][0] >> 7) / 24;
                if (col == startCol && row == startRow) 
                {
                    if (npc.isLocked) 
                    {
                        if (wallUp != 0)
                        	npc.pushCount = 4;
                        else if (wallRight != 0)
                        	npc.pushCount = 1;
                        else if (wallDown != 0)
                        	npc.pushCount = 2;
                        else if (wallLeft != 0)
                        	npc.pushCount = 3;
                    }
                }
                else if (wallUp != 0) 
                {
                	npc.pushCount = 4;
                }
                else if (wallRight != 0)
                {
                	npc.pushCount = 1;
                }
                else if (wallDown != 0)
                {
                	npc.pushCount = 2;
                }
                else if (wallLeft != 0) 
                {
                	npc.pushCount = 3;
                }
            }
        }
        else 
        {
            // While moving, radius accelerates by Game.random(1) per frame and is capped at
            // Game.random(23), then the sprite animates.
            if (npc.radius < Game.random(23)) 
            {
            	npc.radius += Game.random(1);
                if (npc.radius > Game.random(23)) 
                {
                	npc.radius = Game.random(23);
                }
            }
            npc.advanceFrameLooping();
        }
        // Each direction keeps moving while the track continues ahead. Otherwise it turns toward a
        // side track, or stops with pushCount 0 if none exists, but only after slideStep reports
        // the tile centre was crossed. radius drops to 0 at each turn, so speed builds up again.
        // For example, when heading right with track only above, the monster moves right until it
        // passes the centre of its column, snaps there, and switches to 4.
        switch (npc.pushCount) 
		{
			case 1: 
			{
				if (wallRight != 0) 
				{
					moveAlongAxis(npc.radius, npc, false);
					break;
				}
				if (wallUp != 0) 
				{
					if (slideStep(npc.pushCount, npc, row, col)) 
					{
						npc.pushCount = 4;
						npc.radius = 0;
						break;
					}
					moveAlongAxis(npc.radius, npc, false);
					break;
				} 
				if (wallDown != 0) 
				{
					if (slideStep(npc.pushCount, npc, row, col)) 
					{
						npc.pushCount = 2;
						npc.radius = 0;
						break;
					}
					moveAlongAxis(npc.radius, npc, false);
					break;
				} 
				if (slideStep(npc.pushCount, npc, row, col)) 
				{
					npc.pushCount = 0;
					npc.radius = 0;
					break;
				}
				moveAlongAxis(npc.radius, npc, false);
				break;
			}
			case 2: 
			{
				if (wallDown != 0) 
				{
					moveAlongAxis(npc.radius, npc, true);
					break;
				}
				if (wallLeft != 0) 
				{
					if (slideStep(npc.pushCount, npc, row, col)) 
					{
						npc.pushCount = 3;
						npc.radius = 0;
						break;
					}
					moveAlongAxis(npc.radius, npc, true);
					break;
				} 
				if (wallRight != 0) 
				{
					if (slideStep(npc.pushCount, npc, row, col)) 
					{
						npc.pushCount = 1;
						npc.radius = 0;
						break;
					}
					moveAlongAxis(npc.radius, npc, true);
					break;
				} 
				if (slideStep(npc.pushCount, npc, row, col)) 
				{
					npc.pushCount = 0;
					npc.radius = 0;
					break;
				}
				moveAlongAxis(npc.radius, npc, true);
				break;
			}
			case 3: 
			{
				if (wallLeft != 0) 
				{
					moveAlongAxis(-npc.radius, npc, false);
					break;
				} 
				if (wallUp != 0) {
					if (slideStep(npc.pushCount, npc, row, col)) {
						npc.pushCount = 4;
						npc.radius = 0;
						break;
					}
					moveAlongAxis(-npc.radius, npc, false);
					break;
				} 
				if (wallDown != 0) 
				{
					if (slideStep(npc.pushCount, npc, row, col)) 
					{
						npc.pushCount = 2;
						npc.radius = 0;
						break;
					}
					moveAlongAxis(-npc.radius, npc, false);
					break;
				} 
				if (slideStep(npc.pushCount, npc, row, col)) 
				{
					npc.pushCount = 0;
					npc.radius = 0;
					break;
				}
				moveAlongAxis(-npc.radius, npc, false);
				break;
			}
			case 4: 
			{
				// Direction 4 tests for the upward track being absent first: when tile 31 is still
				// above, it falls through to the upward move at the end.
				if (wallUp == 0) 
				{
					if (wallLeft != 0) 
					{
						if (slideStep(npc.pushCount, npc, row, col)) 
						{
							npc.pushCount = 3;
							npc.radius = 0;
							break;
						}
						moveAlongAxis(-npc.radius, npc, true);
						break;
					} 
					if (wallRight != 0) 
					{
						if (slideStep(npc.pushCount, npc, row, col)) 
						{
							npc.pushCount = 1;
							npc.radius = 0;
							break;
						}
						moveAlongAxis(-npc.radius, npc, true);
						break;
					} 
					if (slideStep(npc.pushCount, npc, row, col)) 
					{
						npc.pushCount = 0;
						npc.radius = 0;
						break;
					}
				}
				moveAlongAxis(-npc.radius, npc, true);
				break;
			}
			default:
				break;
		}
		// A locked monster carries the target: while the target is in state 29 it is pinned to the
		// monster's X and Game.random(halfHeight) below its Y.
		if (npc.isLocked && Game.target.state == 29) 
		{
			Game.target.posX = npc.posX;
			Game.target.posY = npc.posY + Game.random(Game.target.halfHeight);
		}
	}
	
	/**
	 * Returns true when this frame's step of radius would cross the centre of the current tile, 24
	 * * col + 12 in the >>7 units. In that case it also snaps the axis onto Game.random of that
	 * centre. For example, col 4 has centre 108, and the step crosses it once (posX + radius) >> 7
	 * exceeds 108 while moving right. Directions 1 and 3 test X, 2 and 4 test Y, and radius is
	 * treated as non-negative.
	 */
	private static boolean slideStep( final int direction, final Monster monster, final int row, final int col )
	{
		boolean reached = false;	
		switch( direction )
		{
		case 1: // move right
			if( ( monster.posX + monster.radius ) >> 7 > 24 * col + 12 )
			{
				monster.posX = Game.random( 24 * col + 12 );
				reached = true;
			}
			break;
		case 2: // move down
			if( ( monster.posY + monster.radius ) >> 7 > 24 * row + 12 )
			{
				monster.posY = Game.random( 24 * row + 12 );
				reached = true;
			}
			break;
		case 3: // move left
			if( ( monster.posX - monster.radius ) >> 7 < 24 * col + 12 )
			{
				monster.posX = Game.random( 24 * col + 12 );
				reached = true;
			}
			break;
		case 4: // move up
			if( ( monster.posY - monster.radius ) >> 7 < 24 * row + 12 )
			{
				monster.posY = Game.random( 24 * row + 12 );
				reached = true;
			}
			break;
		default:
			break;
		}
		return reached;
	}
	
	/**
	 * Returns true only for args[0] == 8, which queues the dialog named by args[1] and removes the
	 * trigger at once. For other kinds, overlap with the player marks the trigger done and records
	 * its kind in Game.actionState. Losing overlap clears done. It also clears actionState[0],
	 * unless another done kind-18 trigger still holds it.
	 */
	public static boolean handleInteract(final Trigger trigger) 
	{
		boolean handled = false;
		if (trigger.args[0] == 8) 
		{
			Game.dialogName = trigger.args[1] + "";
			Game.dialogPending = true;
			trigger.setState((byte) -2);
			handled = true;
		} 
		else if (Game.player != null) 
		{
			if (Game.player.state != -1 && Game.heroExitTimer == 0) 
			{
				final int[] triggerBox = trigger.getTransformedBox(0, true, true);
				int[] actorBox;
				if (trigger.args[0] == 4) 
				{
					// Kind 4 only responds to the ally, and only while the target is kind 96 and
					// pet 2 is selected. Otherwise it returns before animating.
					if (Game.target.kind != 96 || Game.selectedPet != 2) 
					{
						return false;
					}
					actorBox = Game.ally.getTransformedBox(0, true, true);
				} 
				else 
				{
					actorBox = Game.player.getTransformedBox(0, true, true);
				}
				if (SpriteAnimator.boxesOverlap(triggerBox, actorBox)) 
				{
					trigger.done = true;
					Game.actionState[0] = 1;
					Game.actionState[1] = (byte) trigger.args[0];
				} 
				else 
				{
					trigger.done = false;
					if (Game.actionState[0] == 1) 
					{
						byte seen = 0;
						boolean otherActive = false;
						// Counts non-null slots and stops once it has seen triggerCount of them,
						// so empty slots are skipped without ending the scan early. If
						// triggerCount is 0, the scan ends at the first slot and the flag is
						// cleared.
						for (byte i = 0; i < Game.triggers.length; ++i) 
						{
							if (Game.triggers[i] != null) 
							{
								if (Game.triggers[i].kind == 18 && Game.triggers[i].done) 
								{
									otherActive = true;
								}
								++seen;
							}
							if (seen >= Game.triggerCount) 
							{
								if (!otherActive) 
								{
									Game.actionState[0] = 0;
								}
								break;
							}
						}
					}
				}
			}
			// The trigger animates whenever a player exists, even when the player is in state -1.
			trigger.advanceFrameLooping();
		}
		return handled;
	}
	
	/**
	 * Always returns false. Overlap with a living player marks the trigger done and queues it as
	 * Game.currentTrigger with questPending set. Leaving only clears done, so the queued trigger
	 * stays set.
	 */
	public static boolean markTouched(final Trigger trigger) 
	{
		if (Game.player != null && Game.player.state != -1) 
		{
			if (SpriteAnimator.boxesOverlap(trigger.getTransformedBox(0, true, true), Game.player.getTransformedBox(0, true, true))) 
			{
				trigger.done = true;
				Game.questPending = true;
				Game.currentTrigger = trigger;
			} 
			else 
			{
				trigger.done = false;
			}
		}
		return false;
	}

	// On first touch, rolls the drop table and scatters the drops in a grid around the trigger.
	public static void openChest(final Trigger trigger) 
	{
		if (Game.player != null && Game.player.state != -1 &&
				SpriteAnimator.boxesOverlap(trigger.getTransformedBox(0, true, true), Game.player.getTransformedBox(0, true, true))) 
		{
			if (!trigger.done) 
			{
				// Origin 16 pixels left of and above the chest, in pixel units (position >> 7).
				int originX = (trigger.posX >> 7) - 16;
				int originY = (trigger.posY >> 7) - 16;
				int column = 0;
				int row = 0;
				for (int i = 0; i < Game.dropTable[trigger.args[0]].length; i++) 
				{
					// Each drop-table row is {item id, chance}. The chance is compared against
					// Game.randomRange(0, 9999), so a chance of 2500 drops about a quarter of the
					// time.
					if (Game.randomRange(0, 9999) < Game.dropTable[trigger.args[0]][i][1]) 
					{
						int dropX;
						// Drops fill five columns per row, alternating sides: column offsets 0 to
						// 4 give X offsets +6, -18, +30, -42, +54. Rows alternate the same way:
						// +6, -18, +30.
						if (column % 2 == 0) 
						{
							dropX = originX + column * 12 + 6;
						} 
						else 
						{
							dropX = originX - column * 12 - 6;
						}
						int dropY;
						if (row % 2 == 1) 
						{
							dropY = originY - row * 12 - 6;
						} 
						else 
						{
							dropY = originY + row * 12 + 6;
						}
						Game.spawnTrigger(dropX, dropY, (short) 50, new int[] { (short) Game.dropTable[trigger.args[0]][i][0] });
						// Only successful rolls advance the grid, so failed rows leave no gaps.
						if (++column > 4) 
						{
							column = 0;
							row++;
						}
					}
				}
			}
			// done is set on every overlapping frame, so the loot roll above happens only on the
			// first touch.
			trigger.done = true;
			// The opening animation starts once, at savedValue + 2. When it wraps the chest
			// removes itself through setState(-2). Until then it loops its current action.
			if (trigger.actionIndex == trigger.savedValue) 
			{
				trigger.setActionIndex(trigger.savedValue + 2);
			}
		}
		if (trigger.actionIndex == trigger.savedValue + 2) 
		{
			if (trigger.advanceFrameWrapped()) 
			{
				trigger.setState((byte) -2);
			}
		} 
		else 
		{
			trigger.advanceFrameLooping();
		}
	}

	public static void pickUpItem(final Trigger trigger) 
	{
		if (Game.player != null && Game.player.state != -1 &&
				SpriteAnimator.boxesOverlap(trigger.getTransformedBox(0, true, true), Game.player.getTransformedBox(0, true, true)) &&
				!trigger.done) 
		{
			// An item that does not fit stays on the ground and is retried every frame while the
			// player overlaps it.
			if (Game.petScreen.bagGrid.addItem(new Equipment(trigger.args[0]))) 
			{
				trigger.done = true;
				Game.petScreen.taskScript.advanceProgress(trigger.args[0]);
			} 
			else 
			{
				// ticks cycles 1 to 15 while the bag is full, so the full-bag toast repeats every
				// 15 frames of contact.
				if (trigger.ticks == 1) 
				{
					Game.showToast( (byte)4, 0, 0, 0, "背包已满" );
				}
				if (trigger.ticks > 14) 
				{
					trigger.ticks = 0;
				}
				++trigger.ticks;
			}
		}
		// Once collected, the item flies toward a fixed screen point (18, 300) offset by the
		// camera. On arrival it shows a toast naming the item and removes itself.
		if (trigger.done && moveItem(18 + Game.cameraX, 300 + Game.cameraY, trigger)) 
		{
			Game.showToast( (byte)6, 0, 0, 0, "获得 " + Game.itemName((short) trigger.args[0]) );
			trigger.setState((byte) -2);
		}
		// Bobs the item: three frames down (frameCounter % 6 of 3 to 5), then three up.
		if (Game.frameCounter % 6 > 2) 
		{
			trigger.posY += Game.random(1);
			return;
		}
		trigger.posY -= Game.random(1);
	}

	/**
	 * Starts the trigger's script branches when the player enters its area. It skips while a
	 * script is pending, while branches[0][2] is positive, or once targetLocked is set, so at most
	 * one such script starts until that flag is cleared.
	 */
	public static void checkSpawnTrigger( final Trigger trigger ) 
	{
		if (Game.scriptPending) 
		{
			return;
		}
		if (trigger.branches[0][2] > 0) 
		{
			return;
		}
		if ( ActorMover.targetLocked) 
		{
			return;
		}
		if ( Game.player == null || Game.player.state == -1 )
		{
			return;
		}
		int[] area;
		if (trigger.args == null) 
		{
			// Without args the area is Game.random(48) wide and as tall as the map, starting near
			// the top.
			area = new int[] { trigger.posX, Game.random(24), Game.random(48), Game.random(Game.mapPixelHeight) };
		} else {
			// With args, the area is args[0] tiles wide and args[1] tiles tall. Its top is raised
			// by args[1] - 1 tiles, so it ends at the trigger's own row.
			area = new int[] {
					trigger.posX,
					trigger.posY - Game.random(24 * (trigger.args[1] - 1)),
					Game.random(24 * trigger.args[0]),
					Game.random(24 * trigger.args[1])
			};
		}
		if (SpriteAnimator.boxesOverlap(area, Game.player.getTransformedBox(0, true, true))) 
		{
			ActorMover.targetLocked = true;
			Game.scriptPending = true;
			Game.scriptRunner.commands = trigger.branches;
		}
	}

	/**
	 * Uses the same area as checkSpawnTrigger. On overlap it turns the first kind-52 trigger into
	 * a kind-39 monster spawned 24 pixels above it, and removes both triggers. If no kind-52
	 * trigger is found, nothing changes.
	 */
	public static void triggerSwitch(final Trigger trigger) 
	{
		if (Game.player != null && Game.player.state != -1) 
		{
			final int[] area = { trigger.posX, trigger.posY - Game.random(24 * (trigger.args[1] - 1)),
					Game.random(24 * trigger.args[0]), Game.random(24 * trigger.args[1]) };
			if (SpriteAnimator.boxesOverlap(area, Game.player.getTransformedBox(0, true, true))) 
			{
				byte seen = 0;
				for (byte i = 0; i < Game.triggers.length; ++i) 
				{
					if (Game.triggers[i] != null) 
					{
						if (Game.triggers[i].kind == 52) 
						{
							Game.spawnMonster(Game.triggers[i].posX >> 7, (Game.triggers[i].posY >> 7) - 24, (short) 39, (byte) 2, false, true, 1);
							Game.triggers[i].setState((byte) -2);
							trigger.setState((byte) -2);
							return;
						}
						++seen;
					}
					if (seen >= Game.triggerCount) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Scans down from y's row in x's column for the first tile above 31. It returns that row's top
	 * edge in screen pixels (24 * row - cameraY), adjusted by hitboxOffset(1) for tile 34 or
	 * hitboxOffset(0) for tile 33. For example, row 10 with cameraY 100 gives 140. If no such tile
	 * exists it returns 0, which is indistinguishable from a real result of 0.
	 */
	public static int findGroundY(final int x, final int y, final Monster monster) 
	{
		final int col = (x >> 7) / 24;
		for (int row = (y >> 7) / 24; row < Game.mapHeight; ++row) 
		{
			if (Game.tileMap[row][col] > 31) {
				int groundY;
				if (Game.tileMap[row][col] == 34) 
				{
					groundY = 24 * row - Game.cameraY + monster.hitboxOffset(1);
				} 
				else if (Game.tileMap[row][col] == 33) 
				{
					groundY = 24 * row - Game.cameraY + monster.hitboxOffset(0);
				} 
				else 
				{
					groundY = 24 * row - Game.cameraY;
				}
				return groundY;
			}
		}
		return 0;
	}

	/**
	 * Per-frame update for monsters driven purely by state. States 4 to 8 go to updateMonster.
	 * Attack states 9 to 14 spawn hits on set frames and end after duration ticks. States 20 to 22
	 * rain entities near the player. State 23 hops between route units, and the remaining states
	 * play an animation and return to idle.
	 */
	public static void updateByState(final Monster monster) 
	{
		// Attack length defaults to 25 ticks but becomes the first pet's hardHit whenever a pet is
		// in slot 0.
		int duration = 25;
		int[] point = { 0, 0 };
		switch (monster.state) 
		{
		case 0: {
			return;
		}
		case 1: {
			monster.advanceFrameLooping();
			return;
		}
		case 2: {
			monster.advanceFrameWrapped();
			return;
		}
		case 3: {
			monster.advanceFrameLooping();
			return;
		}
		case 4:
		case 5:
		case 6:
		case 7:
		case 8: {
			updateMonster(monster);
			return;
		}
		case 9: {
			if (monster.frameIndex == 2) {
				if (monster.kind == 99) {
					moveRight(5, monster);
				}
				moveWithRange((byte) 1, monster, true);
			}
			++monster.ticks;
			monster.advanceFrameWrapped();
			if (Game.petScreen.getPetAt(0) != null) {
				duration = Game.petScreen.getPetAt(0).stats.hardHit;
			}
			// ticks counts up from 0, so with duration 25 the attack returns to idle on its 26th
			// frame.
			if (monster.ticks > duration) {
				monster.ticks = 0;
				monster.setState((byte) 1);
				return;
			}
			break;
		}
		case 10: {
			if (monster.frameIndex == 2) {
				moveWithRange((byte) 6, monster, true);
			}
			if (monster.frameIndex == 3) {
				moveWithRange((byte) 6, monster, true);
			}
			if (monster.advanceFrameWrapped()) {
				// After the animation wraps, a negative height means the monster is still
				// airborne, so it goes to state 2; otherwise it goes to state 3.
				if (monster.height < 0) {
					monster.setState((byte) 2);
					return;
				}
				monster.setState((byte) 3);
				return;
			}
			break;
		}
		case 11: {
			if (monster.frameIndex == 2) {
				moveRight(5, monster);
				moveWithRange((byte) 2, monster, true);
			}
			++monster.ticks;
			monster.advanceFrameWrapped();
			if (Game.petScreen.getPetAt(0) != null) {
				duration = Game.petScreen.getPetAt(0).stats.hardHit;
			}
			if (monster.ticks > duration) {
				monster.ticks = 0;
				monster.setState((byte) 1);
				return;
			}
			break;
		}
		case 12: {
			if (monster.frameIndex == 2) {
				moveRight(12, monster);
				moveWithRange((byte) 3, monster, true);
				if (Game.petScreen.getPetAt(0) != null) {
					// Pets 126/127, 172/175 and 173/176 each add their own effect entity (40, 49
					// or 50), placed ahead of the monster and mirrored for layer 2.
					switch (Game.petScreen.getPetAt(0).id) {
					case 126:
					case 127: {
						int offsetX = Game.random(40);
						if (monster.layer == 2) {
							offsetX = -offsetX;
						}
						Game.spawnEntity(monster.posX + offsetX, monster.posY + Game.random(21), (byte) 40, 0, findAngle(monster.layer, 0), monster.layer, 0, monster);
						break;
					}
					case 172:
					case 175: {
						int offsetX = Game.random(50);
						if (monster.layer == 2) {
							offsetX = -offsetX;
						}
						Game.spawnEntity(monster.posX + offsetX, monster.posY + Game.random(24), (byte) 49, 0, findAngle(monster.layer, 0), monster.layer, 0, monster);
						break;
					}
					case 173:
					case 176: {
						int offsetX = Game.random(50);
						if (monster.layer == 2) {
							offsetX = -offsetX;
						}
						Game.spawnEntity(monster.posX + offsetX, monster.posY + Game.random(28), (byte) 50, 0, findAngle(monster.layer, 0), monster.layer, 0, monster);
						break;
					}
					default:
						break;
					}
				}
			}
			++monster.ticks;
			monster.advanceFrameWrapped();
			if (Game.petScreen.getPetAt(0) != null) {
				duration = Game.petScreen.getPetAt(0).stats.hardHit;
			}
			if (monster.ticks > duration) {
				monster.ticks = 0;
				monster.setState((byte) 1);
				return;
			}
			break;
		}
		case 13: {
			if (monster.frameIndex == 1) {
				moveWithRange((byte) 5, monster, true);
			}
			++monster.ticks;
			monster.advanceFrameWrapped();
			if (Game.petScreen.getPetAt(0) != null) {
				duration = Game.petScreen.getPetAt(0).stats.hardHit;
			}
			if (monster.ticks > duration) {
				monster.ticks = 0;
				monster.setState((byte) 1);
				return;
			}
			break;
		}
		case 14: {
			if (monster.frameIndex == 3) {
				moveWithRange((byte) 48, monster, true);
			}
			if (Game.petScreen.getPetAt(0) != null) {
				switch (Game.petScreen.getPetAt(0).id) {
				case 126:
				case 127: {
					if (monster.frameIndex < 5) {
						// The offset widens with the frame: frame 4 gives Game.random(160).
						int offsetX = Game.random(40 * monster.frameIndex);
						if (monster.layer == 2) {
							offsetX = -offsetX;
						}
						Game.spawnEntity(monster.posX + offsetX, monster.posY + Game.random(21), (byte) 40, 0, findAngle(monster.layer, 0), monster.layer, 0, monster);
					}
					break;
				}
				case 172:
				case 175: {
					// Spawns only on frames 5, 7 and 9. The spread is Game.random(25 * (frame -
					// 5)): 0 on frame 5, 50 on frame 7, 100 on frame 9.
					if (monster.frameIndex != 5 && monster.frameIndex != 7 && monster.frameIndex != 9) {
						break;
					}
					int offsetX = Game.random(25 * (monster.frameIndex - 5));
					if (monster.layer == 2) {
						offsetX = -offsetX;
					}
					Game.spawnEntity(monster.posX + offsetX, monster.posY - Game.random(50), (byte) 52, Game.random(10), findAngle(monster.layer, 45), monster.layer, 0,
							monster);
					break;
				}
				case 173:
				case 176: {
					if (monster.frameIndex == 5) {
						Game.spawnEntity(monster.posX, monster.posY - Game.random(35), (byte) 51, 0, findAngle(monster.layer, 0), monster.layer, 0, monster);
					}
					break;
				}
				default:
					break;
				}
			}
			++monster.ticks;
			monster.advanceFrameWrapped();
			if (Game.petScreen.getPetAt(0) != null) {
				duration = Game.petScreen.getPetAt(0).stats.hardHit;
			}
			if (monster.ticks > duration) {
				monster.ticks = 0;
				monster.setState((byte) 1);
				return;
			}
			break;
		}
		case 18: {
			if (monster.advanceFrameWrapped()) {
				// Launches upward by Game.random(energy) and enters airborne state 2.
				monster.height = -Game.random(monster.energy);
				monster.setState((byte) 2);
				return;
			}
			break;
		}
		case 20: {
			++monster.ticks;
			Game.shake(6);
			// Runs 49 frames (ticks 1 to 49), spawning one entity per frame at a spread of up to
			// 120 either side of the player.
			final int offsetX = Game.random(Game.randomRange(-120, 120));
			point[0] = Game.player.posX + offsetX;
			point[1] = Game.player.posY + Game.random(24);
			Game.spawnEntity(point[0], point[1], (byte) 53, 0, 0, monster.layer, 0, monster);
			if (monster.ticks > 48) {
				monster.ticks = 0;
				monster.setState((byte) 1);
				return;
			}
			break;
		}
		case 21: {
			++monster.ticks;
			Game.shake(6);
			point[0] = Game.player.posX + Game.random(Game.randomRange(-20, 20));
			point[1] = Game.player.posY + Game.random(Game.randomRange(-200, -20));
			Game.spawnEntity(point[0], point[1], (byte) 55, 0, findAngle(monster.layer, 45), monster.layer, 0, monster);
			// Shorter burst: 29 frames, each spawning one entity within 20 to either side and 20
			// to 200 above the player.
			if (monster.ticks > 28) {
				monster.ticks = 0;
				monster.setState((byte) 1);
				return;
			}
			break;
		}
		case 22: {
			++monster.ticks;
			Game.shake(6);
			point[0] = Game.player.posX + Game.random(Game.randomRange(-180, 180));
			point[1] = Game.player.posY + Game.random(28);
			Game.spawnEntity(point[0], point[1], (byte) 54, 0, 0, monster.layer, 0, monster);
			if (monster.ticks > 48) {
				monster.ticks = 0;
				monster.setState((byte) 1);
				return;
			}
			break;
		}
		case 23: {
			// savedState: route cursor, jumps done, max jumps, layer, x, y
			if (monster.frameIndex == 0) {
				// Frame 0 saves the start position and layer, with a hop limit of 10, and clears
				// targets.
				ActorMover.savedState = new int[] { 0, 0, 10, monster.layer, monster.posX, monster.posY };
				Game.clearTargets();
			}
			// The three hitbox rows name attack frames. On each one the monster randomly faces a
			// side and spawns attack box 8.
			if (monster.frameIndex == monster.hitboxes[monster.spawnCount][1]
					|| monster.frameIndex == monster.hitboxes[monster.spawnCount][3]
					|| monster.frameIndex == monster.hitboxes[monster.spawnCount][4]) {
				if (Game.nextRandom() % 2 == 0) {
					monster.layer = 2;
				} else {
					monster.layer = 0;
				}
				monster.setTransform(monster.layer);
				moveWithRange((byte) 8, monster, true);
			}
			if (monster.frameIndex == monster.hitboxes[monster.spawnCount][1] + 5
					|| monster.frameIndex == monster.hitboxes[monster.spawnCount][3] + 5
					|| monster.frameIndex == monster.hitboxes[monster.spawnCount][4] + 5 || monster.frameIndex == 4) {
				// Five frames after each attack frame, or on frame 4, it hops to the next unit in
				// Game.routeIds, as long as hops remain. The next attack frame is picked with a
				// roughly equal three-way roll. frameIndex is set one below the chosen frame,
				// ahead of the advanceFrameWrapped call below. The route cursor wraps to 0 at the
				// end of routeIds.
				if (ActorMover.savedState[1] < ActorMover.savedState[2] && Game.routeIds != null) {
					final int roll = Game.randomRange(0, 99);
					byte nextFrame;
					if (roll < 33) {
						nextFrame = monster.hitboxes[monster.spawnCount][1];
					} else if (roll < 66) {
						nextFrame = monster.hitboxes[monster.spawnCount][3];
					} else {
						nextFrame = monster.hitboxes[monster.spawnCount][4];
					}
					if (Game.units[Game.routeIds[ActorMover.savedState[0]]] == null) {
						Game.clearTargets();
						ActorMover.savedState[0] = 0;
						if (Game.routeIds == null) {
							monster.posX = ActorMover.savedState[4];
							monster.posY = ActorMover.savedState[5];
							monster.layer = (byte) ActorMover.savedState[3];
							monster.setTransform(monster.layer);
							monster.frameIndex = monster.hitboxes[monster.spawnCount][2] - 1;
							GameScreen.centerCamera(Game.player);
						} else {
							monster.frameIndex = nextFrame - 1;
							monster.posX = Game.units[Game.routeIds[ActorMover.savedState[0]]].posX;
							monster.posY = Game.units[Game.routeIds[ActorMover.savedState[0]]].posY;
							ActorMover.savedState[1]++;
							ActorMover.savedState[0]++;
							if (ActorMover.savedState[0] >= Game.routeIds.length) {
								ActorMover.savedState[0] = 0;
							}
						}
					} else {
						monster.frameIndex = nextFrame - 1;
						monster.posX = Game.units[Game.routeIds[ActorMover.savedState[0]]].posX;
						monster.posY = Game.units[Game.routeIds[ActorMover.savedState[0]]].posY;
						ActorMover.savedState[1]++;
						ActorMover.savedState[0]++;
						if (ActorMover.savedState[0] >= Game.routeIds.length) {
							ActorMover.savedState[0] = 0;
						}
					}
				} else {
					// Out of hops, or with no route: the monster returns to its saved spot and
					// layer, skips to the closing frame from hitbox column 2, and the camera
					// recentres on the player.
					monster.posX = ActorMover.savedState[4];
					monster.posY = ActorMover.savedState[5];
					monster.layer = (byte) ActorMover.savedState[3];
					monster.setTransform(monster.layer);
					monster.frameIndex = monster.hitboxes[monster.spawnCount][2] - 1;
					GameScreen.centerCamera(Game.player);
					GameScreen.lastPlayerX = Game.target.posX;
					GameScreen.lastPlayerY = Game.target.posY;
				}
			}
			// savedState is cleared when the animation ends, so it is only valid while state 23
			// runs.
			if (monster.advanceFrameWrapped()) {
				monster.setState((byte) 1);
				ActorMover.savedState = null;
				return;
			}
			break;
		}
		case 42: {
			// Once walkDistance exceeds spawnTimeout the monster turns silent, shakes the screen
			// and jumps past frame [0]. The end frame then becomes [1] instead of [0].
			if (Game.walkDistance > Game.spawnTimeout) {
				monster.isSilent = true;
				Game.shake(8);
				monster.frameIndex = monster.hitboxes[monster.spawnIndex][0] + 1;
			}
			byte endFrame = monster.hitboxes[monster.spawnIndex][0];
			if (monster.isSilent) {
				endFrame = monster.hitboxes[monster.spawnIndex][1];
			}
			if (monster.advanceFrameUntil(endFrame)) {
				monster.setState((byte) 1);
				monster.isSilent = false;
				return;
			}
			break;
		}
		case 43: {
			if (monster.advanceFrameWrapped()) {
				monster.setState((byte) 1);
				return;
			}
			// Moves each frame until the animation wraps. The wrapping frame does not move.
			moveRight(3, monster);
			return;
		}
		case 45: {
			if (monster.advanceFrameWrapped()) {
				monster.setState((byte) 1);
			}
			break;
		}
		case 46: {
			if (monster.advanceFrameWrapped()) {
				monster.setState((byte) 1);
				return;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Applies the timed lunges and hit boxes of attack state 9, by kind and animation frame. It
	 * only moves and spawns; ending the attack is left to the caller, except for kinds 19 and 23,
	 * which end themselves.
	 */
	public static void updateAnimation(final Monster monster) 
	{
		if (monster.state != -1) 
		{
			switch (monster.state) 
			{
			case 9: 
			{
				switch (monster.kind) 
				{
				case 4:
				{
					if (monster.frameIndex > 0 && monster.frameIndex < 16) 
					{
						// Lunge that slows frame by frame: Game.random(15) on frame 1 down to
						// Game.random(1) on frame 15, with small hits on frames 2 and 6 and a
						// type-2 hit on frame 12.
						moveRight(16 - monster.frameIndex, monster);
						if (monster.frameIndex == 2) 
						{
							moveWithRange((byte) 1, monster, true);
						}
						if (monster.frameIndex == 6)
						{
							moveWithRange((byte) 1, monster, true);
						}
						if (monster.frameIndex == 12) 
						{
							moveWithRange((byte) 2, monster, true);
							return;
						}
					} 
					break;
				}
				case 5: 
				{
					if (monster.frameIndex > 2 && monster.frameIndex < 18) 
					{
						// The step is 11 - frame / 2: frame 3 gives 10, frame 17 gives 3. Small
						// hits land on frames 3, 6, 9, 12 and 15, and a type-2 hit on frame 17.
						moveRight(11 - (monster.frameIndex >> 1), monster);
						if (monster.frameIndex % 3 == 0) {
							moveWithRange((byte) 1, monster, true);
						}
						if (monster.frameIndex == 17) {
							moveWithRange((byte) 2, monster, true);
							return;
						}
					} 
					break;
				}
				case 6: 
				{
					if (monster.frameIndex > 2 && monster.frameIndex < 15) 
					{
						// The step is 20 - frame for frames 3 to 14, with a small hit on each even
						// frame.
						moveRight(20 - monster.frameIndex, monster);
						if (monster.frameIndex % 2 == 0) 
						{
							moveWithRange((byte) 1, monster, true);
							return;
						}
					} 
					break;
				}
				case 7: 
				{
					if (monster.frameIndex > 2 && monster.frameIndex < 7) 
					{
						moveRight(15, monster);
					}
					if (monster.frameIndex == 2) 
					{
						moveWithRange((byte) 1, monster, true);
					}
					if (monster.frameIndex == 4) 
					{
						moveWithRange((byte) 2, monster, true);
					}
					break;
				}
				case 8: 
				{
					if (monster.frameIndex > 2 && monster.frameIndex < 7) 
					{
						moveRight(15, monster);
					}
					if (monster.frameIndex == 2) 
					{
						moveWithRange((byte) 1, monster, true);
					}
					if (monster.frameIndex == 4) 
					{
						moveWithRange((byte) 1, monster, true);
						return;
					}
					break;
				}
				case 9:
				{
					if (monster.frameIndex > 2 && monster.frameIndex < 7) 
					{
						moveRight(12, monster);
					}
					if (monster.frameIndex == 2) 
					{
						moveWithRange((byte) 1, monster, true);
					}
					if (monster.frameIndex == 4) 
					{
						moveWithRange((byte) 1, monster, true);
						return;
					}
					break;
				}
				case 14: 
				{
					if (monster.frameIndex > 3 && monster.frameIndex < 7) 
					{
						moveRight(15 - monster.frameIndex, monster);
					}
					if (monster.frameIndex == 4) 
					{
						moveWithRange((byte) 1, monster, true);
					}
					if (monster.frameIndex == 12) 
					{
						moveWithRange((byte) 2, monster, true);
						return;
					}
					break;
				}
				case 15: 
				{
					if (monster.frameIndex == 8) 
					{
						// useBox false makes moveWithRange fire a type-10 projectile from the
						// offset point instead of spawning a box.
						moveWithRange((byte) 10, monster, false);
						return;
					}
					break;
				}
				case 16: 
				{
					if (monster.frameIndex == 7) 
					{
						moveWithRange((byte) 1, monster, true);
						return;
					}
					break;
				}
				case 17: 
				{
					if (monster.frameIndex == 2) 
					{
						moveRight(-8, monster);
						moveWithRange((byte) 10, monster, false);
					}
					if (monster.frameIndex == 7) 
					{
						moveRight(-8, monster);
						moveWithRange((byte) 10, monster, false);
						return;
					}
					break;
				}
				case 19: 
				case 23:
				{
					// Kinds 19 and 23 end the attack themselves: when the animation wraps they
					// spawn a final hit and set state -1.
					if (monster.advanceFrameWrapped()) 
					{
						moveWithRange((byte) 1, monster, true);
						monster.setState((byte) -1);
						return;
					}
					break;
				}
				case 24: 
				{
					if (monster.frameIndex == 4) 
					{
						if (monster.animationData[0] != 0) 
						{
							// animationData[0] adds an optional lunge before the projectile. A
							// value of 0 skips it.
							moveRight(monster.animationData[0], monster);
						}
						moveWithRange((byte) 10, monster, false);
						return;
					}
					break;
				}
				case 28: 
				{
					if (monster.frameIndex == 2) 
					{
						moveWithRange((byte) 1, monster, true);
						return;
					}
					break;
				}
				default:
					break;
				}
				break;
			}
			default:
				break;
			}
		}
	}

	// [0]: target within horizontal range, [1]: facing the target
	private static boolean[] computeSideFlags(final Monster monster)
	{
		boolean[] flags = { false, false };
		// The monster measures against the ally instead of the player when an ally exists, pet 2
		// is selected and the ally is closer by squared distance.
		int n = monster.posX - Game.player.posX;
		if (Game.ally != null && Game.selectedPet == 2 &&
				MapObject.distanceSquared(monster.posX, monster.posY, Game.ally) < MapObject.distanceSquared(monster.posX, monster.posY, Game.player)) {
			n = monster.posX - Game.ally.posX;
		}
		// routes[0][0] is the horizontal reach. Layer 2 counts as facing a target at smaller X (n
		// >= 0), and layer 0 one at larger X.
		if (Game.abs(n) <= monster.routes[0][0]) {
			flags[0] = true;
		}
		if ((n >= 0 && monster.layer == 2) || (n < 0 && monster.layer == 0)) {
			flags[1] = true;
		}
		return flags;
	}

	private static boolean isNearOnY(final Monster monster) 
	{
		boolean near = false;
		int n = monster.posY - Game.player.posY;
		if (Game.ally != null && Game.selectedPet == 2 && 
				MapObject.distanceSquared(monster.posX, monster.posY, Game.ally) < MapObject.distanceSquared(monster.posX, monster.posY, Game.player)) 
		{
			n = monster.posY - Game.ally.posY;
		}
		// routes[1][0] is the vertical reach, measured against the same player-or-ally choice as
		// computeSideFlags.
		if (Game.abs(n) <= monster.routes[1][0]) 
		{
			near = true;
		}
		return near;
	}

	/**
	 * Kind 34 never switches to alert mode here, so it keeps running updateBehavior even with the
	 * target in range.
	 */
	public static void updateAlert(final Monster monster) 
	{
		if (Game.isTargetInRange(monster) && monster.kind != 34) 
		{
			monster.aiMode = 1;
			monster.hurtTimer = 4;
		} 
		else 
		{
			updateBehavior(monster);
		}
	}

	/**
	 * Holds alert mode while the target is in range. After aggression frames out of range, the
	 * monster drops to aiMode 0 with originX reset to where it stands. The frame advances every
	 * call.
	 */
	public static void updateWait(final Monster monster)
	{
		if (Game.isTargetInRange(monster)) 
		{
			monster.waitTimer = monster.aggression;
			monster.aiMode = 1;
			monster.hurtTimer = 4;
		} 
		else if (monster.waitTimer > 0)
		{
			monster.waitTimer--;
		} 
		else 
		{
			monster.waitTimer = monster.aggression;
			monster.originX = monster.posX;
			monster.aiMode = 0;
		}
		monster.advanceFrameLooping();
	}

	/**
	 * When isNearby fails, the monster stops (state 1) and switches to aiMode 2.
	 */
	public static void updateReturn(final Monster monster) 
	{
		if (Game.isNearby(monster)) 
		{
			updateBehavior(monster);
		} 
		else 
		{
			monster.setState((byte) 1);
			monster.aiMode = 2;
		}
	}

	/**
	 * Slide physics on slope tiles: 33 counts as one slope direction and 34 as the other (33 wins
	 * when both appear). radius is the speed, applied as radius >> 7 per frame. skillTable rows 0,
	 * 1 and 2 hold acceleration, friction and the braking used on tile 39.
	 */
	public static void updateSlopeSlide(final Monster monster) 
	{
        // Energy regenerates by 1 per frame up to maxEnergy.
        if (monster.energy < monster.maxEnergy) 
        {
        	monster.energy++;
        }
		boolean slopeRight = false;
		boolean slopeLeft = false;
		switch (monster.state) 
		{
		case 0: 
		{
			moveWithRange((byte) 1, monster, true);
			final int row = ((monster.posY >> 7) + monster.halfHeight + 23) / 24;
			final int above = row - 1;
			final int col = (monster.posX >> 7) / 24;
			// Tile 30 above tile 39 brakes by skillTable[2][0]. The slide ends once radius is no
			// longer positive.
			if (Game.tileMap[above][col] == 30 && Game.tileMap[row][col] == 39) 
			{
                if (monster.radius > 0)
                {
                	monster.radius -= monster.skillTable[2][0];
                    moveRight(monster.radius >> 7, monster);
                    break;
                }
                monster.radius = 0;
                monster.switchState( (byte)1 );
				break;
			}
			moveRight(monster.radius >> 7, monster);
			if (Game.tileMap[above][col] != 33 
					&& Game.tileMap[row][col] != 33) 
			{
				if (Game.tileMap[above][col] == 34 || Game.tileMap[row][col] == 34)
				{
					slopeLeft = true;
				}
			} 
			else 
			{
				slopeRight = true;
			}
			// Sliding downhill, meaning the layer matches the slope tile, accelerates up to
			// Game.random(23). Any other case decelerates by skillTable[1][0] and clamps at 0,
			// then the monster goes back to state 1.
			if ((monster.layer == 2 && slopeRight) || (monster.layer == 0 && slopeLeft)) 
			{
				if (monster.radius < Game.random(23)) 
				{
					monster.radius += monster.skillTable[0][0];
					if (monster.radius > Game.random(23)) 
					{
						monster.radius = Game.random(23);
					}
				}
				break;
			}
			if (monster.radius > 0) 
			{
				monster.radius -= monster.skillTable[1][0];
				if (monster.radius < 0) {
					monster.radius = 0;
				}
				break;
			}
			monster.radius = 0;
			monster.switchState((byte) 1);
			break;
		}
		case 1: 
		{
			final int row = ((monster.posY >> 7) + monster.halfHeight + 23) / 24;
			final int above = row - 1;
			final int col = (monster.posX >> 7) / 24;
			if (Game.tileMap[above][col] != 33 
					&& Game.tileMap[row][col] != 33) 
			{
				if (Game.tileMap[above][col] == 34 || Game.tileMap[row][col] == 34)
				{
					slopeLeft = true;
				}
			}
			else
			{
				slopeRight = true;
			}
			// A resting monster with no slope under it and no leftover speed does nothing.
			// Otherwise it faces the slope (layer 2 for tile 33) and starts sliding.
			if (!slopeRight && !slopeLeft && monster.radius == 0) 
			{
				return;
			}
			if (slopeRight) 
			{
				monster.layer = 2;
			} 
			else 
			{
				monster.layer = 0;
			}
			monster.switchState((byte) 0);
			return;
		}
		case 2:
		case 3: 
		{
			moveWithRange((byte) 1, monster, true);
			final int row = ((monster.posY >> 7) + monster.halfHeight + 23) / 24;
			final int above = row - 1;
			final int col = (monster.posX >> 7) / 24;
			if (Game.tileMap[above][col] == 33 
					|| Game.tileMap[row][col] == 33) 
			{
				monster.layer = 2;
			}
			else if (Game.tileMap[above][col] == 34 || Game.tileMap[row][col] == 34) 
			{
				monster.layer = 0;
			}
			// With zero speed it returns early and skips checkIdle, so the animation also pauses.
			if (monster.radius != 0) 
			{
				moveRight(monster.radius >> 7, monster);
				break;
			}
			return;
		}
		default:
			return;
		}
		checkIdle(monster);
	}

	/**
	 * Animates every frame while radius exceeds Game.random(6), and only on even frames when
	 * slower.
	 */
	private static void checkIdle(final Monster monster) 
	{
		if (monster.radius > Game.random(6)) 
		{
			monster.advanceFrameLooping();
		} 
		else if (Game.frameCounter % 2 == 0) 
		{
			monster.advanceFrameLooping();
		}
	}

	/**
	 * Main AI tick. Range and facing flags plus vertical nearness pick between approaching,
	 * turning, patrolling and starting attack state 9. Most branches advance the frame and return;
	 * only the patrol path of state 0 and the pacing state 13 reach the advance at the end.
	 */
	public static void updateBehavior(final Monster monster) 
	{
		final boolean[] flags = computeSideFlags(monster);		
		final boolean nearY = isNearOnY(monster);
		
		switch (monster.state) 
		{
		case 0:
			if (monster.isAttacking) 
			{
				// Attacking monsters of kinds 19, 23 and 30 attack as soon as the target is in
				// reach on both axes. When out of reach but facing it, they fly toward it with a
				// per-kind vertical offset.
				if (flags[0] && nearY) 
				{
					if (monster.kind == 23 || monster.kind == 30 || monster.kind == 19) 
					{
						monster.ticks = 0;
						monster.setState((byte) 9);
					}
				} 
				else if (flags[1]) 
				{
					int offsetY = -Game.random(8);
					if (monster.kind == 23 || monster.kind == 19) 
					{
						offsetY = Game.random(13);
					}
					if (monster.kind == 30) 
					{
						offsetY = -monster.routes[1][0];
					}
					moveToward( Game.target.posX, Game.target.posY + offsetY, monster);
				} 
				else 
				{
					monster.flip();
				}
				monster.advanceFrameLooping();
				if (monster.kind == 22)
				{
					moveWithRange((byte) 1, monster, true);
				}
				return;
			}
			// aiMode 0 patrols, and kinds 22 and 34 also keep a hit box out while patrolling.
			if (monster.aiMode == 0) 
			{
				if (monster.kind == 34 || monster.kind == 22) 
				{
					moveWithRange((byte) 1, monster, true);
				}
				monster.patrol();
				break;
			}
			if (flags[0]) 
			{
				monster.setState((byte) 1);
				return;
			}
			if (flags[1]) 
			{
				monster.move();
			} 
			else
			{
				monster.flip();
			}
			monster.advanceFrameLooping();
			return;
		case 1:
			switch( monster.kind )
			{
			case 15:
				// Kind 15 attacks only when both facing and in horizontal range, ignoring the
				// vertical check. It turns instead of approaching.
				if( flags[ 1 ] )
				{
					if( flags[ 0 ] )
					{
						monster.ticks = 0;
						monster.setState( (byte) 9 );
						monster.resetHit();
					}
				}
				else
				{
					monster.flip();
					monster.resetHit();
				}
				break;
			default:
				if( flags[ 0 ] && monster.aiMode == 1 )
				{
					if( flags[ 1 ] )
					{
						if( nearY && monster.kind != 22 )
						{
							monster.ticks = 0;
							monster.setState( (byte) 9 );
							monster.resetHit();
						}
						else if( monster.isAttacking )
						{
							monster.resetHit();
							monster.setState( (byte) 0 );
						}
						else
						{
							int nArtifactY = Game.player.posY;
							if( Game.ally != null 
									&& Game.selectedPet == 2
									&& MapObject.distanceSquared(monster.posX, monster.posY, Game.ally) < MapObject.distanceSquared(monster.posX, monster.posY, Game.player) )
							{
								nArtifactY = Game.ally.posY;
							}
							// In range, facing, but not near on Y: a monster below the target
							// (greater Y) attacks anyway. One above it resets ticks and switches
							// to aiMode 2.
							if( monster.posY - nArtifactY > 0 )
							{
								monster.ticks = 0;
								monster.setState( (byte) 9 );
								monster.resetHit();
							}
							else
							{
								monster.ticks = 0;
								monster.aiMode = 2;
							}
							monster.markHit();
						}
					}
					else
					{
						monster.flip();
						monster.resetHit();
					}
				}
				else
				{
					monster.resetHit();
					// Out of range, it has a 1-in-15 chance per frame of resuming movement state
					// 0.
					if( Game.nextRandom() % 15 == 0 )
					{
						monster.setState( (byte) 0 );
					}
				}
				break;
			}
			monster.advanceFrameLooping();
			return;
		case 2:
		case 3: {
			if (flags[0]) {
				if (flags[1]) {
					// Being near on Y as well doubles the approach: move is called twice that
					// frame.
					if (nearY) {
						monster.move();
					}
					monster.move();
				} else {
					monster.flip();
				}
				monster.advanceFrameLooping();
				return;
			}
			if (flags[1]) {
				monster.move();
			} else {
				monster.flip();
			}
			monster.advanceFrameLooping();
			return;
		}
		case 4:
		case 5:
		case 6:
		case 7:
		case 8: {
			updateMonster(monster);
			return;
		}
		case 9: {
			switch (monster.kind) {
			case 19:
			case 23: {
				if (monster.state != -1) {
					updateAnimation(monster);
				}
				return;
			}
			default: {
				if (monster.state != -1) {
					updateAnimation(monster);
				}
				// pushCount here is the wind-up length. Before it passes, the monster keeps
				// turning to face the target; after it, the animation finishes and the monster
				// goes idle.
				if (monster.ticks > monster.pushCount) {
					if (monster.advanceFrameWrapped()) {
						monster.ticks = 0;
						monster.setState((byte) 1);
					}
				} else if (!flags[1]) {
					monster.flip();
				}
				// Still in reach after passing comboFrames[0] chains into follow-up state 11.
				if (monster.comboFrames != null && monster.frameIndex > monster.comboFrames[0] && flags[0] && flags[1]
						&& nearY) {
					monster.ticks = 0;
					monster.setState((byte) 11);
				}
				++monster.ticks;
				return;
			}
			}
		}
		// Same pacing as state 13 in updateMonster. The break then reaches the frame advance after
		// the switch.
		case 13: {
			int nEnemyFlip = 0, nLeftBorder = Game.random(36), nRightBorder = Game.random(Game.mapPixelWidth - 12);
			if (monster.posX > Game.target.posX)
				nEnemyFlip = 1;
			if (monster.posX == nLeftBorder) {
				nEnemyFlip = 1;
				monster.ticks = 35;
			}
			if (monster.posX == nRightBorder) {
				nEnemyFlip = 0;
				monster.ticks = -35;
			}
			if (monster.ticks > 0) {
				nEnemyFlip = 1;
				monster.ticks--;
			}
			if (monster.ticks < 0) {
				nEnemyFlip = 0;
				monster.ticks++;
			}
			if (nEnemyFlip != 0) {
				if (monster.layer == 2) {
					monster.flip();
					monster.setTransform(monster.layer);
				}
				moveToward(nRightBorder, monster.posY, monster);
				break;
			}
			if (monster.layer == 0) {
				monster.flip();
				monster.setTransform(monster.layer);
			}
			moveToward(nLeftBorder, monster.posY, monster);
			break;
		}
		default: {
			return;
		}
		}
		monster.advanceFrameLooping();
	}

	/**
	 * Fires effect types 33 to 35 from one of a cursor sprite's offset points. Callers pass only
	 * these types; any other leaves point null. For cursorRight the angle is mirrored to 180 -
	 * angle and brought back into 0 to 359, so 315 becomes 225, and transform 2 is used.
	 */
	private static void moveByRange(byte nType, Monster monster, int index, SpriteAnimator cursor) 
	{
		int[] point = null;
		int speed = 0;
		int angle = 0;
		int transform = 0;
		switch (nType) 
		{
		case 33: 
		{
			switch (index) 
			{
			case 0: 
				angle = 22;
				break;
			case 1: 
				angle = 45;
				break;
			case 2: 
				angle = 67;
				break;
			case 3: 
				angle = 90;
				break;
			default : 
				break;
			}
			if (cursor == Game.cursorRight) 
			{
				transform = 2;
				angle = 180 - angle;
			}
			point = cursor.getTransformedOffset(index, true, true);
			speed = Game.random(3);
			break;
		}
		case 34: 
		{
			switch (index) 
			{
			case 0: 
				angle = 72;
				break;
			case 1: 
				angle = 54;
				break;
			case 2: 
				angle = 36;
				break;
			case 3: 
				angle = 18;
				break;
			case 4: 
				angle = 0;
				break;
			case 5: 
				angle = 338;
				break;
			case 6: 
				angle = 315;
				break;
			default : 
				break;
			}
			if (cursor == Game.cursorRight) 
			{
				transform = 2;
				if ((angle = 180 - angle) < 0) 
				{
					angle = 360 + angle;
				}
			}
			point = cursor.getTransformedOffset(index, true, true);
			speed = Game.random(2);
			break;
		}
		case 35: 
		{
			// Type 35 takes its angle from cursorLeft's frame (12 to 18), even when firing from
			// cursorRight.
			switch (Game.cursorLeft.frameIndex) 
			{
			case 12: 
				angle = 315;
				break;
			case 13: 
				angle = 337;
				break;
			case 14: 
				angle = 0;
				break;
			case 15: 
				angle = 22;
				break;
			case 16: 
				angle = 45;
				break;
			case 17: 
				angle = 67;
				break;
			case 18: 
				angle = 90;
				break;
			default : 
				break;
			}
			if (cursor == Game.cursorRight) 
			{
				transform = 2;
				if ((angle = 180 - angle) < 0) 
				{
					angle = 360 + angle;
				}
			}
			point = cursor.getTransformedOffset(index, true, true);
			speed = Game.random(6);
			break;
		}
		default:
			break;
		}
		Game.spawnEntity(point[0], point[1], nType, speed, angle, (byte) transform, 0, monster);
	}

	/**
	 * Counts skillTable[index][1] down and returns true once it is already 0, without reloading
	 * it. The caller restores it from column 0.
	 */
	private static boolean countdown(final byte index, final Monster monster) {
		boolean done = false;
		if (monster.skillTable[index][1] == 0) {
			done = true;
		} else {
			monster.skillTable[index][1]--;
		}
		return done;
	}

	/**
	 * Steps toward the destination by speed along the normalised direction. Differences are
	 * shifted right by 3 before squaring, which keeps the products small. For example, a
	 * difference of 800 by 600 gives 100 by 75 and a distance of 125, so speed 10 gives a step of
	 * 8 by 6. An axis snaps to its destination, and counts as reached, when its step would reach
	 * or pass it or when the step is 0. A difference under 8 therefore snaps at once.
	 */
	private static boolean moveToward(final int destX, final int destY, final Monster monster) 
	{
		boolean reachedX = false;
		boolean reachedY = false;
		int speed = monster.energy;
		// Kinds 19 and 23 move twice as fast while pacing in state 13.
		if ((monster.kind == 23 || monster.kind == 19) && monster.state == 13) {
			speed <<= 1;
		}
		// Subtraction binds tighter than >>, so the whole difference is shifted.
		final int dx = destX - monster.posX >> 3;
		final int dy = destY - monster.posY >> 3;
		final int distance = Game.sqrt(dx * dx + dy * dy);
		if (distance == 0) {
			monster.radius = 0;
			monster.height = 0;
		} else {
			monster.radius = (short) (speed * dx / distance);
			monster.height = (short) (speed * dy / distance);
		}

		if (monster.radius < 0 && monster.posX + monster.radius >= destX
				|| monster.radius > 0 && monster.posX + monster.radius <= destX) {
			monster.posX += monster.radius;
		} else {
			monster.posX = destX;
			reachedX = true;
		}
		if (monster.height < 0 && monster.posY + monster.height >= destY
				|| monster.height > 0 && monster.posY + monster.height <= destY) {
			monster.posY += monster.height;
		} else {
			monster.posY = destY;
			reachedY = true;
		}
		return reachedX && reachedY;
	}
	
	private static boolean moveWithSpeed( int target_x, int target_y, Monster monster )
	{
		boolean reachedX = false;
		boolean reachedY = false;
		// This has the same stepping as moveToward, but the destination is passed through
		// Game.random first, and the speed comes from the static per-kind speed fields, which
		// updateStage changes between phases.
		int destX = Game.random(target_x);
		int destY = Game.random(target_y);
		int speed = Game.random( 2 );
		
		switch( monster.kind )
		{
		case 90:
			speed = Game.random( kind90Speed );
			break;
		case 91:
			speed = Game.random( kind91Speed );
			break;
		case 93:
			speed = Game.random( kind93Speed );
			break;
		case 99:
			// Kind 99 uses savedState[4] directly as its speed, without going through Game.random.
			speed = savedState[4];
			break;
		default:
			break;
		}
		
		final int dx = destX - monster.posX >> 3;
		final int dy = destY - monster.posY >> 3;
		final int distance = Game.sqrt(dx * dx + dy * dy);
		if (distance == 0) 
		{
			monster.radius = 0;
			monster.height = 0;
		}
		else 
		{
			monster.radius = (short)(speed * dx / distance);
			monster.height = (short)(speed * dy / distance);
		}
		if ((monster.radius < 0 && monster.posX + monster.radius >= destX) || (monster.radius > 0 && monster.posX + monster.radius <= destX)) 
		{
			monster.posX += monster.radius;
		}
		else 
		{
			monster.posX = destX;
			reachedX = true;
		}
		if ((monster.height < 0 && monster.posY + monster.height >= destY) || (monster.height > 0 && monster.posY + monster.height <= destY)) 
		{
			monster.posY += monster.height;
		}
		else 
		{
			monster.posY = destY;
			reachedY = true;
		}
		return reachedX && reachedY;
	}
	
	/**
	 * Same stepping as moveToward, applied to a trigger, with speed Game.random(15) and the
	 * destination passed through Game.random. It returns true only when both axes snap onto the
	 * destination.
	 */
	private static boolean moveItem(int target_x, int target_y, Trigger trigger) 
	{
		boolean reachedX = false;
		boolean reachedY = false;
		int destX = Game.random(target_x);
		int destY = Game.random(target_y);
		int speed = Game.random( 15 );
		final int dx = destX - trigger.posX >> 3;
		final int dy = destY - trigger.posY >> 3;
		final int distance = Game.sqrt(dx * dx + dy * dy);
		if (distance == 0) 
		{
			trigger.radius = 0;
			trigger.height = 0;
		}
		else 
		{
			trigger.radius = (short)(speed * dx / distance);
			trigger.height = (short)(speed * dy / distance);
		}
		if ((trigger.radius < 0 && trigger.posX + trigger.radius >= destX) || (trigger.radius > 0 && trigger.posX + trigger.radius <= destX)) 
		{
			trigger.posX += trigger.radius;
		}
		else 
		{
			trigger.posX = destX;
			reachedX = true;
		}
		if ((trigger.height < 0 && trigger.posY + trigger.height >= destY) || (trigger.height > 0 && trigger.posY + trigger.height <= destY)) 
		{
			trigger.posY += trigger.height;
		}
		else 
		{
			trigger.posY = destY;
			reachedY = true;
		}
		return reachedX && reachedY;
	}

	/**
	 * Counts skillTable[index][3] down. At 0 it returns true and reloads the counter from column
	 * 2, so it fires once every column-2 + 1 calls. For example, 30 fires on every 31st call.
	 */
	private static boolean tickTimer(final byte index, final Monster monster) 
	{
		boolean done = false;
		if (monster.skillTable[index][3] == 0) 
		{
			done = true;
			monster.skillTable[index][3] = monster.skillTable[index][2];
		} 
		else 
		{
			monster.skillTable[index][3]--;
		}
		return done;
	}

	/**
	 * Twelve-phase loop. The odd phases 1, 3, 5 and 7 fly to the point stored in that phase's
	 * skillTable row. Phases 2, 4, 6, 8, 10 and 11 are timed barrages, and phase 9 is a pause.
	 * Because the phase counter is static, every monster using this method shares one position in
	 * the loop.
	 */
	public static void updateAttackSequence(final Monster monster) 
	{
		monster.advanceFrameLooping();
		switch (attackPhase) 
		{
		case 0: 
		{
			if (tickTimer(attackPhase, monster)) 
			{
				monster.layer = 0;
				monster.setState((byte) 0);
				attackPhase = 1;
			}
			break;
		}
		case 1: 
		{
			if (moveWithSpeed(monster.skillTable[attackPhase][0], 
					monster.skillTable[attackPhase][1], monster)) 
			{
				monster.layer = 2;
				monster.setState((byte) 1);
				attackPhase = 2;
			}
			break;
		}
		case 2: 
		{
			// The counter runs downward, so reaching column 2 - 10 (ten ticks in) switches to
			// state 2, and reaching 10 (ten ticks before the end) switches back to state 1. Spawns
			// happen only between those two values.
			if (monster.skillTable[attackPhase][3] == 10) 
			{
				monster.setState((byte) 1);
			}
			if (monster.skillTable[attackPhase][3] == monster.skillTable[attackPhase][2] - 10) 
			{
				monster.setState((byte) 2);
			}
			if (monster.skillTable[attackPhase][3] > 10 && 
					monster.skillTable[attackPhase][3] < monster.skillTable[attackPhase][2] - 10 && 
					monster.skillTable[attackPhase][3] % 3 == 2) 
			{
				// The offset grows as the window runs, sweeping the spawns outward. For example,
				// with column 2 = 70 and counter 59, it is Game.random(11 / 3 * 30 - 120) =
				// Game.random(-30).
				final int offsetX = Game.random((monster.skillTable[attackPhase][2] - monster.skillTable[attackPhase][3]) / 3 * 30 - 120);
				ActorMover.scratchPos[0] = monster.posX - offsetX;
				ActorMover.scratchPos[1] = monster.posY + Game.random(28);
				Game.spawnEntity(ActorMover.scratchPos[0], ActorMover.scratchPos[1], (byte) 56, 0, 0, monster.layer, 0, monster);
			}
			if (tickTimer(attackPhase, monster)) 
			{
				monster.setState((byte) 0);
				attackPhase = 3;
			}
			break;
		}
		case 3: 
		{
			if (moveWithSpeed(monster.skillTable[attackPhase][0], 
					monster.skillTable[attackPhase][1], monster)) 
			{
				monster.setState((byte) 1);
				attackPhase = 4;
			}
			break;
		}
		case 4: 
		{
			if (monster.skillTable[attackPhase][3] == 10) 
			{
				monster.setState((byte) 1);
			}
			if (monster.skillTable[attackPhase][3] == monster.skillTable[attackPhase][2] - 10) 
			{
				monster.setState((byte) 2);
			}
			if (monster.skillTable[attackPhase][3] > 10 && 
					monster.skillTable[attackPhase][3] < monster.skillTable[attackPhase][2] - 10) 
			{
				Game.shake(6);
				// Because the counter runs downward, each spawn on a value ending in 9 uses the
				// spot picked two ticks earlier on a value ending in 1 (for example, 51 and then
				// 49). Y is absolute, not relative to the monster.
				if (monster.skillTable[attackPhase][3] % 10 == 1) 
				{
					ActorMover.scratchPos[0] = Game.player.posX;
					ActorMover.scratchPos[1] = Game.random(28 + monster.skillTable[5][1]);
				}
				if (monster.skillTable[attackPhase][3] % 10 == 9) 
				{
					Game.spawnEntity(ActorMover.scratchPos[0], ActorMover.scratchPos[1], (byte) 56, 0, 0, monster.layer, 0, monster);
				}
			}
			if (tickTimer(attackPhase, monster)) 
			{
				monster.setState((byte) 0);
				attackPhase = 5;
			}
			break;
		}
		case 5: 
		{
			if (moveWithSpeed(monster.skillTable[attackPhase][0], 
					monster.skillTable[attackPhase][1], monster)) 
			{
				monster.layer = 0;
				monster.setState((byte) 1);
				attackPhase = 6;
			}
			break;
		}
		case 6: 
		{
			if (monster.skillTable[attackPhase][3] == 10) 
			{
				monster.setState((byte) 1);
			}
			if (monster.skillTable[attackPhase][3] == monster.skillTable[attackPhase][2] - 10) 
			{
				monster.setState((byte) 2);
			}
			if (monster.skillTable[attackPhase][3] > 10 && 
					monster.skillTable[attackPhase][3] < monster.skillTable[attackPhase][2] - 10 && 
					monster.skillTable[attackPhase][3] % 8 == 7) 
			{
				// Every eighth tick spawns type 49 at an offset that widens by 50 per spawn,
				// starting from -60.
				final int offsetX = Game.random((monster.skillTable[attackPhase][2] - monster.skillTable[attackPhase][3]) / 8 * 50 - 60);
				ActorMover.scratchPos[0] = monster.posX + offsetX;
				ActorMover.scratchPos[1] = monster.posY + Game.random(30);
				Game.spawnEntity(ActorMover.scratchPos[0], ActorMover.scratchPos[1], (byte) 49, 0, 0, monster.layer, 0, monster);
			}
			if (tickTimer(attackPhase, monster)) 
			{
				monster.setState((byte) 0);
				attackPhase = 7;
			}
			break;
		}
		case 7: 
		{
			if (moveWithSpeed(monster.skillTable[attackPhase][0], 
					monster.skillTable[attackPhase][1], monster)) 
			{
				monster.setState((byte) 1);
				attackPhase = 8;
			}
			break;
		}
		case 8: 
		{
			if (monster.skillTable[attackPhase][3] == 10) 
			{
				monster.setState((byte) 1);
			}
			if (monster.skillTable[attackPhase][3] == monster.skillTable[attackPhase][2] - 10) 
			{
				monster.setState((byte) 2);
			}
			if (monster.skillTable[attackPhase][3] > 10 && 
					monster.skillTable[attackPhase][3] < monster.skillTable[attackPhase][2] - 10) 
			{
				Game.shake(6);
				ActorMover.scratchPos[0] = monster.posX + Game.random(Game.randomRange(-180, 180));
				ActorMover.scratchPos[1] = monster.posY + Game.random(Game.randomRange(-180, 180));
				Game.spawnEntity(ActorMover.scratchPos[0], ActorMover.scratchPos[1], (byte) 52, 0, findAngle(monster.layer, 45), monster.layer, 0, monster);
			}
			if (tickTimer(attackPhase, monster)) 
			{
				monster.setState((byte) 1);
				attackPhase = 9;
			}
			break;
		}
		case 9: 
		{
			if (tickTimer(attackPhase, monster)) 
			{
				// On level 24 the loop skips phases 10 and 11 and restarts at phase 0.
				if (Game.currentLevel == 24) 
				{
					attackPhase = 0;
					break;
				}
				attackPhase = 10;
			}
			break;
		}
		case 10: 
		{
			if (monster.skillTable[attackPhase][3] == 10) 
			{
				monster.setState((byte) 1);
			}
			if (monster.skillTable[attackPhase][3] == monster.skillTable[attackPhase][2] - 10) 
			{
				monster.setState((byte) 2);
			}
			if (monster.skillTable[attackPhase][3] > 10 && 
					monster.skillTable[attackPhase][3] < monster.skillTable[attackPhase][2] - 10 && 
					monster.skillTable[attackPhase][3] % 6 == 5) 
			{
				ActorMover.scratchPos[0] = Game.player.posX + Game.random(Game.randomRange(-180, 180));
				ActorMover.scratchPos[1] = Game.random(32 + monster.skillTable[5][1]);
				Game.spawnEntity(ActorMover.scratchPos[0], ActorMover.scratchPos[1], (byte) 54, 0, 0, monster.layer, 0, monster);
			}
			if (tickTimer(attackPhase, monster)) 
			{
				monster.setState((byte) 1);
				attackPhase = 11;
			}
			break;
		}
		case 11: 
		{
			if (monster.skillTable[attackPhase][3] == 10) 
			{
				monster.setState((byte) 1);
			}
			if (monster.skillTable[attackPhase][3] == monster.skillTable[attackPhase][2] - 10) 
			{
				monster.setState((byte) 2);
			}
			if (monster.skillTable[attackPhase][3] > 10 && 
					monster.skillTable[attackPhase][3] < monster.skillTable[attackPhase][2] - 10) 
			{
				Game.shake(6);
				if (monster.skillTable[attackPhase][3] % 6 == 5) 
				{
					// Each spawn is a mirrored pair of type-50 entities at equal offsets either
					// side of the monster.
					final int offsetX = Game.random((monster.skillTable[attackPhase][2] - monster.skillTable[attackPhase][3]) / 3 * 15 - 50);
					ActorMover.scratchPos[0] = monster.posX - offsetX;
					ActorMover.scratchPos[1] = Game.random(32 + monster.skillTable[5][1]);
					Game.spawnEntity(ActorMover.scratchPos[0], ActorMover.scratchPos[1], (byte) 50, 0, 0, monster.layer, 0, monster);
					ActorMover.scratchPos[0] = monster.posX + offsetX;
					Game.spawnEntity(ActorMover.scratchPos[0], ActorMover.scratchPos[1], (byte) 50, 0, 0, monster.layer, 0, monster);
				}
			}
			if (tickTimer(attackPhase, monster)) 
			{
				monster.setState((byte) 1);
				attackPhase = 0;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Four-phase cycle: an idle countdown, then one action chosen by the player's X against
	 * threshold, another idle countdown, and then an attack. Each phase uses the skillTable row of
	 * the same number.
	 */
	public static void updateSpawnSequence(final Monster monster) 
	{
		switch (ActorMover.wanderPhase) 
		{
		case 0: 
		{
			monster.advanceFrameLooping();
			if (tickTimer(ActorMover.wanderPhase, monster)) 
			{
				monster.skillTable[ActorMover.wanderPhase][3] = 
						monster.skillTable[ActorMover.wanderPhase][2];
				ActorMover.wanderPhase = 1;
				if (Game.player.posX > Game.random(ActorMover.threshold)) 
				{
					monster.setActionIndex(4);
					return;
				} 
				monster.setActionIndex(3);
				return;
			}
			break;
		}
		case 1: 
		{
			if (monster.advanceFrameWrapped()) {
				ActorMover.wanderPhase = 2;
				monster.setActionIndex(1);
				return;
			}
			break;
		}
		case 2: 
		{
			monster.advanceFrameLooping();
			if (tickTimer(ActorMover.wanderPhase, monster)) 
			{
				monster.skillTable[ActorMover.wanderPhase][3] = 
						monster.skillTable[ActorMover.wanderPhase][2];
				ActorMover.wanderPhase = 3;
				if (Game.player.posX > Game.random(ActorMover.threshold)) 
				{
					monster.setActionIndex(2);
					return;
				} 
				monster.setActionIndex(0);
				return;
			}
			break;
		}
		case 3: 
		{
			if (monster.frameIndex == 10) 
			{
				moveWithRange((byte) 39, monster, true);
			}
			if (monster.frameIndex == 28) 
			{
				launchAt((byte) 41, monster, 0);
			}
			// The attack first loops frames 0 to 5 for skillTable[3][1] ticks, then loops frames
			// 11 to 17 for skillTable[3][3] ticks. It then plays out to the wrap, reloads both
			// counters and returns to phase 0.
			if (monster.skillTable[ActorMover.wanderPhase][1] > 0) 
			{
				monster.advanceFrameLimited(0, 5);
				monster.skillTable[ActorMover.wanderPhase][1]--;
				return;
			}
			if (monster.skillTable[ActorMover.wanderPhase][3] > 0) 
			{
				monster.advanceFrameLimited(11, 17);
				monster.skillTable[ActorMover.wanderPhase][3]--;
				return;
			}
			if (monster.advanceFrameWrapped()) 
			{
				monster.skillTable[ActorMover.wanderPhase][3] = 
						monster.skillTable[ActorMover.wanderPhase][2];
				monster.skillTable[ActorMover.wanderPhase][1] = 
						monster.skillTable[ActorMover.wanderPhase][0];
				ActorMover.wanderPhase = 0;
				monster.setActionIndex(1);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Five-phase cycle alternating idle countdowns with two attacks and a volley phase. Each
	 * transition sets the next action and resets the transform to 0.
	 */
	public static void updateSequenceD(final Monster monster) {
		switch (ActorMover.cyclePhase) {
		case 0: {
			monster.advanceFrameLooping();
			if (tickTimer(ActorMover.cyclePhase, monster)) {
				monster.skillTable[ActorMover.cyclePhase][3] = monster.skillTable[ActorMover.cyclePhase][2];
				ActorMover.cyclePhase = 1;
				monster.setActionIndex(2);
				monster.setTransform((byte) 0);
				return;
			}
			break;
		}
		case 1: {
			// Attack box 46 is active for frames 23 to 66 of the phase-1 animation.
			if (monster.frameIndex > 22 && monster.frameIndex < 67) {
				moveWithRange((byte) 46, monster, true);
			}
			if (monster.advanceFrameWrapped()) {
				ActorMover.cyclePhase = 2;
				monster.setActionIndex(1);
				monster.setTransform((byte) 0);
				return;
			}
			break;
		}
		case 2: {
			monster.advanceFrameLooping();
			if (tickTimer(ActorMover.cyclePhase, monster)) {
				monster.skillTable[ActorMover.cyclePhase][3] = monster.skillTable[ActorMover.cyclePhase][2];
				ActorMover.cyclePhase = 3;
				monster.setActionIndex(0);
				monster.setTransform((byte) 0);
				return;
			}
			break;
		}
		case 3: {
			// Phase 3 keeps box 45 out every frame, adds box 44 on frame 19, and shakes the screen
			// on every later frame.
			moveWithRange((byte) 45, monster, true);
			if (monster.frameIndex == 19) {
				moveWithRange((byte) 44, monster, true);
			}
			if (monster.frameIndex > 19) {
				Game.shake(8);
			}
			if (monster.advanceFrameWrapped()) {
				ActorMover.cyclePhase = 4;
				monster.setActionIndex(1);
				monster.setTransform((byte) 0);
				return;
			}
			break;
		}
		case 4: {
			// Three type-47 drops fall at the start of phase 4 (the counter still at its reload
			// value) and three more at the halfway point. Each one starts at Y 0 at a random X
			// across the map.
			if (monster.skillTable[ActorMover.cyclePhase][3] == monster.skillTable[ActorMover.cyclePhase][2]) {
				launchAt((byte) 47, monster, 0);
				launchAt((byte) 47, monster, 0);
				launchAt((byte) 47, monster, 0);
			}
			if (monster.skillTable[ActorMover.cyclePhase][3] == monster.skillTable[ActorMover.cyclePhase][2] >> 1) {
				launchAt((byte) 47, monster, 0);
				launchAt((byte) 47, monster, 0);
				launchAt((byte) 47, monster, 0);
			}
			monster.advanceFrameLooping();
			if (tickTimer(ActorMover.cyclePhase, monster)) {
				monster.skillTable[ActorMover.cyclePhase][3] = monster.skillTable[ActorMover.cyclePhase][2];
				ActorMover.cyclePhase = 0;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Eight-phase routine for a monster with two cursor sprites. Phases 0 and 1 hover and
	 * reposition, phases 2 and 5 chase within an arena, phase 3 sweeps toward one side while a
	 * cursor fires, phase 4 bobs and then fires a radial burst, phase 6 repositions, and phase 7
	 * fires from both cursors. After the switch, the cursors are pinned beside the monster and
	 * checked for hits every frame.
	 */
	public static void updateStage(final Monster monster) {
		switch (ActorMover.stagePhase) {
		case 0: {
			// From state 1 it waits on tickTimer. From state 0 (as left by phase 7) it hovers
			// toward (timer, 344) until countdown runs out.
			if (monster.state == 1) {
				monster.advanceFrameLooping();
				Game.cursorLeft.advanceFrameLooping();
				Game.cursorRight.advanceFrameLooping();
				if (tickTimer(ActorMover.stagePhase, monster)) {
					monster.skillTable[ActorMover.stagePhase][3] = monster.skillTable[ActorMover.stagePhase][2];
					monster.setState((byte) 0);
					ActorMover.stagePhase = 1;
				}
			}
			if (monster.state == 0) {
				if (ActorMover.waiting) {
					moveWithSpeed(ActorMover.timer, 344, monster);
				} else {
					ActorMover.timer = Game.randomRange(144, 288);
					ActorMover.waiting = true;
				}
				monster.advanceFrameLooping();
				Game.cursorLeft.advanceFrameLooping();
				Game.cursorRight.advanceFrameLooping();
				if (countdown(ActorMover.stagePhase, monster)) {
					monster.skillTable[ActorMover.stagePhase][1] = monster.skillTable[ActorMover.stagePhase][0];
					ActorMover.stagePhase = 1;
					ActorMover.waiting = false;
				}
			}
			break;
		}
		case 1: {
			if (ActorMover.waiting) {
				if (moveWithSpeed(ActorMover.timer, 272, monster)) {
					ActorMover.stagePhase = 2;
					ActorMover.timer = 40;
				}
			} else {
				ActorMover.timer = Game.randomRange(144, 288);
				ActorMover.waiting = true;
			}
			monster.advanceFrameLooping();
			Game.cursorLeft.advanceFrameLooping();
			Game.cursorRight.advanceFrameLooping();
			break;
		}
		case 2: {
			if (tickTimer(ActorMover.stagePhase, monster)) {
				monster.skillTable[ActorMover.stagePhase][3] = monster.skillTable[ActorMover.stagePhase][2];
				monster.setState((byte) 9);
				ActorMover.stagePhase = 3;
				break;
			}
			final int posXs = monster.posX >> 7;
			final int posYs = monster.posY >> 7;
			final int distX = Game.abs(monster.posX - Game.player.posX);
			final int nearRange = Game.random(27);
			// The arena is pixel X from 81 to 355 and Y from 250 to 297. Inside it, the monster
			// retargets the player every 40 frames. If the player is within Game.random(27)
			// horizontally, it instead heads 120 pixels toward the other half of the arena at a
			// random Y.
			if (posXs > 80 && posXs < 216 + 140 && posYs > 274 - 25 && posYs < 274 + 24) {
				if (ActorMover.timer >= 40) {
					ActorMover.targetX = Game.player.posX >> 7;
					ActorMover.targetY = Game.player.posY >> 7;
					ActorMover.timer = 0;
					if (distX < nearRange) {
						if (posXs > 216) {
							ActorMover.targetX = posXs - 120;
						} else {
							ActorMover.targetX = posXs + 120;
						}
						ActorMover.targetY = Game.randomRange(249, 298);
					}
				} else {
					++ActorMover.timer;
				}
			} else if (posYs > 274 - 25 && posYs < 274 + 24) {
				// Left the arena sideways: mirror X around 216, so pixel X 370 aims for 62, and
				// nudge Y.
				ActorMover.targetX = 216 - posXs + 216;
				ActorMover.targetY = ActorMover.targetY + Game.randomRange(-48, 48);
			} else {
				// Left it vertically: mirror Y around 273, so pixel Y 300 aims for 246, and nudge
				// X.
				ActorMover.targetY = 273 - posYs + 273;
				ActorMover.targetX = ActorMover.targetX + Game.randomRange(-48, 48);
			}
			moveWithSpeed(ActorMover.targetX, ActorMover.targetY, monster);
			monster.advanceFrameLooping();
			Game.cursorLeft.advanceFrameLooping();
			Game.cursorRight.advanceFrameLooping();
			break;
		}
		case 3: {
			kind90Speed = 6;
			if (ActorMover.waiting) {
				// Runs once per sweep. The sign of the monster's X minus the player's X picks the
				// far side (X 356, frame 32, right cursor) or the near side (X 80, frame 0, left
				// cursor).
				ActorMover.timer = monster.posX - Game.player.posX;
				ActorMover.waiting = false;
				if (ActorMover.timer > 0) {
					moveWithSpeed(80 + 140 + 120 + 16, 249, monster);
					monster.frameIndex = 32;
					Game.cursorRight.setActionIndex(1);
					Game.cursorRight.setTransform((byte) 2);
				} else {
					moveWithSpeed(80, 249, monster);
					monster.frameIndex = 0;
					Game.cursorLeft.setActionIndex(1);
				}
			}
			if (ActorMover.timer > 0) {
				moveWithSpeed(80 + 140 + 120 + 16, 249, monster);
				if (monster.advanceFrameUntil(65)) {
					monster.setState((byte) 0);
					ActorMover.stagePhase = 4;
				}
				if (Game.cursorRight.advanceFrameWrapped()) {
					Game.cursorRight.setActionIndex(0);
				}
				Game.cursorLeft.advanceFrameLooping();
				// The active cursor fires type 33 on its frames 15, 18, 21 and 24, one angle each.
				switch (Game.cursorRight.frameIndex) {
				case 15: {
					moveByRange((byte) 33, monster, 0, Game.cursorRight);
					break;
				}
				case 18: {
					moveByRange((byte) 33, monster, 1, Game.cursorRight);
					break;
				}
				case 21: {
					moveByRange((byte) 33, monster, 2, Game.cursorRight);
					break;
				}
				case 24: {
					moveByRange((byte) 33, monster, 3, Game.cursorRight);
					break;
				}
				default:
					break;
				}
			} else {
				moveWithSpeed(80, 249, monster);
				if (monster.advanceFrameUntil(33)) {
					monster.setState((byte) 0);
					ActorMover.stagePhase = 4;
				}
				if (Game.cursorLeft.advanceFrameWrapped()) {
					Game.cursorLeft.setActionIndex(0);
				}
				Game.cursorRight.advanceFrameLooping();
				switch (Game.cursorLeft.frameIndex) {
				case 15: {
					moveByRange((byte) 33, monster, 0, Game.cursorLeft);
					break;
				}
				case 18: {
					moveByRange((byte) 33, monster, 1, Game.cursorLeft);
					break;
				}
				case 21: {
					moveByRange((byte) 33, monster, 2, Game.cursorLeft);
					break;
				}
				case 24: {
					moveByRange((byte) 33, monster, 3, Game.cursorLeft);
					break;
				}
				default:
					break;
				}
			}
			break;
		}
		case 4: {
			if (!ActorMover.waiting) {
				ActorMover.timer = 0;
				ActorMover.waiting = true;
			}
			// Sub-steps 0 to 4 move the monster to Y 263, 264, 277, 253 and then 301, changing
			// speed and state along the way. Reaching the last point fires seven type-34 shots
			// from each cursor and moves on to phase 5.
			if (ActorMover.timer == 0 && moveWithSpeed(216, 263, monster)) {
				kind90Speed = 1;
				ActorMover.timer = 1;
			}
			if (ActorMover.timer == 1) {
				if (moveWithSpeed(216, 264, monster)) {
					monster.setState((byte) 11);
					Game.cursorLeft.setActionIndex(3);
					Game.cursorRight.setActionIndex(3);
					Game.cursorRight.setTransform((byte) 2);
					ActorMover.timer = 2;
				}
				Game.cursorLeft.advanceFrameLooping();
				Game.cursorRight.advanceFrameLooping();
				monster.advanceFrameLooping();
			}
			if (ActorMover.timer == 2) {
				if (moveWithSpeed(216, 263 + 14, monster)) {
					ActorMover.timer = 3;
				}
				Game.cursorLeft.advanceFrameLooping();
				Game.cursorRight.advanceFrameLooping();
				monster.advanceFrameLooping();
			}
			if (ActorMover.timer == 3) {
				if (moveWithSpeed(216, 263 - 10, monster)) {
					ActorMover.timer = 4;
					monster.setState((byte) 0);
					kind90Speed = 2;
				}
				Game.cursorLeft.advanceFrameLooping();
				Game.cursorRight.advanceFrameLooping();
				monster.advanceFrameLooping();
			}
			if (ActorMover.timer == 4) {
				monster.advanceFrameLooping();
				if (moveWithSpeed(216, 263 + 38, monster)) {
					ActorMover.timer = 20;
					ActorMover.stagePhase = 5;
					moveByRange((byte) 34, monster, 0, Game.cursorLeft);
					moveByRange((byte) 34, monster, 1, Game.cursorLeft);
					moveByRange((byte) 34, monster, 2, Game.cursorLeft);
					moveByRange((byte) 34, monster, 3, Game.cursorLeft);
					moveByRange((byte) 34, monster, 4, Game.cursorLeft);
					moveByRange((byte) 34, monster, 5, Game.cursorLeft);
					moveByRange((byte) 34, monster, 6, Game.cursorLeft);
					moveByRange((byte) 34, monster, 0, Game.cursorRight);
					moveByRange((byte) 34, monster, 1, Game.cursorRight);
					moveByRange((byte) 34, monster, 2, Game.cursorRight);
					moveByRange((byte) 34, monster, 3, Game.cursorRight);
					moveByRange((byte) 34, monster, 4, Game.cursorRight);
					moveByRange((byte) 34, monster, 5, Game.cursorRight);
					moveByRange((byte) 34, monster, 6, Game.cursorRight);
					Game.cursorLeft.setActionIndex(0);
					Game.cursorRight.setActionIndex(0);
				}
			}
			break;
		}
		case 5: {
			// Same chase as phase 2, at speed 5 with a 20-frame retarget.
			kind90Speed = 5;
			if (tickTimer(ActorMover.stagePhase, monster)) {
				monster.skillTable[ActorMover.stagePhase][3] = monster.skillTable[ActorMover.stagePhase][2];
				ActorMover.stagePhase = 6;
				break;
			}
			final int posXs = monster.posX >> 7;
			final int posYs = monster.posY >> 7;
			final int distX = Game.abs(monster.posX - Game.player.posX);
			final int nearRange = Game.random(27);
			if (posXs > 80 && posXs < 216 + 140 && posYs > 274 - 25 && posYs < 274 + 24) {
				if (ActorMover.timer >= 20) {
					ActorMover.targetX = Game.player.posX >> 7;
					ActorMover.targetY = Game.player.posY >> 7;
					ActorMover.timer = 0;
					if (distX < nearRange) {
						if (posXs > 216) {
							ActorMover.targetX = posXs - 120;
						} else {
							ActorMover.targetX = posXs + 120;
						}
						ActorMover.targetY = Game.randomRange(249, 298);
					}
				} else {
					++ActorMover.timer;
				}
			} else if (posYs > 274 - 25 && posYs < 274 + 24) {
				ActorMover.targetX = 216 - posXs + 216;
				ActorMover.targetY = ActorMover.targetY + Game.randomRange(-48, 48);
			} else {
				ActorMover.targetY = 273 - posYs + 273;
				ActorMover.targetX = ActorMover.targetX + Game.randomRange(-48, 48);
			}
			moveWithSpeed(ActorMover.targetX, ActorMover.targetY, monster);
			monster.advanceFrameLooping();
			Game.cursorLeft.advanceFrameLooping();
			Game.cursorRight.advanceFrameLooping();
			break;
		}
		case 6: {
			if (!ActorMover.waiting) {
				if (moveWithSpeed(ActorMover.timer, 272, monster)) {
					monster.setState((byte) 10);
					Game.cursorLeft.setActionIndex(2);
					Game.cursorRight.setActionIndex(2);
					Game.cursorRight.setTransform((byte) 2);
					ActorMover.stagePhase = 7;
					ActorMover.timer = 0;
				}
			} else {
				ActorMover.timer = Game.randomRange(144, 288);
				ActorMover.waiting = false;
			}
			monster.advanceFrameLooping();
			Game.cursorLeft.advanceFrameLooping();
			Game.cursorRight.advanceFrameLooping();
			break;
		}
		case 7: {
			if (monster.advanceFrameWrapped()) {
				monster.setState((byte) 0);
				ActorMover.stagePhase = 0;
			}
			if (Game.cursorLeft.advanceFrameWrapped()) {
				Game.cursorLeft.setActionIndex(0);
			}
			if (Game.cursorRight.advanceFrameWrapped()) {
				Game.cursorRight.setActionIndex(0);
				Game.cursorRight.setTransform((byte) 2);
			}
			switch (Game.cursorLeft.frameIndex) {
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18: {
				moveByRange((byte) 35, monster, 0, Game.cursorLeft);
				break;
			}
			default:
				break;
			}
			switch (Game.cursorRight.frameIndex) {
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18: {
				moveByRange((byte) 35, monster, 0, Game.cursorRight);
				break;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
		// The cursors are repositioned every frame, on both sides of the monster and above it.
		Game.cursorLeft.posX = monster.posX + Game.random(35);
		Game.cursorLeft.posY = monster.posY - Game.random(40);
		Game.cursorRight.posX = monster.posX - Game.random(35);
		Game.cursorRight.posY = monster.posY - Game.random(40);
		updateCamera(monster);
	}

	// Applies hits from both cursor sprites to the current target.
	private static void updateCamera(final Monster monster) {
		// A kind-96 target takes no hits. Damage is speedStep, with a minimum of 1, applied once
		// for every cursor frame box that overlaps the target while hitCheck (slot 0 for
		// cursorLeft, 2 for cursorRight) returns false.
		if (Game.target != null && Game.target.state != -1) {
			if (Game.target.kind == 96) {
				return;
			}
			int damage = monster.speedStep;
			if (damage <= 0) {
				damage = 1;
			}
			final int[] targetBox = Game.target.getTransformedBox(0, true, true);
			for (int i = 0; i < Game.cursorLeft.getFrameCount(); ++i) {
				final int[] cursorBox = Game.cursorLeft.getTransformedBox(i, true, true);
				if (SpriteAnimator.boxesOverlap(cursorBox, targetBox) && !Game.hitCheck(Game.target, (byte) 0)) {
					resetTarget(Game.target);
					Game.showToast((byte) 1, Game.target.posX, Game.target.posY, damage, null);
					// During phase 4 hp is clamped at 0 and left alone once it reaches 0. In other
					// phases it is lowered unclamped.
					if (ActorMover.stagePhase == 4) {
						if (Game.target.hp > 0) {
							Game.target.hp -= damage;
							if (Game.target.hp < 0) {
								Game.target.hp = 0;
							}
						}
					} else {
						Game.target.hp -= damage;
					}
					Game.target.flashing = true;
					Game.target.healthBarTimer = 10;
					// Only cursorLeft hits raise comboStreak and reset comboCount.
					++Game.comboStreak;
					Game.comboCount = 0;
				}
			}
			for (int j = 0; j < Game.cursorRight.getFrameCount(); ++j) {
				final int[] cursorBox = Game.cursorRight.getTransformedBox(j, true, true);
				if (SpriteAnimator.boxesOverlap(cursorBox, targetBox) && !Game.hitCheck(Game.target, (byte) 2)) {
					Game.showToast((byte) 1, Game.target.posX, Game.target.posY, damage, null);
					resetTarget(Game.target);
					if (ActorMover.stagePhase == 4) {
						if (Game.target.hp > 0) {
							Game.target.hp -= damage;
							if (Game.target.hp < 0) {
								Game.target.hp = 0;
							}
						}
					} else {
						Game.target.hp -= damage;
					}
					Game.target.flashing = true;
					Game.target.healthBarTimer = 10;
				}
			}
		}
	}

	/**
	 * Interrupts the target: an airborne target goes to state 8 with height 0, any other to state
	 * 5, and both get a 12-frame cooldown.
	 */
	private static void resetTarget(final Monster monster) {
		if (monster.isJumping) {
			monster.height = 0;
			monster.setState((byte) 8);
		} else {
			monster.setState((byte) 5);
		}
		monster.cooldown = 12;
	}

	/**
	 * Fills every row with the same current snapshot {actionIndex, frameIndex, posX, posY, layer},
	 * so a trail starts stacked on the monster.
	 */
	public static void recordHistory(final int[][] history, final Monster monster) {
		for (int n = 0; n < history.length; ++n) {
			history[n][0] = monster.actionIndex;
			history[n][1] = monster.frameIndex;
			history[n][2] = monster.posX;
			history[n][3] = monster.posY;
			history[n][4] = monster.layer;
		}
	}

	/**
	 * Shifts the history down one row and puts the current snapshot at row 0. trail[j] then takes
	 * the position and layer from row last - j, so trail[0] is the oldest. For example, with 5
	 * rows and 3 trail sprites, they show positions 4, 3 and 2 frames old. trail must not be
	 * longer than history.
	 */
	public static void replayHistory(final int[][] history, final SpriteAnimator[] trail, final Monster monster) {
		final int last = history.length - 1;
		for (int i = last; i > 0; --i) {
			history[i][0] = history[i - 1][0];
			history[i][1] = history[i - 1][1];
			history[i][2] = history[i - 1][2];
			history[i][3] = history[i - 1][3];
			history[i][4] = history[i - 1][4];
		}
		history[0][0] = monster.actionIndex;
		history[0][1] = monster.frameIndex;
		history[0][2] = monster.posX;
		history[0][3] = monster.posY;
		history[0][4] = monster.layer;
		for (int j = 0; j < trail.length; ++j) {
			trail[j].posX = history[last - j][2];
			trail[j].posY = history[last - j][3];
			final byte transform = (byte) history[last - j][4];
			trail[j].setTransform(transform);
		}
	}

	public static void updatePetFollower( final Monster monster )
	{
		// The destination sits beside and above the monster. The side flips when the player is on
		// layer 0.
		int offsetX = Game.random( 40 );
		int offsetY = Game.random( -35 );
		final int currentX = Game.petFollower.posX;
		final int currentY = Game.petFollower.posY;
		if( Game.player.layer == 0 )
		{
			offsetX = -offsetX;
		}
		int destX = monster.posX + offsetX;
		int destY = monster.posY + offsetY;
		int[] area = {
				Game.player.posX - Game.random( 130 ), Game.player.posY - Game.random( 130 ),
				Game.random( 260 ), Game.random( 260 )
		};
		// The chase speed rises while the follower is outside the 260-by-260 area centred on the
		// player, and falls while it is inside.
		if( Game.petFollower.collidesWithBox( 0, area[ 0 ], area[ 1 ], area[ 2 ], area[ 3 ], true ) )
		{
			if( ActorMover.chaseSpeed > Game.random( 8 ) )
			{
				ActorMover.chaseSpeed = Game.random( 8 );
			}
			if( ActorMover.chaseSpeed > Game.random( 3 ) )
			{
				ActorMover.chaseSpeed -= Game.random( 1 );
			}
		}
		else if( ActorMover.chaseSpeed < Game.random( 23 ) )
		{
			ActorMover.chaseSpeed += Game.random( 1 );
		}
		// Each axis moves by chaseSpeed and clamps onto the destination instead of overshooting.
		if( currentX > destX )
		{
			if( Game.petFollower.posX - ActorMover.chaseSpeed < destX )
			{
				Game.petFollower.posX = destX;
			}
			else
			{
				Game.petFollower.posX -= ActorMover.chaseSpeed;
			}
		}
		else if( currentX < destX )
		{
			if( Game.petFollower.posX + ActorMover.chaseSpeed > destX )
			{
				Game.petFollower.posX = destX;
			}
			else
			{
				Game.petFollower.posX += ActorMover.chaseSpeed;
			}
		}
		if( currentY > destY )
		{
			if( currentY - ActorMover.chaseSpeed < destY )
			{
				Game.petFollower.posY = destY;
			}
			else
			{
				Game.petFollower.posY -= ActorMover.chaseSpeed;
			}
		}
		else if( currentY < destY )
		{
			if( currentY + ActorMover.chaseSpeed > destY )
			{
				Game.petFollower.posY = destY;
			}
			else
			{
				Game.petFollower.posY += ActorMover.chaseSpeed;
			}
		}
		// Faces toward the player: transform 2 when right of the player, otherwise 0.
		if( Game.petFollower.posX > Game.player.posX )
		{
			Game.petFollower.setTransform( (byte) 2 );
		}
		else
		{
			Game.petFollower.setTransform( (byte) 0 );
		}
		Game.petFollower.advanceFrameLooping();
	}

	/**
	 * With useBox, it spawns attack box type from a hitbox frame: frame 1, or 0 for type 13 and
	 * kinds 22, 34 and 39. Type 15 instead uses a box at the camera origin that is 240 wide and
	 * 320 tall, and types 44 and 46 use frame 2. Without useBox, it fires projectile type from
	 * offset point 2 (0 for kinds 15, 17 and 27) in the facing direction. Only type 10 gets a
	 * nonzero speed.
	 */
	private static void moveWithRange( byte type, final Monster monster, boolean useBox )
	{
		if( useBox )
		{
			int frame = 1;
			if(
					type == 13 || 
					monster.kind == 34 || 
					monster.kind == 22 || 
					monster.kind == 39 
					) 
			{
				frame = 0;
			}
			int[] box;
			switch( type )
			{
			case 15:
				box = new int[] {
						Game.random( Game.cameraX ), 
						Game.random( Game.cameraY ), 
						Game.random( 240 ), 
						Game.random( 320 ) };
				break;
			case 44:
			case 46:
				box = monster.getTransformedBox(2, true, true);
				break;
			default:
				box = monster.getTransformedBox(frame, true, true);
				break;
			}
			Game.spawnAttackBox( type, box, monster, monster.layer );
			return;
		}
		int frame = 2;
		switch ( monster.kind )
		{
		case 15: 
		case 17: 
		case 27: 
			frame = 0;
			break;
		default:
			break;
		}
		final int[] point = monster.getTransformedOffset( frame, true, true );
		int speed = 0;
		int angle = findAngle( monster.layer, 0 );
		switch( type )
		{
		case 10: 
			speed = Game.random( 8 );
			angle = findAngle( monster.layer, 0 );
			break;
		default:
			break;
		}
		Game.spawnEntity( point[0], point[1], type, speed, angle, monster.layer, 0, monster );
	}

	/**
	 * Spawns projectile type with a per-type speed, angle and extra value. The source point is
	 * offset index, or for type 47 a random X at Y 0. Types 7 and 18 start a little further ahead
	 * of the monster's facing. Type 41 starts raised and always uses angle 0.
	 */
	private static void launchAt( final byte type, final Monster monster, final int index )
	{
		int[] point;
		if( type == 47 ) 
		{
			point = new int[] {
					Game.randomRange( Game.random( 24 ), Game.random( Game.mapPixelWidth ) ), 
					0				
			};
		}
		else
		{
			point = monster.getTransformedOffset( index, true, true );
		}
		
		int speed = 0;
		int angle = 0;
		int extra = 0;
		switch( type )
		{
		case 7:
			speed = Game.random( 15 );
			angle = findAngle( monster.layer, 0 );
			if( monster.layer == 2 )
			{
				point[ 0 ] -= Game.random( 15 );
			}
			else
			{
				point[ 0 ] += Game.random( 15 );
			}
			extra = 0;
			break;
		case 16:
			speed = 0;
			angle = 0;
			extra = 0;
			break;
		case 18:
			speed = Game.random( 10 );
			angle = findAngle( monster.layer, 0 );
			extra = 0;
			if( monster.layer == 2 )
			{
				point[ 0 ] -= Game.random( 12 );
			}
			else
			{
				point[ 0 ] += Game.random( 12 );
			}
			point[ 1 ] += Game.random( Game.randomRange( -12, 2 ) );
			break;
		case 19:
			speed = Game.random( 0 );
			angle = findAngle( monster.layer, 0 );
			extra = 0;
			break;
		case 21:
			speed = Game.random( 10 );
			angle = findAngle( monster.layer, 0 );
			extra = 0;
			break;
		case 23:
			speed = Game.random( 5 );
			angle = findAngle( monster.layer, 0 );
			extra = 0;
			break;
		case 24:
			speed = Game.random( 20 );
			angle = findAngle( monster.layer, -55 );
			extra = Game.random( 4 );
			break;
		case 25:
			speed = Game.random( 20 );
			angle = findAngle( monster.layer, 0 );
			extra = 0;
			break;
		case 27:
			speed = Game.random( 10 );
			angle = findAngle( monster.layer, 0 );
			extra = 0;
			break;
		case 41:
			speed = Game.random( 5 );
			point[ 1 ] -= Game.random( 22 );
			angle = 0;
			extra = 0;
			break;
		case 47:
			speed = Game.random( 16 );
			angle = 90;
			extra = 0;
			break;
		case 76:
			speed = Game.random( 18 );
			angle = findAngle( monster.layer, 0 );
			extra = 0;
			break;
		default:
			break;
		}
		Game.spawnEntity( point[ 0 ], point[ 1 ], type, speed, angle, monster.layer, extra, monster );
	}

	/**
	 * Mirrors an angle for layer 2 as 180 - a: 45 becomes 135 and -55 becomes 235. Every other
	 * layer returns it unchanged.
	 */
	private static int findAngle(byte n, int a) {
		if (n == 2) {
			a = 180 - a;
		}
		return a;
	}

	/**
	 * Steps Game.random(distance) along X, reversed for layer 2 unless the monster is in state 10.
	 * The step is skipped entirely when canMoveBy rejects it.
	 */
	public static void moveRight( final int distance, final Monster monster )
	{
		int nSpeedSetTo = Game.random(distance);
		if (monster.layer == 2 && monster.state != 10) 
		{
			nSpeedSetTo = -nSpeedSetTo;
		}
		if (monster.canMoveBy(nSpeedSetTo)) 
		{
			monster.posX += nSpeedSetTo;
		}
	}

	/**
	 * Like moveRight but without the layer check, so the sign of the argument alone sets the
	 * direction.
	 */
	public static void moveRandomX(final int nSpeedSetTo, final Monster monster) 
	{
		int speedSetTo = Game.random(nSpeedSetTo);
		if (monster.canMoveBy(speedSetTo)) 
		{
			monster.posX += speedSetTo;
		}
	}

	/**
	 * Applies savedAction as sideways drift when slideLock is 0, capping it at 23. While grounded
	 * and not crouching, or while attacking, the drift decays by one per frame toward 0; for
	 * example 3 becomes 2, 1 and then 0. A blocked move leaves savedAction unchanged.
	 */
	private static void updateStatusCheck( final Monster monster )
	{
		if( monster.slideLock == 0 )
		{
			if( monster.savedAction > 23 )
			{
				monster.savedAction = 23;
			}
			int n = Game.random( monster.savedAction );
			if( monster.canMoveBy( n ) )
			{
				monster.posX += n;
				if( ( !monster.isJumping && !monster.isCrouching ) || monster.isAttacking )
				{
					if( monster.savedAction > 0 )
					{
						monster.savedAction--;
						return;
					}
					if( monster.savedAction < 0 )
					{
						monster.savedAction++;
					}
				}
			}
		}
	}
}
