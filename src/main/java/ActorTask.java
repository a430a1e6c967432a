/*
 * Moves one actor, the player or a scripted monster, through a queue of script commands, with at
 * most one command advanced per execute call. enqueue appends a command code and its int array to
 * two parallel Vectors. execute hands the head to a step method and pops both entries once that
 * method returns true. Most step methods span several calls: the first records startX and sets the
 * shared waiting, arrived or active flag, and later calls check progress. The player is moved by
 * key presses through the owner and released with resetKeys, while a monster gets move() on each
 * call.
 */
import java.util.Vector;

public final class ActorTask
{
    private int targetId;
    private int startX;
    private boolean waiting;
    private boolean arrived;
    private boolean active;
    private Monster entity;
    private Vector commands;
    private Vector argLists;
    private int commandType;
    private int[] commandParams;
    private boolean commandDone;
	private final ScriptRunner owner;
    public ActorTask(ScriptRunner owner, int targetId)
    {
		this.owner = owner;
        this.targetId = 0;
        this.startX = 0;
        this.waiting = false;
        this.arrived = false;
        this.active = false;
        this.entity = null;
        this.commands = new Vector();
        this.argLists = new Vector();
        this.commandType = 0;
        this.commandParams = null;
        this.commandDone = true;
        this.targetId = targetId;
        // -1 addresses the player, any other id a scripted monster
        if(targetId == -1)
            this.entity = Game.player;
        else
            this.entity = Game.units[Game.unitSlots[targetId][0]];
    }

    public final void enqueue(int command, int[] args)
    {
        // The args array is stored by reference, and types 4 and 5 overwrite its first element
        // with the distance left to walk.
        this.commands.addElement(new Integer(command));
        this.argLists.addElement(args);
    }

    public final boolean isEmpty()
    {
        return this.commands.isEmpty();
    }

    public final void execute()
    {
        if(this.commands.isEmpty())
            return;
        // A new head is read only after the previous command finished, so an unfinished command
        // keeps its cached type and params across calls.
        if(this.commandDone)
        {
            this.commandType = ((Integer)this.commands.elementAt(0)).intValue();
            this.commandParams = (int[])this.argLists.elementAt(0);
        }
        // Cleared before dispatch so that a step returning false resumes on the next call.
        this.commandDone = false;
        
        // Types outside 0-5 leave commandDone false, so the queue stalls on that entry forever.
        switch(this.commandType)
        {
        case 0:
            this.commandDone = this.stepWalk();
            break;

        case 1:
            this.commandDone = this.stepSetMode();
            break;

        case 2:
            this.commandDone = this.stepRest();
            break;

        case 3:
            this.commandDone = this.stepToggle();
            break;

        case 4:
            this.commandDone = this.stepMoveTo();
            break;

        case 5:
            this.commandDone = this.stepMoveRelative();
            break;
        }
        if(this.commandDone)
        {
            // Both Vectors are popped together so each command stays paired with its args.
            this.commands.removeElementAt(0);
            this.argLists.removeElementAt(0);
        }
    }

    /**
     * Type 0 walks params[0] whole units in the current facing. The first call records startX and,
     * for the player, presses the key for that facing. Later calls finish once the distance
     * covered reaches params[0] << 7; for example, 3 units is 384.
     */
    private boolean stepWalk()
    {
        boolean done = false;
        if(this.waiting)
        {
            // Only monsters are stepped here; the player keeps moving under the key pressed on the
            // first call.
            if(this.targetId != -1)
                this.entity.move();
            // positions are fixed-point with 7 fractional bits
            if(Game.abs(this.entity.posX - this.startX) >= this.commandParams[0] << 7)
            {
                this.waiting = false;
                ScriptRunner.getController(owner).resetKeys();
                done = true;
            }
        } else
        {
            // Facing 2 presses key -3 (left), and any other facing presses -4 (right).
            if(this.targetId == -1)
                ScriptRunner.getOwner(owner).pressKey(this.entity.layer != 2 ? -4 : -3, 1);
            this.startX = this.entity.posX;
            this.waiting = true;
        }
        return done;
    }

    /**
     * Type 3 first sets a state and active. For the player params[0] 1 to 4 selects state 9, 11,
     * 12 or 13, other values leave the state unchanged, and the next call finishes. A monster gets
     * state 9 and is animated on each call until advanceFrameWrapped returns true, then it is set
     * to state 1.
     */
    private boolean stepToggle()
    {
        boolean done = false;
        if(this.active)
        {
            if(this.targetId == -1)
            {
                done = true;
                this.active = false;
            } else
            {
                ActorMover.updateAnimation(this.entity);
                if(this.entity.advanceFrameWrapped())
                {
                    this.entity.setState((byte)1);
                    done = true;
                    this.active = false;
                }
            }
        } else
        if(this.targetId == -1)
        {
            switch(this.commandParams[0])
            {
            case 1:
                this.entity.setState((byte)9);
                break;

            case 2:
                this.entity.setState((byte)11);
                break;

            case 3:
                this.entity.setState((byte)12);
                break;

            case 4:
                this.entity.setState((byte)13);
                break;
            }
            this.active = true;
        } else
        {
            this.entity.setState((byte)9);
            this.active = true;
        }
        return done;
    }

