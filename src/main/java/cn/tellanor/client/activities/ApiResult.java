/*
 * Read-only holder for one server reply: status code c (only 0 counts as success), message exp and
 * a typed payload.
 */
package cn.tellanor.client.activities;

/**
 * 服务器应答 {"c":0,"exp":"","data":...}
 */
public class ApiResult<T> {
	private int c;
	private String exp;
	private T data;

	public ApiResult(int c, String exp, T data) {
		this.c = c;
		this.exp = exp;
		this.data = data;
	}

	public boolean isSuccess() {
		return c == 0;
	}

	public int getCode() {
		return c;
	}

	public String getExp() {
		return exp;
	}

	public T getData() {
		return data;
	}
}
