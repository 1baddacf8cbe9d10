/*
 * Shop screen with three states: 0 shows the menu and current money, 1 forwards painting and keys
 * to a store or upgrade sub screen, and 2 shows a product description and starts an SMS payment
 * with this object as listener. Every product detail is read from SoundConfig arrays at
 * selectedIndex, the position of selectedType in productTypes. onCancel applies a product's effect
 * and onSelect closes with a result message. Mode-0 purchases are kept per save slot in
 * buyRecords. saveArchive writes them with smsRecords under archiveKey, loadArchive reads them
 * back, and applyArchivedPurchases grants them again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends BaseScreen implements ScreenOwner, Listener{

	/**
	 * 0 menu, 1 sub screen, 2 purchase info.
	 */
	private byte state;
	private ListMenu menu;
	private BaseScreen subScreen;
	private TextBox infoBox;
	private int boxX, boxY, boxWidth, boxHeight;

	private static final String archiveKey = AppFlags.rmsNames[0]+"sms";
	/**
	 * Pairs of save slot and product type, appended in mode 0 only.
	 */
	private static byte[][] buyRecords;//购买记录

	//购买信息
    private byte selectedType;			//购买类型
    private byte selectedIndex;			//购买序号
    
	//购买类型
    private static byte TYPE_COIN = 1;
    private static byte TYPE_WEAPON = 2;
    public static byte TYPE_BOMB = 3;
    public static byte TYPE_HEAL = 4;
    public static byte TYPE_SPEED = 5;
    public static byte TYPE_SHIELD = 6;
    public static byte TYPE_AMMO = 7;
    public static byte TYPE_BOOST = 8;
	
	/**
	 * Product types appended on coin purchases; saved and loaded together with buyRecords.
	 */
	public static byte[] smsRecords;		//购买信息
	/**
	 * Set before a purchase triggers a level restart.
	 */
	public static boolean dataDirty;

	public ShopScreen(){
		String[] titles = {"购买金钱","随身商店"};
		// Without the coin shop the first entry is dropped; mode 2 adds the weapon purchase and
		// upgrade entries.
		if(!SoundConfig.coinShopEnabled){
			titles = ArrayUtil.remove(titles, 0);
		}
    	if(Game.isMode(2)){
    		titles = ArrayUtil.append(titles, "购买武器");
    		titles = ArrayUtil.append(titles, "改造武器");
        }
		
		boxX = getMarginX();
		// The money box spans the screen minus the margin on both sides; the menu starts 10 pixels
		// below it, is inset 10 more per side and reaches down to the soft key bar.
		boxWidth = GameCanvas.instance.screenWidth - (boxX << 1);
		boxY = getHeaderBottom()+12;
		boxHeight = 13;

		menu = new ListMenu((byte) 1,getMarginX()+10,boxY+boxHeight+10,GameCanvas.instance.screenWidth - ((getMarginX()+10) << 1),GameCanvas.instance.screenHeight - (boxY+boxHeight+10) - getSoftKeyHeight(),5,ArrayUtil.lineHeight+10,Graphics.HCENTER | Graphics.TOP);
		menu.setItems(titles);
		
		state = 0;

	}
	
	/**
	 * Opens directly on the purchase info for the given type, with no menu built.
	 */
	public ShopScreen(byte type){
		showPurchaseInfo(type);
		state = 2;
	}
	
	public void paint(Graphics g){
		if(state == 0){
			paintBackground(g);
			paintFrame(g, 4);
			g.setColor(0x757776);
			g.fillRect(boxX, boxY, boxWidth, boxHeight);
	        paintMoney(g, Game.money, boxX+10, boxY+boxHeight, Graphics.BOTTOM | Graphics.LEFT);
			menu.paint(g);
			paintSoftKeys(g,(byte) 2);
		}else if(state == 2){
			paintBackground(g);
			paintFrame(g, 4);
			paintTitle(g, "购买信息");
			infoBox.paint(g);
			// The text box is updated on every paint, after drawing.
			infoBox.update();
			paintSoftKeys(g,(byte) 2);
		}else if(state == 1){
			subScreen.paint(g);
		}
	}
	
	public void handleKey(int keyCode){
		if(state == 0)
		{
			// Key 8 or the left soft key confirms the highlighted entry; key 1 or 6 moves the
			// selection.
			if(keyCode == 8 || keyCode == KeyMapper.softLeftAction){
				if(menu.getSelectedText().equals("购买金钱")){
					// The money entry shows TYPE_WEAPON, whose purchase adds 20000 money in
					// applyPurchase.
					showPurchaseInfo(TYPE_WEAPON);
					state = 2;
					return;
				}else if(menu.getSelectedText().equals("随身商店")){
					subScreen = new StoreScreen(3,SoundConfig.portableShopItems);
				}else if(menu.getSelectedText().equals("购买武器")){
					subScreen = new StoreScreen(1,SoundConfig.weaponShopItems);
				}else if(menu.getSelectedText().equals("改造武器")){
					subScreen = new UpgradeScreen();
				}
				
				// The sub screen gets this screen as owner; resetState drops it and returns to the
				// menu.
				subScreen.setOwner(this);
				state = 1;
				return;
			}else if(keyCode == KeyMapper.softRightAction){
				close();
			}else if(keyCode == 1|| keyCode == 6){
				menu.moveSelection(keyCode, true);
			}
		}else if(state == 2)
		{
			if(keyCode == 8 || keyCode == KeyMapper.softLeftAction){
				ShopScreen _t = this;
				// Order code, price (stored as a byte) and description all come from the same
				// product index.
				String _oc = SoundConfig.orderCodes[_t.selectedIndex];
			    byte _p = SoundConfig.prices[_t.selectedIndex];
			    String _m = SoundConfig.productDescriptions[_t.selectedIndex];
			    String orderCode = _oc;
			    int price = _p;
			    String merchandiseName = _m;
			    
			    StringBuffer buf = new StringBuffer();
			    if(merchandiseName.charAt(merchandiseName.length()-1) == '！' || 
			    	  merchandiseName.charAt(merchandiseName.length()-1) == '？' || 
			    	  merchandiseName.charAt(merchandiseName.length()-1) == '，'){
			    	buf.append(merchandiseName);
			    }else{
			    	if(merchandiseName.charAt(merchandiseName.length()-1) == '。'){
			    		buf.append(merchandiseName.substring(0, merchandiseName.length()-1));
			    		buf.append("，");
			    	}else{
			    		buf.append(merchandiseName);
			    		buf.append("，");
			    	}
			    }
			    buf.append("价格").append(price).append("元");
			    buf.toString();
			    // Set before the payment starts. The call gets the description with a trailing
			    // "，", the order code parsed as an int, the price and this screen as listener. A
			    // non-numeric code throws NumberFormatException here.
			    GameCanvas.instance.suppressPause = true;
				SmsPayment orderDispatcher = new SmsPayment();
				orderDispatcher.pay(Main.self, SoundConfig.productDescriptions[_t.selectedIndex] + "，", "YOUR_APP_ID", "YOUR_CHANNEL_ID",
						Integer.parseInt(orderCode), _p, "行尸走肉", "13000000000", _t);
				return;
			}else if(keyCode == KeyMapper.softRightAction){
				// Declining reports a failure through onSelect with a nonzero result.
				onSelect(1);
			}
		}else if(state == 1){
			subScreen.handleKey(keyCode);
		}
	}

	public void resetState(){
		subScreen = null;
		state = 0;
	}
	
	private void showPurchaseInfo(byte type){
    	StringBuffer str = new StringBuffer();
   		selectedType = type;
    	// Every per-product array in SoundConfig is indexed by this position.
    	selectedIndex = (byte) SoundConfig.indexOf(SoundConfig.productTypes, selectedType);
        str.append(SoundConfig.productDescriptions[selectedIndex]).append("，点击确认进入购买界面。");
				
		// Built once and reused; clear empties it before each new text.
		if(infoBox == null){
			byte bottomHeight = getContentTop();
			int boxWidth = GameCanvas.instance.screenWidth - 20;
			int boxY = GameCanvas.instance.screenHeight - bottomHeight - (getSoftKeyHeight() + 3) - 5;
			
    		infoBox = new TextBox((byte) 1, 
			 		 10, bottomHeight, 
			 		 boxWidth, boxY, 
    				 5);
		}
		
    	infoBox.clear();
    	infoBox.setText(str.toString(), null, 20, 0xFFFFFF);
	}
	
	public void onCancel() {
    	byte info = selectedType;
    	if(info == TYPE_COIN){
    		// Coin purchases are remembered in smsRecords.
    		smsRecords = ArrayUtil.append(smsRecords, info);
    	}else if(info == TYPE_WEAPON){
    		//在applyPurchase中处理
    	}else if(info == TYPE_BOMB || info == TYPE_AMMO || info == TYPE_BOOST){
    		
    		// Bomb, ammo and boost purchases continue play. A running stage resumes, otherwise the
    		// level restarts from load step 0 with dataDirty set. In Game modes 2 or 1 this also
    		// counts as a relive and resets the run statistics.
    		if(StageScreen.isRunning()){
    			StageScreen.resume();
    		}else{
    			dataDirty = true;
    			Level.restart();
    			GameCanvas.instance.stageScreen.loadStep = 0;
            }
			
    		if(Game.isMode(2) || Game.isMode(1)){
	    		GameStats.addRelive();
	    		GameStats.restart();
	    	} 
    		
    	}else if(info == TYPE_HEAL){
    		Game.heal(4);
    	}else if(info == TYPE_SPEED){
    		Game.activateBuff((byte) 2);
    	}else if(info == TYPE_SHIELD){
    		Game.activateBuff((byte) 1);
    	}
    	
    	//保存购买信息
    	if(Game.isMode(0) && (info == TYPE_COIN || info == TYPE_WEAPON || info == TYPE_BOMB )){
    		buyRecords = ArrayUtil.append(buyRecords, new byte[]{Game.saveSlot, info});
    	}
    	// Every purchase path ends with a save, whether or not applyPurchase grants anything.
    	applyPurchase(info);   	
    	saveArchive();
	}
	
	public void onSelect(int chapterId) {
		boolean isMoneyTransaction = false;
		// The weapon type returns to the menu; every other listed type closes the screen.
		if(selectedType == TYPE_COIN){
			close();
			isMoneyTransaction = true;
    	}else if(selectedType == TYPE_WEAPON){
    		state = 0;
    	}else if(selectedType == TYPE_BOMB){
    		close();
    	}else if(selectedType == TYPE_HEAL){
    		close();
    	}else if(selectedType == TYPE_SPEED){
    		close();
    	}else if(selectedType == TYPE_SHIELD){
    		close();
    	}else if(selectedType == TYPE_AMMO){
    		close();
    	}else if(selectedType == TYPE_BOOST){
    		close();
    	}
		// A result of 0 shows the product's success message, anything else "购买失败".
		String msg = ( chapterId == 0) ? SoundConfig.successMessages[selectedIndex] : "购买失败";

		if(isMoneyTransaction){
			  DialogManager.show(msg);
		}else{
		      DialogManager.show(msg);
		}
	}
	
	/***
	 * 初始化购买信息
	 */
	private static void applyPurchase(byte info) {
		// Coin adds 3000 money and weapon 20000, also counted as bought coins in Game mode 2. Bomb
		// gives one of item 4, 100 of item 5 and 1000 money. Other types grant nothing here.
		if(info == TYPE_COIN){
    		Game.money += 3000;
    	}else if(info == TYPE_WEAPON){
    		Game.money += 20000;
    		if(Game.isMode(2)){
    			GameStats.buyCoin += 20000;
    		}
    	}else if(info == TYPE_BOMB){
    		Inventory.add(4, 1);
    		Inventory.add(5, 100);
    		Game.money += 1000;
    	}
	}
	
	/***
	 * 将存档中的购买记录重新添加到背包中
	 */
	public static void applyArchivedPurchases(){
		for (int i = 0; buyRecords != null && i < buyRecords.length; i++) {
			// Only records of the current save slot are granted, each once per call.
			if(buyRecords[i][0] == Game.saveSlot){
				applyPurchase(buyRecords[i][1]);
			}
		}
		System.out.println("添加当前使用存档下购买记录的相关物品");
	}
	
	/***
	 * 清除存档中的购买记录
	 */
	public static void clearArchive(){
		for (int i = 0; buyRecords != null && i < buyRecords.length;) {
			// The index advances only when nothing was removed, since removal shifts the next
			// record into position i.
			if(buyRecords[i][0] == Game.saveSlot){
				buyRecords = ArrayUtil.remove(buyRecords, i);
			}else{
				i++;
			}
		}
		saveArchive();
		System.out.println("清除当前使用存档下购买记录");
	}
	
	/***
	 * 保存购买信息
	 */
	private static void saveArchive() {
		try {
			System.out.println("------Sms 存档-------");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			
			//1.保存购买状态
			Game.writeByte(out,(byte) (smsRecords!=null?smsRecords.length:0), "Sms");
			for (int i = 0; smsRecords != null && i < smsRecords.length; i++) {
				Game.writeByte(out,smsRecords[i], "Sms");
			}
			
			//2.保存购买记录
			Game.writeShort(out,(short) (buyRecords!=null?buyRecords.length:0), "buyRecord");
			for (int i = 0; buyRecords != null && i < buyRecords.length; i++) {
				Game.writeByte(out,buyRecords[i][0], "buyRecord");
				Game.writeByte(out,buyRecords[i][1], "buyRecord");
			}
			
			byte[] data = baos.toByteArray();
			if(data != null){
				Game.saveRecord(archiveKey, data);
				
				System.out.println("------存档完成,数据长度 : " + data.length + "------");
			}else{
				System.out.println("获取存储数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/***
	 * 取存档信息 得到购买信息
	 */
	public static void loadArchive() {
		try {
			System.out.println("------Sms 取挡-------");
			byte[] data = Game.loadRecord(archiveKey);
			// With no stored data both arrays keep their current values.
			if(data != null){
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream in = new DataInputStream(bais);
				
				//1.读取购买状态
				smsRecords = new byte[Game.readByte(in, "Sms")];
				for (int i = 0; i < smsRecords.length; i++) {
					smsRecords[i] = Game.readByte(in, "Sms");
				}
				
				//2.读取购买记录
				buyRecords = new byte[Game.readShort(in, "buyRecord")][2];
				for (int i = 0; i < buyRecords.length; i++) {
					buyRecords[i][0] = Game.readByte(in, "buyRecord");
					buyRecords[i][1] = Game.readByte(in, "buyRecord");
				}
				System.out.println("------取挡完成,数据长度 : " + data.length + "------");
			}else{
				System.out.println("读取存档数据失败,数据为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    
}
