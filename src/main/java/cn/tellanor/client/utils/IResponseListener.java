/*
 * Envelope-level callback that HttpRequestTask invokes after it parses the server reply.
 */
package cn.tellanor.client.utils;

/**
 * HttpRequestTask 的应答: c == 0 时得到 data 的 JSON 文本, 否则得到错误码和说明 (网络错误为 -1)
 */
public interface IResponseListener {
	void onSuccess(String result);

	void onFail(int errorNo, String strMsg);
}
