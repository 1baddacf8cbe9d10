/**
 * Plain holder for one SMS charge order. It carries a free number and text, the charge number,
 * text, message count, unit price and prompt, plus a sent flag, sent and failure counters and a
 * timestamp. Each getter and setter reads or stores its field directly, with no checks. toString
 * prints the free and charge fields as labelled lines and leaves out the sent flag, the counters
 * and the timestamp.
 */
public final class SmsOrder {

    /**
     * String fields start empty, so toString shows blanks rather than "null" unless a setter
     * stores null.
     */
    private String freeNumber = "";
    
    private String freeContent = "";
    
    private String chargeNumber = "";
    
    private String chargeContent = "";
    
    private String chargeTip = "";
    
    /**
     * Number of charge messages; toString prints it just before chargeUnitPrice.
     */
    private int chargeCount;
    
    private int chargeUnitPrice;
    
    private boolean sent;
    
    /**
     * Both counters start at 0 and change only through their setters.
     */
    private int sentCount = 0;
    
    private int failCount = 0;
    
    private long timestamp;
    
    public int getChargeCount(){
    	
        return chargeCount;
    }
    
    public String getChargeContent(){
        return chargeContent;
    }
    
    public String getChargeNumber(){
        return chargeNumber;
    }
    
    public int getChargeUnitPrice(){
        return chargeUnitPrice;
    }
    
    public String getFreeContent(){
        return freeContent;
    }
    
    public String getFreeNumber(){
        return freeNumber;
    }
    
    public String getChargeTip(){
    	
    	return chargeTip;
    }
    
    public void setFreeNumber(String freeNumber){
        this.freeNumber = freeNumber;
    }
    
    public void setFreeContent(String freeContent){
        this.freeContent = freeContent;
    }
    
    public void setChargeNumber(String chargeNumber){
        this.chargeNumber = chargeNumber;
    }
    
    public void setChargeUnitPrice(int chargeUnitPrice){
        this.chargeUnitPrice = chargeUnitPrice;
    }
    
    public void setChargeContent(String chargeContent){
        this.chargeContent = chargeContent;
    }
    
    public void setChargeCount(int chargeCount){
        this.chargeCount = chargeCount;
    }
    
    public void setChargeTip(String chargeTip){
    	this.chargeTip = chargeTip;
    }
    
    public boolean isSent(){
    	
    	return sent;
    }
    
    public void setSent(boolean sent){
    	
    	this.sent = sent;
    }
    
    public int getSentCount(){
    	
    	return sentCount;
    }
    
    public void setSentCount(int sentCount){
    	
    	this.sentCount = sentCount;
    }
    
    public int getFailCount(){
    	
    	return failCount;
    }
    
    public void setFailCount(int failCount){
    	
    	this.failCount = failCount;
    }
    
    public long getTimestamp(){
    	
    	return timestamp;
    }
    
    public void setTimestamp(long timestamp){
    	
    	this.timestamp = timestamp;
    }
    
    /**
     * Each line is built in its own StringBuffer and appended in a fixed order; the tip line ends
     * with an extra blank line.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("免费号码:").append(freeNumber).append("\n").toString())
           .append(new StringBuffer("免费内容:").append(freeContent).append("\n").toString())
           .append(new StringBuffer("收费号码:").append(chargeNumber).append("\n").toString())
           .append(new StringBuffer("收费内容:").append(chargeContent).append("\n").toString())
           .append(new StringBuffer("收费条数:").append(chargeCount).append("\n").toString())
           .append(new StringBuffer("收费单价:").append(chargeUnitPrice).append("\n").toString())
           .append(new StringBuffer("收费提示语:").append(chargeTip).append("\n\n").toString());
        return sb.toString();
    }
    
}
