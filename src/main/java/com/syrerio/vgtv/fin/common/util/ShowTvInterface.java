/*
 * One-method callback contract: implementers supply showTv(), which is called with no arguments.
 */
package com.syrerio.vgtv.fin.common.util;

public interface ShowTvInterface{
	public void showTv();

}
