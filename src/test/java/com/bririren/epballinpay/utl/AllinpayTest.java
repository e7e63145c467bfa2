/*
 * Checks Allinpay sign-in, sales, a declined sale and refunds against the one MisPos object per
 * JVM, whose trace counter and sale records carry over between tests, so no test relies on a trace
 * number's value or on test order.
 */
package com.bririren.epballinpay.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class AllinpayTest {
    private static final String CARD = "6222021234567890";

    @BeforeClass
    public static void presentCard() {
        // MisPos reports this property as the card read on a card sale; it is set once before any
        // test runs.
        System.setProperty("allinpay.card", CARD);
    }

    private static Map<String, String> pay(String amount, Character payType, String scanning) {
        return Allinpay.payMoney("S01", "POS1", "DOC1", new BigDecimal(amount), "", "U1", payType, scanning);
    }

    /**
     * Pays back -10.50 of a pay() sale; only the trace number varies per call.
     */
    private static boolean refund(Map<String, String> sale, String traceNumber, Character payType) {
        return Allinpay.returnMoney("S01", "POS1", "DOC2", sale.get(Allinpay.ALLINPAY_CARDNUMBER), traceNumber,
                sale.get(Allinpay.ALLINPAY_HOST_SERIAL_NUMBER), sale.get(Allinpay.ALLINPAY_TRANS_DATE), new BigDecimal("-10.50"), "U1", payType);
    }

    @Test
    public void checkinIsApproved() {
        assertTrue(Allinpay.checkin());
    }

    @Test
    public void cardSaleReturnsItsValuesAndLogsTheCardMasked() throws Exception {
        Map<String, String> sale = pay("10.50", Allinpay.EPB_ALLINPAY, null);
        assertEquals(Allinpay.RETURN_OK, sale.get(Allinpay.RETURN_CODE));
        assertEquals(CARD, sale.get(Allinpay.ALLINPAY_CARDNUMBER));
        // MisPos pads its trace counter to six digits and prefixes the date's yyMMdd to make the
        // twelve-digit host serial number.
        assertTrue(sale.get(Allinpay.ALLINPAY_OLDTRACENUMBER).matches("\\d{6}"));
        assertTrue(sale.get(Allinpay.ALLINPAY_HOST_SERIAL_NUMBER).matches("\\d{12}"));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), sale.get(Allinpay.ALLINPAY_TRANS_DATE));
        // Expects the card masked as six asterisks plus its last four digits, and no line of
        // today's log, earlier runs included, holding the full number.
        List<String> log = CLogTest.todaysLog();
        assertTrue(log.contains("cardId:******7890,old trace NO:" + sale.get(Allinpay.ALLINPAY_OLDTRACENUMBER)
                + ",host Serial Number:" + sale.get(Allinpay.ALLINPAY_HOST_SERIAL_NUMBER) + ",trans Date:" + sale.get(Allinpay.ALLINPAY_TRANS_DATE)));
        for (String line : log) {
            assertFalse(line.contains(CARD));
        }
    }

    @Test
    public void declinedSaleGivesRejectCodeAndNoTraceNumber() {
        // A zero amount makes MisPos answer code 13 before a trace number is issued.
        Map<String, String> sale = pay("0", Allinpay.EPB_ALLINPAY, null);
        assertEquals("13", sale.get(Allinpay.RETURN_CODE));
        assertNull(sale.get(Allinpay.ALLINPAY_OLDTRACENUMBER));
    }

    @Test
    public void cardRefundOfASaleIsApprovedAndOfAnUnknownTraceDeclined() {
        Map<String, String> sale = pay("10.50", Allinpay.EPB_ALLINPAY, null);
        assertTrue(refund(sale, sale.get(Allinpay.ALLINPAY_OLDTRACENUMBER), Allinpay.EPB_ALLINPAY));
        // Traces count up from 000001, so 000000 never names a sale and MisPos answers code 25.
        assertFalse(refund(sale, "000000", Allinpay.EPB_ALLINPAY));
    }

    @Test
    public void weChatAndAlipaySalesWithScannedCodeAreApprovedAndRefunded() {
        for (Character payType : new Character[] {Allinpay.EPB_ALLINPAY_WECHAT, Allinpay.EPB_ALLINPAY_ALIPAY}) {
            // A fresh 10.50 sale each round; the scanned code is expected back as the card number.
            Map<String, String> sale = pay("10.50", payType, "134567890123456789");
            assertEquals(Allinpay.RETURN_OK, sale.get(Allinpay.RETURN_CODE));
            assertEquals("134567890123456789", sale.get(Allinpay.ALLINPAY_CARDNUMBER));
            assertTrue(refund(sale, sale.get(Allinpay.ALLINPAY_OLDTRACENUMBER), payType));
        }
    }
}
