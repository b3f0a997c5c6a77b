/*
 * Presents the entry screen with create-account, email-login and Facebook-login buttons and routes
 * each one to another activity. A Facebook tap either starts the SDK login flow or, when an
 * unexpired token already exists, fetches the profile at once. The SDK's login result comes back
 * through onActivityResult into the CallbackManager, whose success callback also fetches the
 * profile. Both paths end in onProfileLoaded, which opens UserSignupFlow and finishes. The
 * activity observes UserState from onCreate to onDestroy and closes on any notification. An
 * optional "from" extra makes it reset stored login preferences or show an error dialog on
 * arrival.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rentano.android.R;
import com.rentano.android.events.UserState;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class ActivityLogin_Signup extends Activity implements Observer {
    RelativeLayout createAccountButton;
    RelativeLayout loginButton;
    TextView createAccountText, loginText;

    /**
     * Holds the "from" intent extra, set in onCreate only when that extra is present; it stays
     * null otherwise.
     */
    String fromSource;

    /**
     * Static, so it is shared by every instance of this activity; the Facebook click listener
     * overwrites it with the SDK's current token on each tap.
     */
    public static AccessToken currentAccessToken;

    // Logs in with Facebook, or loads the profile if a valid token already exists
    View.OnClickListener facebookLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentAccessToken = AccessToken.getCurrentAccessToken();
            if (currentAccessToken == null) {
                LoginManager.getInstance().logInWithReadPermissions(ActivityLogin_Signup.this,
                        Arrays.asList(new String[]{"email,public_profile,user_work_history"}));
            } else if (!currentAccessToken.isExpired()) {
                fetchProfile(currentAccessToken);
            } else {
                // An expired token is not reused: the user goes through login again, with a wider
                // permission list than the no-token case asks for.
                LoginManager.getInstance().logInWithReadPermissions(ActivityLogin_Signup.this,
                        Arrays.asList(new String[]{"public_profile", "user_friends", "user_work_history",
                        "user_education_history", "user_relationships", "user_relationship_details", "user_website",
                        "user_about_me", "user_religion_politics", "user_location", "user_hometown", "user_photos"}));
            }
        }
    };

    /**
     * Sends an asynchronous Graph "me" request with a token the activity already holds. The
     * callback passes the JSON to onProfileLoaded without reading the response status. It asks for
     * picture and age_range on top of the fields that handleLoginResult requests.
     */
    void fetchProfile(final AccessToken accessToken) {
        final GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                onProfileLoaded(object, accessToken);
            }
        });

        final Bundle graphParameters = new Bundle();
        graphParameters.putString("fields", "id,name,link,first_name,last_name,email,gender,picture,age_range");
        graphRequest.setParameters(graphParameters);
        graphRequest.executeAsync();
    }

    /**
     * Called from the login callback's onSuccess with the newly issued token. It logs the
     * response, the returned JSON, the token and the user id, then continues to onProfileLoaded
     * just as fetchProfile does.
     */
    void handleLoginResult(final LoginResult loginResult) {
        final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) { Log.d("FacebookSignup", response.toString());
                Log.d("FacebookSignup", object.toString());
                Log.d("FacebookSignup", loginResult.getAccessToken().getToken());
                Log.d("FacebookSignup", loginResult.getAccessToken().getUserId());

                onProfileLoaded(object, loginResult.getAccessToken());
            }
        });
        final Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,first_name,last_name,email,gender");
        request.setParameters(parameters);
        request.executeAsync();
        // Logged as soon as executeAsync returns, so it normally appears before the callback's log
        // lines.
        Log.e("Fb Log","Outside on complete");
    }

    /**
     * Shared end point of both profile paths; neither argument is read here. It opens
     * UserSignupFlow without the "action" extra that the create-account button adds, then finishes
     * so back does not return to this screen.
     */
    public void onProfileLoaded(JSONObject object, AccessToken accessToken){
        Log.d("Facebook Login","Facebook login successfull");

        Intent signScreen = new Intent(ActivityLogin_Signup.this,UserSignupFlow.class);
        startActivity(signScreen);
        finish();

    }

    /**
     * Created in onCreate; onActivityResult forwards to it, so it must exist before the Facebook
     * login flow returns.
     */
    CallbackManager callbackManager;
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(LocaleHelper.wrap(newBase)); }
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode,resultCode,data);
       // This forwarding is what delivers the Facebook login outcome to the callback registered in
       // onCreate; without it onSuccess never runs.
       callbackManager.onActivityResult(requestCode,resultCode,data);

      }

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Initialises the SDK before CallbackManager and LoginManager are used further down.
       FacebookSdk.sdkInitialize(this.getApplicationContext());
        setContentView(R.layout.fragment_login);
       overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        createAccountButton = (RelativeLayout)findViewById(R.id.createAccount);
        loginButton = (RelativeLayout)findViewById(R.id.loginButton);
        createAccountText = (TextView)findViewById(R.id.createAccountText);
        loginText = (TextView)findViewById(R.id.loginText);
      // After this, any UserState notification reaches update, which finishes the screen. The
      // matching deleteObserver in onDestroy stops the singleton from keeping a reference to a
      // destroyed activity.
      UserState.getInstance().addObserver(this);
      //Facebook Initial Code
     callbackManager =  CallbackManager.Factory.create();
       LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
             Toast.makeText(getApplicationContext(),"Signing with facebook. Please wait.",Toast.LENGTH_LONG).show();
              // Shows a toast and starts the profile fetch. Cancel and error do nothing, so the
              // user stays on this screen.
              handleLoginResult(loginResult);
          }

          @Override
          public void onCancel() {
          }

          @Override
          public void onError(FacebookException exception) {

          }
       });

        createAccountButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot open another signup screen; onResume re-enables
                // it when the user comes back, and the login button works the same way.
                createAccountButton.setClickable(false);
                Intent signScreen = new Intent(ActivityLogin_Signup.this,UserSignupFlow.class);
                signScreen.putExtra("action","edit");
                startActivity(signScreen);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Need to start Login Activity here
                loginButton.setClickable(false);
                Intent loginIntent = new Intent(ActivityLogin_Signup.this, ActivityLogin.class);
                startActivity(loginIntent);
            }
        });
        findViewById(R.id.facebookLogin).setOnClickListener(facebookLoginClickListener);

        // Only "unaurthorize" and "400" are handled. "response" must be JSON with a "message" key.
        // A parse failure is swallowed and skips the dialog; for "unaurthorize" the preference
        // reset runs before parsing.
        try{
            if(getIntent().hasExtra("from")){
                fromSource = getIntent().getStringExtra("from");
                if(fromSource.equals("unaurthorize")){

                    // Clears the login status, both tokens and the language preference, so the
                    // stored session is gone even if the dialog below fails.
                    AppPreferences.getInstance().setLoginStatus(false);
                    AppPreferences.getInstance().setCustomerToken("");
                    AppPreferences.getInstance().setSessionToken("");
                    AppPreferences.getInstance().setLanguage("");

                    JSONObject  responseObject = new JSONObject(getIntent().getStringExtra("response"));
                    DialogHelper.getInstance().showImageDialog(responseObject.getString("message"),ActivityLogin_Signup.this, "You are logged out.", R.drawable.loggedout,"Close");

                }

                if(fromSource.equals("400")){
                    JSONObject  responseObject = new JSONObject(getIntent().getStringExtra("response"));
                    DialogHelper.getInstance().showMessageDialog(responseObject.getString("message"),ActivityLogin_Signup.this, "Error", 2);

                }
            }
        }catch(Exception e){

        }


    }
    @Override
    protected void onResume(){
        super.onResume();
        // Re-enables the two buttons that their click handlers disable, so they respond again
        // after the user returns from the opened screens.
        createAccountButton.setClickable(true);
        loginButton.setClickable(true);
    }

    @Override
    protected void onDestroy(){
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Any UserState notification closes this screen; neither argument is read.
     */
    public void update(Observable observable, Object data) {
        finish();
    }
}
