/*
 * Builds and drives a payment method picker split across three LinearLayout containers: wallet,
 * gateway and netbanking. populateMethods inflates one row per enabled JSON entry and wires each
 * row's click to selectMethod. selectMethod ticks the row whose text matches and records that
 * row's key in the CheckoutState singleton. resetSelection unticks every row and clears that
 * state. Rows are matched by their displayed name, while the key travels in the text view's tag.
 */
package com.rentano.android.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.payment.CheckoutState;

import org.json.JSONObject;

public class PaymentMethods {

    /**
     * Walks every row of all three containers in turn. It swaps each row's paymentMethod image for
     * the unchecked box and marks CheckoutState as disabled with an empty method string.
     */
    public static void resetSelection(final LinearLayout walletContainer, final LinearLayout gatewayContainer, final LinearLayout netbankingContainer) {
        // Any exception, such as a row lacking the paymentMethod view, ends the walk at that row
        // and prints the stack trace; later rows keep their old image.
        try {
            for (int i = 0; i < walletContainer.getChildCount(); i++) {
                View v = walletContainer.getChildAt(i);
                ImageView method = (ImageView) v.findViewById(R.id.paymentMethod);
                method.setImageResource(R.drawable.checkbox_unchecked);
                CheckoutState.getInstance().setPaymentMethodEnabled(false);
                CheckoutState.getInstance().setPaymentMethod("");
            }
            for (int i = 0; i < gatewayContainer.getChildCount(); i++) {
                View v = gatewayContainer.getChildAt(i);
                ImageView method = (ImageView) v.findViewById(R.id.paymentMethod);
                method.setImageResource(R.drawable.checkbox_unchecked);
                CheckoutState.getInstance().setPaymentMethodEnabled(false);
                CheckoutState.getInstance().setPaymentMethod("");
            }
            for (int i = 0; i < netbankingContainer.getChildCount(); i++) {
                View v = netbankingContainer.getChildAt(i);
                ImageView method = (ImageView) v.findViewById(R.id.paymentMethod);
                method.setImageResource(R.drawable.checkbox_unchecked);
                CheckoutState.getInstance().setPaymentMethodEnabled(false);
                CheckoutState.getInstance().setPaymentMethod("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares each row's paymentMethodText to label, ignoring case. A matching row gets the
     * verified image and sets CheckoutState to enabled with the given key; every other row gets
     * the unchecked image. For example, label "Net Banking" matches a row showing "net banking".
     * If no row matches, all rows show unchecked but CheckoutState keeps its earlier values.
     */
    public static void selectMethod(final LinearLayout walletContainer, final LinearLayout gatewayContainer, final LinearLayout netbankingContainer, String key, String label) {

        try {
            for (int i = 0; i < walletContainer.getChildCount(); i++) {
                View v = walletContainer.getChildAt(i);
                TextView method = (TextView) v.findViewById(R.id.paymentMethodText);
                ImageView status = (ImageView) v.findViewById(R.id.paymentMethod);
                // toLowerCase uses the device's default locale, so the comparison follows that
                // locale's case rules.
                if (method.getText().toString().toLowerCase().equals(label.toLowerCase())) {
                    CheckoutState.getInstance().setPaymentMethodEnabled(true);
                    CheckoutState.getInstance().setPaymentMethod(key);
                    status.setImageResource(R.drawable.verified);
                } else status.setImageResource(R.drawable.checkbox_unchecked);
            }
            for (int i = 0; i < gatewayContainer.getChildCount(); i++) {
                View v = gatewayContainer.getChildAt(i);
                TextView method = (TextView) v.findViewById(R.id.paymentMethodText);
                ImageView status = (ImageView) v.findViewById(R.id.paymentMethod);
                if (method.getText().toString().toLowerCase().equals(label.toLowerCase())) {
                    CheckoutState.getInstance().setPaymentMethodEnabled(true);
                    CheckoutState.getInstance().setPaymentMethod(key);
                    status.setImageResource(R.drawable.verified);
                } else status.setImageResource(R.drawable.checkbox_unchecked);
            }
            for (int i = 0; i < netbankingContainer.getChildCount(); i++) {
                View v = netbankingContainer.getChildAt(i);
                TextView method = (TextView) v.findViewById(R.id.paymentMethodText);
                ImageView status = (ImageView) v.findViewById(R.id.paymentMethod);
                if (method.getText().toString().toLowerCase().equals(label.toLowerCase())) {
                    CheckoutState.getInstance().setPaymentMethodEnabled(true);
                    CheckoutState.getInstance().setPaymentMethod(key);
                    status.setImageResource(R.drawable.verified);
                } else status.setImageResource(R.drawable.checkbox_unchecked);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * object must hold "wallet", "gateway" and "netbanking" arrays, and each entry must have
     * "status", "name" and "key". The arrays are handled in that order inside one try. A missing
     * array or malformed entry stops all later rows and arrays from being added, and the stack
     * trace is printed. Each container's outer layout becomes visible only once at least one
     * enabled row has been added to it.
     */
    public static void populateMethods(JSONObject object, final Activity activity, final LinearLayout walletContainer, final LinearLayout walletContainerLayout, final LinearLayout gatewayContainer, final LinearLayout gatewayContainerLayout, final LinearLayout netbankingContainer, final LinearLayout netbankingContainerLayout) {

        try {
            for (int i = 0; i < object.getJSONArray("wallet").length(); i++) {
                // The row is inflated with a null parent, so it is attached only when addView runs
                // below.
                View walletLayout = activity.getLayoutInflater().inflate(R.layout.row_payment_method, null, false);
                final TextView label = (TextView) walletLayout.findViewById(R.id.paymentMethodText);
                ImageView walletIcon = (ImageView) walletLayout.findViewById(R.id.paymentSelected);

                JSONObject o = object.getJSONArray("wallet").getJSONObject(i);
                // Only entries whose status is true get text, a tag and a place in the container;
                // a row for an entry with status false stays detached.
                if (o.getBoolean("status")) {
                    label.setText(o.getString("name"));
                    // The tag carries the key that selectMethod stores in CheckoutState, while the
                    // text is what selectMethod matches against.
                    label.setTag(o.getString("key"));
                    walletContainer.addView(walletLayout);
                    walletContainerLayout.setVisibility(View.VISIBLE);
                }

                // Each listener captures its own final label, so a click passes that row's key and
                // name. All three containers are passed to selectMethod, so a choice in one
                // section also unticks rows in the other two.
                walletLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            selectMethod(walletContainer, gatewayContainer, netbankingContainer, label.getTag().toString(), label.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            for (int i = 0; i < object.getJSONArray("gateway").length(); i++) {
                View gatewayLayout = activity.getLayoutInflater().inflate(R.layout.row_payment_method, null, false);
                final TextView label = (TextView) gatewayLayout.findViewById(R.id.paymentMethodText);
                ImageView gatewayIcon = (ImageView) gatewayLayout.findViewById(R.id.paymentSelected);
                // Gateway rows swap the paymentSelected image for the generic payment icon; wallet
                // rows keep whatever image the layout defines.
                gatewayIcon.setImageResource(R.drawable.paymenticon);
                JSONObject o = object.getJSONArray("gateway").getJSONObject(i);
                if (o.getBoolean("status")) {
                    label.setText(o.getString("name"));
                    label.setTag(o.getString("key"));
                    gatewayContainer.addView(gatewayLayout);
                    gatewayContainerLayout.setVisibility(View.VISIBLE);
                }

                gatewayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            selectMethod(walletContainer, gatewayContainer, netbankingContainer, label.getTag().toString(), label.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            for (int i = 0; i < object.getJSONArray("netbanking").length(); i++) {
                // Here the JSON entry is read before inflating, so a bad entry throws before its
                // row is created.
                JSONObject o = object.getJSONArray("netbanking").getJSONObject(i);
                View netbankingView = activity.getLayoutInflater().inflate(R.layout.row_payment_method, null, false);
                final TextView label = (TextView) netbankingView.findViewById(R.id.paymentMethodText);
                ImageView netbankingIcon = (ImageView) netbankingView.findViewById(R.id.paymentSelected);
                // Netbanking rows hide the seprator view, unlike wallet and gateway rows.
                TextView separator = (TextView) netbankingView.findViewById(R.id.seprator);
                separator.setVisibility(View.GONE);
                netbankingIcon.setImageResource(R.drawable.paymenticon);
                if (o.getBoolean("status")) {
                    label.setText(o.getString("name"));
                    label.setTag(o.getString("key"));
                    netbankingContainer.addView(netbankingView);
                    netbankingContainerLayout.setVisibility(View.VISIBLE);
                }

                netbankingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            selectMethod(walletContainer, gatewayContainer, netbankingContainer, label.getTag().toString(), label.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
