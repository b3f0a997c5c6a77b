/*
 * Tests of the vault tab, run under Robolectric against the test server whose `server.state` map
 * shapes its replies. Each test sets `server.state` keys before any screen opens. It then opens a
 * card from the vault, taps through the screens that follow and checks shown text and the bodies
 * the server recorded for each call. Where a test changes the server's state partway through, it
 * pauses and resumes the open screen so the screen loads again and reflects the change.
 * `withdrawWithDocumentsRejected` is shared by two tests: it starts the app from device setup and
 * login instead of from `vault()`.
 */
package com.rentano.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rentano.android.activities.AddShippingAddressActivity;
import com.rentano.android.activities.CashWinningWithdrawAmount;
import com.rentano.android.activities.ClaimWonProductActivity;
import com.rentano.android.activities.HamburgerActivity;
import com.rentano.android.activities.PhotoIdForm;
import com.rentano.android.activities.ProductActivity;
import com.rentano.android.activities.WithdrawMethod;
import com.rentano.android.rewards.BlingsActivity;
import com.rentano.android.rewards.BlingsHistoryActivity;
import com.rentano.android.rewards.CashWinningActivity;
import com.rentano.android.rewards.EarnCashbackActivity;
import com.rentano.android.rewards.ProfileActivity;
import com.rentano.android.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The vault tab and what its cards open: winnings and withdrawal (also past a skipped verification), blings, won products. */
public class VaultTest extends PlayAreaTest {

    @Test
    public void vaultShowsBalancesAndEachCardOpensItsScreen() {
        HamburgerActivity main = vault();
        // The wallet card shows the usable winnings, ₹120.50 with the default state. The
        // withdrawal tests below count against this figure, and after one withdrawal of 100 it
        // reads ₹20.50.
        waitFor(() -> text(main, R.id.tv_wallet).equals("\u20b9120.50"));
        assertEquals("500.00", text(main, R.id.tv_credits));
        main.findViewById(R.id.card_cash_winning).performClick();
        waitForStart(CashWinningActivity.class);
        main.findViewById(R.id.card_credits).performClick();
        waitForStart(BlingsActivity.class);
        main.findViewById(R.id.card_product_win).performClick();
        waitForStart(ProductActivity.class);
    }

