/*
 * Runs a soft credit-bureau enquiry for a customer entered on a form, shows the returned report on
 * screen and can export it as a PDF. onCreate reads the retailer id and auth token from
 * preferences, fills both spinners, wires the buttons, then asks the server for the remaining
 * credit balance. submitCheck validates the form and sends the enquiry. On success it hands the
 * report to populateReport, which rebuilds the details panel in code, and stores the report with
 * the requester's name, PAN and mobile. exportReport reads that stored state, so save and share
 * work only after a successful enquiry in the same activity instance.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fendeno.emilocker.coreui.BrandUi;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;

import credit.report.CreditReportRenderer;

import helpers.PrefsHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the last successful report and its requester details as plain fields. Both Retrofit
 * callbacks write to views and to these fields, relying on Retrofit delivering callbacks on the
 * Android main thread.
 */
public class CibilCheckActivity extends AppCompatActivity {

    /**
     * Parallel to LOAN_TYPE_CODES: the spinner position chosen from these labels indexes the code
     * array, so both arrays must keep the same length and order. For example, position 2
     * ("Consumer Loan") sends "CL".
     */
    private static final String[] LOAN_TYPE_LABELS =
            {"Personal Loan", "Business Loan", "Consumer Loan", "Credit Card", "Gold Loan", "Home Loan"};
    private static final String[] LOAN_TYPE_CODES =
            {"PL", "BL", "CL", "CC", "GL", "HL"};
    /**
     * Parallel to OWNERSHIP_CODES by index in the same way, so "Office" at position 1 is sent as
     * "O".
     */
    private static final String[] ADDRESS_TYPE_LABELS = {"Home", "Office", "Other"};
    private static final String[] OWNERSHIP_CODES = {"H", "O", "X"};

    /**
     * Sent with every API call together with authToken. It is read once in onCreate and never
     * changes afterwards.
     */
    private int retailerId;
    /**
     * Starts as "" so the field is never null before onCreate reads the stored token.
     */
    private String authToken = "";
    /** full raw bureau report of the last successful enquiry — the PDF is built from this */
    private JsonObject cibilReport;
    // requester details of the last enquiry, used for the PDF
    private String customerName = "";
    private String panNumber = "";
    private String mobileNumber = "";

    /**
     * The activity's wiring step. loadBalance runs last, after the layout is inflated, because its
     * callback writes into textBalance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cibil_check);

        // The retailer id may be stored either as a string or as an int. Parsing the string first
        // turns "42" into 42. A missing or non-numeric value makes parseInt throw, and the catch
        // then reads the same key as an int instead.
        SharedPreferences prefs = PrefsHelper.getPrefs(this);
        try {
            retailerId = Integer.parseInt(PrefsHelper.getString(prefs, PrefsHelper.KEY_RETAILER_ID));
        } catch (Throwable t) {
            retailerId = PrefsHelper.getInt(prefs, PrefsHelper.KEY_RETAILER_ID);
        }
        authToken = PrefsHelper.getString(prefs, PrefsHelper.KEY_AUTH_TOKEN);

        Spinner loan = findViewById(R.id.spinnerLoanType);
        loan.setAdapter(createSpinnerAdapter(LOAN_TYPE_LABELS));
        Spinner ownership = findViewById(R.id.spinnerOwnership);
        ownership.setAdapter(createSpinnerAdapter(ADDRESS_TYPE_LABELS));

        // date picker
        findViewById(R.id.editDob).setOnClickListener(v -> onPickDateClicked());

        findViewById(R.id.btnClose).setOnClickListener(v -> onCloseClicked());
        findViewById(R.id.btnCheck).setOnClickListener(v -> onCheckClicked());
        findViewById(R.id.btnSaveReport).setOnClickListener(v -> onSaveClicked());
        findViewById(R.id.btnShareReport).setOnClickListener(v -> onShareClicked());

        loadBalance();
    }

    /**
     * The click handlers below only forward to the methods that do the work. The save and share
     * buttons differ only in the flag passed to exportReport.
     */
    private void onPickDateClicked() {
        showDatePicker();
    }

    private void onCloseClicked() {
        finish();
    }

    private void onCheckClicked() {
        submitCheck();
    }

    private void onSaveClicked() {
        exportReport(false);
    }

    private void onShareClicked() {
        exportReport(true);
    }

