/*
 * Carries a response made of an integer status, a message, an update time string and a
 * JsonDatasArAudioContent payload. Each part has its own setter and getter.
 */
package com.syrerio.vgtv.fin.common.bean.json;

public class JsonGetArAudioContent {
	protected int status;
	protected String msg;
	/**
	 * Unlike the protected fields around it, this field has package access, so subclasses outside
	 * this package cannot reach it directly.
	 */
	JsonDatasArAudioContent datas;
	protected String updateTime;
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}
	
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
	public void setDatas(JsonDatasArAudioContent datas) {
		this.datas = datas;
	}
	public JsonDatasArAudioContent getDatas() {
		return datas;
	}
	
	/**
	 * Prints status, msg and datas only, so updateTime never appears in the output.
	 */
	@Override
	public String toString() {
		return "JsonGetHotelRanksList[status=" + status + ", msg=" + msg
				+ ", datas=" + datas + "]";
	}
}
