/*
 * Drives a payment terminal through three COM objects created from their ProgIDs. A request object
 * is filled with named properties and passed, together with an empty response object, to the
 * MisPos object's TransProcess method through useCom; callers then read result properties back
 * from the response object. checkin sends a sign-in, payMoney sends a card, Alipay or WeChat sale
 * and returns a code/message map, and returnMoney sends the matching refund and returns a boolean.
 * A payment or refund counts as approved only when TransProcess returns "0" and the response
 * RejCode is "00". payMoney and returnMoney log to file through CLog and always call
 * ComThread.Release when they finish; checkin does neither.
 */
package com.bririren.epballinpay.utl;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class Allinpay {
    /**
     * Keys of the map returned by payMoney; CODE holds RETURN_OK, RETURN_FAIL or a terminal reject
     * code.
     */
    public final static String RETURN_CODE = "CODE";
    public final static String RETURN_MSG = "MSG";
    public final static String RETURN_FAIL = "-1";
    public final static String RETURN_OK = "0";
    /**
     * RejCode the terminal reports for an approved transaction, checked only after TransProcess
     * itself returned "0".
     */
    public final static String RETURN_REJ_OK = "00";
    
    
    /**
     * Response property names that payMoney copies into its result map under the same keys and
     * that returnMoney sends back in its refund request; Authcode instead carries the scanned
     * wallet code or wallet reference.
     */
    public final static String ALLINPAY_CARDNUMBER = "CardNumber";
    public final static String ALLINPAY_OLDTRACENUMBER = "OldTraceNumber";
    public final static String ALLINPAY_HOST_SERIAL_NUMBER = "HostSerialNumber";
    public final static String ALLINPAY_TRANS_DATE = "TransDate";
    public final static String ALLINPAY_AUTHCODE = "Authcode";
    
    
    /**
     * ProgIDs of the COM classes; each call creates fresh instances of all three.
     */
    private final static String ALLINPAY_AC_MISPOS              = "ALLINPAY.MisPos";
    private final static String ALLINPAY_AC_REQUESTDATA         = "ALLINPAY.RequestData";
    private final static String ALLINPAY_AC_RESPONSEDATA        = "ALLINPAY.ResponseData";
    
    private final static String ALLINPAY_CARDTYPE               = "CardType";
    private final static String ALLINPAY_TRANSTYPE              = "TransType";
    private final static String ALLINPAY_AMOUNT                 = "Amount";
    
    private final static String ALLINPAY_POSNUMBER              = "PosNumber";
    private final static String ALLINPAY_STORENUMBER            = "StoreNumber";
    private final static String ALLINPAY_OPERATOR               = "Operator";
    private final static String ALLINPAY_MEMO                   = "Memo";
    private final static String ALLINPAY_TRANSID                = "TransId";
    private final static String ALLINPAY_REJCODE                = "RejCode";
    private final static String ALLINPAY_REJCODEEXPLAIN         = "RejCodeExplain";
    private final static String ALLINPAY_TRANSPROCESS           = "TransProcess";
    
    /**
     * Values written to TransType; sale and refund pairs are 02/04 for card, 38/40 for WeChat and
     * 43/45 for Alipay.
     */
    private final static String ALLINPAY_CARDTYPE_SYB           = "01";
    private final static String ALLINPAY_TRANSTYPE_CHECKIN      = "01";
    private final static String ALLINPAY_TRANSTYPE_PAY          = "02";
    private final static String ALLINPAY_TRANSTYPE_CANCEL       = "03";
    private final static String ALLINPAY_TRANSTYPE_RETURN       = "04";
    
    private final static String ALLINPAY_TRANSTYPE_WECHATPAY           = "38";
    private final static String ALLINPAY_TRANSTYPE_WECHATPAY_RETURN    = "40";
    
    private final static String ALLINPAY_TRANSTYPE_ALIPAY           = "43";
    private final static String ALLINPAY_TRANSTYPE_ALIPAY_RETURN    = "45";
    
    /**
     * payType values compared with equals; any other value, including 'D' or null, selects the
     * card transaction types.
     */
    public static final Character EPB_ALLINPAY = new Character('D');
    public static final Character EPB_ALLINPAY_ALIPAY = new Character('X');
    public static final Character EPB_ALLINPAY_WECHAT = new Character('Y');
    private final static String EMPTY = "";
    private final static String COMMA = ",";
    /**
     * Prefix for masked card numbers in the log.
     */
    private final static String CONVERT_STRING = "******";
    
    /**
     * Sends a sign-in with only CardType and TransType set and returns true only when TransProcess
     * returns "0". It has no try block, so COM exceptions reach the caller.
     */
    public static boolean checkin(){
        ActiveXComponent req = new ActiveXComponent(ALLINPAY_AC_REQUESTDATA);
        ActiveXComponent res = new ActiveXComponent(ALLINPAY_AC_RESPONSEDATA);
        ActiveXComponent app = new ActiveXComponent(ALLINPAY_AC_MISPOS);
        
        req.setProperty(ALLINPAY_CARDTYPE, ALLINPAY_CARDTYPE_SYB);
        req.setProperty(ALLINPAY_TRANSTYPE, ALLINPAY_TRANSTYPE_CHECKIN);
        Variant variant = useCom(app, req, res);
        if (variant == null){
            System.out.print("Fail");
            return false;
        } else {
            // The Variant is compared through its string form, so the terminal's return value must
            // print as exactly "0".
            if(RETURN_OK.equals(variant + EMPTY)){
                System.out.print("Success");
                return true;
            } else {
                System.out.print("Error code:" + variant);
                return false;
            }
        }
    }
    
    /**
     * The scanning value is sent only for Alipay and WeChat, as Authcode. The result map always
     * has CODE and MSG, plus card number, trace number, host serial number and transaction date
     * when approved.
     */
    public static Map<String, String> payMoney(String shopId, String posNo, String docId, BigDecimal payMoney, String remark, String userId, Character payType, String scanning) {
        Map<String, String> returnMapping = new HashMap<String, String>();
        ActiveXComponent req = new ActiveXComponent(ALLINPAY_AC_REQUESTDATA);
        ActiveXComponent res = new ActiveXComponent(ALLINPAY_AC_RESPONSEDATA);
        ActiveXComponent app = new ActiveXComponent(ALLINPAY_AC_MISPOS);
        try {
            req.setProperty(ALLINPAY_CARDTYPE, ALLINPAY_CARDTYPE_SYB);
            if(EPB_ALLINPAY_ALIPAY.equals(payType)){
                req.setProperty(ALLINPAY_TRANSTYPE, ALLINPAY_TRANSTYPE_ALIPAY);
                req.setProperty(ALLINPAY_AUTHCODE, scanning);
            } else if(EPB_ALLINPAY_WECHAT.equals(payType)){
                req.setProperty(ALLINPAY_TRANSTYPE, ALLINPAY_TRANSTYPE_WECHATPAY);
                req.setProperty(ALLINPAY_AUTHCODE, scanning);
            }else{
                req.setProperty(ALLINPAY_TRANSTYPE, ALLINPAY_TRANSTYPE_PAY);    
            }
            // The amount is sent as the BigDecimal's text, for example 12.50 is sent as "12.50".
            req.setProperty(ALLINPAY_AMOUNT, payMoney + EMPTY);
            
            req.setProperty(ALLINPAY_STORENUMBER, shopId);
            req.setProperty(ALLINPAY_POSNUMBER, posNo);
            req.setProperty(ALLINPAY_OPERATOR, userId);
            req.setProperty(ALLINPAY_TRANSID, docId);
            req.setProperty(ALLINPAY_MEMO, remark);
            
            
            // The logged request line leaves out remark and the scanned code.
            CLog.fLogToFile("----Pay money request data----");
            CLog.fLogToFile("shop ID:" + shopId + COMMA + "pos NO:" + posNo + COMMA + "doc ID:" + docId + COMMA + "pay Money:" + payMoney + COMMA + "user ID:" + userId);
            
            Variant variant = useCom(app, req, res);
            // A null result means the MisPos object had no dispatch, so TransProcess was never
            // called.
            if (variant == null){
                System.out.print("Fail");
                returnMapping.put(RETURN_CODE, RETURN_FAIL);
                returnMapping.put(RETURN_MSG, "Fail");
                
                CLog.fLogToFile("Fail to pay money");
            } else {
                if(RETURN_OK.equals(variant + EMPTY)){
                    System.out.print("Success");
                    // getProperty returns a Variant; concatenating it with the empty string turns
                    // it into its text for comparison.
                    String rejCode = res.getProperty(ALLINPAY_REJCODE) + EMPTY;
                    String rejCodeExplain = res.getProperty(ALLINPAY_REJCODEEXPLAIN) + EMPTY;
                    
                    CLog.fLogToFile("rej Code:" + rejCode + COMMA + rejCodeExplain);
                    
                    if(RETURN_REJ_OK.equals(rejCode)){
                        returnMapping.put(RETURN_CODE, RETURN_OK);
                        returnMapping.put(RETURN_MSG, EMPTY);
                        String cardId = res.getProperty(ALLINPAY_CARDNUMBER) + EMPTY;
                        String oldTraceNO = res.getProperty(ALLINPAY_OLDTRACENUMBER) + EMPTY;
                        // masked card number for the log, only the last 4 digits are kept
                        String convertCardId = cardId.length() < 4 ? EMPTY : CONVERT_STRING + cardId.substring(cardId.length() - 4, cardId.length());
                        String hostSerialNumber = res.getProperty(ALLINPAY_HOST_SERIAL_NUMBER) + EMPTY;
                        String transDate = res.getProperty(ALLINPAY_TRANS_DATE) + EMPTY;
                        returnMapping.put(ALLINPAY_CARDNUMBER, cardId);
                        returnMapping.put(ALLINPAY_OLDTRACENUMBER, oldTraceNO);
                        returnMapping.put(ALLINPAY_HOST_SERIAL_NUMBER, hostSerialNumber);
                        returnMapping.put(ALLINPAY_TRANS_DATE, transDate);
                        
                        
                        
                        CLog.fLogToFile("--Pay money--");
                        CLog.fLogToFile("cardId:" + convertCardId + COMMA + "old trace NO:" + oldTraceNO + COMMA + "host Serial Number:" + hostSerialNumber + COMMA + "trans Date:" + transDate);
                    }else{
                        
                        // Declined by the terminal: both CODE and MSG hold the reject code, and
                        // the explanation goes only to the log.
                        returnMapping.put(RETURN_CODE, rejCode);
                        returnMapping.put(RETURN_MSG, rejCode);
                    }
                } else {
                    // When TransProcess returns something other than "0", CODE comes from the
                    // response RejCode and MSG from RejCodeExplain, not from the TransProcess
                    // value.
                    System.out.print("Error code:" + variant);
                    String rejCode = res.getProperty(ALLINPAY_REJCODE) + EMPTY;
                    String rejCodeExplain = res.getProperty(ALLINPAY_REJCODEEXPLAIN) + EMPTY;
                    returnMapping.put(RETURN_CODE, rejCode);
                    returnMapping.put(RETURN_MSG, rejCodeExplain);
                    
                    CLog.fLogToFile("Fail to pay money--Error code:" + rejCode + COMMA + rejCodeExplain);
                }
            }
        } catch(Throwable throwable) {
            returnMapping.put(RETURN_CODE, RETURN_FAIL);
            returnMapping.put(RETURN_MSG, throwable.getMessage());
            
            CLog.fLogToFile("Unkown reason:" + throwable.getMessage());
        } finally{
            // Runs on every path, after success, decline or exception.
            releaseActiveXComponent();
        }
        return returnMapping;
    }
    

    /**
     * Returns true only when TransProcess returns "0" and RejCode is "00"; every other outcome,
     * including exceptions, returns false, and details appear only in the log. cardNumber goes out
     * as Authcode for wallet refunds and as CardNumber for card refunds.
     */
    public static boolean returnMoney(String shopId, String posNo, String docId, String cardNumber, String oldTraceNumber, String hostSerialNumber, String transDate, BigDecimal cancelMoney, String userId, Character payType){
        Map<String, String> returnMapping = new HashMap<String, String>();
        ActiveXComponent req = new ActiveXComponent(ALLINPAY_AC_REQUESTDATA);
        ActiveXComponent res = new ActiveXComponent(ALLINPAY_AC_RESPONSEDATA);
        ActiveXComponent app = new ActiveXComponent(ALLINPAY_AC_MISPOS);
        try {
            req.setProperty(ALLINPAY_CARDTYPE, ALLINPAY_CARDTYPE_SYB);
            if(EPB_ALLINPAY_ALIPAY.equals(payType)){
                req.setProperty(ALLINPAY_TRANSTYPE, ALLINPAY_TRANSTYPE_ALIPAY_RETURN);
                req.setProperty(ALLINPAY_AUTHCODE, cardNumber);
            } else if(EPB_ALLINPAY_WECHAT.equals(payType)){
                req.setProperty(ALLINPAY_TRANSTYPE, ALLINPAY_TRANSTYPE_WECHATPAY_RETURN);
                req.setProperty(ALLINPAY_AUTHCODE, cardNumber);
            }else{
                req.setProperty(ALLINPAY_TRANSTYPE, ALLINPAY_TRANSTYPE_RETURN);
                req.setProperty(ALLINPAY_CARDNUMBER, cardNumber);
            }
            
            // abs sends negative refund amounts as positive: -30.00 becomes "30.00". A null amount
            // throws here, is caught below and ends in false.
            req.setProperty(ALLINPAY_AMOUNT, cancelMoney.abs() + EMPTY);
            
            req.setProperty(ALLINPAY_STORENUMBER, shopId);
            req.setProperty(ALLINPAY_POSNUMBER, posNo);
            req.setProperty(ALLINPAY_OPERATOR, userId);
            req.setProperty(ALLINPAY_TRANSID, docId);
            req.setProperty(ALLINPAY_OLDTRACENUMBER, oldTraceNumber);
            req.setProperty(ALLINPAY_HOST_SERIAL_NUMBER, hostSerialNumber);
            // Only the last four characters of the original transaction date are sent, so
            // "12345678" becomes "5678". A non-null value shorter than four characters throws, is
            // caught below and ends in false.
            String rtnTransDate = transDate == null? EMPTY : transDate.substring(transDate.length() - 4, transDate.length());
            req.setProperty(ALLINPAY_TRANS_DATE, rtnTransDate);

            // masked card number for the log, only the last 4 digits are kept
            String convertCardNumber = cardNumber == null ? null : cardNumber.length() < 4 ? CONVERT_STRING : CONVERT_STRING + cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
            
            CLog.fLogToFile("----Return money request data----");
            // The log shows the masked card number built above.
            CLog.fLogToFile("shop ID:" + shopId + COMMA + "pos NO:" + posNo + COMMA + "doc ID:" + docId + COMMA + "card Number:" + convertCardNumber + COMMA + "old Trace Number:" + oldTraceNumber + COMMA + "host Serial Number:" + hostSerialNumber + COMMA + "return Money:" + cancelMoney + COMMA + "user ID:" + userId);
            
            Variant variant = useCom(app, req, res);
            if (variant == null){
                System.out.print("Fail");
                
                returnMapping.put(RETURN_CODE, RETURN_FAIL);
                returnMapping.put(RETURN_MSG, "Fail");

                CLog.fLogToFile("Fail to return money");
            } else {
                // If TransProcess returns "0" but RejCode is not "00", no branch returns and
                // control falls through to return false.
                if(RETURN_OK.equals(variant + EMPTY)){
                    String rejCode = res.getProperty(ALLINPAY_REJCODE) + EMPTY;
                    
                    CLog.fLogToFile("rej Code:" + rejCode);
                    
                    if(RETURN_REJ_OK.equals(rejCode)){
                        System.out.print("Success");
                        
                        returnMapping.put(RETURN_CODE, RETURN_OK);
                        returnMapping.put(RETURN_MSG, EMPTY);
                        
                        CLog.fLogToFile("Return money");
                        // The finally block still releases the COM thread before this value is
                        // returned.
                        return true;
                    }
                } else {
                    System.out.print("Error code:" + variant);
                    
                    returnMapping.put(RETURN_CODE, variant + EMPTY);
                    returnMapping.put(RETURN_MSG, EMPTY);
                
                    CLog.fLogToFile("Fail to return money--Error code:" + variant);
                }
            }
        } catch(Throwable throwable) {
            returnMapping.put(RETURN_CODE, RETURN_FAIL);
            returnMapping.put(RETURN_MSG, throwable.getMessage());
            
            CLog.fLogToFile("Unkown reason:" + throwable.getMessage());
            
        } finally{
            releaseActiveXComponent();
        }
        return false;
    }
    
    /**
     * Fetches the MisPos dispatch and calls TransProcess with request and response as its two
     * arguments, and the callers read the response object's properties afterwards. Returns null
     * without calling when there is no dispatch; otherwise returns the call's Variant result.
     */
    public static Variant useCom(ActiveXComponent app, ActiveXComponent req, ActiveXComponent res){
        Variant r = null;
        Dispatch allinpayCom = app.getObject();
        if (allinpayCom != null ) {
             r = Dispatch.callN(allinpayCom, ALLINPAY_TRANSPROCESS, new Object[]{req, res});
        }
        return r;
    }
    
    /**
     * Releases the COM resources held by the calling thread.
     */
    private static void releaseActiveXComponent() {
        ComThread.Release();
    }
    
}
