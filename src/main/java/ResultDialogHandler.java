/**
 * Turns a result code, sub-code and message into a prompt or an alert. Result 0 covers login and
 * profile outcomes with type 3 prompts; result 2 covers verification outcomes with type 6 retry
 * prompts. Every message, handled or not, is then written to ReportLog.
 */
final class ResultDialogHandler implements StatusCallback
{

	public final void onResult(byte resultCode, byte subCode, String message)
	{
		if (resultCode == 0)
		{
			if (subCode == 1)
			{
				OverlayManager.show(message + "，是否马上登录？", (byte) 3);
			}
			else if (subCode == 2)
			{
				OverlayManager.show(message + "，" + "是否现在去完善个人资料？", (byte) 3);
			}
			else if (subCode == 0)
			{
				// Sub-code 0 switches to the loading screen before showing the alert.
				GameCanvas.instance.enterLoadingScreen();
				OverlayManager.showAlert(message);
			}
			else
			{
				OverlayManager.showAlert(message);
			}
		}
		else if (resultCode == 2)
		{
			if (subCode == 0)
			{
				DialogManager.show(message);
				OverlayManager.showAlert("恭喜您成功通过验证！请尽情享受游戏的乐趣吧！（丧尸危机2官方论坛：wap.gameforum.example）");
			}
			else if (subCode == 4)
			{
				OverlayManager.show(message + "，是否重试？", (byte) 6);
			}
			else if (subCode == 5)
			{
				OverlayManager.show("拒绝联网，验证失败，重新验证如果无法联网，要重新启动游戏尝试验证，是否重试？", (byte) 6);
			}
			else
			{
				OverlayManager.show(message + "是否重试？", (byte) 6);
			}

		}
		ReportLog.write(message);
		return;
	}
}
