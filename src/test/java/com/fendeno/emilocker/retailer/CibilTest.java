/*
 * Drives the CIBIL check screen against the local portal server under Robolectric. Each test
 * stores the seed session, builds the activity and waits for the loaded credit balance. It then
 * fills the enquiry form and checks what the server received, the report drawn on screen, the
 * toasts shown, and the PDF that is saved to Downloads or shared. PdfWriter replaces PdfDocument's
 * native writer: finishPage turns the text each page's legacy canvas recorded into PDF text
 * operators, and writeTo assembles them into a small PDF that pdfText reads back. The other
 * helpers find views by id or walk the report details tree in layout order.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.ui.activities.CibilCheckActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContentResolver.UpdateStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/** LEGACY graphics: its canvas records the text drawn, which PdfWriter below writes into the PDF. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = CibilTest.PdfWriter.class)
public class CibilTest extends AppTest {

    /**
     * The session is stored before setup so the screen starts signed in. Waiting for the seed
     * balance of five credits lets that first reply land before any test step, and later checks
     * compare against it (one enquiry leaves 4).
     */
    private CibilCheckActivity open() {
        storeSession();
        CibilCheckActivity a = Robolectric.buildActivity(CibilCheckActivity.class).setup().get();
        waitFor(() -> text(a, R.id.textBalance).equals("CIBIL credits: 5"));
        return a;
    }

    private static String text(CibilCheckActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(CibilCheckActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Clicks Check and returns the message it shows. */
    private static String check(CibilCheckActivity a) {
        // Resetting first means the returned text is the toast raised by this click, not one left
        // over from an earlier step.
        ShadowToast.reset();
        a.findViewById(R.id.btnCheck).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * DatePickerDialog months count from zero, so (1990, 4, 17) is 17 May 1990 and is sent as
     * 1990-05-17. Idling the main looper runs whatever the OK click posted before the next field
     * is read.
     */
    private static void pickDob(CibilCheckActivity a, int year, int month, int day) {
        a.findViewById(R.id.editDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills every field with a value that passes validation and ticks consent; the two spinners
     * keep whatever selection the caller set beforehand.
     */
    private void fill(CibilCheckActivity a, String pan) {
        type(a, R.id.editPan, pan);
        type(a, R.id.editMobile, "9123456780");
        type(a, R.id.editName, "Ravi Verma");
        pickDob(a, 1990, 4, 17);
        type(a, R.id.editAddress, "4 Park Street");
        type(a, R.id.editPin, "411001");
        ((CheckBox) a.findViewById(R.id.checkConsent)).setChecked(true);
    }

    /**
     * The wait only checks that the report card is visible, so by itself it cannot tell a fresh
     * report from one already on screen from an earlier enquiry.
     */
    private void enquire(CibilCheckActivity a, String pan) {
        fill(a, pan);
        a.findViewById(R.id.btnCheck).performClick();
        waitFor(() -> a.findViewById(R.id.reportCard).getVisibility() == View.VISIBLE);
    }

    /** Every TextView below root, in order. */
    private static List<TextView> views(View root, List<TextView> out) {
        // Pre-order depth-first walk: a view is added before its children, so the list follows
        // layout order. TextView subclasses such as buttons and checkboxes are collected too.
        if (root instanceof TextView) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> details(CibilCheckActivity a) {
        List<String> texts = new ArrayList<>();
        for (TextView t : views(a.findViewById(R.id.reportDetails), new ArrayList<>())) texts.add(t.getText().toString());
        return texts;
    }

    /**
     * Returns the first match in layout order; on a miss the error lists every text in the
     * details, so the failing layout shows in the test output.
     */
    private static TextView find(CibilCheckActivity a, String text) {
        for (TextView t : views(a.findViewById(R.id.reportDetails), new ArrayList<>())) {
            if (t.getText().toString().equals(text)) return t;
        }
        throw new AssertionError("no " + text + " in " + details(a));
    }

    private static byte[] read(CibilCheckActivity a, Uri uri) throws Exception {
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** The strings a PDF's content streams show (Tj), unescaped. */
    private static List<String> pdfText(String raw) {
        assertTrue(raw.startsWith("%PDF-"));
        List<String> text = new ArrayList<>();
        // The non-greedy group must be followed by ") Tj", so escaped parentheses inside the
        // string do not end it: "(Park \(A\)) Tj" captures "Park \(A\)", and the backslash removal
        // below gives "Park (A)", undoing finishPage's escaping.
        Matcher m = Pattern.compile("\\((.*?)\\) Tj").matcher(raw);
        while (m.find()) text.add(m.group(1).replaceAll("\\\\(.)", "$1"));
        return text;
    }

    /**
     * Reads the band's solid fill: the background is a GradientDrawable, and its color state
     * list's default color is the tint set for the score band.
     */
    private static int bandColor(CibilCheckActivity a) {
        return ((GradientDrawable) a.findViewById(R.id.textBand).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Each submit shows only the first failing rule, so fixing fields one at a time walks the
     * validation order: PAN, mobile, name, date of birth, address, PIN, consent. A lowercase PAN
     * passes, while a mobile starting with 5 or a one-letter name fails.
     */
    @Test
    public void balanceThenFormChecksInOrder() {
        CibilCheckActivity a = open();
        assertEquals("Enter a valid PAN (ABCDE1234F)", check(a));
        type(a, R.id.editPan, "abcde3214f");
        type(a, R.id.editMobile, "5123456789");
        assertEquals("Enter a valid 10-digit mobile", check(a));
        type(a, R.id.editMobile, "9123456780");
        type(a, R.id.editName, "R");
        assertEquals("Enter the customer name", check(a));
        type(a, R.id.editName, "Ravi Verma");
        assertEquals("Select the date of birth", check(a));
        pickDob(a, 1990, 4, 17);
        assertEquals("Enter the customer address", check(a));
        type(a, R.id.editAddress, "4 Park Street");
        type(a, R.id.editPin, "41100");
        assertEquals("Enter a valid 6-digit PIN code", check(a));
        type(a, R.id.editPin, "411001");
        assertEquals("Customer consent is required", check(a));
        // No request reached the server while any rule failed.
        assertNull(portal.received("cibil_check"));
    }

    @Test
    public void goodEnquiryShowsTheWholeReport() {
        CibilCheckActivity a = open();
        ((Spinner) a.findViewById(R.id.spinnerLoanType)).setSelection(4);
        ((Spinner) a.findViewById(R.id.spinnerOwnership)).setSelection(1);
        // Spinner positions 4 and 1 are sent as the codes GL and O checked below, and the PAN
        // typed in lowercase goes out uppercased.
        enquire(a, "abcde3214f");
        Map<String, String> sent = portal.received("cibil_check");
        assertEquals("ABCDE3214F", sent.get("pan"));
        assertEquals("1990-05-17", sent.get("dob"));
        assertEquals("GL", sent.get("loan_type"));
        assertEquals("O", sent.get("address_type"));
        assertEquals("true", sent.get("consent"));
        assertEquals("7", sent.get("shop_id"));
        // One successful enquiry costs one credit, taking the balance from the seeded 5 to 4.
        assertEquals("CIBIL credits: 4", text(a, R.id.textBalance));
        assertEquals("896", text(a, R.id.textScore));
        assertEquals("Stand-in score", text(a, R.id.textScoreType));
        assertEquals("Excellent", text(a, R.id.textBand));
        // The same colour value marks the clean payment-history cells below, so both checks
        // compare against it.
        assertEquals(0xFF067647, bandColor(a));
        List<String> d = details(a);
        for (String s : new String[]{"Source: Portal stand-in", "Excellent credit standing", "What's affecting the score",
                "•  Several active accounts", "Summary", "Personal", "Identity", "ABCDE3214F",
                "4 Park Street - 411001", "Phone numbers", "9123456780", "Accounts (3)",
                "Bajaj Finance  ·  Consumer Loan", "HDB Financial  ·  Consumer Loan",
                "Personal Finance  ·  Consumer Loan", "₹2500 / Monthly", "XXXX32142"}) {
            assertTrue(s + " in " + d, d.contains(s));
        }
        // Each of the three accounts gets its own payment-history header, and across them 18 cells
        // read 000/STD.
        assertEquals(3, d.stream().filter("Payment history (DPD / asset)"::equals).count());
        assertEquals(18, d.stream().filter("000/STD"::equals).count());
        assertEquals(0xFF067647, find(a, "000/STD").getCurrentTextColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.exportRow).getVisibility());

        // a poor score: red band, the overdue account's late month in red, the details replaced
        enquire(a, "ABCDE3114F");
        assertEquals("554", text(a, R.id.textScore));
        assertEquals("Poor", text(a, R.id.textBand));
        assertEquals(0xFFDC2626, bandColor(a));
        d = details(a);
        assertTrue(d.contains("•  An active account is overdue"));
        assertTrue(d.contains("Overdue"));
        assertEquals(1, d.stream().filter("Accounts (3)"::equals).count());
        // A late month's cell takes the Poor band colour rather than the colour of the clean
        // months.
        assertEquals(0xFFDC2626, find(a, "030/SMA").getCurrentTextColor());
    }

    @Test
    public void failedEnquiryShowsTheServersMessage() {
        CibilCheckActivity a = open();
        // The server is made to refuse only after the screen has shown 5 credits, so the 0 seen
        // afterwards comes from the refused enquiry. The button is enabled again so a retry is
        // possible.
        portal.retailer("9876543210").addProperty("cibil_credits", 0);
        fill(a, "ABCDE3214F");
        a.findViewById(R.id.btnCheck).performClick();
        waitFor(() -> "No CIBIL credits left".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CIBIL credits: 0", text(a, R.id.textBalance));
        assertEquals(View.GONE, a.findViewById(R.id.reportCard).getVisibility());
        assertTrue(a.findViewById(R.id.btnCheck).isEnabled());

        // Stopping the server turns the next click into a connection failure, which shows the
        // generic network message and hides the progress indicator.
        portal.stop();
        a.findViewById(R.id.btnCheck).performClick();
        waitFor(() -> "Network error — try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.progressCheck).getVisibility());
    }

    @Test
    public void reportIsSavedToDownloadsAndSharedAsPdf() throws Exception {
        CibilCheckActivity a = open();
        // Before any enquiry there is no report, so both export buttons refuse and no share intent
        // starts.
        a.findViewById(R.id.btnSaveReport).performClick();
        assertEquals("Run a check first", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnShareReport).performClick();
        assertEquals("Run a check first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        enquire(a, "ABCDE3214F");
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        // Saving inserts a Downloads row named after the PAN and, in its first update, sets
        // IS_PENDING to 0 to mark the file complete; the bytes are then read back through that
        // row's URI.
        a.findViewById(R.id.btnSaveReport).performClick();
        assertEquals("Saved to Downloads: CIBIL_ABCDE3214F.pdf", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        ContentValues entry = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("CIBIL_ABCDE3214F.pdf", entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("application/pdf", entry.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        UpdateStatement done = resolver.getUpdateStatements().get(0);
        assertEquals(0, (int) done.getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        // ISO-8859-1 maps each byte to exactly one char, so the PDF syntax survives intact for the
        // string checks.
        String raw = new String(read(a, done.getUri()), StandardCharsets.ISO_8859_1);
        // "/Count 2 " comes from PdfWriter's page-tree object, so the saved report spans two
        // pages.
        assertTrue(raw.contains("/Count 2 "));
        List<String> text = pdfText(raw);
        for (String s : new String[]{"Ravi Verma", "ABCDE3214F", "9123456780", "896", "Credit accounts (3)",
                "1. Bajaj Finance", "2. HDB Financial", "3. Personal Finance", "XXXX32140", "Payment history (DPD / asset)"}) {
            assertTrue(s + " in " + text, text.contains(s));
        }

        // Sharing wraps an ACTION_SEND in a chooser. Its stream is a FileProvider URI whose bytes
        // must equal the copy in the cache's shares folder; AppTest clears FileProvider's static
        // root cache so the authority maps to this test's cache folder.
        a.findViewById(R.id.btnShareReport).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals("CIBIL Report - Ravi Verma", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fendeno.emilocker.retailer.provider", shared.getAuthority());
        byte[] sharedPdf = read(a, shared);
        assertArrayEquals(Files.readAllBytes(new File(a.getCacheDir(), "shares/CIBIL_ABCDE3214F.pdf").toPath()), sharedPdf);
        assertTrue(pdfText(new String(sharedPdf, StandardCharsets.ISO_8859_1)).contains("Ravi Verma"));
    }

    /**
     * Robolectric has no native PDF writer (PdfDocument's document handle stays 0 and startPage throws
     * "document is closed!"). This test shadow keeps each page's canvas (text recorded by the legacy
     * canvas) and writes a plain PDF whose content streams hold the drawn text.
     */
    @Implements(PdfDocument.class)
    public static class PdfWriter {
        /**
         * Index i of pages and streams describes the same page. Both lists grow only in
         * finishPage, so a page that is started but never finished is left out of the file.
         */
        private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
        private final List<String> streams = new ArrayList<>();

        /**
         * Replaced with a no-op so construction needs no native library.
         */
        @Implementation
        protected void __constructor__() { }

        /**
         * Gives each page a bitmap-backed canvas of the page's size. Page's constructor is not
         * public, so it is called by reflection; the canvas is held only by the Page, and
         * finishPage reads it back from there.
         */
        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(),
                    Bitmap.Config.ARGB_8888));
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        /**
         * Emits one text object per recorded draw, in drawing order. The y value is flipped
         * because PDF puts the origin at the bottom-left while the canvas starts top-left: on an
         * 842-high page, text drawn at y 100 lands at 742. Locale.US keeps the decimal point a
         * dot, and (, ) and \ are backslash-escaped so they cannot end the string early.
         */
        @Implementation
        protected void finishPage(PdfDocument.Page page) {
            ShadowCanvas canvas = Shadow.extract(page.getCanvas());
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                ShadowCanvas.TextHistoryEvent e = canvas.getDrawnTextEvent(i);
                s.append(String.format(Locale.US, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n", e.paint.getTextSize(),
                        e.x, page.getInfo().getPageHeight() - e.y, e.text.replaceAll("([()\\\\])", "\\\\$1")));
            }
            pages.add(page.getInfo());
            streams.add(s.toString());
        }

        /**
         * Object numbers are list position plus one: 1 is the catalog, 2 the page tree, 3 the
         * shared Type1 font, then page i is object 4+2i with its content stream at 5+2i. With two
         * pages, Kids reads "4 0 R 6 0 R ", the contents are objects 5 and 7, and the xref size is
         * 8.
         */
        @Implementation
        protected void writeTo(OutputStream out) throws java.io.IOException {
            List<String> objs = new ArrayList<>();
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
            objs.add("<< /Type /Catalog /Pages 2 0 R >>");
            objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
            objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
            for (int i = 0; i < pages.size(); i++) {
                objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pages.get(i).getPageWidth() + " "
                        + pages.get(i).getPageHeight() + "] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                        + (5 + 2 * i) + " 0 R >>");
                // Length counts chars, which equals bytes because the file is written as
                // ISO-8859-1, one byte per char.
                objs.add("<< /Length " + streams.get(i).length() + " >>\nstream\n" + streams.get(i) + "endstream");
            }
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            List<Integer> offsets = new ArrayList<>();
            for (int i = 0; i < objs.size(); i++) {
                // Each offset is taken before its "n 0 obj" line; the 9-char header puts object 1
                // at offset 9.
                offsets.add(pdf.length());
                pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
            }
            int xref = pdf.length();
            // The xref lists free object 0 first, then one 10-digit offset per object, and
            // startxref points back at the xref keyword.
            pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
            for (int offset : offsets) pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
            pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                    .append(xref).append("\n%%EOF\n");
            out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        }

        /**
         * Nothing to release, since no native document was ever opened.
         */
        @Implementation
        protected void close() { }
    }
}
