package com.daltaria.xiaoxin.util;

import com.daltaria.xiaoxin.manager.AlertDialogManager;

/**
 * 发送名片等到聊天前的确认框：提示文字和取消、确定两个按钮。同一时间只记住最后创建的一个
 */
public class CustomMsgDialog extends AlertDialogManager {

	private static CustomMsgDialog alertMsgManager = null;

	/**
	 * Created lazily without locking, so use it only from the main thread.
	 */
	public static CustomMsgDialog getInstance() {
		if (alertMsgManager == null) {
			alertMsgManager = new CustomMsgDialog();
		}
		return alertMsgManager;
	}
}
