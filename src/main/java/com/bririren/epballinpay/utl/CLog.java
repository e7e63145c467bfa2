/*
 * Appends a timestamp line followed by the message to one log file per day under log/allinpay in
 * the application launch folder, creating the folders when missing. Any exception is printed to
 * standard output and not rethrown, so a logging failure never interrupts a payment call.
 */
package com.bririren.epballinpay.utl;

import com.ipt.epbfrw.EpbSharedObjects;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

public class CLog {
    private static final String FOLDER_LOG = "log";
    private static final String FOLDER_ALLINPAY = "allinpay";
    private static final String FILE_ALLINPAY = "allinpay";
    
    public static void fLogToFile(String messageInput) {
        try {
            java.util.Date dCur = new java.util.Date();
            
            // The date in the file name makes each day write to its own file, for example
            // "allinpay" + date + ".log".
            String sFileName = FILE_ALLINPAY + dateFormat.format(dCur) + ".log";
            String logPath = EpbSharedObjects.getApplicationLaunchPath().getPath() + System.getProperty("file.separator") + FOLDER_LOG + System.getProperty("file.separator") + FOLDER_ALLINPAY + System.getProperty("file.separator");
            String sLog_File = logPath + sFileName;

            File logFolder = new File(logPath);
            if (!logFolder.exists()) {
                logFolder.mkdirs();
            }
            
            // The FileWriter opens in append mode, so earlier entries stay, and the file is
            // reopened and closed on every call.
            PrintWriter logFile = new PrintWriter(new FileWriter(sLog_File, true), true);
            logFile.println(dateTimeFormat.format(dCur));
            logFile.println(messageInput);
            logFile.close();
        } catch (Exception ex) {
            System.out.println("CLog.fLogToFile(): " + ex.toString());
        }
    }
    
    /**
     * Static formatters are created at class load, before any call to fLogToFile.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
}
