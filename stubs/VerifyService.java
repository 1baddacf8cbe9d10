/**
 * STAND-IN for the online verification and sign-in server (a licence server), which cannot be
 * reached here. It always refuses, through StatusCallback.onResult, and contacts no address.
 */
public final class VerifyService {
    public static void verify(StatusCallback callback) {
        callback.onResult((byte) 2, (byte) 4, "验证失败，服务器拒绝");
    }

    public static void login(StatusCallback callback) {
        callback.onResult((byte) 2, (byte) 3, "登录失败，服务器拒绝");
    }
}
