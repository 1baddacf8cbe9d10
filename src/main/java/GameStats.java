/**
 * Keeps per-run statistics for two tracked modes. getMode turns Game.isMode(2) into mode 1
 * (regular: kills per enemy type, hp and coin counters) and Game.isMode(1) into mode 2 (race: low
 * and high speed scores plus zombies), else 0. start stamps the start time, restart zeroes the
 * score for a retry and clear wipes the counters. buildReport formats the numbers as lines, hands
 * them to ReportLog and returns them. total is a running sum of enemy scores in mode 1 and is
 * recomputed from the race counters in mode 2.
 */
public final class GameStats {

	private static int total;//总分
	private static long startTime;//开始时间
	private static short reliveCount;//复活的次数
	
	//常规数据
	private static short[] killCounts;
	private static short bonusHp;
	public static int damageHp;
	public static int recoverHp;
	public static int buyCoin;
	public static int getCoin;
		
	//竞速数据
	private static int lowSpeedScore;
	private static int highSpeedScore;
	
	//生存数据
	private static int zombieKills;

	/***
	 * 记录游戏开始时数据
	 */
	public static void start(){
		if(getMode() == 1){
			// In mode 0 nothing is recorded, not even the start time.
			killCounts = new short[SoundConfig.enemyIds.length];
			startTime = System.currentTimeMillis();
		}else if(getMode() == 2){
			startTime = System.currentTimeMillis();
		}
	}

	/***
	 * 记录游戏重来时数据
	 */
	public static void restart(){
		total = 0;
		if(getMode() == 1){
			killCounts = new short[SoundConfig.enemyIds.length];
			Game.player.resetStats();
		}else if(getMode() == 2){
			GameStats.lowSpeedScore = 0;
			GameStats.highSpeedScore = 0;
			GameStats.zombieKills = 0;
		}
	}
	
	/***
	 * 清空数据
	 */
	public static void clear(){
		total = 0;
		startTime = 0;
		reliveCount = 0;
		// Only the current mode's counters are reset; total, startTime and reliveCount are reset
		// in every mode.
		if(getMode() == 1){
			killCounts = null;
			GameStats.bonusHp = 0;
			GameStats.damageHp = 0;
			GameStats.recoverHp = 0;
			GameStats.buyCoin = 0;
			GameStats.getCoin = 0;
		}else if(getMode() == 2){
			GameStats.lowSpeedScore = 0;
			GameStats.highSpeedScore = 0;
			GameStats.zombieKills = 0;
		}
	}
	
	/***
	 * 记录杀敌
	 */
	public static void recordKill(short zombieId){
		// Needs killCounts allocated first by start or restart in mode 1; adds the enemy's score
		// to total and bumps its counter.
		short index = SoundConfig.indexOf(SoundConfig.enemyIds, zombieId);
		total += SoundConfig.enemyScores[index];
		killCounts[index]++;
	}
	
	public static void addBonusHp(){
		// Each call adds 20 to a short field.
		bonusHp += 20;
	}
	
	public static short getBonusHp(){
		return bonusHp;
	}
	
	/***
	 * 增加竞速分数
	 * @param isHigh true:高速  false:低速
	 */
	public static void addSpeedScore(boolean isHigh,int score){
		if(isHigh){
			GameStats.highSpeedScore += score;
		}else{
			GameStats.lowSpeedScore += score;
		}
		// Speed scores count in whole units of 15, high speed weighted three times; e.g. low 40,
		// high 50 and 2 zombies give 2 + 3*3 + 2 = 13.
		total = ( GameStats.lowSpeedScore / 15 + (GameStats.highSpeedScore / 15) * 3 + GameStats.zombieKills);
	}
	
	/***
	 * 增加生存的僵尸个数
	 */
	public static void addZombieKills(int count){
		GameStats.zombieKills += count;
		// Same formula as addSpeedScore, so total stays current whichever counter changed.
		total = ( GameStats.lowSpeedScore / 15 + (GameStats.highSpeedScore / 15) * 3 + GameStats.zombieKills);
	}
	
	/***
	 * 获取总分
	 */
	public static int getTotal(){
		return total;
	}
	
	public static void addRelive(){
		reliveCount++;
	}
	
	public static long getStartTime(){
		return startTime;
	}
	
