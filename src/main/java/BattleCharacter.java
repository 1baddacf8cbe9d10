/*
 * Controls a battle character: it loads the character's sprite and position, plays its animation
 * according to a numeric state, walks it toward a target point, plays timed poses and hit effects,
 * and resolves its moves against other actors, scene sprites, the map and the stage edges.
 * update() is meant to run once per game frame. Animation steps only on frame ticks, while effects
 * and scripted walks step on every call. Movement passes through moveToDir, moveWithAngle and
 * moveTo into canMoveTo, slideMove and moveBy, and canMoveTo builds sweep boxes that isBlocked
 * tests. The class shares state through GameCanvas.instance (frame counter, HUD),
 * Scene.instance.actors and GameSettings.party, and subclasses supply state selection, action
 * mapping and hit rules.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Subclasses map action indexes to a direction and state, decide per actor whether a swept box is
 * blocked, and take hits.
 */
public abstract class BattleCharacter extends Actor
{
	/**
	 * Compared against the TEAM_ constants: hitTargets only hurts characters whose team differs
	 * from this one, and moveTo picks its corner-sliding rule by team.
	 */
	public byte team;
	/**
	 * These team codes are static but not final, so any code can reassign them.
	 */
	public static byte TEAM_PLAYER = 1;
    
	public static byte TEAM_ENEMY = 2;
    
	public static byte TEAM_NPC = 3;

	/**
	 * State codes as this class reads them: 0, 1, 3, 6, 7, 8 and 9 count as active. 2, 4 and 5
	 * play once and then switch state. 10 advances with false. 6 and 8 are not advanced by update.
	 * 1 also sets a tick interval of one frame.
	 */
	public byte state;

	/**
	 * Pixels per step. moveWithAngle turns it into an offset. getMoveBox doubles it along x. A
	 * scripted walk saves it and restores it when the walk arrives.
	 */
	public byte moveStep;
	
	private short[] frame;
	
	/**
	 * -1 means none queued. The next moveTo uses it once in place of state 1 and then clears it.
	 */
	private byte nextState = -1;

	public short extraCount;
	
	private boolean moving;
	/**
	 * Set by setCounterReady while in state 3 or 4. When the state-5 animation ends, the character
	 * goes to state 3 instead of 0 and the flag clears.
	 */
	private boolean canCounter;
	/**
	 * 4 lets a scripted walk move along x before y has reached its target. startMove uses 5 for
	 * vertical walks.
	 */
	private byte moveType;
	private short targetX;
	private short targetY;
	
	/**
	 * Facing applied on arrival; a negative value keeps the current facing.
	 */
	private byte endFace;
	/**
	 * 1 adds this character to the party when the walk arrives; 2 removes it immediately in
	 * setMoveTarget.
	 */
	private byte endAction;
	
	private boolean returnOnEnd;
	
	private byte savedMoveStep;
	
	/**
	 * True while a pose from setAttackState plays. update then loops the sprite and counts passes
	 * instead of running the normal state logic.
	 */
	private boolean knockbackMode;
	private byte savedDirection;
	private byte savedState;
	
	private byte poseDirection;
	private byte poseState;
	private short returnAction;
	
	/**
	 * Decremented on each tick whose advance lands on the sprite's last frame. At 0 the saved
	 * direction and state come back.
	 */
	private int framesLeft;
	private boolean hudOnReturn;
	
	private boolean effectActive;
	private AnimationLoader effectSprite;
	/**
	 * Vertical shift of the effect from the middle of this character's box. startEffect sets it
	 * only when the target's middle falls in range, so otherwise it keeps its earlier value.
	 */
	private short hitOffsetY;
	
	/**
	 * getAngleBetween reads target.posX and posY directly, so target must be non-null before
	 * getRelativeAngle is called.
	 */
	public Actor target;
	
	/**
	 * Phase for isFrameTick: the tick happens when the global frame counter modulo the interval
	 * equals this value.
	 */
	private byte frameCounter;
	private byte stepType;
	
	/**
	 * Also called by setDirection with the unchanged state, so an implementation can pick the
	 * sprite action for the new facing.
	 */
	public abstract void setState(byte state);
	
	public abstract byte getActionDirection(int action);
	public abstract byte getActionState(int action);
	/**
	 * isBlocked treats -1 as blocked and 1 as ignore this actor. Any other value falls through to
	 * a body-box overlap test.
	 */
	public abstract int hitCheck(Actor other, short[] moveBox);
    
	public abstract boolean canHitUnits();
	public abstract boolean canHitTerrain();
    
	/**
	 * hitTargets calls this with the attacker's position, its hitCount as level, duration 1 and a
	 * null attack box.
	 */
	public abstract void applyHit(int power, int hitX, int hitY, int level, int duration, short[] attackBox);
	
