/**
 * Base for payment requests: each constructor call sets the static host and URL strings, which all
 * instances share and package code reads through the getters, and subclasses receive outcomes
 * through onPayResult.
 */
public abstract class PayRequest {
    private static String fullUrl;
    private static String payUrl;
    private static String host;
    Listener listener;

    boolean pending;

    public PayRequest() {
        host = "wap.example";
        payUrl = "http://10.0.0.172:80/payServer.do";
        fullUrl = "http://" + host + "/payServer.do";
    }

    static String getFullUrl() {
        return fullUrl;
    }

    static String getPayUrl() {
        return payUrl;
    }

    static String getHost() {
        return host;
    }
    // 定义抽象方法
    public abstract void onPayResult(int order, int code, String message);
}
