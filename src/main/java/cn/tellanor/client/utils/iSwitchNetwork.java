/*
 * Callback pair for network events: one call for a network change and one for a switch.
 */
package cn.tellanor.client.utils;

/**
 * 网络切换回调
 */
public interface iSwitchNetwork {

	void onNetworkChanged();

	void onSwitch();
}