    /**
     * setState runs before frame is read and before the position is set, so a subclass's setState
     * cannot rely on either yet. If loader is null, sprite stays null, a message is printed, and
     * update and draw do nothing.
     */
    public final void loadAnimation(byte team, AnimationLoader loader, int moveStep, int x, int y, int state, int direction)
    {
        this.actorType = 1;
        this.team = team;
        this.sprite = loader;
        if (loader != null)
        {
            this.moveStep = (byte)moveStep;
            this.direction = (byte)direction;
            setState((byte)state);
            this.frame = loader.getFrames();
            setPosition(x, y);
        }
        else
        {
            System.out.println("人物动画加载失败！");
        }
    }
    
    /**
     * Uses action 0, frame 0, not the current frame. For example, a frame box top of -60 with posY
     * 200 gives 140, and the result is 135.
     */
    public final short getTopY()
    {
        return (short)(getOffsetBox(0, 0)[1] - 5);
    }
    
    public final short[] getBox()
    {
        return getOffsetBox(this.sprite.getAction(), this.sprite.getFrame());
    }
    
    /**
     * Adds posX and posY to the first two entries of the array that getFrameBox returns and hands
     * back that same array.
     */
    private short[] getOffsetBox(int action, int frame)
    {
        short[] box = this.sprite.getFrameBox(action, frame);
        box[0] = (short)(box[0] + this.posX);
        box[1] = (short)(box[1] + this.posY);
        return box;
    }
    
    /**
     * Body box shifted one step ahead in the facing. Direction 0 adds to y, 1 subtracts from y, 2
     * subtracts from x and 3 adds to x, and x moves twice the step. For example, moveStep 3 facing
     * 2 moves the box 6 left.
     */
    public final short[] getMoveBox()
    {
        short[] box = getBoxByType(1);
        if (this.direction == 0) {
          box[1] = (short)(box[1] + this.moveStep);
        } else if (this.direction == 1) {
          box[1] = (short)(box[1] - this.moveStep);
        } else if (this.direction == 2) {
          box[0] = (short)(box[0] - (this.moveStep << 1));
        } else if (this.direction == 3) {
          box[0] = (short)(box[0] + (this.moveStep << 1));
        }
        return box;
    }
    
    /**
     * Prefers the body box. Without one, it offsets the sprite bounds by the position in place.
     * With neither, it prints a message and returns a zero-size box at the position.
     */
    public final short[] getAreaBox()
    {
        short[] hitArea = this.sprite.getBounds();
        short[] actionBox = getBoxByType(1);
        short[] result = { this.posX, this.posY, 0, 0 };
        if ((actionBox == null) && (hitArea == null))
        {
            System.out.println("操作对象的操作区域为空");
        }
        else if ((actionBox == null) && (hitArea != null))
        {
            result = hitArea;
            hitArea[0] += this.posX;
            hitArea[1] += this.posY;
        }
        else
        {
            result = actionBox;
        }
        return result;
    }
    
    /**
     * The sprite position is updated with the fields so drawing and box lookups follow the move.
     */
    public final void setPosition(int x, int y)
    {
        this.posX = (short)x;
        this.posY = (short)y;
        this.sprite.setPosition(x, y);
    }
    
    public final boolean canAct()
    {
        return (StageScreen.isReady()) && (StageScreen.isInputOpen()) && (isActiveState());
    }
    
    public final boolean isActiveState()
    {
        if ((this.state != 1) && (this.state != 0) && (this.state != 3) && (this.state != 7) && (this.state != 9) && (this.state != 6) && (this.state != 8)) {
            return false;
        }
        return true;
    }
    