    /**
     * Traces a full withdrawal: verification is required first, then the amount is checked against
     * the usable balance, then a method is picked. A second request is refused because only 120.50
     * − 100 = 20.50 is left.
     */
    @Test
    public void winningsAreWithdrawnToTheBankAfterVerificationUpToTheUsableBalance() throws Exception {
        // With `rewards.unverified` set, the withdrawal screen shows the verification list instead
        // of the amount card, as checked after the screen opens. The key is removed again once the
        // photo-id form has been opened.
        server.state.put("rewards.unverified", true);
        server.state.put("balance.locked_bal", 15000.0);                     // winnings held until a PAN is verified
        CashWinningActivity winnings = fromVault(R.id.card_cash_winning, CashWinningActivity.class);
        waitFor(() -> text(winnings, R.id.tv_available_amount).equals("\u20b9120.50"));
        // The first transaction row shows its own credited amount, 150.50, which differs from the
        // available figure of 120.50.
        assertEquals("+ \u20b9150.50", text(row(winnings.findViewById(R.id.transaction), 0), R.id.walletAmount));

        winnings.findViewById(R.id.tv_withdraw_amount).performClick();
        ActivityController<CashWinningWithdrawAmount> screen =
                Robolectric.buildActivity(CashWinningWithdrawAmount.class, waitForStart(CashWinningWithdrawAmount.class)).setup();
        CashWinningWithdrawAmount amount = screen.get();
        // no bank account yet: the verification list comes first, and its row opens the photo-id form
        waitFor(() -> amount.findViewById(R.id.requiredDocContainer) != null);
        assertTrue(shown(amount, R.id.fragmentContainer) && !shown(amount, R.id.card_withdraw));
        ((LinearLayout) amount.findViewById(R.id.requiredDocContainer)).getChildAt(0).performClick();
        waitForStart(PhotoIdForm.class);

        // verified meanwhile: back on the screen, the amount is asked, up to the usable balance
        server.state.remove("rewards.unverified");
        // Pausing and resuming makes the screen load again with `rewards.unverified` gone. Without
        // this the verification list would stay shown and `card_withdraw` would never appear.
        screen.pause().resume();
        waitFor(() -> shown(amount, R.id.card_withdraw));
        EditText entry = amount.findViewById(R.id.userEnterAmount);
        // The amount field starts filled with the whole usable balance.
        assertEquals("120.50", entry.getText().toString());
        amount.findViewById(R.id.lockedAmountView).performClick();           // the locked balance's banner asks for the PAN form
        assertEquals("tin", new JSONObject(waitForStart(PhotoIdForm.class).getStringExtra("response")).getJSONObject("form").getString("name"));
        // 500 is more than the usable 120.50, so the mismatch error shows and no method screen
        // starts. 100 passes.
        entry.setText("500");
        amount.findViewById(R.id.continueWithdraw).performClick();
        assertTrue(shown(amount, R.id.phoneErrorLayout));
        assertEquals(amount.getString(R.string.WALLET_WITHDRAW_AMOUNT_MISSMATCH), text(amount, R.id.errorText));
        entry.setText("100");
        amount.findViewById(R.id.continueWithdraw).performClick();

        Intent methods = waitForStart(WithdrawMethod.class);
        // The amount reaches the method screen as a double extra, 100.0.
        assertEquals(100.0, methods.getDoubleExtra("AMOUNT", 0), 0);
        WithdrawMethod method = start(WithdrawMethod.class, methods);
        LinearLayout modes = method.findViewById(R.id.method_container);
        // The bank row masks all but the last four digits: 123456789012 shows as eight asterisks
        // then 9012. The request body still carries the full number.
        assertEquals("********9012", text(modes.getChildAt(0), R.id.withdrawModeText));
        modes.getChildAt(0).performClick();
        waitForCall("wallet/withdrawn");
        JSONObject request = server.last("wallet/withdrawn").body;
        assertEquals(100.0, request.getDouble("amount"), 0);
        assertEquals("bank", request.getString("payment_method"));
        assertEquals("123456789012", request.getString("number"));
        assertEquals("Withdrawal of 100.0 to bank 123456789012 requested.", webMessage());

        // Paytm asks for the wallet's number (the profile's at first); the 20.50 left can't cover another 100
        modes.getChildAt(1).performClick();
        // Picking Paytm opens a popup for the wallet number, not a request. The request is sent
        // only when the popup is confirmed.
        Dialog popup = ShadowDialog.getLatestDialog();
        EditText number = popup.findViewById(R.id.walletNumberText);
        // The popup starts with the profile's phone number; the test replaces it before
        // confirming.
        assertEquals("9876543210", number.getText().toString());
        number.setText("9123456780");
        popup.findViewById(R.id.okbuttonLayout).performClick();
        // Wait for the second withdrawal call, then idle so the refusal message is on screen
        // before it is read.
        waitFor(() -> calls("wallet/withdrawn") == 2);
        idleABit();
        // The server answers the second 100 with the remaining limit, 20.5, and the reopened vault
        // shows ₹20.50.
        assertEquals("You can withdraw up to 20.5", message());
        request = server.last("wallet/withdrawn").body;
        assertEquals("paytm", request.getString("payment_method"));
        assertEquals("9123456780", request.getString("number"));
        HamburgerActivity main = vault();
        waitFor(() -> text(main, R.id.tv_wallet).equals("\u20b920.50"));
    }

