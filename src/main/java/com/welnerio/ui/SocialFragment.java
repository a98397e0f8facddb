/*
 * Shows three social links, and a tap on one opens it in WebViewActivity with the page address and
 * a title as extras. onCreateView inflates the layout, InitUI builds one shared Intent and wires
 * the three rows to onClick, and SetFont styles their labels.
 */
package com.welnerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnerio.utils.FontUtils;
import com.velfie.R;

public class SocialFragment extends Fragment implements View.OnClickListener{

	/**
	 * Assigned on each onCreateView. InitUI looks up every view from it, so InitUI must run after
	 * inflation.
	 */
	static View view;
	public static final String TAG=SocialFragment.class.getSimpleName();
	private LinearLayout layFb,layTwtr,layInsta;
	private TextView txtInsta, TxtFb, txtTwtr;
	private Intent intent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_social, container, false);
	    InitUI();
	    SetFont(); 	
		return view;
	
	}
		private void SetFont() {
			FontUtils.setFont(getActivity(), txtInsta, getResources().getString(R.string.font_droidsans));
			FontUtils.setFont(getActivity(), txtTwtr, getResources().getString(R.string.font_droidsans));
			FontUtils.setFont(getActivity(),TxtFb , getResources().getString(R.string.font_droidsans));
		}
		private void InitUI() {
			// A single Intent is built once and reused; each click overwrites its url and title
			// extras before starting it.
			intent=new Intent(getActivity(), WebViewActivity.class);
			txtInsta=(TextView)view.findViewById(R.id.tv_instagram);
			TxtFb=(TextView)view.findViewById(R.id.tv_facebook);
			txtTwtr=(TextView)view.findViewById(R.id.tv_twitter);
			layTwtr=(LinearLayout)view.findViewById(R.id.twitter);
			layFb=(LinearLayout)view.findViewById(R.id.facebook);
			layInsta=(LinearLayout)view.findViewById(R.id.instagram);
			
			layFb.setOnClickListener(this);
			layTwtr.setOnClickListener(this);
			layInsta.setOnClickListener(this);
		}
		@Override
		public void onClick(View v) {
			 if (v==layFb) {
				intent.putExtra("url","http://facebook.com/sampleapp");
				intent.putExtra("title","#sampleapp Facebook");
			} 
			else if (v==layInsta) {
				intent.putExtra("url","http://instagram.com/sampleapp");
				intent.putExtra("title","#sampleapp Instagram");
				
			}else if (v==layTwtr) {
				intent.putExtra("url","http://twitter.com/sampleapp");
				intent.putExtra("title","#sampleapp Twitter");
				
			}
			// Starts the web view with whatever extras the last matching branch set.
			startActivity(intent);
			
		}
	}
