/*
 * Maps each recognized Chinese voice-command phrase to a numeric string code from "1" to "13" and
 * any other phrase to an empty string; a null msg throws NullPointerException.
 */
package com.syrerio.vgtv.fin.common.xunfei;

public class SpeechUitl {

	public static String getSpeechCode(String msg) {
		switch (msg) {
		case "启动菜单":
			return "1";

		case "关闭菜单":
			return "2";

		case "暂停播放":
			return "3";

		case "继续播放":
			return "4";

		case "音量加":
			return "5";

		case "音量减":
			return "6";

		case "亮度加":
			return "7";

		case "亮度减":
			return "8";

		case "快退":
			return "9";

		case "快进":
			return "10";
			
		case "播放下部":
			return "11";
			
		case "播放上部":
			return "12";
			
		case "关闭语音":
			return "13";

		default:
			return "";

		}
	
	}

}
