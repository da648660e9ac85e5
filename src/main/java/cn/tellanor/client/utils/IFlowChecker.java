/*
 * Callback that delivers one yes-or-no result on whether the flow is enough.
 */
package cn.tellanor.client.utils;

public interface IFlowChecker {
	void onResult(boolean enoughFlow);
}