    /**
     * Type 2 starts a jump, state 18 for the player or jump() for a monster, with a horizontal run
     * of params[0] units when that is above zero. It ends only when the actor has left state 18
     * and is not jumping; reaching the distance only releases the keys.
     */
    private boolean stepRest()
    {
        boolean done = false;
        if(this.arrived)
        {
            if(this.targetId != -1)
                this.entity.move();
            // With params[0] of 0 the threshold is 0, so this passes on every call and the keys
            // are released each step.
            if(Game.abs(this.entity.posX - this.startX) >= this.commandParams[0] << 7)
            {
                this.waiting = false;
                ScriptRunner.getController(owner).resetKeys();
            }
            if(this.entity.state != 18 && !this.entity.isJumping)
            {
                this.waiting = false;
                this.arrived = false;
                ScriptRunner.getController(owner).resetKeys();
                done = true;
            }
        } else
        {
            if(this.targetId == -1)
            {
                this.entity.setState((byte)18);
                if(this.commandParams[0] > 0)
                    ScriptRunner.getOwner(owner).pressKey(this.entity.layer != 2 ? -4 : -3, 1);
            } else
            {
                this.entity.jump();
            }
            this.arrived = true;
            if(this.commandParams[0] > 0)
            {
                this.startX = this.entity.posX;
                this.waiting = true;
            }
        }
        return done;
    }

    /**
     * Type 1 sets layer, which the other steps use as facing (2 presses the left key), and applies
     * it in one call.
     */
    private boolean stepSetMode()
    {
        this.entity.layer = (byte)this.commandParams[0];
        this.entity.setTransform(this.entity.layer);
        return true;
    }

    /**
     * Type 4 walks to the absolute x of params[0] in whole units. Setup turns the actor and
     * replaces params[0] with the distance, then it waits as in type 0.
     */
    private boolean stepMoveTo()
    {
        boolean done = false;
        if(this.waiting)
        {
            if(this.targetId != -1)
                this.entity.move();
			
            if(Game.abs(this.entity.posX - this.startX) >= this.commandParams[0] << 7)
            {
                this.waiting = false;
                ScriptRunner.getController(owner).resetKeys();
                done = true;
            }
        } else
        {
            this.startX = this.entity.posX;
            this.waiting = true;
            // turn towards the target and store the distance left to walk
            byte facing = 0;
            if(this.entity.posX > this.commandParams[0] << 7)
            {
                facing = 2;
                // Subtraction binds tighter than >>, so the difference is shifted: posX 1280 with
                // target 4 (512) gives facing 2 and a distance of 6.
                this.commandParams[0] = this.entity.posX - (this.commandParams[0] << 7) >> 7;
            } else
            if(this.entity.posX < this.commandParams[0] << 7)
            {
                facing = 0;
                this.commandParams[0] = (this.commandParams[0] << 7) - this.entity.posX >> 7;
            } else
                this.commandParams[0] = 0;
            this.entity.layer = facing;
            this.entity.setTransform(this.entity.layer);
            if(this.targetId == -1)
                ScriptRunner.getOwner(owner).pressKey(this.entity.layer != 2 ? -4 : -3, 1);
        }
        return done;
    }

    /**
     * Type 5 targets another actor's x plus an offset. params[0] names that actor (-1 for the
     * player) and params[1] gives the offset in whole units. Setup overwrites params[0], so the id
     * is read only once.
     */
    private boolean stepMoveRelative()
    {
        boolean done = false;
        if(this.waiting)
        {
            if(this.targetId != -1)
                this.entity.move();
            if(Game.abs(this.entity.posX - this.startX) >= this.commandParams[0] << 7)
            {
                this.waiting = false;
                ScriptRunner.getController(owner).resetKeys();
                done = true;
            }
        } else
        {
            this.startX = this.entity.posX;
            this.waiting = true;
            Monster target = null;
            if(this.commandParams[0] == -1)
                target = Game.player;
            else
                target = Game.units[Game.unitSlots[this.commandParams[0]][0]];
            // Target posX 2560 with offset -2 gives tx 18; an actor at posX 1280 then faces 0 and
            // has (2304 - 1280) >> 7 = 8 to walk.
            int tx = (target.posX >> 7) + this.commandParams[1];
            byte facing = 0;
            if(this.entity.posX > tx << 7)
            {
                facing = 2;
                this.commandParams[0] = this.entity.posX - (tx << 7) >> 7;
            } else
            if(this.entity.posX < tx << 7)
            {
                facing = 0;
                this.commandParams[0] = (tx << 7) - this.entity.posX >> 7;
            } else
                this.commandParams[0] = 0;
            this.entity.layer = facing;
            this.entity.setTransform(this.entity.layer);
            if(this.targetId == -1)
                ScriptRunner.getOwner(owner).pressKey(this.entity.layer != 2 ? -4 : -3, 1);
        }
        return done;
    }
	public static int getTargetId(ActorTask closure)
    {
        return closure.targetId;
    }
}