    /**
     * The order is animation on frame ticks, then the hit effect, then the scripted walk. The last
     * two run on every call.
     */
    public final void update()
    {
        if (this.sprite == null) {
          return;
        }
        if (isFrameTick()) {
          if (this.knockbackMode)
          {
            // While passes remain, the pose loops with advance(true). Passes are counted when the
            // frame reaches the last one.
            if (this.framesLeft > 0)
            {
              this.sprite.advance(true);
              if (this.sprite.getFrame() >= this.sprite.getFrameCount() - 1) {
                this.framesLeft--;
              }
            }
            else if (this.framesLeft == 0)
            {
              // setDirection reapplies the old state with the saved facing, then setState sets the
              // saved state.
              setDirection(this.savedDirection);
              setState(this.savedState);
              this.knockbackMode = false;
              // setAction runs after the saved direction and state are restored, so the action
              // indexed by returnAction decides the final pose.
              setAction(this.returnAction);
              // Set from setAttackState's last argument; it is cleared after use so HUD mode 2 is
              // requested only once.
              if (this.hudOnReturn)
              {
                GameCanvas.instance.stageScreen.hud.setMode(2);
                this.hudOnReturn = false;
              }
            }
          }
          else
          {
            boolean skipAdvance = false;
            // For the hero in state 4 with weapon type 1, frames 5 and 11 are sound points. If the
            // sound is ready it plays and the frame advances. If not, skipAdvance makes the branch
            // below treat the attack as finished, and it switches to state 3 at that frame.
            if ((this.team == TEAM_PLAYER) && (this.state == 4) && (GameSettings.hero.type == 1) && ((this.sprite.getFrame() == 5) || (this.sprite.getFrame() == 11)))
            {
              Weapon weapon = GameSettings.hero;
              if (weapon.sfxReady) {
                GameCanvas.playScriptSfx(weapon.sfxName);
              } else {
                skipAdvance = true;
              }
            }
            // One-shot states run to the last frame, then state 4 goes to 3, state 5 goes to 3 or
            // 0, and state 2 goes to 0.
            if ((this.state == 4) || (this.state == 5) || (this.state == 2))
            {
              if ((this.sprite.getFrame() < this.sprite.getFrameCount() - 1) && (!skipAdvance)) {
                this.sprite.advance(false);
              } else if (this.state == 4) {
                setState((byte)3);
              } else if (this.state == 5) {
                if (this.canCounter)
                {
                  setState((byte)3);
                  this.canCounter = false;
                }
                else
                {
                  setState((byte)0);
                }
              } else if (this.state == 2) {
                setState((byte)0);
              }
            }
            else if ((this.state != 6) && (this.state != 8))
            {
              if (this.state == 10) {
                this.sprite.advance(false);
              } else {
                this.sprite.advance(true);
              }
            }
          }
        }
        // Placed at posX and at the vertical middle of the current box plus hitOffsetY. For
        // example, box y 100, height 40 and offset -5 give 115. On its last frame it stops and
        // rewinds to frame 0.
        if (this.effectActive)
        {
          short[] box = getBox();
          this.effectSprite.setPosition(this.posX, box[1] + box[3] / 2 + this.hitOffsetY);
          if (this.effectSprite.getFrame() >= this.effectSprite.getFrameCount() - 1)
          {
            this.effectActive = false;
            this.effectSprite.setFrame(0);
          }
          else
          {
            this.effectSprite.advance(false);
          }
        }
        if (this.moving)
        {
          // On arrival it applies the end facing, the party add and the return to state 0, and it
          // restores the saved step size.
          if ((this.posX == this.targetX) && (this.posY == this.targetY))
          {
            this.moving = false;
            if (this.endFace >= 0) {
              setDirection(this.endFace);
            }
            if (this.endAction == 1) {
              updateTeam((byte)1);
            }
            if (this.returnOnEnd) {
              setState((byte)0);
            }
            this.moveStep = this.savedMoveStep;
            GameCanvas.instance.stageScreen.hud.setMode(2);
          }
          else if ((this.posX != this.targetX) && ((this.posY == this.targetY) || (this.moveType == 4)))
          {
            // moveToDir goes through moveTo, which turns off collision while moving is set, so
            // scripted walks pass through obstacles.
            if (this.posX - this.targetX <= -this.moveStep)
            {
              moveToDir((byte)3);
            }
            else if (this.posX - this.targetX >= this.moveStep)
            {
              setState((byte)1);
              moveToDir((byte)2);
            }
            else
            {
              moveBy(this, this.targetX - this.posX, 0, false);
            }
          }
          else if (this.posY != this.targetY)
          {
            if (this.posY - this.targetY <= -this.moveStep)
            {
              setState((byte)1);
              moveToDir((byte)0);
            }
            else if (this.posY - this.targetY >= this.moveStep)
            {
              setState((byte)1);
              moveToDir((byte)1);
            }
            else
            {
              moveBy(this, 0, this.targetY - this.posY, false);
            }
          }
        }
    }
    
    /**
     * The effect is drawn after the character so it appears on top.
     */
    public final void draw(Graphics g)
    {
        if (this.sprite != null) {
          this.sprite.paint(g);
        }
        if (this.effectActive) {
          this.effectSprite.paint(g);
        }
    }
    
    public final void paintOverlay(Graphics g)
    {
        if (this.sprite != null) {
          this.sprite.paintOverlay(g);
        }
    }
    
    public final void setDirection(int direction)
    {
        this.direction = (byte)direction;
        setState(this.state);
    }
    
    public final void setNextState(byte state)
    {
        this.nextState = state;
    }
    
