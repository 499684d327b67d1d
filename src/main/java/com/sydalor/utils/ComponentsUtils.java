/*
 * Static helpers that wire a shared header view and launch other screens and apps through intents.
 * setViewsSettings is the main entry: it styles the header title and gives the share, settings and
 * mail icons their click handlers, which call upgrade, startSettings and a service toggle. The
 * mail icon and AnswerphoneService share one boolean preference, "action_answerphone_key", which
 * records whether the service should be running. The other methods each build one intent and start
 * it from the given context.
 */
package com.sydalor.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.R;
import com.sydalor.activities.CustomPreferencesActivity;
import com.sydalor.sevices.AnswerphoneService;

public class ComponentsUtils {

	/**
	 * The view v must contain tvHeader, shareImage, settingsImage and mailImage, because each
	 * lookup is used without a null check.
	 */
	public static void setViewsSettings(View v) {

		// The font is loaded from the app assets on every call, so each header built with this
		// method creates its own Typeface.
		Typeface tf = Typeface.createFromAsset(v.getContext().getAssets(),
				"fonts/comicSans.ttf");

		TextView text = (TextView) v.findViewById(R.id.tvHeader);
		text.setTypeface(tf);
		text.setTextColor(Color.WHITE);

		// The share icon opens upgrade's market page, not the share chooser defined below.
		ImageView share = (ImageView) v.findViewById(R.id.shareImage);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				upgrade(v.getContext());				
			}
		});
		
		ImageView settings = (ImageView) v.findViewById(R.id.settingsImage);
		settings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startSettings(v.getContext());				
			}
		});
		
		ImageView mail = (ImageView) v.findViewById(R.id.mailImage);
		// The icon's first state comes from the stored flag, defaulting to off, so the header
		// matches the service state saved by an earlier toggle.
		boolean beforeClick = PreferenceUtil.getBoolean(v.getContext(),
				"action_answerphone_key", false);
		if(beforeClick){
			mail.setImageResource(R.drawable.common_on);
		}
		else{
			mail.setImageResource(R.drawable.common_off);
		}
		Log.v("beforeClick", "" + beforeClick);
		mail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read again on each click rather than captured, so the preference,
				// not the view, holds the current state across header rebuilds.
				boolean beforeClick = PreferenceUtil.getBoolean(
						v.getContext(), "action_answerphone_key", false);
				PreferenceUtil.putBoolean(v.getContext(),
						"action_answerphone_key", !beforeClick);
				Intent intent = new Intent(v.getContext(),
						AnswerphoneService.class);
				Log.v("beforeClick", "" + beforeClick);
				// The branch uses the value from before the flip: stored true means the service
				// was on, so it is stopped and the icon shows off; stored false starts it and
				// shows on.
				if(beforeClick)
				{					
					v.getContext().stopService(intent);				
					((ImageView)v).setImageResource(R.drawable.common_off);
				}
				else{
					v.getContext().startService(intent);
					((ImageView)v).setImageResource(R.drawable.common_on);
				}				
			}
		});
	}

	/**
	 * Sends plain text with a subject and body through a chooser, so the user picks any app that
	 * accepts ACTION_SEND.
	 */
	public static void share(Context context) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		String subject = context.getString(R.string.shareSubject);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		String text = context.getString(R.string.shareText);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(emailIntent,
				context.getString(R.string.share)));
	}

	/**
	 * Opens CustomPreferencesActivity by explicit class name; the clear-when-reset flag drops it
	 * from the task if the task is later reset from the launcher.
	 */
	public static void startSettings(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setClassName(context, CustomPreferencesActivity.class.getName());
		context.startActivity(intent);
	}
	
	public static void startTwitter(Context context){
	       context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_developer")));
	}
	
	/**
	 * Builds a plain-text mail with the app name as subject and a fixed recipient array, shown
	 * through a chooser.
	 */
	public static void emailUs(Context context){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"mail@developer.example", ""});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.text_email_message));
        emailIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.text_send_mail)));
	}
	
	public static void startInstruction(Context context){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/gwt/x?source=wax&u=http://developer.example/i/ismsmanpro.htm&ei=nqpHUZmEJ8jm_Aar_oGYAw&wsc=fa&whp=3Atop"));
		context.startActivity(browserIntent);
	}
	
	/**
	 * NO_HISTORY keeps the market screen off the back stack once the user leaves it.
	 */
	public static void otherApp(Context context){
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Publisher"));
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
	              Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		context.startActivity(marketIntent);
	}
	
	/**
	 * Opens the app's market details page with the same flags as otherApp.
	 */
	public static void upgrade(Context context){		
		
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.smsman"));
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
	              Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Without a market app no activity matches the market scheme; the exception is caught and
		// a toast is shown instead of crashing.
		try {
			context.startActivity(marketIntent);		
		} catch (ActivityNotFoundException anfe) {
	        Toast.makeText(context, "Play market client is not found", Toast.LENGTH_LONG).show();
	    }
		
	}

}
