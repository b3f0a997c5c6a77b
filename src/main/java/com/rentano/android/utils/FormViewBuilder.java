/*
 * Builds the widgets of a dynamic form in code and appends each one to a LinearLayout supplied by
 * the caller, using JSON objects to set input type, length limits and character filtering. Most
 * field builders add a grey label followed by the input, and they put the caller's id, hint or
 * label string in the view's tag. The dropdown field and the bank-list dialog work as a pair.
 * Tapping the dropdown opens a full-screen dialog listing the JSON array under "data", typing in
 * its search box rebuilds the rows through populateBankList, and picking a row writes its text
 * into the dropdown and closes the dialog. Each builder catches its own exceptions, so a bad
 * attribute stops that widget without reaching the caller.
 */
package com.rentano.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.coustomcomponents.CheckBox_Walshem_Regular;
import com.rentano.android.coustomcomponents.EditText_Walsheim_Regular;
import com.rentano.android.coustomcomponents.TextView_Normal;
import com.rentano.android.coustomcomponents.TextView_SemiBold;
import com.rentano.android.forms.FormButtonListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormViewBuilder {
    /**
     * Created on the first getInstance call and reused afterwards; the field is public, so other
     * code can also replace it.
     */
    public static FormViewBuilder instance = null;

    public static FormViewBuilder getInstance() {
        if(instance == null) {
            instance = new FormViewBuilder();
        }
        return instance;
    }

    /**
     * Adds a full-width button: a TextView of the given height with 40 margins on both sides,
     * wrapped in its own row 30 below the previous view. The tag carries id, and the click goes to
     * a FormButtonListener built from formId, componentPopulate, the parent layout, payAmount and
     * label.
     */
    public void  addButton(Activity context, final LinearLayout currentParent, String text, int height, String id, JSONArray componentPopulate, String formId, String payAmount, String label){
        try {
            LinearLayout buttonParent = new LinearLayout(context);
            LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p4.setMargins(0, 30, 0, 0);
            LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            p5.setMargins(40, 0, 40, 0);
            TextView button = new TextView(context);
            button.setText(text);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(context.getResources().getColor(R.color.white));
            button.setBackground(context.getResources().getDrawable(R.drawable.yellow_button));
            button.setTextSize(16);
            button.setTag(id);
            button.setOnClickListener(new FormButtonListener(formId, context, componentPopulate, currentParent, payAmount, label));
            buttonParent.addView(button, p5);
            // The row is added last, so any exception before this point leaves the form unchanged,
            // and the empty catch logs nothing.
            currentParent.addView(buttonParent, p4);
        }catch (Exception e) {
        }
    }


    /**
     * Inflates image_upload_view, sets its header text and wraps it in a vertical row 8 below the
     * previous view; the inflated view's tag holds label, which the click handler reads back.
     */
    public void addImageUploadView(final Activity context, String label, final LinearLayout currentParent, String text, final FrameLayout frameLayout) {

        try {
            LinearLayout imageUpload = new LinearLayout(context);

            imageUpload.setOrientation(LinearLayout.VERTICAL);
            final View pdfInflatedLayout = context.getLayoutInflater().inflate(R.layout.image_upload_view, null, false);


            pdfInflatedLayout.setTag(label);
            TextView textView = (TextView) pdfInflatedLayout.findViewById(R.id.imageLayoutHeaderText);


            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p1.setMargins(0, 8, 0, 0);
            imageUpload.setLayoutParams(p1);
            imageUpload.addView(pdfInflatedLayout);
            currentParent.addView(imageUpload);
            textView.setText(text);

            ImageView imageView = (ImageView) pdfInflatedLayout.findViewById(R.id.photoviewFront);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frameLayout.setVisibility(View.VISIBLE);
                    // Shows the caller's frameLayout and stores this view's label in the
                    // ObservableState singleton, so each upload view reports its own label.
                    ObservableState.getInstance().setLabel(pdfInflatedLayout.getTag().toString());
                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Opens a title-less dialog that fills the screen, with a transparent window background,
     * listing the entries of bankList; the chosen entry is written into textView.
     */
    public void showBankDialog(final Context context, final LinearLayout currentParent, final TextView textView, final JSONArray bankList){
        try {

            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.bank_list, null);
            Dialog builder = new Dialog(context);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(dialogView);

            builder.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            builder.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

            LinearLayout bankContainer = (LinearLayout) builder.findViewById(R.id.bankContainer);
            EditText searchBank = (EditText) builder.findViewById(R.id.searchBank);
            ImageView closePopup = (ImageView) builder.findViewById(R.id.closePopup);
            builder.show();

            closePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.dismiss();
                }
            });


            // The first fill shows every entry of bankList.
            populateBankList(bankList, builder, bankContainer, textView, context);


            searchBank.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    JSONArray regexArray = new JSONArray();
                    for(int pointer = 0 ; pointer< bankList.length() ; pointer++){
                        try {
                            // Case-insensitive substring match on each entry's string form: typing
                            // "ALP" keeps "Alpha". An empty query matches every entry, so clearing
                            // the box restores the full list.
                            if(bankList.get(pointer).toString().toLowerCase().contains(charSequence.toString().toLowerCase())){
                                regexArray.put(bankList.get(pointer));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Rebuilds the rows from the matches on every keystroke; populateBankList
                    // removes the previous rows first.
                    populateBankList(regexArray, builder, bankContainer, textView, context);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Add checkbox view
     */

    public void addCheckBox(Context context, LinearLayout currentParent, String text, int height, String id, JSONArray componentPopulate, String formId, String payAmount){
        // Wraps the checkbox in its own row, 30 below the previous view, with 40 margins on both
        // sides; the tag carries id.
        try {
            LinearLayout parent = new LinearLayout(context);
            LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p4.setMargins(0, 30, 0, 0);
            LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p5.setMargins(40, 0, 40, 0);
            CheckBox_Walshem_Regular checkBox = new CheckBox_Walshem_Regular(context);
            checkBox.setText(text);
            checkBox.setTextColor(context.getResources().getColor(R.color.light_gray));
            checkBox.setTextSize(13);
            checkBox.setTag(id);
            checkBox.setLineSpacing(1,1.2f);
            checkBox.setLayoutParams(p5);
            parent.addView(checkBox);
            currentParent.addView(parent, p4);
        }catch (Exception e) {
        }
    }


    /**
     * Adds a label and a single-line input of the given height; the hint string goes into the
     * input's tag, not its hint text. When componentAttributes is present it must hold type,
     * maxlen and specialchar. A missing key throws JSONException, which is caught after the label
     * is added, so the form shows a label with no input.
     */
    public void addTextField(Context context, LinearLayout currentParent, String labelText, int height, String hint, JSONObject componentAttributes) {
        try {
            TextView_SemiBold label = new TextView_SemiBold(context);
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p2.setMargins(40, 30, 40,0);
            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            p3.setMargins(40, 15, 40, 0);
            label.setText(labelText);
            label.setTextSize(13);
            label.setTextColor(Color.parseColor("#65747c"));
            currentParent.addView(label, p2);
            EditText_Walsheim_Regular valueEditText = new EditText_Walsheim_Regular(context);
            valueEditText.setPadding(10, 0, 0, 0);
            valueEditText.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_grey));
            valueEditText.setTag(hint);
            valueEditText.setSingleLine(true);
            Log.e("Component", "***************************" + componentAttributes);
            if(componentAttributes != null){
                // Only "text" and "number" change the input type; any other value keeps the
                // EditText default.
                if(componentAttributes.getString("type").equals("text")){
                    valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                if(componentAttributes.getString("type").equals("number")){
                    valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                // Caps input at maxlen characters; with maxlen 10, typing stops at the tenth
                // character.
                valueEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(componentAttributes.getInt("maxlen"))});

                // A specialchar value of "no", in any letter case, limits input to letters and
                // digits.
                if(componentAttributes.getString("specialchar").toLowerCase().equals("no")){

                    // Rejects any input that contains a character other than a letter or digit
                    InputFilter textFilterSpace = new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                            // Checks only the inserted range i to i1. Returning "" drops that
                            // whole insertion, so pasting "ab-c" inserts nothing, while null keeps
                            // the text as typed.
                            for (int j = i; j < i1; j++) {
                                char c = charSequence.charAt(j);
                                if (!Character.isLetterOrDigit(c)) {
                                    return "";
                                }
                            }
                            return null;
                        }
                    };

                    // setFilters replaces the whole array, so the length filter is listed again;
                    // otherwise maxlen would be lost.
                    valueEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(componentAttributes.getInt("maxlen")), textFilterSpace});
                }
            }

            // The input is added only after every attribute is applied, so a failure above leaves
            // the label without its input.
            currentParent.addView(valueEditText, p3);
        } catch (Exception e) {
        }


    }



    /**
     * Replaces the dialog's rows with one inflated bank_row per entry of bankList.
     */
    public void populateBankList(JSONArray bankList, Dialog builder, LinearLayout bankContainer, final TextView textView, final Context context){
        try {
            // Clearing first stops rows from an earlier filter piling up; an empty array leaves
            // the list empty.
            bankContainer.removeAllViews();

            for(int index = 0 ; index<bankList.length() ; index++){
                View parentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bank_row, null, false);
                final TextView bankName = (TextView) parentView.findViewById(R.id.bankName);
                bankName.setText(bankList.getString(index));
                bankContainer.addView(parentView);
                parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies the tapped row's text into the field that opened the dialog and
                        // then closes it; each listener captures its own row's bankName.
                        textView.setText(bankName.getText().toString());
                        builder.dismiss();
                    }
                });

            }
        }catch (Exception e){
            // An entry that fails stops the loop, and the rows added before it stay.
            e.printStackTrace();
        }
    }


    /**
     * Uses the same label and input layout as addTextField, but the input is disabled and drawn
     * with the disable_lable background. componentAttributes is only logged, so no type or length
     * rules apply.
     */
    public void addDisabledTextField(Context context, LinearLayout currentParent, String labelText, int height, String hint, JSONObject componentAttributes) {
        try {
            TextView_SemiBold label = new TextView_SemiBold(context);
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p2.setMargins(40, 30, 40,0);
            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            p3.setMargins(40, 15, 40, 0);
            label.setText(labelText);
            label.setTextSize(13);
            label.setTextColor(Color.parseColor("#65747c"));
            currentParent.addView(label, p2);
            EditText_Walsheim_Regular valueEditText = new EditText_Walsheim_Regular(context);
            valueEditText.setPadding(10, 0, 0, 0);
            valueEditText.setBackground(context.getResources().getDrawable(R.drawable.disable_lable));
            valueEditText.setTag(hint);
            valueEditText.setSingleLine(true);
            valueEditText.setEnabled(false);
            Log.e("Component", "***************************" + componentAttributes);

            currentParent.addView(valueEditText, p3);
        } catch (Exception e) {
        }


    }

    /**
     * Adds a label and a multi-line input that starts at the top and shows up to 7 lines; the tag
     * holds hint.
     */
    public void addTextArea(Context context, LinearLayout currentParent, String labelText, int height, String hint, JSONObject compAttr) {
        try {

            TextView_SemiBold label = new TextView_SemiBold(context);
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p2.setMargins(40, 30, 40,0);

            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            p3.setMargins(40, 15, 40, 0);

            label.setText(labelText);
            currentParent.addView(label, p2);
            label.setTextColor(Color.parseColor("#65747c"));
            EditText valueEditText = new EditText(context);
            valueEditText.setPadding(10, 0, 10, 0);
            valueEditText.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_grey));
            valueEditText.setTag(hint);
            valueEditText.setHeight(200);
            valueEditText.setHorizontallyScrolling(false);

            if(compAttr != null){
                if(compAttr.getString("type").equals("text")){
                    // The multi-line flag keeps Enter producing new lines in a text-type area.
                    valueEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                }


                // Number input here is chosen by "num", not "number" as in addTextField; other
                // values keep the default type.
                if(compAttr.getString("type").equals("num")){
                    valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                // As in addTextField, a missing type or maxlen throws, the exception is logged,
                // and the input is left out while its label stays.
                valueEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(compAttr.getInt("maxlen"))});


            }

            valueEditText.setGravity(Gravity.TOP);
            valueEditText.setSingleLine(false);
            valueEditText.setMaxLines(7);

            currentParent.addView(valueEditText, p3);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Adds a label and a disabled multi-line input; compAttr is checked only for null, and when it
     * is null the input is left out while its label stays.
     */
    public void addDisabledTextArea(Context context, LinearLayout currentParent, String labelText, int height, String hint, JSONObject compAttr) {
        try {

            TextView_SemiBold label = new TextView_SemiBold(context);
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p2.setMargins(40, 30, 40,0);

            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            p3.setMargins(40, 15, 40, 0);

            label.setText(labelText);
            currentParent.addView(label, p2);
            label.setTextColor(Color.parseColor("#65747c"));
            EditText valueEditText = new EditText(context);
            valueEditText.setPadding(10, 0, 0, 0);
            valueEditText.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_grey));
            valueEditText.setTag(hint);

            valueEditText.setBackground(context.getResources().getDrawable(R.drawable.disable_lable));
            valueEditText.setEnabled(false);

            valueEditText.setGravity(Gravity.TOP);
            valueEditText.setSingleLine(false);
            valueEditText.setMaxLines(7);

            if(compAttr != null){
                currentParent.addView(valueEditText, p3);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds a label and a tap target that opens the bank-list dialog over the array under
     * componentAttributes' "data" key. The TextView shows the CHOOSE string until a row is picked
     * and then holds the picked text; its tag holds hint.
     */
    public void addDropdownField(final Context context, final LinearLayout currentParent, String labelText, int height, final String hint, final JSONObject componentAttributes) {
        try {

            TextView_SemiBold label = new TextView_SemiBold(context);
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p2.setMargins(40, 30, 40,0);
            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            p3.setMargins(40, 15, 40, 0);
            p3.gravity = Gravity.LEFT;
            label.setText(labelText);
            label.setTextSize(13);
            label.setTextColor(Color.parseColor("#65747c"));
            currentParent.addView(label, p2);


            FrameLayout spinnerFrame = new FrameLayout(context);

            final TextView_Normal textView = new TextView_Normal(context);
            textView.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_grey));
            textView.setTag(hint);
            textView.setSingleLine(true);
            textView.setText(context.getResources().getString(R.string.CHOOSE));
            textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            textView.setTextColor(context.getResources().getColor(R.color.dark_color));
            textView.setPadding(25, 0, 30, 0);

            // The listener sits on the frame; a TextView is not clickable by default, so taps on
            // the text fall through to the frame.
            spinnerFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // data is read at tap time, so a missing key fails only then: the
                        // JSONException is logged and no dialog opens.
                        showBankDialog(context, currentParent, textView, componentAttributes.getJSONArray("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Puts the dropdown arrow drawable at the right end of the text.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_small, 0);
            spinnerFrame.setLayoutParams(p3);

            spinnerFrame.addView(textView);
            // p3 gives the frame the caller's height, 40 side margins and 15 above.
            currentParent.addView(spinnerFrame, p3);
        }catch (Exception e){
        }
    }



}