    /**
     * The direction code is turned into an angle and back again in moveWithAngle, so the stored
     * direction is the one ImageUtil.toCode returns.
     */
    public final void moveToDir(byte direction)
    {
        int angle = ImageUtil.toDirection(direction);
        moveWithAngle(angle);
    }
    
    public final void moveWithAngle(int angle)
    {
        // computeOffset returns packed values, which PackedMath.toInt turns into whole pixels.
        long[] offset = ImageUtil.computeOffset(angle, this.moveStep);
        int ox = PackedMath.toInt(offset[0]);
        int oy = PackedMath.toInt(offset[1]);
        byte dir = ImageUtil.toCode(angle, true);
        moveTo(dir, ox, oy, true);
    }
    
    /**
     * Sets the facing, then state 1 or the queued nextState, then moves. With checkCollision, a
     * blocked full move first slides along each axis. After that, players (only when HitHandler is
     * not locked) and enemies try sidestepping around corners, and NPC characters do not.
     */
    public final void moveTo(byte direction, int dx, int dy, boolean checkCollision)
    {
        this.direction = direction;
        if (this.nextState >= 0)
        {
            setState(this.nextState);
            this.nextState = -1;
        }
        else
        {
            setState((byte)1);
        }
        // Scripted walks from setMoveTarget always move unchecked.
        if (this.moving) {
            checkCollision = false;
        }
        if (checkCollision)
        {
            short[] bodyBox = getBoxByType(1);
            // True here means the full move is blocked.
            if (canMoveTo(this, bodyBox, dx, dy))
            {
                slideMove(this, dx, dy);
                boolean canSlide = false;
                if (this.team == TEAM_PLAYER) {
                  canSlide = !HitHandler.isLocked();
                } else if (this.team == TEAM_ENEMY) {
                  canSlide = true;
                }
                if (canSlide)
                {
                    // Nudge sideways by up to 15 pixels to slip around the obstacle.
                    for (int i = 0; i < 15; i++) {
                        // For vertical moves, left shifts are tried before right. The first shift
                        // whose full vertical step is clear nudges by the smaller of i and
                        // moveStep, so i 5 with step 3 nudges 3. bodyBox is the box from before
                        // slideMove.
                        if ((this.direction == 1) || (this.direction == 0))
                        {
                          short[] testBox = { (short)(bodyBox[0] - i), bodyBox[1], bodyBox[2], bodyBox[3] };
                          int stepY = this.direction == 1 ? -this.moveStep : this.moveStep;
                          if (!canMoveTo(this, testBox, 0, stepY))
                          {
                              moveBy(this, i < this.moveStep ? -i : -this.moveStep, 0, true);
                              break;
                          }
                          testBox = new short[] { (short)(bodyBox[0] + i), bodyBox[1], bodyBox[2], bodyBox[3] };
                          stepY = this.direction == 1 ? -this.moveStep : this.moveStep;
                          if (!canMoveTo(this, testBox, 0, stepY))
                          {
                              moveBy(this, i < this.moveStep ? i : this.moveStep, 0, true);
                              break;
                          }
                        }
                        else if ((this.direction == 2) || (this.direction == 3))
                        {
                            short[] testBox = { bodyBox[0], (short)(bodyBox[1] - i), bodyBox[2], bodyBox[3] };
                            int stepX = this.direction == 2 ? -this.moveStep : this.moveStep;
                            if (!canMoveTo(this, testBox, stepX, 0))
                            {
                              moveBy(this, 0, i < this.moveStep ? -i : -this.moveStep, true);
                              break;
                            }
                            testBox = new short[] { bodyBox[0], (short)(bodyBox[1] + i), bodyBox[2], bodyBox[3] };
                            stepX = this.direction == 2 ? -this.moveStep : this.moveStep;
                            if (!canMoveTo(this, testBox, stepX, 0))
                            {
                                moveBy(this, 0, i < this.moveStep ? i : this.moveStep, true);
                                break;
                            }
                        }
                    }
                }
            }
            else {
                moveBy(this, dx, dy, true);
            }
        }
        else
        {
            moveBy(this, dx, dy, false);
        }
    }
    
    /**
     * Types 1 and 2 use frame 0 of the current action, and types 3 and 4 use the current frame.
     * Any other type gives null. Here 1 is the collision body, 2 is what attacks must overlap, and
     * 3 is the attack area used by strikeAt.
     */
    public final short[] getBoxByType(int type)
    {
        short[] result = null;
        if (type == 1) {
          result = getBoxFor(this.sprite.getAction(), 0, type);
        } else if (type == 2) {
          result = getBoxFor(this.sprite.getAction(), 0, type);
        } else if (type == 3) {
          result = getBoxFor(this.sprite.getAction(), this.sprite.getFrame(), type);
        } else if (type == 4) {
          result = getBoxFor(this.sprite.getAction(), this.sprite.getFrame(), type);
        }
        return result;
    }
    
