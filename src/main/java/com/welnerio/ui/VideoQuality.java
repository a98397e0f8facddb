/*
 * Lets the user pick low, medium or high video quality, stored in the int preference
 * video_quality_high as 2 for low, 0 for medium and 1 for high. onCreate checks the radio button
 * that matches the saved value, and onClick maps the checked button's label back to that code.
 * Tapping the outer layout closes without saving. Cancel and done both save, and done also sends a
 * ChangeVideoQuality analytics event with the chosen label.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;
import com.velfie.R;

import java.util.ArrayList;

public class VideoQuality extends Activity implements View.OnClickListener
{
	private RadioGroup radioGroup1;
	private LinearLayout linearLayout2;
	private RadioButton low;
	private RadioButton medium;
	private RadioButton high;
	private String screenName = "VideoQuality";
	/**
	 * The user's email from preferences, sent with the analytics event.
	 */
	private String email = "";
	private Button btncancel;
	private Button btndone;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoquality);
		email = Preferences.getPreference(this, "user_email");

		initComponent();

		btncancel.setOnClickListener(this);
		btndone.setOnClickListener(this);
		linearLayout2.setOnClickListener(this);
		// A value other than 0, 1 or 2 leaves the buttons as the layout sets them.
		if (Preferences.getPreference_int(this, "video_quality_high") == 1)
		{
			high.setChecked(true);
		}
		else if (Preferences.getPreference_int(this, "video_quality_high") == 0)
		{
			medium.setChecked(true);
		}

		else if (Preferences.getPreference_int(this, "video_quality_high") == 2)
		{
			low.setChecked(true);
		}
	}

	private void initComponent()
	{
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		// radio1 is low, radio2 medium and radio3 high; onClick matches on button text, not on
		// these ids.
		low = (RadioButton) findViewById(R.id.radio1);
		medium = (RadioButton) findViewById(R.id.radio2);
		high = (RadioButton) findViewById(R.id.radio3);

		btncancel = (Button) findViewById(R.id.btn_cancel);
		btndone = (Button) findViewById(R.id.btn_done);

	}

	@Override
	public void onClick(View v)
	{
		// The outer layout acts as a dismiss area and writes nothing.
		if (v == linearLayout2)
		{
			finish();
		}
		else if (v == btncancel)
		{
			// Labels are compared trimmed and ignoring case; a label matching none of the three
			// leaves the stored value unchanged.
			int SelectRdBtn = radioGroup1.getCheckedRadioButtonId();
			RadioButton rdbtnChoose = (RadioButton) findViewById(SelectRdBtn);
			if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("Low"))
			{
				Preferences.setPreference_int(VideoQuality.this, "video_quality_high", 2);
			}
			else if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("Medium"))
			{
				Preferences.setPreference_int(VideoQuality.this, "video_quality_high", 0);
			}
			else if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("High"))
			{
				Preferences.setPreference_int(VideoQuality.this, "video_quality_high", 1);
			}

			finish();
		}
		else if (v == btndone)
		{
			int SelectRdBtn = radioGroup1.getCheckedRadioButtonId();
			RadioButton rdbtnChoose = (RadioButton) findViewById(SelectRdBtn);

			// One key/value model, ChangeVideoQuality mapped to the chosen label, is wrapped in a
			// list for the analytics call.
			ArrayList<AnalyticsApp42Model> list = new ArrayList<AnalyticsApp42Model>();
			AnalyticsApp42Model model = new AnalyticsApp42Model();
			model.setKey("ChangeVideoQuality");

			if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("Low"))
			{				
				model.setValue("Low");
				Preferences.setPreference_int(VideoQuality.this, "video_quality_high", 2);
			}
			else if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("Medium"))
			{				
				model.setValue("Medium");
				Preferences.setPreference_int(VideoQuality.this, "video_quality_high", 0);
			}
			else if (rdbtnChoose.getText().toString().trim().equalsIgnoreCase("High"))
			{
				model.setValue("High");
				Preferences.setPreference_int(VideoQuality.this, "video_quality_high", 1);
			}

			list.add(model);

			CommonUtils.analyticsApp42(list, "ChangeVideoQuality", screenName, email, this);
			finish();
		}
	}

}
