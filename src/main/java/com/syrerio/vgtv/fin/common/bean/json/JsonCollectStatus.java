/*
 * Carries one integer code, which is 0 until setCode is called.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonCollectStatus {
	int code;

	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
