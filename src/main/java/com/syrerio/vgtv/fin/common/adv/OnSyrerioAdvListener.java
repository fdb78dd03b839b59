/*
 * Declares eight callbacks: shown and completion events for pre, pause and corner ads, a corner
 * action with a start flag, and a player banner request.
 */
package com.syrerio.vgtv.fin.common.adv;

public interface OnSyrerioAdvListener {
	
	public void onPreAdvShown();
	public void onPreAdvCompletion();
	public void onPauseAdvShown();
	public void onPauseAdvCompletion();
	public void onCornerAdvShown();
	public void onCornerAdvAction(boolean start);
	public void onCornerAdvCompletion();
	public void showPlayerBanner(int flag, String url);

}