    @Test
    public void withADocumentRejectedAndAPanOnFileTheVerificationIsSkippedAndTheUsableWinningsWithdrawn() throws Exception {
        CashWinningWithdrawAmount withdraw = withdrawWithDocumentsRejected("\u20b9120.50");
        // All three rows are listed even though only the identity card and the PAN are rejected in
        // the state given.
        assertEquals(3, ((LinearLayout) withdraw.findViewById(R.id.requiredDocContainer)).getChildCount());   // bank, identity, PAN
        withdraw.findViewById(R.id.skip).performClick();

        View amount = withdraw.findViewById(R.id.fragmentContainer);
        waitFor(() -> amount.findViewById(R.id.walletBalance) != null);
        // This screen formats the same balance as "Rs. 120.5", unlike the ₹120.50 of the winnings
        // screen.
        assertEquals("Rs. 120.5", text(amount, R.id.walletBalance));
        amount.findViewById(R.id.lockedAmountView).performClick();            // its banner asks for the PAN form too
        assertEquals("tin", new JSONObject(waitForStart(PhotoIdForm.class).getStringExtra("response")).getJSONObject("form").getString("name"));
        ((EditText) amount.findViewById(R.id.userEnterAmount)).setText("121");
        amount.findViewById(R.id.continueWithdraw).performClick();
        assertEquals(withdraw.getString(R.string.WALLET_WITHDRAW_AMOUNT_MISSMATCH), text(amount, R.id.errorText));
        ((EditText) amount.findViewById(R.id.userEnterAmount)).setText("");
        // With the field empty the whole part of 120.50 is used. The request carries 120, and the
        // reply reads "120.0" because the server formats it as a decimal.
        amount.findViewById(R.id.continueWithdraw).performClick();            // empty: the balance's whole part
        waitFor(() -> amount.findViewById(R.id.method_container) != null);
        ((LinearLayout) amount.findViewById(R.id.method_container)).getChildAt(0).performClick();
        waitForCall("wallet/withdrawn");
        assertEquals(120, server.last("wallet/withdrawn").body.getInt("amount"));
        assertEquals("Withdrawal of 120.0 requested.", message());
    }

    /** Bank verified, identity card and PAN rejected: from the vault to the withdrawal screen that offers to skip verification. */
    private CashWinningWithdrawAmount withdrawWithDocumentsRejected(String available) throws Exception {
        // Both documents are set with `isVerified` 2 and a large locked balance. The screen then
        // offers `skip` instead of forcing verification.
        server.state.put("balance.locked_bal", 15000.0);
        server.state.put("rewards.documents", new JSONObject().put("uid", new JSONObject().put("no", "AB123456").put("isVerified", 2))
                .put("tin", new JSONObject().put("no", "ABCDE1234F").put("isVerified", 2)));
        // The app is started from device setup and login rather than through `vault()`, and the
        // main screen is built from the intent its launch starts.
        StartTest.deviceReady();
        StartTest.logIn();
        StartTest.launch();
        HamburgerActivity main = Robolectric.buildActivity(HamburgerActivity.class, waitForStart(HamburgerActivity.class)).setup().get();
        main.findViewById(R.id.wallet).performClick();
        idleABit();
        main.findViewById(R.id.card_cash_winning).performClick();
        CashWinningActivity winnings = start(CashWinningActivity.class);
        // `available` must match the wallet text the state produces. A caller that changes
        // `balance.usable_bal` passes the matching string, for example "₹0.50" for 0.5.
        waitFor(() -> text(winnings, R.id.tv_available_amount).equals(available));
        winnings.findViewById(R.id.tv_withdraw_amount).performClick();
        CashWinningWithdrawAmount withdraw = start(CashWinningWithdrawAmount.class);
        // Returns only once `skip` exists and is shown; the tests that call this tap it at once.
        waitFor(() -> withdraw.findViewById(R.id.skip) != null && shown(withdraw, R.id.skip));
        return withdraw;
    }

    /** Less than one rupee usable and no amount typed: nothing to withdraw, the amount is asked for. */
    @Test
    public void aUsableBalanceUnderOneIsNotWithdrawn() throws Exception {
        // 0.5 usable: an empty field takes the whole part, which is 0, so nothing can be
        // withdrawn.
        server.state.put("balance.usable_bal", 0.5);
        CashWinningWithdrawAmount withdraw = withdrawWithDocumentsRejected("\u20b90.50");
        withdraw.findViewById(R.id.skip).performClick();

        View amount = withdraw.findViewById(R.id.fragmentContainer);
        waitFor(() -> amount.findViewById(R.id.walletBalance) != null);
        ((EditText) amount.findViewById(R.id.userEnterAmount)).setText("");
        amount.findViewById(R.id.continueWithdraw).performClick();
        idleABit();
        assertEquals("Enter a valid amount", text(amount, R.id.errorText));
        // No method list was built, so the flow stopped at the amount.
        assertNull(amount.findViewById(R.id.method_container));
    }

