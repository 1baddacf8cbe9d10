/*
 * Pickup rewards (money or an inventory item) sit in the scene until the player's box touches
 * them. They then credit the player and float a rising "+amount" label above the player before
 * disappearing. spawn hands creation to the object pool. queuePending puts a built reward in
 * pendingRewards, and flushPending, under rewardLock, moves it into activeRewards and the scene.
 * updateAll checks state-1 rewards for pickup and switches them to state 2, and drawAll paints
 * only state-2 rewards, each for 21 frames.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FloatingReward extends Actor{

	private byte state;	//当前状态(奖励到位之前，奖励飞到空中的状态)

	private short itemId;
	private byte rewardType;
	private short amount;

	/**
	 * Frames spent in state 2; the label rises one pixel per frame and the reward is dropped once
	 * this passes 20.
	 */
	private byte frameCount;

	/**
	 * Empty array used only as the monitor guarding pendingRewards, so queuePending and
	 * flushPending never interleave.
	 */
	private static byte[] rewardLock = {};
	private static Vector activeRewards = new Vector();
	private static Vector pendingRewards = new Vector();



	public FloatingReward(short [] spawnArgs, int posX, int posY){
		// 掉落物品
		actorType = 2;
		// 生成ID等参数
		rewardType = (byte) spawnArgs[0];
		byte iconType = 0;
		// Money (type 1) reads the amount from spawnArgs[1] and uses icon type 1; items (type 2)
		// read the id then the amount and look up their icon; any other type keeps icon type 0.
		if(rewardType == 1){
			amount = spawnArgs[1];
			iconType = 1;
		}else if(rewardType == 2){
			this.itemId = spawnArgs[1];
			amount = spawnArgs[2];
			short index = SoundConfig.indexOf(SoundConfig.itemIds, itemId);
			iconType = SoundConfig.itemIcons[index];
		}

		// 掉落物品默认执行的动作
		sprite = ImageUtil.loadAnimation(null, "/icon/"+ SoundConfig.iconFiles[SoundConfig.indexOf(SoundConfig.iconIds,iconType)], 1, false);
		sprite.setDirection(0);
		sprite.setAction(0);
		// 设置位置坐标
		setPosition(posX,posY);

		// 指定动作之后切换状态为移动
		state = 1;
	}

	public final void paintOverlay(Graphics g){
		// 渲染精灵
		sprite.paintOverlay(g);
	}

	public final void draw(Graphics g){
		short x = 0;
		short y = 0;
		// Sprite width, used to place the label beside the icon; e.g. width 16 and lineHeight 20
		// put the text at x+8, y-10.
		short width = sprite.getBounds()[2];
		if(isInState((byte) 1)){
			x = posX;
			y = posY;
		}else if (isInState((byte) 2)){
			String amountStr = " +"+amount;
			if(frameCount <= 20){
				// Centred on the player by half the label width; y moves up one pixel per frame
				// from the player's top, so frame 5 is 5 pixels above it.
				x = (short) (Game.player.posX - ArrayUtil.font.stringWidth(amountStr)/2);
				y = (short) (Game.player.getTopY() - frameCount);
				++frameCount;
			}else{
				// After frame 20 the reward leaves activeRewards and is never painted again;
				// drawAll notices this removal.
				activeRewards.removeElement(this);
				return;
			}
			g.setColor(0xFFFFFF);
			g.drawString(amountStr, x + width/2, y - width/2 - (ArrayUtil.lineHeight - width)/2, Graphics.TOP|Graphics.LEFT);
		}
		sprite.setPosition(x,y);
		sprite.paint(g);
		sprite.advance(true);
	}

	public final short[] getBoxByType(int type){
		short[] data = null;
		// Only type 2 yields a box, taken from the current frame; other types return null.
		if(type == 2){
			data = sprite.getBoxFor(sprite.getFrame(), 0, 2);
		}
		return data;
	}

	public final short[] getBounds(){
		return sprite.getBounds();
	}

	public static void drawAll(Graphics g, int offsetX, int offsetY){
		g.translate(-offsetX, -offsetY);
		for(int i = 0; i < activeRewards.size(); ++i){
			FloatingReward reward = (FloatingReward)activeRewards.elementAt(i);
			if(reward.isInState((byte) 2)){
				reward.draw(g);
				// draw may remove the reward, shifting later elements left, so the index steps
				// back to avoid skipping one.
				if(!activeRewards.contains(reward)){
					--i;
				}
			}
		}
		g.translate(offsetX, offsetY);
	}

	public static void updateAll(){
		for (short i = 0; i < activeRewards.size(); ++i) {
			FloatingReward reward = (FloatingReward) activeRewards.elementAt(i);
			
			if(reward.isInState((byte) 1)){
				if(reward.state == 1){
					//碰撞到主角区域
					if (ArrayUtil.intersects(Game.player.getBoxByType(1), reward.getBoxByType(2))) {
						if(reward.rewardType == 1){
							Game.money += reward.amount;
							if(Game.isMode(2)){
								GameStats.getCoin += reward.amount;
							}
						}else if(reward.rewardType == 2){
							Inventory.add(reward.itemId, reward.amount);
						}
						String itemName = "";
						if(reward.rewardType == 1){
							itemName = "金钱";
						}else if(reward.rewardType == 2){
							itemName = SoundConfig.itemNames[SoundConfig.indexOf(SoundConfig.itemIds, reward.itemId)];
						}
						GameCanvas.instance.stageScreen.hud.show(itemName+" +"+reward.amount,
								0);   //奖励提示
						// Leaving the scene and switching to state 2 stops further pickup checks,
						// and drawAll now shows its label.
						Scene.instance.removeActor(reward);
						reward.state = 2;
					}
				}
			}
		}
	}
	public static void spawn(short spawnArgs[], int posX, int posY,
			boolean isRealTimeSpawn){
		// 创建物品精灵
		SpawnTask move = new SpawnTask(spawnArgs, posX, posY, isRealTimeSpawn);
		ObjectPool.getInstance().enqueue(move);
	}

	public static void flushPending(){
		synchronized(rewardLock){
			if(pendingRewards.size() > 0){
				for(int i = 0; i < pendingRewards.size(); ++i){
					FloatingReward reward = (FloatingReward)pendingRewards.elementAt(i);
					// Each moved reward is in state 1 when built by the constructor, so updateAll
					// starts testing it for pickup.
					activeRewards.addElement(reward);
					// 添加到渲染队列
					Scene.instance.addActor(reward);
				}
				pendingRewards.removeAllElements();
			}
		}
	}

	public static void reset(){
		// Replaces both lists without taking rewardLock; rewards still queued are dropped.
		activeRewards = new Vector();
		pendingRewards = new Vector();
	}

	private boolean isInState(byte state){
		if(this.state == state)
			return true;
		return false;
	}

	static void queuePending(FloatingReward reward){
		synchronized (rewardLock) {
			pendingRewards.addElement(reward);
		}
	}

}