    public final short[] getBoxFor(int action, int frame, int type)
    {
        short[] result = null;
        // A character with no sprite has no boxes, so callers get null.
        if (this.sprite != null) {
          result = this.sprite.getBoxFor(action, frame, type);
        }
        return result;
    }
    
    public short[] getFrame()
    {
        return this.frame;
    }
    
    /**
     * The interval comes from the current state and the phase comes from setStepType. For example,
     * interval 2 with phase 1 ticks on odd global frames.
     */
    public final boolean isFrameTick()
    {
        return GameCanvas.instance.frameCounter % getInterval(this.state) == this.frameCounter;
    }
    
    /**
     * Step type 1 ticks every frame; all others tick every second frame.
     */
    private static byte getInterval(byte step)
    {
        int interval;
        if (step == 1) {
          interval = 1;
        } else {
          interval = 2;
        }
        return (byte)interval;
    }
    
    /**
     * Runs only on a change. The phase becomes the current global frame modulo the new interval,
     * so this frame is a tick. For example, frame 7 with interval 2 gives phase 1.
     */
    public final void setStepType(byte newType)
    {
        if (newType != this.stepType)
        {
          this.frameCounter = ((byte)(GameCanvas.instance.frameCounter % getInterval(newType)));
          this.stepType = newType;
        }
    }
    
    public final void strikeAt(int amount, int hitCount)
    {
        short[] attackBox = getBoxByType(3);
        hitTargets(attackBox, amount, hitCount);
    }
    
    /**
     * Runs only on frame ticks. Every active character of another team whose type-2 box overlaps
     * the box is hit. Actors of type 12 go to HitHandler.hitGroup whatever their team.
     */
    public final void hitTargets(short[] box, int amount, int hitCount)
    {
        if ((!isFrameTick()) || (box == null)) {
          return;
        }
        Actor[] actors = Scene.instance.actors;
        for (int i = 0; i < actors.length; i++) {
            if ((actors[i] != null) && (actors[i].active)) {
                if (actors[i].actorType == 1)
                {
                    BattleCharacter target = (BattleCharacter)actors[i];
                    if (target.team != this.team)
                    {
                        short[] targetHit = target.getBoxByType(2);
                        if (ArrayUtil.intersects(targetHit, box)) {
                          target.applyHit(amount, this.posX, this.posY, hitCount, 1, null);
                        }
                    }
                }
                else if (actors[i].actorType == 12)
                {
                  HitHandler.hitGroup((HitHandler)actors[i], box);
                }
            }
        }
    }
    
    /**
     * Gives the middle of the target's type-2 box. It returns null when there is no target or the
     * target lacks that box, and in the second case it prints a message.
     */
    public final short[] getTargetCenter()
    {
        short[] center = null;
        if (this.target != null)
        {
            short[] targetBox = this.target.getBoxByType(2);
            if (targetBox == null)
            {
                targetBox = this.target.getBoxByType(1);
                System.out.println("目标无被击碰撞框!!");
            }
            else
            {
                center = new short[2];
                center[0] = ((short)(targetBox[0] + targetBox[2] / 2));
                center[1] = ((short)(targetBox[1] + targetBox[3] / 2));
            }
        }
        return center;
    }
    
    /**
     * Walks a distance from the current position. Direction 2 is left and 3 is right, both using
     * moveType 4. Direction 0 is down and 1 is up. For example, posX 50, direction 2 and distance
     * 20 give target x 30. The facing is kept and no party change is made.
     */
    public final void startMove(int direction, int distance, int returnToIdle)
    {
        int moveType = 5;
        int tx = this.posX;
        int ty = this.posY;
        if (direction == 2)
        {
            moveType = 4;
            tx -= distance;
        }
        else if (direction == 3)
        {
            moveType = 4;
            tx += distance;
        }
        else if (direction == 0)
        {
            ty += distance;
        }
        else if (direction == 1)
        {
            ty -= distance;
        }
        setMoveTarget(moveType, tx, ty, -1, (byte)0, returnToIdle);
    }
    
    /**
     * Party removal (teamAction 2) happens at once, while adding waits for arrival in update. The
     * current step size is saved so update can restore it on arrival.
     */
    public final void setMoveTarget(int type, int x, int y, int endFacing, byte teamAction, int returnFlag)
    {
        this.moveType = (byte)type;
        this.targetX = (short)x;
        this.targetY = (short)y;
        this.endFace = (byte)endFacing;
        this.endAction = teamAction;
        if (teamAction == 2) {
            updateTeam((byte)2);
        }
        this.returnOnEnd = (returnFlag == 1);
        this.moving = true;
        this.savedMoveStep = this.moveStep;
    }
    