    @Test
    public void blingsShowBalanceHistoryCashbackStepsAndProfile() {
        // The blings screen shows two blocks. Row 0 opens the cashback steps and row 1 opens the
        // profile.
        BlingsActivity blings = fromVault(R.id.card_credits, BlingsActivity.class);
        RecyclerView blocks = blings.findViewById(R.id.recycler_view_rewards);
        // The milestone row is taken before the history screen opens and is tapped only after the
        // history checks.
        View milestone = row(blocks, 0);
        assertEquals("500.00", text(blings, R.id.tv_available_blings_credits));
        assertEquals(2, blocks.getAdapter().getItemCount());

        blings.findViewById(R.id.tv_history).performClick();
        BlingsHistoryActivity history = start(BlingsHistoryActivity.class);
        RecyclerView transactions = history.findViewById(R.id.recycler_transaction);
        View signup = row(transactions, 0);
        assertEquals("500.00", text(history, R.id.tv_available_blings));
        assertEquals("50.00", text(history, R.id.tv_earn_bling_credit));
        assertEquals("+ 50.00", text(signup, R.id.tv_bonus_point));
        assertEquals("Expires on 01 Jun", text(signup, R.id.tv_expiry_date));
        // A spent entry is shown negative and marked "Used" instead of an expiry date.
        assertEquals("- 25.00", text(row(transactions, 1), R.id.tv_bonus_point));
        assertEquals("Used", text(row(transactions, 1), R.id.tv_expiry_date));

        milestone.performClick();
        EarnCashbackActivity cashback = start(EarnCashbackActivity.class);
        RecyclerView steps = cashback.findViewById(R.id.rv_cashback);
        assertEquals("DONE", text(row(steps, 0), R.id.tv_message));
        assertEquals("PLAYING FOR", text(row(steps, 1), R.id.tv_message));
        // The step in progress shows its count as done/total, here 3 of 10.
        assertEquals("3/10", text(row(steps, 1), R.id.tv_percentage));
        assertEquals("UPCOMING", text(row(steps, 2), R.id.tv_message));

        row(blocks, 1).performClick();
        ProfileActivity profile = start(ProfileActivity.class);
        RecyclerView entries = profile.findViewById(R.id.recycler_profile);
        assertEquals("Profile photo", text(row(entries, 1), R.id.tv_profile_label));
        assertEquals("Complete your profile to earn 20 blings", text(profile, R.id.tv_sub_header));
    }

