// Stand-in for the Facebook SDK's LoginButton: a button that logs in through the stand-in
// LoginManager with its read permissions, then calls the listener set on it.
package com.facebook.login.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

public class LoginButton extends Button {

	private List<String> readPermissions = new ArrayList<String>();
	private OnClickListener externalListener;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.getInstance().logIn(readPermissions);
				if (externalListener != null) {
					externalListener.onClick(v);
				}
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		externalListener = listener;
	}
}
