import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the SMS billing service, which cannot be reached here. It builds the SmsOrder and
 * the PayRequest as the real service would, sends nothing and answers unpaid: onPayResult reports
 * failure and the listener gets onSelect(1). Only a test's own call may set paid.
 */
public final class SmsPayment {
    /** Set only by tests: the next payments answer paid. */
    static boolean paid;

    SmsOrder lastOrder;

    public final void pay(MIDlet midlet, String content, String appId, String channelId, int orderCode, int price, String appName, String phone, final Listener listener) {
        SmsOrder order = new SmsOrder();
        order.setChargeContent(content + appId + "|" + channelId + "|" + orderCode);
        order.setChargeCount(1);
        order.setChargeUnitPrice(price);
        order.setChargeTip(appName);
        order.setFreeNumber(phone);
        order.setTimestamp(System.currentTimeMillis());
        this.lastOrder = order;
        PayRequest request = new PayRequest() {
            public void onPayResult(int orderId, int code, String message) {
                if (code == 0) {
                    this.listener.onCancel();
                    this.listener.onSelect(0);
                } else {
                    this.listener.onSelect(1);
                }
            }
        };
        request.listener = listener;
        request.pending = true;
        order.setSent(paid);
        if (!paid) {
            order.setFailCount(order.getFailCount() + 1);
        }
        request.pending = false;
        request.onPayResult(orderCode, paid ? 0 : 1, paid ? "支付成功" : "支付失败");
    }
}
