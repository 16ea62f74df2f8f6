package com.evrilia;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class About extends Activity{
	private WebView webView;
	private static final int HELP_DIALOG = 999;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true); // enable javascript

		// The page address comes from ProjectConfiguration.aboutAddress, so it must already be set
		// when this screen opens; EventDetailsScreen fills it only when webhost is still null.
		webView.loadUrl(ProjectConfiguration.aboutAddress);
		
	}
	@Override
    protected Dialog onCreateDialog(int id) {
        // Only HELP_DIALOG builds the help dialog; it is returned, so the activity keeps and shows it,
        // and the superclass result for any other id is what gets returned.
        if(id == HELP_DIALOG){
            Dialog dialog = new Dialog(About.this);
            dialog.setContentView(R.layout.helpdialogscreen);
            dialog.setTitle(this.getString(R.string.helpDialogTitle));
            TextView text=(TextView)dialog.findViewById(R.id.text);
            text.setText(this.getString(R.string.helpDialogTextAbout));
            dialog.setCancelable(true);
            return dialog;
        }
        return super.onCreateDialog(id);
    }
	
	/**
     * Show Dialog box with Help information.
     */
    public void displayContextHelp(View v)
    {
    	showDialog(HELP_DIALOG);
    }
}
