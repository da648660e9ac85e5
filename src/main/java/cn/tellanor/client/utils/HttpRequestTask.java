/*
 * Sends form-encoded POST requests with HttpURLConnection on an AsyncTask background thread and
 * delivers the reply on the main thread. Each instance carries one of two listeners, fixed by its
 * constructor. A HttpResponseListener receives the raw body. An IResponseListener receives the
 * parsed "c"/"exp"/"data" envelope. doInBackground records any IOException text in error, and
 * onPostExecute reads it, because AsyncTask orders those two calls.
 */
package cn.tellanor.client.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.tellanor.client.R;
import net.tsz.afinal.http.AjaxParams;

/**
 * 以表单 POST 请求服务器, 应答 {"c":0,"exp":"","data":...}
 */
public class HttpRequestTask extends AsyncTask<Void, Void, String> {

	/** 得到完整的应答 (仅在 HTTP 请求成功时) */
	public interface HttpResponseListener {
		/**
		 * Called only with a non-null body; network or HTTP failures produce no callback at all
		 * for this listener.
		 */
		void onSucceed(String result);
	}

	private Context context;
	private String url;
	private AjaxParams params;
	private boolean showProgress;
	private IResponseListener responseListener;
	private HttpResponseListener httpResponseListener;
	private ProgressDialog progressDialog;
	/**
	 * Exception text written by doInBackground; onPostExecute reports it only when the result is
	 * null.
	 */
	private String error;

	public HttpRequestTask(Context context, String url, AjaxParams params, boolean showProgress,
			IResponseListener listener) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.showProgress = showProgress;
		this.responseListener = listener;
	}

	public HttpRequestTask(Context context, String url, AjaxParams params, boolean showProgress,
			HttpResponseListener listener) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.showProgress = showProgress;
		this.httpResponseListener = listener;
	}

	/**
	 * Blocking and static, so it must run off the main thread; the connect timeout is 10 s and the
	 * read timeout is 30 s.
	 */
	public static String post(String url, AjaxParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getParamString().getBytes("UTF-8"));
			out.close();
			// Any status but 200, such as 302 or 500, becomes an IOException whose message is
			// "HTTP 500".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected void onPreExecute() {
		// ProgressDialog needs an Activity window, so an application context gets no dialog; the
		// final false makes it non-cancelable.
		if (showProgress && context instanceof Activity) {
			progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading_tips), true, false);
		}
	}

	@Override
	protected String doInBackground(Void... args) {
		try {
			return post(url, params);
		} catch (IOException e) {
			error = e.toString();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The raw listener takes precedence; a task built with it never parses the envelope.
		if (httpResponseListener != null) {
			if (result != null) {
				httpResponseListener.onSucceed(result);
			}
			return;
		}
		if (responseListener == null) {
			return;
		}
		// A null result only comes from a caught IOException, which is reported with code -1.
		if (result == null) {
			responseListener.onFail(-1, error);
			return;
		}
		int code;
		String data;
		String exp;
		try {
			JSONObject object = new JSONObject(result);
			// If "c" is missing or not an int, getInt throws, and the JSONException is reported as
			// code -1.
			code = object.getInt("c");
			exp = object.optString("exp");
			Object value = object.opt("data");
			// A missing or JSON-null "data" becomes ""; otherwise the nested value's text is
			// passed on, so {"c":0,"data":{"count":3}} yields {"count":3}.
			data = (value == null || value == JSONObject.NULL) ? "" : value.toString();
		} catch (JSONException e) {
			responseListener.onFail(-1, e.toString());
			return;
		}
		if (code == 0) {
			responseListener.onSuccess(data);
		} else {
			responseListener.onFail(code, exp);
		}
	}
}