    // 1 adds this character to the party, 2 removes it.
    private void updateTeam(byte action)
    {
        if (action == 1)
        {
            // The party entry is the stage's character with this id, appended at the end of a copy
            // grown by one.
            BattleCharacter member = StageScreen.findCharacter(this.id);
            if (member != null)
            {
                if (GameSettings.party == null)
                {
                    GameSettings.party = new BattleCharacter[1];
                    GameSettings.party[0] = member;
                }
                else
                {
                    BattleCharacter[] grown = new BattleCharacter[GameSettings.party.length + 1];
                    System.arraycopy(GameSettings.party, 0, grown, 0, GameSettings.party.length);
                    grown[grown.length - 1] = member;
                    GameSettings.party = grown;
                }
                StageScreen.refreshParty();
            }
            else
            {
                System.out.println("添加到队伍中的人物不存在！");
            }
            // An NPC that joins is deactivated here, and one that leaves is reactivated below.
            if (this.team == TEAM_NPC)
            {
                NpcCharacter.onJoinParty((NpcCharacter)this);
                this.active = false;
            }
        }
        else if (action == 2)
        {
            if (this.team == TEAM_NPC)
            {
                NpcCharacter.onLeaveParty((NpcCharacter)this);
                this.active = true;
            }
            boolean found = false;
            if (GameSettings.party != null)
            {
                int index = -1;
                // Removes the first member with this id by shifting later members down and copying
                // into an array one shorter. A single-member party becomes null.
                for (int i = 0; i < GameSettings.party.length; i++) {
                    if (this.id == GameSettings.party[i].id)
                    {
                        index = i;
                        break;
                    }
                }
                if (index >= 0)
                {
                    if (GameSettings.party.length == 1)
                    {
                        GameSettings.party = null;
                    }
                    else
                    {
                        for (int i = index; i < GameSettings.party.length - 1; i++) {
                            GameSettings.party[i] = GameSettings.party[i + 1];
                        }
                        BattleCharacter[] shrunk = new BattleCharacter[GameSettings.party.length - 1];
                        System.arraycopy(GameSettings.party, 0, shrunk, 0, GameSettings.party.length - 1);
                        GameSettings.party = shrunk;
                    }
                    StageScreen.refreshParty();
                    found = true;
                }
            }
            if (!found) {
                System.out.println("要移除的人物不存在！");
            }
        }
    }
    
    /**
     * Unlike moveTo, it leaves facing and state alone and uses tryMove for collision.
     */
    public final void shiftByAngle(int distance, int angle)
    {
        long[] offset = ImageUtil.computeOffset(angle, distance);
        tryMove(this, PackedMath.toInt(offset[0]), PackedMath.toInt(offset[1]));
    }
    
    /**
     * Angle from (x, y) to the bottom middle of the type-2 box. Without that box, it uses the
     * position and prints a message.
     */
    public final int getBackAngle(int x, int y)
    {
        short[] hitBox = getBoxByType(2);
        int angle;
        if (hitBox != null)
        {
            angle = ArrayUtil.angle(x, y, hitBox[0] + hitBox[2] / 2, hitBox[1] + hitBox[3]);
        }
        else
        {
            angle = ArrayUtil.angle(x, y, this.posX, this.posY);
            System.out.println("getBackAngle 被攻击碰撞框为空");
        }
        return angle;
    }
    
    /**
     * An id not found in SoundConfig.ids starts nothing. hitOffsetY changes only when the target's
     * middle lies at least 10 below this box's top and 10 above its middle. For example, box y 100
     * and height 80 accept 110 to 130, and 120 gives -20.
     */
    public final void startEffect(int id, int angle, short[] targetBox)
    {
        short index = SoundConfig.indexOf(SoundConfig.ids, id);
        if (index >= 0)
        {
            if (targetBox != null)
            {
                short[] myBox = getBox();
                if ((targetBox[1] + targetBox[3] / 2 >= myBox[1] + 10) && (targetBox[1] + targetBox[3] / 2 <= myBox[1] + myBox[3] / 2 - 10)) {
                  this.hitOffsetY = ((short)(targetBox[1] + targetBox[3] / 2 - (myBox[1] + myBox[3] / 2)));
                }
            }
            // The effect's action is the direction code for the angle, so it plays facing the hit.
            this.effectSprite = ImageUtil.loadAnimation(null, "/battle/" + SoundConfig.names[index], 1, false);
            byte direction = ImageUtil.toCode(angle, true);
            this.effectSprite.setAction(direction);
            this.effectSprite.setFrame(0);
            this.effectActive = true;
        }
    }
    
