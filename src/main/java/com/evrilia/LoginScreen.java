/*
 * Collects a username and password and, when the button is pressed, shows a loading dialog and
 * passes them to `UserController` with an error holder and a `LoginCommand`. The command's
 * `execute` calls `postLogin`. On success it stores the credentials through `Security`; otherwise
 * it shows a toast and closes the screen when no internet connection was found. Only the username
 * text is carried across configuration changes.
 */
package com.evrilia;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrilia.controller.UserController;
import com.evrilia.manager.Command;
import com.evrilia.manager.ControllerRequestError;
import com.evrilia.manager.PostControllerRequestCommand;
import com.evrilia.manager.Security;

public class LoginScreen extends SubActivity
{
	/**
	 * Captured at click time, so `postLogin` stores the values that were sent even if the fields
	 * are edited while waiting.
	 */
	String username;
	String password;
	private UserController userController;
	Command loginCommand;
	ControllerRequestError userControllerRequestError;
	private EditText usernameET;
	ProgressDialog loadingDialog;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginscreen);
        
        final Button loginButton		=(Button)findViewById(R.id.loginScreenLoginButton);
        usernameET = (EditText)findViewById(R.id.loginScreenUsernameEditText);
        final EditText passwordET = (EditText)findViewById(R.id.loginScreenPasswordEditText);
        
        // Restores only the username; nothing about a pending request is retained.
        DataToStore dataToStore = (DataToStore)getLastNonConfigurationInstance();
        if(dataToStore != null)
        {
        	usernameET.setText(dataToStore.username);
        }
        
        userController = new UserController();
        loginCommand = new LoginCommand(this);
        // One error holder per instance, reused for every login attempt.
        userControllerRequestError = new ControllerRequestError(getApplicationContext());
        
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(this.getString(R.string.loading));
        loadingDialog.setIndeterminate(true);
        
        
        loginButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View arg0)
			{
				username = usernameET.getText().toString();
				password = passwordET.getText().toString();
				login();
			}
        }); 
    }
    
    private void login()
    {
    	// Every branch of `postLogin` dismisses this dialog.
    	loadingDialog.show();
    	userController.login(username, password, userControllerRequestError, loginCommand, getApplicationContext());
    }
    
    public void postLogin()
    {
    	if(!userControllerRequestError.hasError())
    	{
    		loadingDialog.dismiss();
    		// Credentials are saved only after a successful request.
    		Security.setUserCredentials(getApplicationContext(), username, password);
    	}
		else
		{
			// `NoResults` is treated as a wrong username or password, so a fixed message replaces
			// the holder's own.
			if(userControllerRequestError.getError() == ControllerRequestError.TypeOfError.NoResults)
			{
				loadingDialog.dismiss();
				Toast.makeText(getApplicationContext(), this.getString(R.string.wrongCredentials), Toast.LENGTH_LONG).show();				
			}
			else
			{
				loadingDialog.dismiss();
				Toast.makeText(getApplicationContext(), userControllerRequestError.getErrorMessageToUser(), Toast.LENGTH_LONG).show();
				// Only a missing connection closes the screen; other errors leave the form for
				// another try.
				if(userControllerRequestError.getError() == ControllerRequestError.TypeOfError.InternetConnectionNotFound)
					{
						finish();
					}
			}
		}
    }
    
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		DataToStore dataToStore = new DataToStore();
		// Read from the field at retention time, so it may differ from the last submitted
		// username.
		dataToStore.username = usernameET.getText().toString();
		return dataToStore;
	}
	private class DataToStore
	{
		public String username;
	}
    
    /**
     * Runs `postLogin` on the `activity` it was built with.
     */
    public class LoginCommand extends PostControllerRequestCommand<LoginScreen>
	{
		public LoginCommand(final LoginScreen activity) 
		{
			super(activity);
		}
	
		@Override
		public void execute()
		{
			activity.postLogin();
		}	
	}
}