    /**
     * The dialog opens 25 years before today, which is a plausible adult birth date, and the
     * picker cannot go past the current moment. DatePickerDialog reports months zero-based, hence
     * month + 1. Picking the fifth day of March in 1999 arrives as (1999, 2, 5) and is written as
     * "1999-03-05", the exact shape the date-of-birth check in submitCheck accepts.
     */
    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -25);
        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, day) -> {
            ((EditText) findViewById(R.id.editDob)).setText(
                    String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Uses the platform's stock spinner row and dropdown row layouts, so the spinners carry no
     * custom styling.
     */
    private ArrayAdapter createSpinnerAdapter(String[] items) {
        ArrayAdapter adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Returns trimmed text, or "" when the view or its text is missing. The validation in
     * submitCheck can therefore call matches and length without null checks.
     */
    private String readFieldText(int id) {
        EditText edit = findViewById(id);
        return edit != null && edit.getText() != null ? edit.getText().toString().trim() : "";
    }

    // ############################## ENQUIRY + REPORT PARSE ##############################

    private void submitCheck() {
        // The PAN is upper-cased before validation, so "abcde1234f" is accepted and sent as
        // "ABCDE1234F".
        String pan = readFieldText(R.id.editPan).toUpperCase();
        String mobile = readFieldText(R.id.editMobile);
        String name = readFieldText(R.id.editName);
        String dob = readFieldText(R.id.editDob);
        // The spinner position indexes the code array directly, so the label and code arrays must
        // stay aligned.
        String loan = LOAN_TYPE_CODES[((Spinner) findViewById(R.id.spinnerLoanType)).getSelectedItemPosition()];
        String address = readFieldText(R.id.editAddress);
        String addressType = OWNERSHIP_CODES[((Spinner) findViewById(R.id.spinnerOwnership)).getSelectedItemPosition()];
        String pin = readFieldText(R.id.editPin);
        // All values are captured here, before any check. The response callback later stores these
        // same local values, not whatever the fields hold when the reply arrives.
        boolean consent = ((CheckBox) findViewById(R.id.checkConsent)).isChecked();

        // Checks run in form order, and the first failure shows its toast and stops, so only one
        // problem is reported per tap. The PAN pattern needs five letters, four digits and one
        // letter. The mobile pattern needs ten digits starting with 6 to 9, so "9876543210" passes
        // and "5876543210" fails.
        if (!pan.matches("^[A-Z]{5}\\d{4}[A-Z]$")) { BrandUi.toast(this, "Enter a valid PAN (ABCDE1234F)"); return; }
        if (!mobile.matches("^[6-9]\\d{9}$")) { BrandUi.toast(this, "Enter a valid 10-digit mobile"); return; }
        if (name.length() < 2) { BrandUi.toast(this, "Enter the customer name"); return; }
        if (!dob.matches("^\\d{4}-\\d{2}-\\d{2}$")) { BrandUi.toast(this, "Select the date of birth"); return; }
        if (address.length() < 3) { BrandUi.toast(this, "Enter the customer address"); return; }
        if (!pin.matches("^\\d{6}$")) { BrandUi.toast(this, "Enter a valid 6-digit PIN code"); return; }
        if (!consent) { BrandUi.toast(this, "Customer consent is required"); return; }

        // Form is valid — hide the soft keyboard
        try {
            // Hiding the keyboard is cosmetic, so any failure here is swallowed and the enquiry
            // still goes ahead.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (imm != null && view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Throwable t) { }

        ProgressBar progress = findViewById(R.id.progressCheck);
        Button btnCheck = findViewById(R.id.btnCheck);
        View reportCard = findViewById(R.id.reportCard);
        // The old report card is hidden while the request runs. The button is disabled so a second
        // tap cannot start an overlapping enquiry, and both callbacks re-enable it.
        reportCard.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        btnCheck.setEnabled(false);

        // The boolean true passed after the PIN is the consent flag. The local consent check above
        // has already guaranteed it is set.
        Retrofit_Client.getInstance().getApi()
                .cibilSoftPull(pan, mobile, name, dob, loan, address, addressType, pin, true, retailerId, authToken)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        progress.setVisibility(View.GONE);
                        btnCheck.setEnabled(true);
                        JsonObject json = (JsonObject) response.body();
                        // The balance is refreshed from any response body that carries it,
                        // including failed enquiries. Only the "ok" flag decides between showing a
                        // report and showing an error.
                        if (json != null && json.has("balance") && !json.get("balance").isJsonNull())
                            ((TextView) findViewById(R.id.textBalance)).setText("CIBIL credits: " + json.get("balance").getAsInt());
                        if (json != null && json.has("ok") && json.get("ok").getAsBoolean()) {
                            // The "report" value is used only when it is a JSON object. Anything
                            // else becomes null, which populateReport shows as a "no report" note
                            // and which also keeps the export row hidden.
                            JsonObject report = json.has("report") && json.get("report").isJsonObject()
                                    ? json.getAsJsonObject("report") : null;
                            populateReport(report);
                            reportCard.setVisibility(View.VISIBLE);
                            // remember the raw report + who requested it, for the PDF export
                            cibilReport = report;
                            customerName = name;
                            panNumber = pan;
                            mobileNumber = mobile;
                            findViewById(R.id.exportRow).setVisibility(report != null ? View.VISIBLE : View.GONE);
                        } else {
                            // The server's "message" text is shown when present. A missing body or
                            // missing message falls back to the generic text.
                            String msg = json != null && json.has("message")
                                    ? json.get("message").getAsString() : "Could not fetch report";
                            BrandUi.error(CibilCheckActivity.this, msg);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        progress.setVisibility(View.GONE);
                        btnCheck.setEnabled(true);
                        BrandUi.error(CibilCheckActivity.this, "Network error — try again");
                    }
                });
    }

    /**
     * Fills the credit balance label once on start-up. Failures and bodies without a balance leave
     * the label's layout text unchanged.
     */
    private void loadBalance() {
        TextView balance = findViewById(R.id.textBalance);
        Retrofit_Client.getInstance().getApi().cibilBalance(retailerId, authToken)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        JsonObject json = (JsonObject) response.body();
                        if (json != null && json.has("balance") && !json.get("balance").isJsonNull())
                            balance.setText("CIBIL credits: " + json.get("balance").getAsInt());
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {}
                });
    }

    // ############################## REPORT RENDER ##############################

    private void populateReport(JsonObject report) {
        TextView scoreText = findViewById(R.id.textScore);
        TextView scoreType = findViewById(R.id.textScoreType);
        TextView bandText = findViewById(R.id.textBand);
        LinearLayout details = findViewById(R.id.reportDetails);
        details.removeAllViews();

        if (report == null) {
            scoreText.setVisibility(View.GONE);
            scoreType.setVisibility(View.GONE);
            bandText.setVisibility(View.GONE);
            details.addView(createValueView("Enquiry completed, but no report was returned."));
            return;
        }

        // credit score
        int score = getIntOrDefault(report, "score", 0);
        String band = getStringOrEmpty(report, "band");

        if (score >= 300) {
            scoreText.setText(String.valueOf(score));
            scoreText.setVisibility(View.VISIBLE);
            scoreType.setVisibility(View.VISIBLE);
        } else {
            scoreText.setVisibility(View.GONE);
            scoreType.setVisibility(View.GONE);
        }

        String scoreTypeStr = getStringOrEmpty(report, "scoreType");
        // When "scoreType" is empty, the caption keeps the text it already had from the layout or
        // an earlier report.
        if (!scoreTypeStr.isEmpty()) scoreType.setText(scoreTypeStr);

        // "NA" counts as no band. Each of the three named bands gets its own fill colour, and any
        // other band, such as "Poor", falls through to the last colour.
        if (!band.isEmpty() && !"NA".equals(band)) {
            bandText.setText(band);
            int bandColor = "Excellent".equals(band) ? 0xFF067647
                    : "Good".equals(band) ? 0xFF1E88E5
                    : "Fair".equals(band) ? 0xFFF59E0B : 0xFFDC2626;
            android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
            bg.setColor(bandColor);
            bg.setCornerRadius(dp(20));
            bandText.setBackground(bg);
            bandText.setVisibility(View.VISIBLE);
        } else {
            bandText.setVisibility(View.GONE);
        }

        String src = getStringOrEmpty(report, "bureauName");
        if (!src.isEmpty()) {
            TextView srcView = createValueView("Source: " + src);
            srcView.setPadding(0, dp(6), 0, 0);
            srcView.setGravity(Gravity.CENTER);
            srcView.setTextColor(0xFF1F2430);
            details.addView(srcView);
        }
        String comments = getStringOrEmpty(report, "scoreComments");
        if (!comments.isEmpty()) {
            TextView c = createValueView(comments);
            c.setPadding(0, dp(6), 0, 0);
            c.setGravity(Gravity.CENTER);
            details.addView(c);
        }

        // what's affecting the score
        JsonArray factors = findArray(report, "scoringFactors");
        if (factors != null && factors.size() > 0) {
            details.addView(createSectionHeader("What's affecting the score"));
            for (int i = 0; i < factors.size(); i++) {
                try {
                    TextView f = createValueView("•  " + factors.get(i).getAsString());
                    f.setPadding(0, dp(4), 0, 0);
                    details.addView(f);
                } catch (Throwable ignored) {}
            }
        }

        // summary
        JsonObject summary = findObject(report, "summary");
        if (summary != null) {
            details.addView(createSectionHeader("Summary"));
            // addRow skips empty values, so a summary with only "totalAccounts" shows just that
            // one row under the header. The currency prefix is added only when a value exists, so
            // no bare "₹" appears.
            addRow(details, "Total accounts", getStringOrEmpty(summary, "totalAccounts"));
            addRow(details, "Active", getStringOrEmpty(summary, "activeAccounts"));
            addRow(details, "Closed", getStringOrEmpty(summary, "closedAccounts"));
            addRow(details, "Overdue", getStringOrEmpty(summary, "overdueAccounts"));
            String bal = getStringOrEmpty(summary, "totalBalance");
            if (!bal.isEmpty()) addRow(details, "Total balance", "₹" + bal);
            String disb = getStringOrEmpty(summary, "totalDisbursed");
            if (!disb.isEmpty()) addRow(details, "Total disbursed", "₹" + disb);
        }

        // personal info
        JsonObject personal = findObject(report, "personal");
        // The header appears only if name, dob, gender or income is non-empty. An object holding
        // only "age" adds nothing, and its age row is never reached.
        if (personal != null && (!getStringOrEmpty(personal, "name").isEmpty() || !getStringOrEmpty(personal, "dob").isEmpty()
                || !getStringOrEmpty(personal, "gender").isEmpty() || !getStringOrEmpty(personal, "income").isEmpty())) {
            details.addView(createSectionHeader("Personal"));
            addRow(details, "Name", getStringOrEmpty(personal, "name"));
            addRow(details, "Date of birth", getStringOrEmpty(personal, "dob"));
            addRow(details, "Gender", getStringOrEmpty(personal, "gender"));
            addRow(details, "Age", getStringOrEmpty(personal, "age"));
            String inc = getStringOrEmpty(personal, "income");
            if (!inc.isEmpty()) addRow(details, "Reported income", "₹" + inc);
        }

        // identity
        JsonArray identity = findArray(report, "identity");
        if (identity != null && identity.size() > 0) {
            details.addView(createSectionHeader("Identity"));
            for (int i = 0; i < identity.size(); i++) {
                // Every identity entry is labelled "PAN", whatever kind of id it holds.
                // getAsJsonObject throws if an entry is not an object.
                addRow(details, "PAN", getStringOrEmpty(identity.get(i).getAsJsonObject(), "id"));
            }
        }

        // addresses
        JsonArray addresses = findArray(report, "addresses");
        if (addresses != null && addresses.size() > 0) {
            details.addView(createSectionHeader("Addresses (" + addresses.size() + ")"));
            for (int i = 0; i < addresses.size(); i++) {
                JsonObject a = addresses.get(i).getAsJsonObject();
                // The address is built from optional parts. "12 MG Road", "Pune", "MH" and
                // "411001" give "12 MG Road, Pune MH - 411001". With no street, the comma is
                // dropped and the line starts at the city.
                StringBuilder line = new StringBuilder(getStringOrEmpty(a, "address"));
                String city = getStringOrEmpty(a, "city");
                String state = getStringOrEmpty(a, "state");
                String pinVal = getStringOrEmpty(a, "pin");
                if (!city.isEmpty()) line.append(line.length() > 0 ? ", " : "").append(city);
                if (!state.isEmpty()) line.append(" ").append(state);
                if (!pinVal.isEmpty()) line.append(" - ").append(pinVal);
                TextView row = createValueView(line.toString());
                row.setPadding(0, dp(5), 0, 0);
                details.addView(row);
            }
        }

        // phones
        JsonArray phones = findArray(report, "phones");
        if (phones != null && phones.size() > 0) {
            details.addView(createSectionHeader("Phone numbers"));
            for (int i = 0; i < phones.size(); i++) {
                // Phone entries without a "number" field produce an empty row view, not a skipped
                // one, because this path does not go through addRow.
                TextView row = createValueView(getStringOrEmpty(phones.get(i).getAsJsonObject(), "number"));
                row.setPadding(0, dp(4), 0, 0);
                details.addView(row);
            }
        }

        // accounts
        JsonArray accounts = findArray(report, "accounts");
        if (accounts != null && accounts.size() > 0) {
            details.addView(createSectionHeader("Accounts (" + accounts.size() + ")"));
            for (int i = 0; i < accounts.size(); i++) {
                JsonObject a = accounts.get(i).getAsJsonObject();
                String type = getStringOrEmpty(a, "type");
                String lender = getStringOrEmpty(a, "lender");
                String number = getStringOrEmpty(a, "number");
                String balance = getStringOrEmpty(a, "balance");
                String sanction = getStringOrEmpty(a, "sanction");
                String accStatus = getStringOrEmpty(a, "status");
                String opened = getStringOrEmpty(a, "opened");
                String closedDt = getStringOrEmpty(a, "closed");
                String ownership = getStringOrEmpty(a, "ownership");
                String emi = getStringOrEmpty(a, "emi");
                String termFreq = getStringOrEmpty(a, "termFreq");
                String interestRate = getStringOrEmpty(a, "interestRate");
                String tenure = getStringOrEmpty(a, "tenure");
                String overdue = getStringOrEmpty(a, "pastDue");
                String lastPmt = getStringOrEmpty(a, "lastPayment");
                String lastPmtDate = getStringOrEmpty(a, "lastPaymentDate");
                String reportedStr = getStringOrEmpty(a, "reported");
                String writtenOff = getStringOrEmpty(a, "writeOff");
                String assetClassStr = getStringOrEmpty(a, "assetClass");

                // Each account gets its own rounded card with a top margin, so consecutive
                // accounts stay visually separate inside the details list.
                LinearLayout acctCard = new LinearLayout(this);
                acctCard.setOrientation(LinearLayout.VERTICAL);
                acctCard.setPadding(dp(12), dp(10), dp(12), dp(10));
                android.graphics.drawable.GradientDrawable acctBg = new android.graphics.drawable.GradientDrawable();
                acctBg.setColor(0xFFF3F4F6);
                acctBg.setCornerRadius(dp(10));
                acctCard.setBackground(acctBg);
                LinearLayout.LayoutParams acctLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                acctLp.topMargin = dp(8);
                acctCard.setLayoutParams(acctLp);

                TextView title = new TextView(this);
                // The title joins lender and type when both exist, for example "ABC Bank  ·  Home
                // Loan". It uses whichever one is present otherwise, and "Account" when both are
                // empty.
                String titleStr = lender.isEmpty() ? type : (type.isEmpty() ? lender : lender + "  ·  " + type);
                if (titleStr.isEmpty()) titleStr = "Account";
                title.setText(titleStr);
                title.setTextColor(0xFF1F2430);
                title.setTextSize(14);
                title.setTypeface(title.getTypeface(), android.graphics.Typeface.BOLD);
                acctCard.addView(title);

                // status line
                if (!accStatus.isEmpty()) {
                    TextView statusTv = new TextView(this);
                    statusTv.setText(accStatus);
                    statusTv.setTextColor(0xFF6B7280);
                    statusTv.setTextSize(12);
                    statusTv.setPadding(0, dp(1), 0, dp(4));
                    acctCard.addView(statusTv);
                }

                // EMI line
                String emiStr = emi.isEmpty() ? "" : "₹" + emi + (termFreq.isEmpty() ? "" : " / " + termFreq);
                addRow(acctCard, "EMI", emiStr);
                // interest + tenure
                addRow(acctCard, "Interest", interestRate.isEmpty() ? "" : interestRate + "%");
                addRow(acctCard, "Tenure", tenure);
                addRow(acctCard, "Sanction", sanction.isEmpty() ? "" : "₹" + sanction);
                addRow(acctCard, "Balance", balance.isEmpty() ? "" : "₹" + balance);
                addRow(acctCard, "Overdue", overdue.isEmpty() ? "" : "₹" + overdue);
                addRow(acctCard, "Written off", writtenOff.isEmpty() ? "" : "₹" + writtenOff);
                addRow(acctCard, "Opened", opened);
                addRow(acctCard, "Closed", closedDt);
                // With no amount, only the date is shown. With both, the row reads "₹" plus the
                // amount, then " on " and the date. If both are empty, addRow skips the row.
                String lastPmtLine = lastPmt.isEmpty() ? lastPmtDate
                        : "₹" + lastPmt + (lastPmtDate.isEmpty() ? "" : " on " + lastPmtDate);
                addRow(acctCard, "Last payment", lastPmtLine);
                addRow(acctCard, "Reported", reportedStr);
                addRow(acctCard, "Asset class", assetClassStr);
                addRow(acctCard, "Ownership", ownership);
                addRow(acctCard, "A/c", number);

                // payment history grid — compact colored DPD boxes
                JsonArray history = findArray(a, "history");
                // Payment history is drawn as one small cell per entry in a horizontally scrolling
                // strip. HorizontalScrollView accepts a single direct child, which is why the
                // cells go into histRow first.
                if (history != null && history.size() > 0) {
                    TextView histLabel = new TextView(this);
                    histLabel.setText("Payment history (DPD / asset)");
                    histLabel.setTextColor(0xFF6B7280);
                    histLabel.setTextSize(12);
                    histLabel.setPadding(0, dp(8), 0, dp(4));
                    acctCard.addView(histLabel);

                    HorizontalScrollView histScroll = new HorizontalScrollView(this);
                    histScroll.setHorizontalScrollBarEnabled(false);
                    LinearLayout histRow = new LinearLayout(this);
                    histRow.setOrientation(LinearLayout.HORIZONTAL);
                    for (int h = 0; h < history.size(); h++) {
                        JsonObject hEntry = history.get(h).getAsJsonObject();
                        String mon = getStringOrEmpty(hEntry, "key");
                        String pay = getStringOrEmpty(hEntry, "pay");
                        String asset = getStringOrEmpty(hEntry, "asset");
                        // A month counts as clean when its payment code is empty, "000", "STD" or
                        // "*". Any other code, such as "030", turns the cell red.
                        boolean clean = pay.isEmpty() || pay.equals("000") || pay.equals("STD") || pay.equals("*");

                        // cell container
                        LinearLayout cell = new LinearLayout(this);
                        cell.setOrientation(LinearLayout.VERTICAL);
                        cell.setPadding(dp(6), dp(4), dp(6), dp(4));
                        cell.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        cellLp.rightMargin = dp(4);
                        cell.setLayoutParams(cellLp);
                        android.graphics.drawable.GradientDrawable cellBg = new android.graphics.drawable.GradientDrawable();
                        cellBg.setColor(clean ? 0xFFE7F6EC : 0xFFFDECEC);
                        cellBg.setCornerRadius(dp(6));
                        cell.setBackground(cellBg);

                        // month label
                        TextView mtv = new TextView(this);
                        mtv.setText(mon);
                        mtv.setTextColor(0xFF6B7280);
                        mtv.setTextSize(9);
                        mtv.setGravity(Gravity.CENTER);

                        // payment code (green/red)
                        TextView pv = new TextView(this);
                        // The cell shows the payment code and, if present, the asset code after a
                        // slash: "030" with "SUB" shows "030/SUB", and an empty code with no asset
                        // shows "-".
                        pv.setText((pay.isEmpty() ? "-" : pay) + (asset.isEmpty() ? "" : "/" + asset));
                        pv.setTextColor(clean ? 0xFF067647 : 0xFFDC2626);
                        pv.setTextSize(10);
                        pv.setTypeface(pv.getTypeface(), android.graphics.Typeface.BOLD);
                        pv.setGravity(Gravity.CENTER);

                        cell.addView(mtv);
                        cell.addView(pv);
                        histRow.addView(cell);
                    }
                    histScroll.addView(histRow);
                    acctCard.addView(histScroll);
                }

                details.addView(acctCard);
            }
        }
    }

    // ############################## PDF ##############################

    /** builds the report PDF from the stored bureau report and saves or shares it */
    private void exportReport(boolean share) {
        // Needs a report stored by a successful enquiry. Without one, the user is told to run a
        // check first and nothing is built.
        if (cibilReport == null) { BrandUi.toast(this, "Run a check first"); return; }
        try {
            // The PDF is built from the raw report and the stored requester fields, not from the
            // on-screen views. Any exception, in rendering, URI lookup or saving, is caught below
            // and shown as one generic error.
            File pdf = CreditReportRenderer.createReport(this, cibilReport,
                    "SampleBrand", createLogoBitmap(),
                    customerName, panNumber, mobileNumber);
            if (share) {
                // The authority is the package name plus ".provider". A FileProvider with exactly
                // that authority must be declared in the manifest, or getUriForFile throws and the
                // catch shows the error.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", pdf);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_SUBJECT, "CIBIL Report - " + customerName);
                // Grants the app picked in the chooser temporary read access to the content URI.
                // Without it, that app could not open the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share CIBIL report"));
            } else {
                // The toast shows whatever saveToDownloads returns, appended after the prefix
                // text.
                BrandUi.toast(this, "Saved to Downloads: " + CreditReportRenderer.saveToDownloads(this, pdf));
            }
        } catch (Throwable t) {
            BrandUi.error(this, "Could not create PDF — try again");
        }
    }

    /**
     * Rasterises the logo drawable at its natural size. Drawables with no intrinsic size report
     * -1, so Math.max makes the bitmap at least 1×1 instead of failing in createBitmap. Any error
     * returns null, which is passed on to the PDF renderer as is.
     */
    private Bitmap createLogoBitmap() {
        try {
            Drawable logo = getResources().getDrawable(R.drawable.brand_logo, getTheme());
            int w = Math.max(1, logo.getIntrinsicWidth());
            int h = Math.max(1, logo.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            logo.setBounds(0, 0, w, h);
            logo.draw(canvas);
            return bitmap;
        } catch (Throwable t) {
            return null;
        }
    }

    // ############################## RENDER HELPERS ##############################

    private int dp(int value) {
        // Converts density-independent pixels to pixels with rounding. At density 2.75, dp(6) is
        // 16.5, which rounds to 17, and dp(20) is 55.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Adds a label/value row, or nothing when the value is null or blank. Callers rely on this to
     * skip absent fields without checking each one.
     */
    private void addRow(LinearLayout container, String label, String value) {
        if (value == null || value.trim().isEmpty()) return;

        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, dp(4), 0, dp(4));

        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextColor(0xFF6B7280);
        labelView.setTextSize(13);
        // Width 0 with weight 1 lets the label take all space the value does not need, which
        // pushes the value to the right edge of the row.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView valueView = new TextView(this);
        valueView.setText(value);
        valueView.setTextColor(0xFF1F2430);
        valueView.setTextSize(13);
        valueView.setTypeface(valueView.getTypeface(), android.graphics.Typeface.BOLD);

        row.addView(labelView);
        row.addView(valueView);
        container.addView(row);
    }

    private TextView createValueView(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(0xFF6B7280);
        view.setTextSize(13);
        return view;
    }

    private TextView createSectionHeader(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(0xFF1F2430);
        view.setTextSize(14);
        view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
        view.setPadding(0, dp(16), 0, dp(4));
        return view;
    }

    // ############################## JSON HELPERS ##############################

    private static JsonObject findObject(JsonObject json, String key) {
        try {
            return json != null && json.has(key) && json.get(key).isJsonObject() ? json.getAsJsonObject(key) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Same contract as findObject, but for arrays. A key holding an object or a primitive gives
     * null.
     */
    private static JsonArray findArray(JsonObject json, String key) {
        try {
            return json != null && json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns the value as text, or "" when it is missing or JSON null. Numbers come back in text
     * form, so 720 becomes "720". An object or array makes getAsString throw, and the catch turns
     * that into "".
     */
    private static String getStringOrEmpty(JsonObject json, String key) {
        try {
            return json != null && json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Numeric strings are parsed by Gson, so "720" gives 720. Text such as "NA" throws
     * NumberFormatException and gives the fallback, as a missing key or JSON null does.
     */
    private static int getIntOrDefault(JsonObject json, String key, int fallback) {
        try {
            return json != null && json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsInt() : fallback;
        } catch (Throwable t) {
            return fallback;
        }
    }
}
