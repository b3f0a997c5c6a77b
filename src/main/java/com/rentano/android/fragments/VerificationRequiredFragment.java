/*
 * Shows one row per entry of formData's form.fields, each with a label, an icon, a sub-label from
 * user_values that may be masked, and a status icon. Tapping a row whose status is not 1 calls
 * submitDocument, which posts the field's action and stored value to profileFormsUrl and, on a
 * status 1 or 99 reply, opens PhotoIdForm. The tin field is placed by its own rules and may reveal
 * the skip button, which swaps in WithdrawAmountFragment with the same formData. formData comes
 * from the two-argument constructor or, after recreation, from the saved instance state.
 */
package com.rentano.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.activities.PhotoIdForm;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationRequiredFragment extends Fragment{
	LinearLayout documentContainer;
	JSONObject formData;
	String extra;
	TextView identityHeader,skipButton,headerText;
	/**
	 * Cached in onCreateView; the row clicks and the submitDocument callbacks use it for toasts
	 * and for starting PhotoIdForm.
	 */
	Activity hostActivity;
	public VerificationRequiredFragment(JSONObject data, String extra) {
		Log.e("Document res", "********************"+data.toString());
		formData = data;
		this.extra = extra;
		
	}
	/**
	 * Leaves formData null, so onCreateView restores it from the saved instance state.
	 */
	public VerificationRequiredFragment() {
		
	}
	
	
	/**
	 * Replaces the first start characters with * and keeps the rest, so the length is unchanged:
	 * maskString("1234567890", 6) gives ******7890, and a start of zero or less masks nothing.
	 */
	public String maskString(String strText , int start) {
	    StringBuilder maskString = new StringBuilder();
	    for(int i = 0; i <strText.length() ; i++){
	        if(i < start) {
	            maskString.append("*");
	        }else{
	            maskString.append(strText.charAt(i));
	        }
	    }
	    return (maskString).toString();
	}
	
	
	public void loadDocuments() {
		
		try {
			// This is declared outside the loop and reset for each field. A field whose branches
			// set nothing has status -1. The statuses are 0 awaiting, 1 verified, 2 failed and 3
			// nothing submitted.
			int isVerified = -1;
			// One try wraps the whole loop, so a missing key in any field outside the inner try
			// ends it, and the rows after that field are never added.
			for (int i = 0; i < formData.getJSONObject("form")
					.getJSONArray("fields").length(); i++) {
				final JSONObject fields = formData.getJSONObject("form")
						.getJSONArray("fields").getJSONObject(i);
				final String userValuesKey = fields
						.getString("list_view_values");
				Log.e("Hash key1", "***********" + userValuesKey);
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View row = inflater.inflate(
						R.layout.row_verification_document, null, false);
				TextView documentTitle = (TextView) row
						.findViewById(R.id.documentTitle);
				TextView documentSubTitle = (TextView) row
						.findViewById(R.id.documentSubTitle);
				
				// getString throws if user_values lacks this key, ending the loop through the
				// outer catch. An empty string takes the nothing-submitted branch at the bottom,
				// and a JSON null is handled by the isNull check.
				String userValues = formData.getJSONObject("user_values")
						.getString(userValuesKey);
				final ImageView documentIcon = (ImageView) row
						.findViewById(R.id.docPlusButton);
				final ImageView bankImage =(ImageView)row.findViewById(R.id.bankImage);
				
				String imageIcon =fields.getString("image_icon");
				
				// Looks up the drawable named by image_icon; 0 means no such resource, and the
				// layout's own image stays.
				int id = getActivity().getResources().getIdentifier(imageIcon, "drawable", getActivity().getPackageName());
				if(id != 0){
					bankImage.setImageDrawable(getActivity().getResources().getDrawable( id ));
				}
				
				
				documentTitle.setText(fields.getString("label"));
				String subLabel = "";

				isVerified = -1;
				String key = fields.getString("display_value");
				String hashKey = fields.getString("list_view_values");
				Log.e("user dusplay", "**********************" + key
						+ "******" + hashKey);
				try {

					if (!userValues.equals("")) {
						if (formData.getJSONObject("user_values")
								.isNull(userValuesKey)) {

							Log.e("sub label", "********************"
									+ fields.getString("sub_label"));
							subLabel = fields.getString("sub_label");
							documentSubTitle.setText(subLabel);
							documentIcon.setImageResource(R.drawable.add);

							isVerified = 3;
						} else {
							// The display_value entry is read first, and a value entry, when
							// present, overrides it. With display_value number and {number: AB12,
							// value: X}, the sub-label is X.
							if (formData.getJSONObject("user_values")
									.getJSONObject(hashKey).has(key)) {
								subLabel = formData.getJSONObject("user_values")
										.getJSONObject(hashKey).getString(key);
							}
							
							if(formData.getJSONObject("user_values")
									.getJSONObject(hashKey).has("value")){
								subLabel = formData.getJSONObject("user_values")
										.getJSONObject(hashKey).getString("value");
							}
							
							// Masking stars all but the last four characters, so 123456789 becomes
							// *****6789, and a value of four or fewer characters shows in full.
							if(fields.getInt("masking") == 1){
								
								subLabel = maskString(subLabel, subLabel.length()-4);
								documentSubTitle.setText(subLabel);
								
								
							}else{
								documentSubTitle.setText(subLabel);
							}
							
							// An isVerified other than 0, 1 or 2 leaves the status at -1 and the
							// icon at the layout default.
							if (formData.getJSONObject("user_values")
									.getJSONObject(hashKey)
									.getInt("isVerified") == 0) {
								isVerified = 0;
								documentIcon.setImageResource(R.drawable.awaiting);
							} else if (formData.getJSONObject("user_values")
									.getJSONObject(hashKey)
									.getInt("isVerified") == 1) {
								isVerified = 1;
								documentIcon.setImageResource(R.drawable.verified);
							} else if (formData.getJSONObject("user_values")
									.getJSONObject(hashKey)
									.getInt("isVerified") == 2) {

								isVerified = 2;
								documentIcon.setImageResource(R.drawable.failed);
							}

						}

					} else {
						documentSubTitle.setText(fields
								.getString("sub_label"));
						isVerified = 3;
						documentIcon.setImageResource(R.drawable.add);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied to a final local so each row's listener keeps that row's status, not the
				// shared variable's last value.
				final int status = isVerified;

				row.setTag(fields.getString("list_action"));
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e("Hash key2", "***********" + userValuesKey);
						try {
							// Status 0 sends list_view_values as the action name, and every other
							// non-1 status, -1 included, sends list_action. The value is the raw
							// user_values text, or empty when it is JSON null.
							if (status != 1) {
								
								String actionName=null;
								
								if (status == 0) {
									actionName = fields.getString("list_view_values");
								}else{
									actionName = fields.getString("list_action");
								}
								
								if (formData.getJSONObject("user_values")
										.isNull(userValuesKey)) {
									submitDocument(actionName,"");
								} else {
									
									submitDocument(actionName,
											formData.getJSONObject("user_values")
													.getString(userValuesKey));
								}
							} else {
								Toast.makeText(
										hostActivity,
										hostActivity
												.getResources()
												.getString(
														R.string.DOCUMENT_VERIFIED),
										Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// The tin document shows only with a locked wallet balance or locked produce data
				
				if (!fields.getString("name").equals("tin")) {
						documentContainer.addView(row);
				} else {
					// With a stored value, the tin row is added when userWalletData has locked_bal
					// above 0, or, without wallet data, when produce_data has locked_status 1, and
					// the skip check then runs.
					if(!formData.getJSONObject("user_values").isNull(userValuesKey))
					{
						if(formData.has("userWalletData"))
						{
							if(fields.getString("name").equals("tin") && formData.getJSONObject("userWalletData")
									.getDouble("locked_bal") > 0){
								
								documentContainer.addView(row);
								// Scans each non-tin field by name. A null or empty value, or an
								// isVerified of 0, sets 0 and stops; 1 sets 1; any other status
								// leaves loop as it was. Statuses 1 then 2 give 1 and show Skip,
								// while 2 alone, or 1 then 0, give 0.
								int loop = 0;
								for (int j = 0; j < formData.getJSONObject("form")
										.getJSONArray("fields").length(); j++) {
									String key2 = formData.getJSONObject("form").getJSONArray("fields").getJSONObject(j).getString("name");
	
									if (!key2.equals("tin")) {
										
										if(formData.getJSONObject("user_values").isNull(key2) || formData.getJSONObject("user_values").getString(key2).equals("")){
											loop = 0;
											break;
										}
										
										// getJSONObject throws if the value is plain text, which
										// ends the whole loop through the outer catch.
										int documentStatus = formData.getJSONObject("user_values")
												.getJSONObject(key2)
												.getInt("isVerified");
										if (documentStatus == 1) {
											loop = 1;
										} else if (documentStatus == 0) {

											loop = 0;
											break;
										}
									}
								}
								
								if (loop != 0) {
									skipButton.setVisibility(View.VISIBLE);
								}
								
							}
						}
						else
						{
							if(formData.has("produce_data"))
							{
								if(fields.getString("name").equals("tin") && 
										formData.getJSONObject("produce_data").getInt("locked_status") == 1){
								
									// Same skip check as the wallet branch, driven by produce_data
									// instead.
									documentContainer.addView(row);
									int loop = 0;
									for (int j = 0; j < formData.getJSONObject("form")
											.getJSONArray("fields").length(); j++) {
										String key2 = formData.getJSONObject("form").getJSONArray("fields").getJSONObject(j).getString("name");
		
										if (!key2.equals("tin")) {
											
											if(formData.getJSONObject("user_values").isNull(key2) || formData.getJSONObject("user_values").getString(key2).equals("")){
												loop = 0;
												break;
											}
											
											int documentStatus = formData.getJSONObject("user_values")
													.getJSONObject(key2)
													.getInt("isVerified");
											if (documentStatus == 1) {
												loop = 1;
											} else if (documentStatus == 0) {
	
												loop = 0;
												break;
											}
										}
									}
									
									if (loop != 0) {
										skipButton.setVisibility(View.VISIBLE);
									}
								}
								
							}
						}
						
						
					}
					else
					{
						
						// Without a stored value the tin row follows the same wallet or produce
						// conditions but never reveals Skip.
						if(formData.has("userWalletData"))
						{
							if(fields.getString("name").equals("tin") && formData.getJSONObject("userWalletData")
									.getDouble("locked_bal") > 0){
								
								documentContainer.addView(row);
								
							}
						}
						else
						{
							if(formData.has("produce_data"))
							{
								if(fields.getString("name").equals("tin") && 
										formData.getJSONObject("produce_data").getInt("locked_status") == 1){
									
									documentContainer.addView(row);
									
								}	
								
							}
							else
							{
								// With neither userWalletData nor produce_data, the tin row is
								// added regardless of any lock.
								documentContainer.addView(row);
							}
						}
						
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	

	/**
	 * Sends name as both name and form_action. value must be empty or JSON object text, because it
	 * is parsed into the body; otherwise new JSONObject throws before the request is queued.
	 */
	public void submitDocument(String name , String value) {
		
		
		try {
			Log.e("user values", "**********************" + value);

			DialogHelper.getInstance().showProgressDialog("Please Wait...",
					hostActivity);
			final JSONObject ob = new JSONObject();
			ob.put("name", name);
			ob.put("form_action", name);
			if(value.equals("")){
				ob.put("value", "");
			}else{
				ob.put("value", new JSONObject(value));
			}
			

			ApiJsonRequest request = new ApiJsonRequest(ApiUrls.profileFormsUrl,
					ob, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								DialogHelper.getInstance().dismissProgressDialog();
								// Status 1 or 99 opens PhotoIdForm with the full reply and the
								// unparsed value string; any other status only dismisses the
								// progress dialog.
								if (response.getInt("status") == 1 || 
										response.getInt("status") == 99) {
									
									Intent intent = new Intent(hostActivity,PhotoIdForm.class);
									intent.putExtra("response", response.toString());
									intent.putExtra("userValues", value);
									hostActivity.startActivity(intent);
									
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							DialogHelper.getInstance().dismissProgressDialog();
							Toast.makeText(hostActivity, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();

						}
					});

			VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saves formData as text so onCreateView can rebuild it when the fragment is recreated through
	 * the empty constructor.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (formData != null) {
			outState.putString("formData", formData.toString());
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verification_required,container, false);
		hostActivity = getActivity();
		documentContainer = (LinearLayout) view.findViewById(R.id.requiredDocContainer);
		identityHeader =(TextView)view.findViewById(R.id.identity_header);
		headerText = (TextView)view.findViewById(R.id.tv_header);
		// Restores only when no formData was passed in, so constructor data wins over the saved
		// copy.
		if (formData == null && savedInstanceState != null && savedInstanceState.containsKey("formData")) {
			try {
				formData = new JSONObject(savedInstanceState.getString("formData"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			identityHeader.setText(formData.getJSONObject("form").getString("sub_header"));
			headerText.setText(formData.getJSONObject("form").getString("header"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Found before loadDocuments runs, because that method may make the skip button visible.
		skipButton = (TextView)view.findViewById(R.id.skip);
		loadDocuments();
		
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Replaces fragmentContainer's content with WithdrawAmountFragment on the same
				// formData; the WalletAmount back-stack entry lets back return here.
				FragmentTransaction activityTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				WithdrawAmountFragment fragment = new WithdrawAmountFragment(formData);
				activityTransaction.setCustomAnimations(R.anim.right_to_left, R.anim.exit, R.anim.trans_left_in, R.anim.trans_right_out);
				activityTransaction.replace(R.id.fragmentContainer,fragment).addToBackStack("WalletAmount").commit();
				 
				
			}
		});
		
		return view;
	}
	
}
