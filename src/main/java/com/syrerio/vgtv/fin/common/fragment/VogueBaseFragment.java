/*
 * Defers a subclass's data load until the fragment is both visible and past onActivityCreated. A
 * visibility hint that arrives earlier only sets a flag, and onResume later calls lazyLoad if the
 * fragment is visible then. Hints that arrive after that go through requestData, which checks the
 * same two conditions.
 */
package com.syrerio.vgtv.fin.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * 支持懒加载数据的Fragment
 * 添加Fragment时，需要实现{@link #lazyLoad()}
 *
 */
public abstract class VogueBaseFragment extends Fragment {
	/**
	 * Fragment的视图是否已初始化完成
	 */
	private boolean isViewInitFinished;
	/**
	 * Set when the fragment became visible before its view was ready. The first onResume that
	 * finds the fragment visible clears it, so the deferred load runs only once.
	 */
	private boolean mRequestDataAfterResume = false;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isViewInitFinished = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			if (isViewInitFinished) {
				requestData(isVisibleToUser);
			} else {
				Log.w("VogueBaseFragment", "setUserVisibleHint: fragment visible flag set but not attached yet, just query data after resume.");
				mRequestDataAfterResume = true;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mRequestDataAfterResume && this.isVisible()) {
			mRequestDataAfterResume = false;
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
	/**
	 * 请求Fragment加载数据
	 * 仅在视图已初始化且对用户可见时调用{@link #lazyLoad()}
	 */
	public void requestData(boolean isVisibleToUser) {
		if (isViewInitFinished && isVisibleToUser) {
			lazyLoad();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}
	protected void onInvisible() {
	}
}