    /**
     * action picks the action whose direction and state are shown now. passes is the number of
     * passes through the last frame before restoring. returnAction is the action index applied
     * afterwards. returnToIdle requests HUD mode 2 at the end.
     */
    public final void setAttackState(int action, int passes, int returnAction, boolean returnToIdle)
    {
        // Direction and state are saved before the pose changes them; update restores them when
        // the passes run out.
        this.savedDirection = this.direction;
        this.savedState = this.state;
        this.poseDirection = getActionDirection(action);
        this.poseState = getActionState(action);
        this.framesLeft = passes;
        this.returnAction = (short)returnAction;
        setDirection(this.poseDirection);
        setState(this.poseState);
        this.hudOnReturn = returnToIdle;
        this.knockbackMode = true;
    }
    
    /**
     * Only an upper bound is checked. State is set before direction so setDirection's own setState
     * call uses the new state.
     */
    public final void setAction(int action)
    {
        if (action <= this.sprite.getActionCount() - 1)
        {
            setState(getActionState(action));
            setDirection(getActionDirection(action));
        }
        else
        {
            System.out.println("换动作超出动画动作长度！");
        }
    }
    
    public final int getRelativeAngle()
    {
        return getAngleBetween(getBoxByType(2), this.target.getBoxByType(2));
    }
    
    /**
     * If either box is null, both ends fall back to the positions of this character and its
     * target.
     */
    public final int getAngleBetween(short[] from, short[] to)
    {
        int fx = this.posX;
        int fy = this.posY;
        int tx = this.target.posX;
        int ty = this.target.posY;
        if ((from != null) && (to != null))
        {
            fx = from[0] + from[2] / 2;
            fy = from[1] + from[3] / 2;
            tx = to[0] + to[2] / 2;
            ty = to[1] + to[3] / 2;
        }
        return ArrayUtil.angle(fx, fy, tx, ty);
    }
    
    public final void setCounterReady()
    {
        if ((this.state == 3) || (this.state == 4)) {
          this.canCounter = true;
        }
    }
    
    /**
     * Tries the full dy first, then shrinks it one pixel at a time toward zero, and moves by the
     * first size that is not blocked. Example: dy = -4 tries -4, -3, -2, -1 and never 0. The x
     * pass then repeats this along x alone, from the box after the y move. If nothing fits on an
     * axis, that axis does not move.
     */
    private static void slideMove(Actor actor, int dx, int dy)
    {
        // Each axis keeps the largest clear step toward zero, and the x pass runs from the
        // position left by the y pass.
        short[] bodyBox = actor.getBoxByType(1);
        if (dy < 0) {
            for (int offset = 0; offset > dy; offset--) {
                if (!canMoveTo(actor, bodyBox, 0, dy - offset))
                {
                  moveBy(actor, 0, dy - offset, true);
                  break;
                }
            }
        } else if (dy > 0) {
            for (int offset = 0; offset < dy; offset++) {
                if (!canMoveTo(actor, bodyBox, 0, dy - offset))
                {
                  moveBy(actor, 0, dy - offset, true);
                  break;
                }
            }
        }
        bodyBox = actor.getBoxByType(1);
        if (dx < 0)
        {
            for (int offset = 0; offset > dx; offset--) {
              if (!canMoveTo(actor, bodyBox, dx - offset, 0))
              {
                moveBy(actor, dx - offset, 0, true);
                break;
              }
            }
        }
        else if (dx > 0)
        {
            for (int offset = 0; offset < dx; offset++) {
              if (!canMoveTo(actor, bodyBox, dx - offset, 0))
              {
                moveBy(actor, dx - offset, 0, true);
                break;
              }
            }
        }
    }
    
    /**
     * Moves only when collision is off or the offset is clear, since canMoveTo returns true when
     * blocked. The sprite follows the new position.
     */
    public static void moveBy(Actor actor, int dx, int dy, boolean checkCollision)
    {
        if ((!checkCollision) || (!canMoveTo(actor, actor.getBoxByType(1), dx, dy)))
        {
            actor.posX = ((short)(actor.posX + dx));
            actor.posY = ((short)(actor.posY + dy));
            actor.sprite.setPosition(actor.posX, actor.posY);
        }
    }
    
    /**
     * A zero offset does nothing. A blocked full move falls back to slideMove; otherwise moveBy
     * checks again and moves.
     */
    public static void tryMove(Actor actor, int dx, int dy)
    {
        if ((dx == 0) && (dy == 0)) {
          return;
        }
        if (canMoveTo(actor, actor.getBoxByType(1), dx, dy)) {
          slideMove(actor, dx, dy);
        } else {
          moveBy(actor, dx, dy, true);
        }
    }
    
