// Example: sign in, pay by card and by WeChat, refund both. On machines without the terminal it runs against
// the stand-in in stubs/.
import com.bririren.epballinpay.utl.Allinpay;

import java.math.BigDecimal;
import java.util.Map;

public class AllinpayExample {
    public static void main(String[] args) {
        // MisPos under stubs reports this property as the card read on a card sale, so it is set
        // before the first payment.
        System.setProperty("allinpay.card", "6222021234567890");
        System.out.println("\ncheckin: " + Allinpay.checkin());
        // The returned map supplies the card number, trace number, host serial number and date
        // that the matching refund needs.
        Map<String, String> card = Allinpay.payMoney("S01", "POS1", "DOC1", new BigDecimal("25.80"), "", "U1", Allinpay.EPB_ALLINPAY, null);
        System.out.println("\ncard sale: " + card);
        // For WeChat the last argument is the scanned code, which the tests expect back as the
        // card number.
        Map<String, String> weChat = Allinpay.payMoney("S01", "POS1", "DOC2", new BigDecimal("12.00"), "", "U1", Allinpay.EPB_ALLINPAY_WECHAT, "134567890123456789");
        System.out.println("\nWeChat sale: " + weChat);
        // Refunds come after their sales because they name the trace numbers those sales returned.
        System.out.println("\ncard refund: " + refund(card, new BigDecimal("25.80"), Allinpay.EPB_ALLINPAY));
        System.out.println("\nWeChat refund: " + refund(weChat, new BigDecimal("12.00"), Allinpay.EPB_ALLINPAY_WECHAT));
    }

    private static boolean refund(Map<String, String> sale, BigDecimal money, Character payType) {
        return Allinpay.returnMoney("S01", "POS1", "DOC3", sale.get(Allinpay.ALLINPAY_CARDNUMBER), sale.get(Allinpay.ALLINPAY_OLDTRACENUMBER),
                sale.get(Allinpay.ALLINPAY_HOST_SERIAL_NUMBER), sale.get(Allinpay.ALLINPAY_TRANS_DATE), money, "U1", payType);
    }
}