	/**
	 * This class's numbering swaps Game's: Game mode 2 becomes 1 and Game mode 1 becomes 2.
	 */
	public static int getMode(){
		int type = 0;
		if(Game.isMode(2)){
			type = 1; 		//常规
		}else if(Game.isMode(1)){
			type = 2; 		//竞速
		}
		return type;
	}
	
	public static String buildReport(){
		StringBuffer report = new StringBuffer();
		if(getMode() == 1){
			//摧毁数量
			report.append("data:\r\n");
    		// Rows between "data:" and "dataEnd" are tab-separated id, name, score and kill count,
    		// only for enemies killed at least once.
    		for (int i = 0; killCounts != null && i < killCounts.length; i++) {
				if(killCounts[i] > 0){
					report.append(SoundConfig.enemyIds[i]).append("\t");
					report.append(SoundConfig.enemyNames[i]).append("\t");
					report.append(SoundConfig.enemyScores[i]).append("\t");
					report.append(killCounts[i]);
					report.append("\r\n");
				}
			}
    		report.append("dataEnd\r\n");
			report.append("relive=").append(reliveCount).append("\r\n");
			
			report.append("startTime=").append(ArrayUtil.formatTime(startTime)).append("\r\n");//开始时间
			report.append("endTime=").append(ArrayUtil.now()).append("\r\n");//结束时间

			// Written as hp[1], a slash, then hp[0].
			report.append("curHp=").append(Game.player.hp[1]).append("/").append(Game.player.hp[0]).append("\r\n");//血量
			
			report.append("damageHp=").append(GameStats.damageHp).append("\r\n");
			report.append("recoverHp=").append(GameStats.recoverHp).append("\r\n");
			report.append("buycoin=").append(GameStats.buyCoin).append("\r\n");
			report.append("getcoin=").append(GameStats.getCoin).append("\r\n");
			
			StringBuffer bulletData = new StringBuffer();
			for (int i = 0; Game.weapons != null && i < Game.weapons.length; i++) {
				// Weapons of type 1 are left out; the rest become "id,level,damage,ammo" entries
				// joined by "|".
				if(Game.weapons[i].type == 1){
					continue;
				}
				Weapon bullet = Game.weapons[i];
				if(bulletData.length() > 0){
					bulletData.append("|");
				}
				bulletData.append(bullet.id).append(",");
				bulletData.append(bullet.getLevel()).append(",");
				bulletData.append(bullet.damage).append(",");
				bulletData.append(bullet.ammo);
			}
			report.append("bulletData=").append(bulletData.toString()).append("\r\n");
			
			StringBuffer itemData = new StringBuffer();
			for (int i = 0; Game.items != null && i < Game.items.length; i++) {
				// Each item is looked up by the id in items[i][0] and written as "name,count" with
				// the count from items[i][1].
				short index = SoundConfig.indexOf(SoundConfig.itemIds, Game.items[i][0]);
				if(itemData.length() > 0){
					itemData.append("|");
				}
				itemData.append(SoundConfig.itemNames[index]).append(",");
				itemData.append(Game.items[i][1]);
			}
			report.append("itemData=").append(itemData.toString()).append("\r\n");
			
			
		}else if(getMode() == 2){
			report.append("data:\r\n");
			// Three fixed rows in the same column layout: category, label, weight (1, 3, 1 as in
			// the total formula) and value, with speed scores already divided by 15.
			report.append(1).append("\t");
			report.append("低速").append("\t");
			report.append(1).append("\t");
			report.append(lowSpeedScore/15).append("\r\n");
			
			report.append(2).append("\t");
			report.append("高速").append("\t");
			report.append(3).append("\t");
			report.append(highSpeedScore/15).append("\r\n");
			
			report.append(3).append("\t");
			report.append("丧尸").append("\t");
			report.append(1).append("\t");
			report.append(zombieKills).append("\r\n");
			report.append("dataEnd\r\n");
			
			report.append("relive=").append(reliveCount).append("\r\n");
			report.append("startTime=").append(ArrayUtil.formatTime(startTime)).append("\r\n");//开始时间
			report.append("endTime=").append(ArrayUtil.now()).append("\r\n");//结束时间
		}
		
		// In mode 0 the report is empty apart from nothing appended, yet it is still written and
		// returned.
		ReportLog.write(report.toString());
		return report.toString();
	}
	
}
