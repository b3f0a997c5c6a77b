/*
 * Lets a signed-in user set a new password. The button handler validates the two fields in order,
 * and only when every check passes does it call updatePassword, which encrypts the current and new
 * passwords and queues the request through Volley. A reply with status 1 opens a message dialog
 * whose OK button ends the session and restarts at the login/sign-up activity. Any other status
 * puts the server's message in the inline error bar, which validation failures also use. Typing in
 * either field can hide that bar, and the eye toggle shows or masks the new password.
 */
package com.rentano.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.activities.ActivityLogin_Signup;
import com.rentano.android.booknow.TicketCounter;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AesCipher;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ChangePasswordFragment extends Fragment {
	EditText newPassword, confirmPassword;
	TextView changePasswordButton;
	RelativeLayout phoneErrorLayout;
	TextView errorText;
	ImageView closeErrorButton;
	LinearLayout showPasswordLayout;
	ImageView passwordIcon;
	/**
	 * False while the new password is masked; the show-password handler flips it and swaps the
	 * icon and transformation to match.
	 */
	boolean passwordVisible = false;
	/**
	 * Set only by the one-argument constructor and sent, encrypted, as current_password; the empty
	 * constructor leaves it null and nothing here saves it across recreation.
	 */
	String currentPassword;

	public ChangePasswordFragment() {
	}

	@SuppressLint("ValidFragment")
	public ChangePasswordFragment(String cp) {
		currentPassword = cp;
	}

	/**
	 * The button handler calls this only after all checks pass. Both the response and error
	 * listeners dismiss the progress dialog shown first.
	 */
	public void updatePassword() {

		try {

			DialogHelper.getInstance().showProgressDialog("Please Wait...", getActivity());
			JSONObject obj = new JSONObject();

			AesCipher cipher = new AesCipher();
			// Both passwords go through the same AesCipher call with the device id and
			// ApiUrls.ivForEncryption, so they are encrypted alike.
			obj.put("current_password",
					cipher.encrypt(currentPassword,
							RentanoUtils.getDeviceId(getActivity()),
							ApiUrls.ivForEncryption));
			// Only the new field is sent, because the click handler has already required
			// confirmPassword to equal it.
			obj.put("new_password",
					cipher.encrypt(newPassword.getText().toString(),
							RentanoUtils.getDeviceId(getActivity()),
							ApiUrls.ivForEncryption));
			obj.put("type", "update");
			ApiJsonRequest logoutRequest = new ApiJsonRequest(
					ApiUrls.updatePasswordUrl, obj,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							try {
								DialogHelper.getInstance()
										.dismissProgressDialog();

								// Status 1 is success and shows the dialog whose OK logs the user
								// out; any other status shows the server message inline. A missing
								// status or message key lands in the JSONException catch, after
								// the progress dialog is already gone.
								if (response.getInt("status") == 1) {
									try {
										showMessageDialog(response
												.getString("message"),
												getActivity(), "Success", 1);

										// Analytics run after the dialog is shown, so a failure in
										// either logger is caught and logged here without
										// affecting the dialog.
										com.facebook.appevents.AppEventsLogger.newLogger(
												getActivity()).logEvent("Update_Password");
										FirebaseAnalytics.getInstance(getActivity())
												.logEvent("Update_Password", null);

									} catch (Exception e) {
										Log.e("FragmentContainer: ",
												e.getMessage());
									}

								} else {
									phoneErrorLayout.setVisibility(View.VISIBLE);
									errorText.setText(response
											.getString("message"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// String.valueOf turns a null error message into the text null. A
							// network error only hides the progress dialog and shows the user
							// nothing.
							Log.d("ERROR", String.valueOf(error.getMessage()));
							DialogHelper.getInstance().dismissProgressDialog();
						}
					});

			// Queuing returns at once; the listeners above run later, when the reply or error
			// arrives.
			VolleySingleton.getInstance(getActivity()).addToRequestQueue(logoutRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a no-title dialog from popup_message_layout_one with its cancel button hidden. Type 1
	 * picks one title colour and any other value the other, but OK ends the session whatever the
	 * type.
	 */
	public void showMessageDialog(String message, final Activity activity,
			String tittle, int type) {
		Log.e("log out", "***********************");
		LayoutInflater inflater = LayoutInflater.from(activity);
		View customLayout = inflater.inflate(
				R.layout.popup_message_layout_one, null);
		final android.app.Dialog dialog = new android.app.Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(customLayout);

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);

		TextView popupMessage = (TextView) dialog
				.findViewById(R.id.popupMessageText);
		TextView cancel = (TextView) dialog.findViewById(R.id.popupCancel);
		cancel.setVisibility(View.GONE);
		popupMessage.setText(message);
		TextView popupTittle = (TextView) customLayout
				.findViewById(R.id.popupTittle);
		popupTittle.setText(tittle);
		if (type == 1) {
			popupTittle.setTextColor(Color.parseColor("#16d358"));
		} else {
			popupTittle.setTextColor(Color.parseColor("#ff8585"));
		}

		TextView ok = (TextView) dialog.findViewById(R.id.popupOk);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// NEW_TASK with CLEAR_TASK empties the task, so back cannot return to signed-in
				// screens. The login screen is started and this activity finished before the
				// session, ticket state and counter are cleared, and the dialog is dismissed last.
				AppPreferences.getInstance().setLoginStatus(false);
				Intent myIntent = new Intent(activity, ActivityLogin_Signup.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtra("from", "");
				activity.startActivity(myIntent);
				activity.finish();

				RentanoUtils.resetTicketState();
				RentanoUtils.logoutUser(activity);
				TicketCounter.getInstance().clearAll();
				dialog.dismiss();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the ACTION_UP of the back key is consumed; its ACTION_DOWN and all other
				// keys return false. A Dialog cancels on back key up, so consuming it keeps this
				// dialog open despite setCancelable(true) below.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						// Consume the back key so the dialog stays open
						Log.e("dialog true", "************************");
						return true;
					}
				}
				Log.e("dialog false", "************************");
				return false; // pass on to be processed as normal
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_password, null,
				false);
		newPassword = (EditText) view.findViewById(R.id.newPassword);
		confirmPassword = (EditText) view.findViewById(R.id.confirmPassword);
		changePasswordButton = (TextView) view
				.findViewById(R.id.changePassword);
		phoneErrorLayout = (RelativeLayout) view
				.findViewById(R.id.phoneErrorLayout);
		errorText = (TextView) view.findViewById(R.id.errorText);
		closeErrorButton = (ImageView) view
				.findViewById(R.id.closePhoneErrorPopup);
		showPasswordLayout = (LinearLayout) view.findViewById(R.id.showPass);
		passwordIcon = (ImageView) view.findViewById(R.id.passIcon);

		closeErrorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				phoneErrorLayout.setVisibility(View.GONE);

			}
		});
		changePasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order and the first failure shows its message and stops:
				// empty new password, RentanoUtils.isValidPassword, empty confirmation, mismatch.
				// For example, a new password that passes the check with an empty confirmation
				// shows Please re-enter password.
				if (newPassword.getText().toString().length() == 0) {
					phoneErrorLayout.setVisibility(View.VISIBLE);
					errorText.setText("Please enter new password");

				} else if (!RentanoUtils.isValidPassword(newPassword
						.getText().toString())) {
					phoneErrorLayout.setVisibility(View.VISIBLE);
					errorText
							.setText("Your password must be at least 6 charaters long and contain one symbol.");
				} else if (confirmPassword.getText().toString().length() == 0) {
					phoneErrorLayout.setVisibility(View.VISIBLE);
					errorText.setText("Please re-enter password");

				} else if (!newPassword.getText().toString()
						.equals(confirmPassword.getText().toString())) {
					phoneErrorLayout.setVisibility(View.VISIBLE);
					errorText.setText("Your passwords do not match");

				} else {

					updatePassword();
				}

			}
		});

		newPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// beforeTextChanged sees the text before the edit, so the bar hides only if the
				// field already had text. Typing a into an empty field leaves the bar; typing b
				// next, with s equal to a, hides it.
				if (s.length() > 0) {
					phoneErrorLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		confirmPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Same rule as the new-password watcher: the first character typed into an empty
				// field leaves the error bar showing.
				if (s.length() > 0) {
					phoneErrorLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		showPasswordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// Only newPassword is toggled, so confirmPassword stays masked. Each reveal loads
				// the font asset again and sets it before the masking is removed.
				if(passwordVisible == true) {
					passwordVisible = false;
					passwordIcon.setImageResource(R.drawable.eye);
					newPassword.setTransformationMethod(new PasswordTransformationMethod());
					
				}else{
					passwordVisible = true;
					passwordIcon.setImageResource(R.drawable.eye_hidden);
					Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "FaktPro-Normal.otf");
					newPassword.setTypeface(typeface);
					newPassword.setTransformationMethod(null);
				}

			}
		});

		return view;
	}
}
