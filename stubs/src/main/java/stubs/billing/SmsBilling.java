package stubs.billing;

import android.content.Context;

/**
 * 短信计费 SDK 的替身 (stand-in for the operator SMS billing service): 不发短信, 总是答复未支付.
 * 只有测试自己调用 setPaidForTest(true) 时才答复已支付.
 */
public class SmsBilling {
	private static boolean paidForTest;

	/** 按 rmb (分) 计费, 返回是否已支付 */
	public static boolean pay(Context context, int rmb) {
		return paidForTest;
	}

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}
}