    @Test
    public void aWonProductIsClaimedToANewShippingAddress() throws Exception {
        // A null address on file makes the claim screen show the document list with the address
        // form first. Removing the key and resuming brings up the address on file.
        server.state.put("rewards.documents", new JSONObject().put("address", JSONObject.NULL));
        ProductActivity products = fromVault(R.id.card_product_win, ProductActivity.class);
        RecyclerView claimed = products.findViewById(R.id.product_claim_recycler);
        assertEquals("Claimed", text(row(claimed, 0), R.id.tv_claim));
        assertEquals("Expired", text(row(claimed, 1), R.id.tv_claim));
        View earbuds = row(products.findViewById(R.id.rv_claim_product), 0);
        assertEquals("Expires on 15 June", text(earbuds, R.id.product_date));
        earbuds.performClick();

        Intent claimIntent = waitForStart(ClaimWonProductActivity.class);
        // The product id travels as the string "7" and is sent in the claim as the number 7.
        assertEquals("7", claimIntent.getStringExtra("PRODUCT_ID"));
        ActivityController<ClaimWonProductActivity> screen =
                Robolectric.buildActivity(ClaimWonProductActivity.class, claimIntent).setup();
        ClaimWonProductActivity claim = screen.get();
        waitFor(() -> claim.findViewById(R.id.requiredDocContainer) != null);  // no address on file yet: its form first
        ((LinearLayout) claim.findViewById(R.id.requiredDocContainer)).getChildAt(0).performClick();
        assertEquals("address", new JSONObject(waitForStart(PhotoIdForm.class).getStringExtra("response")).getJSONObject("form").getString("name"));
        server.state.remove("rewards.documents");
        // Resuming loads the claim screen again. With `rewards.documents` gone, the claim layout
        // and the address on file appear.
        screen.pause().resume();
        waitFor(() -> shown(claim, R.id.layout_claim_product));
        assertEquals("12 MG Road Indiranagar Near Metro, Bengaluru Karnataka 560038", text(claim, R.id.tv_claim_address));

        // a new address: its form, with the state picked from the list (blocked states left out)
        claim.findViewById(R.id.layout_new_address).performClick();
        AddShippingAddressActivity form = start(AddShippingAddressActivity.class);
        // The state list must have arrived before the state field is tapped, or the picker would
        // have no rows to choose from.
        waitForCall("getstatelist");
        ((EditText) form.findViewById(R.id.et_pin_code)).setText("411001");
        ((EditText) form.findViewById(R.id.et_locality)).setText("Ward 5");
        ((EditText) form.findViewById(R.id.et_landmark)).setText("Near Park");
        ((EditText) form.findViewById(R.id.et_city)).setText("Pune");
        form.findViewById(R.id.et_state).performClick();
        RecyclerView states = form.findViewById(R.id.rv_state_list);
        row(states, 1).performClick();
        assertEquals(2, states.getAdapter().getItemCount());
        assertEquals("Maharashtra", text(form, R.id.et_state));
        form.findViewById(R.id.bt_save_address).performClick();
        // Saving without the address line shows an error and keeps the form open. Once the line is
        // filled, the form finishes.
        assertEquals("Please enter your address", text(form, R.id.errorText));
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.et_address)).setText("12 Main St");
        form.findViewById(R.id.bt_save_address).performClick();
        assertTrue(form.isFinishing());

        // back on the claim screen the saved address is the one sent
        screen.pause().resume();
        // After resuming, the newly saved address is shown as the chosen one, and it is the
        // address sent with the claim.
        waitFor(() -> shown(claim, R.id.layout_show_new_address));
        claim.findViewById(R.id.bt_send_request).performClick();
        waitForCall("product/claim/");
        JSONObject request = server.last("product/claim/").body;
        assertEquals(7, request.getInt("product_id"));
        // The new address is joined as address, locality and landmark on separate lines, landmark
        // followed by ", city", then the state and " - pin". Here that gives "12 Main St\nWard
        // 5\nNear Park, Pune\nMaharashtra - 411001".
        assertEquals("12 Main St\nWard 5\nNear Park, Pune\nMaharashtra - 411001", request.getString("address"));
        assertTrue(webMessage().startsWith("Claim for product 7 received."));
    }

    @Test
    public void theSameAddressPickedStaysChosenAfterLeavingTheApp() throws Exception {
        // A different address is stored in the app's preferences than the one on file. The claim
        // must still send the on-file address when "same address" is picked.
        AppPreferences.getInstance().setShippingAddress(new JSONObject().put("ADDRESS", "12 Main St").put("LOCALITY", "Ward 5")
                .put("LANDMARK", "Near Park").put("CITY", "Pune").put("STATE", "Maharashtra").put("PINCODE", "411001"));
        ProductActivity products = fromVault(R.id.card_product_win, ProductActivity.class);
        row(products.findViewById(R.id.rv_claim_product), 0).performClick();
        ActivityController<ClaimWonProductActivity> screen =
                Robolectric.buildActivity(ClaimWonProductActivity.class, waitForStart(ClaimWonProductActivity.class)).setup();
        ClaimWonProductActivity claim = screen.get();
        waitFor(() -> shown(claim, R.id.layout_claim_product));
        claim.findViewById(R.id.layout_same_address).performClick();
        // The choice of the on-file address has to survive the pause and resume. The request sent
        // afterwards carries that address, not the one in preferences.
        screen.pause().resume();                                    // the user leaves the app briefly
        idleABit();
        claim.findViewById(R.id.bt_send_request).performClick();
        waitForCall("product/claim/");
        assertEquals("12 MG Road Indiranagar Near Metro, Bengaluru Karnataka 560038", server.last("product/claim/").body.getString("address"));
    }
}
