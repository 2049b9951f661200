/*
 * Turns a credit report held in a Gson JsonObject into a multi-page PDF, and can copy the result
 * into the public Downloads folder. createReport builds a ReportWriter and draws, in order, a
 * header band, the applicant card, an optional score card, summary tiles, one block per account
 * with payment history, and then identity, address and phone lists. It reads all JSON through the
 * opt* helpers, which turn missing or mistyped values into empty values. Each drawing step reads
 * and moves the writer's shared cursorY, and most call ensureSpace first so a block moves to a
 * fresh page instead of running off the bottom. The PDF is written to the app cache, and
 * saveToDownloads is a separate call that copies it out.
 */
package credit.report;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Holds only static members, and all coordinates are PDF points on a 595 by 842 page.
 */
public abstract class CreditReportRenderer {
    private static final int BURGUNDY = -9623335;
    private static final int BURGUNDY2 = -8635667;
    private static final int GREEN = -15293622;
    private static final int INK = -14736336;
    private static final float L = 36.0f;
    private static final int MUTED = -9735552;
    private static final float R = 559.0f;
    private static final int RED = -2349530;

    /** Paged PDF writer that keeps a running vertical cursor on the current page. */
    private static final class ReportWriter {
        /**
         * doc, page and canvas are the live drawing target; canvas stays null until the first
         * startNewPage, so a page must be started before anything is drawn.
         */
        final PdfDocument doc = new PdfDocument();
        final String title;
        Canvas canvas;
        PdfDocument.Page page;
        /**
         * Baseline for the next line of text; the section helpers read it and move it down, and
         * ensureSpace compares it with 780 so content stays clear of the footer drawn at 816.
         */
        float cursorY;
        /**
         * Incremented before each page starts, so the first page is 1 and the footer shows the
         * current page.
         */
        int pageNumber = 0;

        ReportWriter(String title) {
            this.title = title;
        }

        /** Starts a new page when the next block would run past the bottom margin. */
        void ensureSpace(float needed) {
            // Example: with cursorY at 700, a 96-point account block needs 796, which is more than
            // 780, so a fresh page begins and the block starts at 36.
            if (this.cursorY + needed > 780.0f) {
                startNewPage();
            }
        }

        void startNewPage() {
            // The footer is drawn before the page is finished, because a finished page's canvas
            // can no longer be drawn on; on the first call page is null and nothing is closed.
            if (this.page != null) {
                drawFooter();
                this.doc.finishPage(this.page);
            }
            this.pageNumber++;
            // 595 by 842 points is A4; the page number passed here also numbers the page inside
            // the PDF.
            this.page = this.doc.startPage(new PdfDocument.PageInfo.Builder(595, 842, this.pageNumber).create());
            this.canvas = this.page.getCanvas();
            // Resets the cursor to the top margin.
            this.cursorY = 36.0f;
        }

        void drawFooter() {
            Paint p = CreditReportRenderer.textPaint(CreditReportRenderer.MUTED, 7.5f, false);
            // The disclaimer on the left and the title with page number on the right share one
            // baseline at 816, below the 780 limit that ensureSpace keeps content under.
            this.canvas.drawText("Soft enquiry via a verified bureau partner — no impact on the customer's score.", CreditReportRenderer.L, 816.0f, p);
            p.setTextAlign(Paint.Align.RIGHT);
            this.canvas.drawText(this.title + "  ·  Page " + this.pageNumber, CreditReportRenderer.R, 816.0f, p);
        }

        void finish(OutputStream out) throws IOException {
            // Closes the last open page the same way startNewPage does; without this the final
            // page would be missing from the output.
            if (this.page != null) {
                drawFooter();
                this.doc.finishPage(this.page);
            }
            // The PdfDocument is closed even when writing fails; the stream itself is left for the
            // caller to close.
            try {
                this.doc.writeTo(out);
            } finally {
                this.doc.close();
            }
        }
    }

