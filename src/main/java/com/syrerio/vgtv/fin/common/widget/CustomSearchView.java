/*
 * A search bar compound view that inflates layout_search_title into itself, finds the back area,
 * search icon, delete icon and text field, and exposes the field through getSearchEt. setViewSize
 * must be called once the view has layout parameters. It picks one of two size sets from the from
 * code and then wires the listeners, so until it runs, no clicks or key events reach the caller.
 */
package com.syrerio.vgtv.fin.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

public class CustomSearchView extends RelativeLayout{
	private ImageView	backImage,searchImage,deleteImage;
	private EditText	searchEt;
	
	private RelativeLayout backRl;
	
	/**
	 * Computed when the instance is created, so it uses whatever Globals.gScreenScale holds at
	 * that moment.
	 */
	private final int	SIZE40 = (int)(40 * Globals.gScreenScale);
	
	public CustomSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CustomSearchView(Context context) {
        super(context);
        init(context);
    }
	
	private void init(Context context) {
        inflate(context, R.layout.layout_search_title, this);

        backImage = (ImageView) findViewById(R.id.search_back_image);
        backRl = (RelativeLayout) findViewById(R.id.back_rl);
        searchImage = (ImageView) findViewById(R.id.search_icon_image);
        deleteImage = (ImageView) findViewById(R.id.search_delete_image);
        searchEt = (EditText) findViewById(R.id.search_et);
	}
	
	public void setViewSize(OnClickListener listener, OnKeyListener onKeyListener, int from){
		// Codes 0 and 2 take the shorter 122-unit bar in the else branch; every other code gets
		// the 144-unit one. All sizes are design pixels times the screen scale, so 144 at scale
		// 0.5 becomes 72.
		if (from != 0 && from != 2) {
			// getLayoutParams is non-null only after the view has been given parameters, by a
			// parent or by XML inflation. Before that, the next assignment throws
			// NullPointerException.
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = (int)(144 * Globals.gScreenScale);
			setLayoutParams(params);
			
			// Each child's parameters are cast to RelativeLayout.LayoutParams, so in the inflated
			// layout each of these views must sit in a RelativeLayout.
			RelativeLayout.LayoutParams etParams = (RelativeLayout.LayoutParams) searchEt.getLayoutParams();
			etParams.height = (int)(94 * Globals.gScreenScale);
			etParams.leftMargin = (int)(0 * Globals.gScreenScale);
			etParams.rightMargin = (int)(60 * Globals.gScreenScale);
			searchEt.setLayoutParams(etParams);
			
			RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteImage.getLayoutParams();
			deleteParams.height = (int)(85 * Globals.gScreenScale);
			deleteParams.rightMargin = (int)(200 * Globals.gScreenScale);
			deleteImage.setLayoutParams(deleteParams);
			
			RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backImage.getLayoutParams();
			backParams.leftMargin = (int)(54 * Globals.gScreenScale);
			backParams.rightMargin = (int)(62 * Globals.gScreenScale);
			backImage.setLayoutParams(backParams);
			
			RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) searchImage.getLayoutParams();
			iconParams.rightMargin = (int)(84 * Globals.gScreenScale);
			searchImage.setLayoutParams(iconParams);
			
			searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, SIZE40);
		} else {
			ViewGroup.LayoutParams onlineParams = getLayoutParams();
			onlineParams.height = (int)(122 * Globals.gScreenScale);
			setLayoutParams(onlineParams);
			
			RelativeLayout.LayoutParams onlineEtParams = (RelativeLayout.LayoutParams) searchEt.getLayoutParams();
			onlineEtParams.height = (int)(90 * Globals.gScreenScale);
			onlineEtParams.leftMargin = (int)(0 * Globals.gScreenScale);
			onlineEtParams.rightMargin = (int)(22 * Globals.gScreenScale);
			searchEt.setLayoutParams(onlineEtParams);
			
			RelativeLayout.LayoutParams onlineDeleteParams = (RelativeLayout.LayoutParams) deleteImage.getLayoutParams();
			onlineDeleteParams.height = (int)(85 * Globals.gScreenScale);
			onlineDeleteParams.rightMargin = (int)(100 * Globals.gScreenScale);
			deleteImage.setLayoutParams(onlineDeleteParams);
			
			RelativeLayout.LayoutParams onlineBackParams = (RelativeLayout.LayoutParams) backImage.getLayoutParams();
			onlineBackParams.leftMargin = (int)(27 * Globals.gScreenScale);
			onlineBackParams.rightMargin = (int)(60 * Globals.gScreenScale);
			backImage.setLayoutParams(onlineBackParams);
			
			RelativeLayout.LayoutParams onlineIconParams = (RelativeLayout.LayoutParams) searchImage.getLayoutParams();
			onlineIconParams.rightMargin = (int)(54 * Globals.gScreenScale);
			searchImage.setLayoutParams(onlineIconParams);
			
			searchEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, SIZE40);
		}
		
		// Listeners are attached after sizing. Calling setViewSize again re-wires them and adds
		// one more text watcher each time.
		setListener(listener, onKeyListener);
	}
	
	private void setListener(final OnClickListener listener,OnKeyListener onKeyListener){
		// One click listener serves the whole bar, the back area, the icon and the text field. The
		// caller tells them apart by the View passed to onClick.
		this.setOnClickListener(listener);
		backRl.setOnClickListener(listener);
		searchImage.setOnClickListener(listener);
		// Clearing the text fires the watcher below with an empty string, which hides the delete
		// icon again.
		deleteImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(searchEt != null){
					searchEt.setText("");
				}
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			    // The delete icon shows only while the field holds text; GONE also frees its space
			    // in the layout.
			    if(s.length() > 0){
			    	deleteImage.setVisibility(View.VISIBLE);
			    }else{
					deleteImage.setVisibility(View.GONE);
			    }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchEt.setOnClickListener(listener);
		// Key events from the field go straight to the caller's key listener.
		searchEt.setOnKeyListener(onKeyListener);
	}
	
	public EditText getSearchEt(){
		return searchEt;
	}
}