    /**
     * Builds up to two boxes as one flat x, y, w, h array covering the strip the body would newly
     * enter. For example, body {10,20,8,6} with dx -2 and dy 4 gives {8,24,2,6} then {8,26,8,4}.
     * Zero on both axes leaves null.
     */
    public static short[] getSweepBoxes(short[] bodyBox, int dx, int dy)
    {
        short[] result = null;
        if (bodyBox != null)
        {
            if (dx != 0)
            {
                short[] sweep = new short[4];
                sweep[2] = ((short)Math.abs(dx));
                sweep[3] = bodyBox[3];
                if (dx > 0) {
                  sweep[0] = ((short)(bodyBox[0] + bodyBox[2]));
                } else {
                  sweep[0] = ((short)(bodyBox[0] + dx));
                }
                sweep[1] = ((short)(bodyBox[1] + dy));
                for (int i = 0; i < sweep.length; i++) {
                  result = ArrayUtil.append(result, sweep[i]);
                }
                
            }
            if (dy != 0)
            {
                short[] sweep = new short[4];
                sweep[2] = bodyBox[2];
                sweep[3] = ((short)Math.abs(dy));
                if (dy > 0) {
                    sweep[1] = ((short)(bodyBox[1] + bodyBox[3]));
                } else {
                    sweep[1] = ((short)(bodyBox[1] + dy));
                }
                sweep[0] = ((short)(bodyBox[0] + dx));
                for (int i = 0; i < sweep.length; i++) {
                  result = ArrayUtil.append(result, sweep[i]);
                }
            }
        }
        else
        {
            System.out.println("生成移动检测碰撞框失败，传入的移动碰撞框为空");
        }
        return result;
    }
    
    // Returns true when the swept box is blocked.
    public static boolean canMoveTo(Actor actor, short[] bodyBox, int dx, int dy)
    {
        return canMoveToExcluding(actor, null, bodyBox, dx, dy);
    }
    
    /**
     * A null body box counts as not blocked.
     */
    public static boolean canMoveToExcluding(Actor actor, Actor[] exclude, short[] bodyBox, int dx, int dy)
    {
        boolean result = false;
        if (bodyBox != null)
        {
          result = isBlocked(actor, exclude, getSweepBoxes(bodyBox, dx, dy));
        }
        return result;
    }
    
    /**
     * Any blocker returns true at once. Checked in order: each active actor other than itself (by
     * id), skipping type 8 and excluded ids; scene sprites when units can be hit; then map and
     * stage edges when terrain can be hit. With no stage screen or scene, nothing blocks.
     */
    public static boolean isBlocked(Actor actor, Actor[] exclude, short[] testBox)
    {
        if ((GameCanvas.instance.stageScreen != null) && (Scene.instance != null))
        {
            Actor other;
            for (int i = 0; (Scene.instance.actors != null) && (i < Scene.instance.actors.length); i++)
            {
                other = Scene.instance.actors[i];
                if ((other != null) && (other.active) && (other.id != actor.id) && (other.actorType != 8))
                {
                  boolean excluded = false;
                  if (exclude != null)
                  {
                    for (int j = 0; j < exclude.length; j++) {
                      if (other.id == exclude[j].id)
                      {
                        excluded = true;
                        break;
                      }
                    }
                  }
                  if (!excluded)
                  {
                    if (actor.actorType == 1)
                    {
                      BattleCharacter c = (BattleCharacter)actor;
                      int result = c.hitCheck(other, testBox);
                      if (result == -1) {
                        return true;
                      }
                      if (result == 1) {
                        continue;
                      }
                    }
                    if (ArrayUtil.intersects(testBox, other.getBoxByType(1))) {
                      return true;
                    }
                  }
                }
            }
            if (((actor.actorType != 1) || (((BattleCharacter)actor).canHitUnits())) && (Scene.instance.collidesWithSprite(testBox, 1))) {
              return true;
            }
            if (((actor.actorType != 1) || (((BattleCharacter)actor).canHitTerrain())) && (GameCanvas.instance.stageScreen.stage.map != null))
            {
                if (GameCanvas.instance.stageScreen.stage.map.hitTest(testBox, 1)) {
                  return true;
                }
                // Each four-entry box must lie inside 0..width and 0..height. For example, width
                // 240 with x 235 and w 8 reaches 243 and blocks.
                for (int i = 0; (testBox != null) && (i < testBox.length - 3); i += 4) {
                  if ((testBox[i] < 0) || (testBox[(i + 1)] < 0) || (testBox[i] + testBox[(i + 2)] > GameCanvas.instance.stageScreen.stage.width) || (testBox[(i + 1)] + testBox[(i + 3)] > GameCanvas.instance.stageScreen.stage.height)) {
                      return true;
                  }
                }
            }
        }
        return false;
    }
}
