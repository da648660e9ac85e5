/*
 * Callback pair: success carries a result code, a message and an untyped result, and failure
 * carries the exception.
 */
package cn.tellanor.client.activities;

/**
 * 后台请求的回调, 在主线程调用; result 为 ApiResult
 */
public interface RequestCallback {
	void onSuccess(int resultCode, String msg, Object result);

	void onError(Exception exception);
}
