// Stand-in for the Allinpay MisPos terminal and its driver behind the COM object ALLINPAY.MisPos, for the
// tests and the example only. One terminal per JVM, keeping its sales in memory as the device does.
package allinpay;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MisPos extends Dispatch {
    public static final MisPos TERMINAL = new MisPos();

    // what is left unrefunded of each sale, by its trace number
    private final Map<String, BigDecimal> sales = new HashMap<String, BigDecimal>();
    private int lastTraceNumber = 0;

    public synchronized int transProcess(ActiveXComponent request, ActiveXComponent response) {
        String transType = request.getProperty("TransType") + "";
        boolean sale = "02".equals(transType) || "38".equals(transType) || "43".equals(transType);
        boolean refund = "04".equals(transType) || "40".equals(transType) || "45".equals(transType);
        if ("01".equals(transType)) {
            return answer(response, "00", "Approved");
        }
        if (!sale && !refund) {
            answer(response, "12", "Invalid transaction type: " + transType);
            return 1;
        }
        BigDecimal amount = amount(request.getProperty("Amount") + "");
        if (amount == null) {
            return answer(response, "13", "Invalid amount");
        }
        if (refund) {
            return refund(request, response, amount);
        }
        String cardNumber = "02".equals(transType) ? System.getProperty("allinpay.card", "") : request.getProperty("Authcode") + "";
        if (cardNumber.isEmpty()) {
            return answer(response, "14", "No card read");
        }
        String traceNumber = String.format("%06d", ++lastTraceNumber);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        sales.put(traceNumber, amount);
        response.setProperty("CardNumber", cardNumber);
        response.setProperty("OldTraceNumber", traceNumber);
        response.setProperty("HostSerialNumber", today.substring(2) + traceNumber);
        response.setProperty("TransDate", today);
        return answer(response, "00", "Approved");
    }

    private int refund(ActiveXComponent request, ActiveXComponent response, BigDecimal amount) {
        String traceNumber = request.getProperty("OldTraceNumber") + "";
        BigDecimal left = sales.get(traceNumber);
        if (left == null) {
            return answer(response, "25", "Original sale not found");
        }
        if (amount.compareTo(left) > 0) {
            return answer(response, "61", "Amount exceeds what is left of the sale");
        }
        sales.put(traceNumber, left.subtract(amount));
        return answer(response, "00", "Approved");
    }

    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text);
            return amount.signum() > 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int answer(ActiveXComponent response, String rejCode, String rejCodeExplain) {
        response.setProperty("RejCode", rejCode);
        response.setProperty("RejCodeExplain", rejCodeExplain);
        return 0;
    }
}
