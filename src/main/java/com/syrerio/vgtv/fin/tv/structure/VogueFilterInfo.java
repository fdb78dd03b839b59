/*
 * Pairs a list of filter condition values with a list of filter results, both given by the
 * constructor or setters and possibly null; isFiltered tells whether any condition is set.
 */
package com.syrerio.vgtv.fin.tv.structure;

import java.util.List;

public class VogueFilterInfo {
	
	private int mFirstCondition = -1;
	private int mSecondCondition = -1;
	private int mThirdCondition = -1;
	
	private List<VogueFilterResultInfo> mFilterResults = null;
	private List<Integer> mConditionsList = null;

	public VogueFilterInfo() {
		this(null, null);
	}
	
	public VogueFilterInfo(final List<Integer> conditionsList, 
				final List<VogueFilterResultInfo> results) {

		this.mConditionsList = conditionsList;
		this.mFilterResults = results;
	}
	
	public void setFilterCondition(final List<Integer> conditionsList) {
		this.mConditionsList = conditionsList;
	}
	
	public List<Integer> getConditionsList() {
		return mConditionsList;
	}
	
	public void setFilretResult(final List<VogueFilterResultInfo> results) {
		this.mFilterResults = results;
	}
	
	public List<VogueFilterResultInfo> getFilterResult() {
		return mFilterResults;
	}
	
	/**
	 * A condition counts as set when it is above -1, so -1 marks an unset slot; a null or empty
	 * list, or one like [-1, -1, -1], gives false, while [-1, 2, -1] gives true.
	 */
	public boolean isFiltered() {
		boolean filtered = false;
		
		if (null != mConditionsList) {
			
			final int size = mConditionsList.size();
			
			for (int i = 0; i < size; i++) {
				if (mConditionsList.get(i) > -1) {
					filtered = true;
					break;
				}
			}
		}
		
		return filtered;
	}
}