    /**
     * Returns the written PDF file. customerName, pan and mobile come from the caller, not the
     * JSON. A blank bureauLabel falls back to a fixed title, which is used in the header and in
     * every footer. photo may be null, in which case the title starts at the left margin.
     */
    public static File createReport(Context context, JsonObject report, String bureauLabel, Bitmap photo, String customerName, String pan, String mobile) throws IOException {
        if (bureauLabel == null || bureauLabel.trim().isEmpty()) {
            bureauLabel = "Credit Report";
        }
        ReportWriter w = new ReportWriter(bureauLabel);
        w.startNewPage();
        // Paint flag 1 enables anti-aliasing; the gradient spans the full page width across a
        // 92-point header band.
        Paint headerPaint = new Paint(1);
        headerPaint.setShader(new LinearGradient(0.0f, 0.0f, 595.0f, 0.0f, BURGUNDY, BURGUNDY2, Shader.TileMode.CLAMP));
        w.canvas.drawRect(0.0f, 0.0f, 595.0f, 92.0f, headerPaint);
        float titleX = L;
        if (photo != null) {
            float photoH = 44.0f;
            // Scales the photo to 44 points high while keeping its aspect ratio; Math.max guards
            // against a zero height.
            float photoW = (photo.getWidth() * 44.0f) / Math.max(1.0f, photo.getHeight());
            // Wide images are capped at 150 points wide instead. Example: a 400 by 100 bitmap
            // would be 176 wide, so it becomes 150 by 37.5.
            if (photoW > 150.0f) {
                photoH = (photo.getHeight() * 150.0f) / Math.max(1.0f, photo.getWidth());
                photoW = 150.0f;
            }
            // The white chip adds 8 points of padding on each side and is at least 46 high; for
            // 150 by 37.5 it spans x 36 to 202 and y 24 to 71.5, so the title then starts at 216.
            RectF chip = new RectF(36.0f, 24.0f, 36.0f + photoW + 16.0f, 24.0f + Math.max(photoH, 36.0f) + 10.0f);
            w.canvas.drawRoundRect(chip, 8.0f, 8.0f, fillPaint(-1));
            // The bitmap sits 8 points inside the chip's left edge and is centred vertically: a
            // 47.5-high chip minus 37.5 leaves 5 above.
            w.canvas.drawBitmap(Bitmap.createScaledBitmap(photo, Math.round(photoW), Math.round(photoH), true), 8.0f + 36.0f, chip.top + ((chip.height() - photoH) / 2.0f), null);
            titleX = chip.right + 14.0f;
        }
        w.canvas.drawText(bureauLabel, titleX, 44.0f, textPaint(-1, 19.0f, true));
        String bureauName = optString(report, "bureauName");
        w.canvas.drawText("Credit Information Report" + (bureauName.isEmpty() ? "" : "  ·  " + bureauName), titleX, 64.0f, textPaint(-1452545, 11.0f, false));
        // The displayed date follows the device locale, while the reference uses Locale.US so its
        // digits stay ASCII; two reports made in the same second get the same reference.
        String date = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date());
        String ref = "MCR-" + new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        Paint meta = textPaint(-1186561, 9.0f, false);
        meta.setTextAlign(Paint.Align.RIGHT);
        w.canvas.drawText("Ref: " + ref, R, 40.0f, meta);
        w.canvas.drawText(date, R, 56.0f, meta);
        // rowY is reused later as the top of the current summary tile row; the value set here only
        // seeds it.
        float rowY = 112.0f;
        w.cursorY = 112.0f;
        JsonObject personal = optObject(report, "personal");
        // The card outline is drawn after the fields, because its height depends on how many
        // fields turned out non-blank.
        float boxY = w.cursorY;
        w.cursorY += 12.0f;
        drawLabel(w, "APPLICANT", 48.0f);
        // Two independent columns: drawField returns the next y, or the same y when the value is
        // blank, so each column closes up around missing data.
        float leftY = drawField(w, 48.0f, w.cursorY, "Name", customerName);
        float rightY = drawField(w, 303.5f, w.cursorY, "PAN", pan);
        leftY = drawField(w, 48.0f, leftY, "Mobile", mobile);
        if (personal != null) {
            rightY = drawField(w, 303.5f, rightY, "Date of birth", optString(personal, "dob"));
            leftY = drawField(w, 48.0f, leftY, "Gender", optString(personal, "gender"));
            if (!optString(personal, "occupation").isEmpty()) {
                rightY = drawField(w, 303.5f, rightY, "Occupation", optString(personal, "occupation"));
            }
        }
        // Example: name, mobile and gender on the left, starting at y 138, end at 189; with three
        // right-hand fields as well, the box bottom is 197 and the next section starts at 211.
        float boxBottom = Math.max(leftY, rightY) + 8.0f;
        Paint cardFill = fillPaint(-526596);
        // Though it comes from fillPaint, this paint is turned into a 1-point stroke in another
        // colour, so the card is only an outline and does not hide the text already drawn.
        cardFill.setStyle(Paint.Style.STROKE);
        cardFill.setColor(-1381648);
        cardFill.setStrokeWidth(1.0f);
        w.canvas.drawRoundRect(new RectF(L, boxY, R, boxBottom), 10.0f, 10.0f, cardFill);
        w.cursorY = boxBottom + 14.0f;
        int score = optInt(report, "score");
        // A missing, null or unparsable score reads as 0, which skips both the score card and the
        // scoring factors.
        if (score > 0) {
            String band = scoreBand(score);
            int color = scoreColor(band);
            // Reserves room for the 92-point card plus a small gap so the card is never split
            // across pages.
            w.ensureSpace(96.0f);
            // Baseline of the 44-point score number, 50 points below the card's top.
            float centerY = w.cursorY + 50.0f;
            RectF scoreCard = new RectF(L, w.cursorY, R, w.cursorY + 92.0f);
            w.canvas.drawRoundRect(scoreCard, 12.0f, 12.0f, fillPaint(-329473));
            Paint border = fillPaint(-1185282);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(1.0f);
            w.canvas.drawRoundRect(scoreCard, 12.0f, 12.0f, border);
            w.canvas.drawText(String.valueOf(score), 54.0f, centerY, textPaint(color, 44.0f, true));
            w.canvas.drawText(optString(report, "scoreType").isEmpty() ? "Score" : optString(report, "scoreType"), 54.0f, w.cursorY + 66.0f, textPaint(MUTED, 9.0f, false));
            drawChip(w.canvas, 54.0f, w.cursorY + 72.0f, band, color);
            float barY = w.cursorY + 34.0f;
            Paint barPaint = new Paint(1);
            // The colour bar runs from x 186 to 541, 355 points wide, which matches the multiplier
            // used for the marker below.
            barPaint.setShader(new LinearGradient(186.0f, 0.0f, 541.0f, 0.0f, new int[]{RED, -680437, GREEN}, null, Shader.TileMode.CLAMP));
            w.canvas.drawRoundRect(new RectF(186.0f, barY, 541.0f, barY + 11.0f), 6.0f, 6.0f, barPaint);
            // Score range 300..900 mapped onto the bar
            float fraction = Math.max(0.0f, Math.min(1.0f, (score - 300) / 600.0f));
            // Example: a score of 750 gives fraction 0.75 and a marker at x 452.25; scores at or
            // below 300 pin the marker to the left end, and scores of 900 or more pin it to the
            // right.
            float markerX = 186.0f + (355.0f * fraction);
            Paint markerPaint = fillPaint(INK);
            w.canvas.drawRect(markerX - 1.5f, barY - 5.0f, markerX + 1.5f, barY + 16.0f, markerPaint);
            Paint scoreLabelPaint = textPaint(INK, 9.0f, true);
            scoreLabelPaint.setTextAlign(Paint.Align.CENTER);
            w.canvas.drawText(String.valueOf(score), markerX, barY - 8.0f, scoreLabelPaint);
            Paint minLabelPaint = textPaint(-6643542, 7.5f, false);
            w.canvas.drawText("300", 186.0f, 26.0f + barY, minLabelPaint);
            Paint maxLabelPaint = textPaint(-6643542, 7.5f, false);
            maxLabelPaint.setTextAlign(Paint.Align.RIGHT);
            w.canvas.drawText("900", 541.0f, 26.0f + barY, maxLabelPaint);
            w.cursorY = scoreCard.bottom + 14.0f;
            JsonArray factors = optArray(report, "scoringFactors");
            // Each factor is read as a string inside its own try, so an entry that is an object is
            // skipped without stopping the rest.
            if (factors != null && factors.size() > 0) {
                drawSection(w, "What's affecting the score");
                for (int i = 0; i < factors.size(); i++) {
                    try {
                        drawBullet(w, factors.get(i).getAsString());
                    } catch (Throwable th) {
                    }
                }
            }
        }
        JsonObject summary = optObject(report, "summary");
        if (summary != null) {
            drawSection(w, "Account summary");
            // The four counts always produce non-empty text, because optInt turns a missing value
            // into 0 and that shows as "0"; only the three money values are blanked when absent,
            // and those then get no tile.
            String[][] cells = {new String[]{String.valueOf(optInt(summary, "totalAccounts")), "Total"}, new String[]{String.valueOf(optInt(summary, "activeAccounts")), "Active"}, new String[]{String.valueOf(optInt(summary, "closedAccounts")), "Closed"}, new String[]{String.valueOf(optInt(summary, "overdueAccounts")), "Overdue"}, new String[]{optString(summary, "totalBalance").isEmpty() ? "" : "Rs " + optString(summary, "totalBalance"), "Balance"}, new String[]{optString(summary, "totalDisbursed").isEmpty() ? "" : "Rs " + optString(summary, "totalDisbursed"), "Sanctioned"}, new String[]{optString(summary, "monthlyEmi").isEmpty() ? "" : "Rs " + optString(summary, "monthlyEmi"), "Monthly EMI"}};
            int visible = 0;
            for (String[] cell : cells) {
                if (cell[0] != null && !cell[0].isEmpty()) {
                    visible++;
                }
            }
            int shown = 0;
            float col = 0.0f;
            // Four tiles per row across the 523pt content width, 8pt gaps
            float tileW = (523.0f - 3 * 8.0f) / 4;
            for (String[] cell : cells) {
                if (cell[0] != null && !cell[0].isEmpty()) {
                    // Space is reserved only at the start of a row, so a row of tiles never splits
                    // across pages. The local rowY holds that row's top for all four tiles.
                    if (shown == 0) {
                        w.ensureSpace(48.0f);
                        rowY = w.cursorY;
                    }
                    // Tiles are 124.75 points wide and 132.75 apart, so the fourth tile in a row
                    // starts at 434.25 and ends exactly at 559.
                    col = L + (shown * (tileW + 8.0f));
                    RectF tile = new RectF(col, rowY, col + tileW, rowY + 40.0f);
                    w.canvas.drawRoundRect(tile, 8.0f, 8.0f, fillPaint(-1));
                    Paint tileBorder = fillPaint(-1381648);
                    tileBorder.setStyle(Paint.Style.STROKE);
                    tileBorder.setStrokeWidth(1.0f);
                    w.canvas.drawRoundRect(tile, 8.0f, 8.0f, tileBorder);
                    // Values longer than seven characters drop from 15 to 11 points: "Rs 12,345"
                    // has nine characters, so it uses the smaller size. Anything past 14
                    // characters is cut with an ellipsis.
                    w.canvas.drawText(truncate(cell[0], 14), 8.0f + col, 20.0f + rowY, textPaint(INK, cell[0].length() > 7 ? 11.0f : 15.0f, true));
                    w.canvas.drawText(cell[1].toUpperCase(Locale.US), 8.0f + col, 33.0f + rowY, textPaint(MUTED, 7.5f, false));
                    shown++;
                    // After the fourth tile the cursor moves below the row: 40 for the tile plus
                    // an 8-point gap.
                    if (shown == 4) {
                        shown = 0;
                        w.cursorY = 40.0f + rowY + 8.0f;
                    }
                }
            }
            // A partly filled last row has not moved the cursor yet, so it is advanced here.
            if (shown != 0) {
                w.cursorY = rowY + 40.0f + 8.0f;
            }
            w.cursorY += 2.0f;
        }
        JsonArray accounts = optArray(report, "accounts");
        if (accounts != null && accounts.size() > 0) {
            drawSection(w, "Credit accounts (" + accounts.size() + ")");
            for (int i = 0; i < accounts.size(); i++) {
                // Each element must be a JSON object; getAsJsonObject throws otherwise, and the
                // exception leaves createReport.
                JsonObject account = accounts.get(i).getAsJsonObject();
                // Keeps an account's title and first rows together; grid and history rows reserve
                // their own space afterwards and may still move to the next page.
                w.ensureSpace(96.0f);
                String lenderName = optString(account, "lender");
                String type = optString(account, "type");
                String status = optString(account, "status");
                // The title falls back from lender to type to the word "Account"; the type line
                // below is drawn only when the lender took the title, so the type never prints
                // twice.
                String title = lenderName.isEmpty() ? type.isEmpty() ? "Account" : type : lenderName;
                w.canvas.drawText((i + 1) + ". " + truncate(title, 46), 42.0f, w.cursorY, textPaint(INK, 10.5f, true));
                if (!status.isEmpty()) {
                    // "close" is checked before "overdue", so a status containing both is muted;
                    // any other status is green.
                    int statusColor = status.toLowerCase(Locale.US).contains("close") ? MUTED : status.toLowerCase(Locale.US).contains("overdue") ? RED : GREEN;
                    drawTag(w.canvas, 487.0f, w.cursorY, truncate(status, 12), statusColor);
                }
                w.cursorY += 14.0f;
                if (!type.isEmpty() && !lenderName.isEmpty()) {
                    w.canvas.drawText(truncate(type, 62), 42.0f, w.cursorY, textPaint(MUTED, 8.5f, false));
                    w.cursorY += 14.0f;
                }
                String emi = optString(account, "emi");
                String freq = optString(account, "termFreq");
                // Each grid row holds two label/value pairs, one for the left column at 42 and one
                // for the right column at 306.
                String[][] grid = {new String[]{"EMI", emi.isEmpty() ? "" : "₹" + emi + (freq.isEmpty() ? "" : "/" + freq), "Interest", optString(account, "interestRate").isEmpty() ? "" : optString(account, "interestRate") + "%"}, new String[]{"Tenure", optString(account, "tenure"), "Ownership", optString(account, "ownership")}, new String[]{"Sanction", formatRupees(optString(account, "sanction")), "Balance", formatRupees(optString(account, "balance"))}, new String[]{"Overdue", formatRupees(optString(account, "pastDue")), "Written off", formatRupees(optString(account, "writeOff"))}, new String[]{"Opened", optString(account, "opened"), "Closed", optString(account, "closed")}, new String[]{"Last paid", lastPaymentText(account), "Reported", optString(account, "reported")}, new String[]{"Asset", optString(account, "assetClass"), "A/c", optString(account, "number")}};
                for (String[] row : grid) {
                    // A row is skipped only when both values are blank; formatRupees returns a
                    // dash for blanks, so the Sanction/Balance and Overdue/Written off rows always
                    // print.
                    if (!row[1].trim().isEmpty() || !row[3].trim().isEmpty()) {
                        w.ensureSpace(16.0f);
                        drawPair(w, 42.0f, row[0], row[1]);
                        drawPair(w, 306.0f, row[2], row[3]);
                        w.cursorY += 15.0f;
                    }
                }
                JsonArray history = optArray(account, "history");
                if (history != null && history.size() > 0) {
                    // Reserves room for the heading and the first row of cells.
                    w.ensureSpace(34.0f);
                    w.canvas.drawText("Payment history (DPD / asset)", 42.0f, w.cursorY, textPaint(MUTED, 8.0f, true));
                    w.cursorY += 13.0f;
                    float cellX = 42.0f;
                    int idx = 0;
                    while (idx < history.size()) {
                        // Cells are 42 points apart, so a row holds twelve: the thirteenth would
                        // start at 546 and end past 559, which triggers a wrap.
                        if (cellX + 42.0f > R) {
                            // The cursor moves to the next row before ensureSpace, so a page break
                            // resets it to the top margin instead of leaving a gap.
                            w.cursorY += 26.0f;
                            w.ensureSpace(26.0f);
                            cellX = 42.0f;
                        }
                        JsonObject point = history.get(idx).getAsJsonObject();
                        String month = optString(point, "key");
                        String pay = optString(point, "pay");
                        String arrow = optString(point, "asset");
                        // Blank, "000", "STD" and "*" payment codes get the positive fill and dark
                        // text; any other code is drawn in red on the other fill.
                        boolean isPositive = pay.isEmpty() || pay.equals("000") || pay.equals("STD") || pay.equals("*");
                        // Each cell is 39 points wide, leaving a 3-point gap, and spans from 9
                        // above to 13 below the cursor to hold its two text lines.
                        w.canvas.drawRect(cellX, w.cursorY - 9.0f, cellX + 42.0f + (-3.0f), w.cursorY + 13.0f, fillPaint(isPositive ? -1575188 : -135956));
                        Paint monthPaint = textPaint(MUTED, 6.5f, false);
                        monthPaint.setTextAlign(Paint.Align.CENTER);
                        w.canvas.drawText(month, ((42.0f / 2.0f) + cellX) - 1.0f, w.cursorY - 1.0f, monthPaint);
                        Paint payPaint = textPaint(isPositive ? -16353721 : RED, 7.5f, true);
                        payPaint.setTextAlign(Paint.Align.CENTER);
                        // Shows the payment code, or "-" when blank, with the asset value appended
                        // after a slash when present.
                        w.canvas.drawText((pay.isEmpty() ? "-" : pay) + (arrow.isEmpty() ? "" : "/" + arrow), ((42.0f / 2.0f) + cellX) - 1.0f, w.cursorY + 10.0f, payPaint);
                        cellX += 42.0f;
                        idx++;
                    }
                    // Moves past the last row of cells; this final step is 20 points, while a wrap
                    // adds 26.
                    w.cursorY += 20.0f;
                }
                Paint divider = fillPaint(-1381648);
                divider.setStrokeWidth(0.6f);
                w.canvas.drawLine(L, w.cursorY, R, w.cursorY, divider);
                w.cursorY += 10.0f;
            }
        }
        JsonArray identity = optArray(report, "identity");
        if (identity != null && identity.size() > 0) {
            drawSection(w, "Identity");
            for (int i = 0; i < identity.size(); i++) {
                w.ensureSpace(17.0f);
                // Each entry prints under the label PAN; a blank id makes drawField return the
                // same y, so it takes no space.
                w.cursorY = drawField(w, 42.0f, w.cursorY, "PAN", optString(identity.get(i).getAsJsonObject(), "id"));
            }
        }
        JsonArray addresses = optArray(report, "addresses");
        if (addresses != null && addresses.size() > 0) {
            drawSection(w, "Addresses (" + addresses.size() + ")");
            for (int i = 0; i < addresses.size(); i++) {
                JsonObject address = addresses.get(i).getAsJsonObject();
                // Builds "address, state - pin", leaving out a blank state or pin, and then cuts
                // the text to 95 characters so it fits on one line.
                StringBuilder sb = new StringBuilder(optString(address, "address"));
                if (!optString(address, "state").isEmpty()) {
                    sb.append(", ").append(optString(address, "state"));
                }
                if (!optString(address, "pin").isEmpty()) {
                    sb.append(" - ").append(optString(address, "pin"));
                }
                drawNote(w, truncate(sb.toString(), 95));
            }
        }
        JsonArray phones = optArray(report, "phones");
        if (phones != null && phones.size() > 0) {
            drawSection(w, "Phone numbers");
            StringBuilder numbers = new StringBuilder();
            for (int i = 0; i < phones.size(); i++) {
                // All numbers go on one line, separated by four spaces, with no truncation.
                if (numbers.length() > 0) {
                    numbers.append("    ");
                }
                numbers.append(optString(phones.get(i).getAsJsonObject(), "number"));
            }
            drawNote(w, numbers.toString());
        }
        // Output goes under the app cache, in a shares subdirectory created on first use.
        File dir = new File(context.getCacheDir(), "shares");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Keeps only ASCII letters and digits so the PAN can be used in a file name, and a null
        // PAN uses "report"; a later report for the same PAN overwrites the file.
        String safePan = pan == null ? "report" : pan.replaceAll("[^A-Za-z0-9]", "");
        File output = new File(dir, "CIBIL_" + safePan + ".pdf");
        // finish closes the PdfDocument, and this finally closes the file stream, even when
        // writing throws.
        FileOutputStream fileOut = new FileOutputStream(output);
        try {
            w.finish(fileOut);
            return output;
        } finally {
            fileOut.close();
        }
    }

    /**
     * Copies src into out and closes both streams, so the caller must not reuse out afterwards; a
     * null out, which openOutputStream can return, is rejected up front.
     */
    private static void copyFile(File src, OutputStream out) throws Exception {
        if (out == null) {
            throw new Exception("No output stream");
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(src);
            byte[] buf = new byte[8192];
            while (true) {
                int n = in.read(buf);
                // read returns -1 at end of file, which ends the loop; flush runs before the
                // finally block closes the stream.
                if (n > 0) {
                    out.write(buf, 0, n);
                } else {
                    out.flush();
                    return;
                }
            }
        } finally {
            if (in != null) in.close();
            out.close();
        }
    }

    private static void drawSection(ReportWriter w, String title) {
        // The 26 points reserved equal the 8 before and 18 after the heading baseline, so the
        // heading and its rule fit on the current page.
        w.ensureSpace(26.0f);
        w.cursorY += 8.0f;
        w.canvas.drawText(title, L, w.cursorY, textPaint(-11788907, 12.0f, true));
        Paint line = fillPaint(-1185282);
        line.setStrokeWidth(2.0f);
        w.canvas.drawLine(L, w.cursorY + 5.0f, R, w.cursorY + 5.0f, line);
        w.cursorY += 18.0f;
    }

    /**
     * Draws at the current cursor without reserving space; it is used only in the applicant card
     * at the top of the first page.
     */
    private static void drawLabel(ReportWriter w, String text, float x) {
        w.canvas.drawText(text, x, w.cursorY, textPaint(-11788907, 8.5f, true));
        w.cursorY += 14.0f;
    }

    /**
     * Draws a label with its value 86 points to the right, cut to 34 characters, and returns the y
     * for the next field in the same column; y is passed in instead of using cursorY so two
     * columns can move down separately.
     */
    private static float drawField(ReportWriter w, float x, float y, String label, String value) {
        if (value == null || value.trim().isEmpty()) {
            return y;
        }
        w.canvas.drawText(label, x, y, textPaint(MUTED, 9.0f, false));
        w.canvas.drawText(truncate(value, 34), 86.0f + x, y, textPaint(INK, 9.5f, true));
        return y + 17.0f;
    }

    /**
     * Draws on the current cursor line without moving it, and the caller advances once after both
     * pairs of a grid row. A blank value draws nothing, not even the label.
     */
    private static void drawPair(ReportWriter w, float x, String label, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        w.canvas.drawText(label, x, w.cursorY, textPaint(MUTED, 8.0f, false));
        w.canvas.drawText(truncate(value, 26), 62.0f + x, w.cursorY, textPaint(INK, 8.5f, true));
    }

    /**
     * Blank text is skipped without reserving space; otherwise the bullet advances the cursor by
     * 15.
     */
    private static void drawBullet(ReportWriter w, String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        w.ensureSpace(15.0f);
        w.canvas.drawText("•  " + truncate(text, 90), 42.0f, w.cursorY, textPaint(-13156015, 9.0f, false));
        w.cursorY += 15.0f;
    }

    /**
     * Same as drawBullet but with no bullet and no truncation, so callers cut long text
     * themselves.
     */
    private static void drawNote(ReportWriter w, String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        w.ensureSpace(15.0f);
        w.canvas.drawText(text, 42.0f, w.cursorY, textPaint(INK, 9.0f, false));
        w.cursorY += 15.0f;
    }

    /**
     * The chip's width is the text width plus 9 points of padding on each side; y is the chip's
     * top edge, not a text baseline.
     */
    private static void drawChip(Canvas canvas, float x, float y, String text, int color) {
        Paint p = textPaint(-1, 8.5f, true);
        float w = p.measureText(text) + 18.0f;
        canvas.drawRoundRect(new RectF(x, y, x + w, y + 16.0f), 8.0f, 8.0f, fillPaint(color));
        canvas.drawText(text, x + 9.0f, y + 11.5f, p);
    }

    /**
     * Unlike drawChip, y here is the text baseline: the 12-point pill spans from 8 above to 4
     * below it, so it lines up with the account title drawn on the same baseline.
     */
    private static void drawTag(Canvas canvas, float x, float y, String text, int color) {
        Paint p = textPaint(-1, 7.0f, true);
        float w = p.measureText(text) + 12.0f;
        canvas.drawRoundRect(new RectF(x, y - 8.0f, x + w, y + 4.0f), 6.0f, 6.0f, fillPaint(color));
        canvas.drawText(text, x + 6.0f, y + 0.5f, p);
    }

    /**
     * Each band limit is an exclusive upper bound: 649 is Poor, 650 Fair, 700 Good, and 750 or
     * more Excellent.
     */
    private static String scoreBand(int score) {
        if (score <= 0) {
            return "NA";
        }
        return score < 650 ? "Poor" : score < 700 ? "Fair" : score < 750 ? "Good" : "Excellent";
    }

    /**
     * Any band other than the four names, such as "NA", gets the muted colour.
     */
    private static int scoreColor(String band) {
        return "Excellent".equals(band) ? -16353721 : "Good".equals(band) ? -14776091 : "Fair".equals(band) ? -2525434 : "Poor".equals(band) ? RED : MUTED;
    }

    /**
     * Returns the amount with its date, the amount alone, the date alone, or an empty string; an
     * amount of 5000 with a date gives "₹5000 on " followed by the date.
     */
    private static String lastPaymentText(JsonObject account) {
        String amount = optString(account, "lastPayment");
        String date = optString(account, "lastPaymentDate");
        if (amount.isEmpty() && date.isEmpty()) {
            return "";
        }
        return amount.isEmpty() ? date : "₹" + amount + (date.isEmpty() ? "" : " on " + date);
    }

    /**
     * Blank values become an em dash instead of an empty string, which keeps grid rows using this
     * helper from being skipped.
     */
    private static String formatRupees(String value) {
        return (value == null || value.trim().isEmpty()) ? "—" : "Rs " + value;
    }

    /**
     * The result has at most max characters: max - 1 of the original plus the ellipsis, so
     * truncate("ABCDEFGHIJ", 5) gives "ABCD…". max must be at least 1, and every caller passes a
     * positive constant.
     */
    private static String truncate(String text, int max) {
        if (text == null) {
            return "";
        }
        return text.length() > max ? text.substring(0, max - 1) + "…" : text;
    }

    /**
     * A missing key, JSON null, or a value getAsString cannot convert, such as a nested object,
     * all read as an empty string, so callers test isEmpty() rather than null.
     */
    private static String optString(JsonObject obj, String key) {
        if (obj == null) {
            return "";
        }
        try {
            return (obj.has(key) && !obj.get(key).isJsonNull()) ? obj.get(key).getAsString() : "";
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Returns null unless the key holds a JSON object; createReport checks for null before drawing
     * the section that depends on it.
     */
    private static JsonObject optObject(JsonObject obj, String key) {
        if (obj == null) {
            return null;
        }
        try {
            return (obj.has(key) && obj.get(key).isJsonObject()) ? obj.getAsJsonObject(key) : null;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Returns null unless the key holds a JSON array; callers check both null and size before
     * drawing a section.
     */
    private static JsonArray optArray(JsonObject obj, String key) {
        if (obj == null) {
            return null;
        }
        try {
            return (obj.has(key) && obj.get(key).isJsonArray()) ? obj.getAsJsonArray(key) : null;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * A missing, null or unconvertible value gives 0; Gson also parses a numeric string here.
     */
    private static int optInt(JsonObject obj, String key) {
        if (obj == null) {
            return 0;
        }
        try {
            if (!obj.has(key) || obj.get(key).isJsonNull()) {
                return 0;
            }
            return obj.get(key).getAsInt();
        } catch (Throwable th) {
            return 0;
        }
    }

    /**
     * Paint flag 1 is anti-aliasing, and style 1 in Typeface.create is bold. Each call builds a
     * new Paint, so callers can change its alignment without affecting other text.
     */
    private static Paint textPaint(int color, float size, boolean bold) {
        Paint p = new Paint(1);
        p.setColor(color);
        p.setTextSize(size);
        p.setTypeface(Typeface.create(Typeface.DEFAULT, bold ? 1 : 0));
        return p;
    }

    /**
     * Returns a solid fill paint; createReport sometimes turns the result into a stroke.
     */
    private static Paint fillPaint(int color) {
        Paint p = new Paint(1);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    /**
     * Copies a generated file into the shared Downloads collection and returns only its display
     * name. On API 29 and later it inserts a MediaStore row marked pending, writes through the
     * content resolver, then clears the flag so other apps see a complete file. Earlier versions
     * write straight into the public Downloads directory.
     */
    public static String saveToDownloads(Context context, File source) throws Exception {
        String name = source.getName();
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put("_display_name", name);
            values.put("mime_type", "application/pdf");
            // is_pending set to 1 hides the entry from other apps while it is being written.
            values.put("is_pending", 1);
            Uri uri = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new Exception("Could not create Downloads entry");
            }
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            copyFile(source, out);
            values.clear();
            values.put("is_pending", 0);
            context.getContentResolver().update(uri, values, null, null);
        } else {
            File pubDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File dest = new File(pubDir, name);
            // On older versions a file with the same name already in Downloads is overwritten.
            OutputStream out = new FileOutputStream(dest);
            copyFile(source, out);
        }
        return name;
    }
}
