package emi;

import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * EMI schedule: the balance (device amount + fee - down payment) is paid in equal monthly
 * instalments, the first on the start date. A customer is due when the instalments that have
 * fallen due by now add up to more than the amount paid.
 */
public final class DueDateHelper {

    private DueDateHelper() {
    }

    public static boolean isDue(AllUserModel user, Date now) {
        if (user == null || now == null) return false;
        int count = (int) amount(user.getNumberOfEmi());
        double balance = amount(user.getMobileAmount()) + amount(user.getProcessingFee())
                - amount(user.getDownPayment());
        Date start = date(user.getEmiStartDate());
        if (count <= 0 || balance <= 0 || start == null || now.before(start)) return false;

        Calendar from = Calendar.getInstance();
        from.setTime(start);
        Calendar to = Calendar.getInstance();
        to.setTime(now);
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        // The instalment of this month falls due on the start date's day of the month.
        Calendar thisMonth = (Calendar) from.clone();
        thisMonth.add(Calendar.MONTH, months);
        if (thisMonth.after(to)) months--;
        int fallenDue = Math.min(count, months + 1);

        double dueSoFar = balance * fallenDue / count;
        return amount(user.getAmountPaid()) + 0.005 < dueSoFar;
    }

    private static double amount(String value) {
        if (value == null || value.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** yyyy-MM-dd, optionally followed by a time. */
    private static Date date(String value) {
        if (value == null || value.trim().length() < 10) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(value.trim().substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }
}
