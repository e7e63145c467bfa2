/*
 * Static helpers: null-to-empty strings, writing a string to a file as UTF-8, formatting the
 * current time, and the maximum or minimum of three ints.
 */
package com.bririren.epballinpay.utl;

import java.io.FileOutputStream;

public class CFunction {
    public static String getString(String input){
        if(null==input){
            return "";
        }else{
            return input;
        }
    }
    
    /**
     * Replaces any existing file content rather than appending, and returns true or throws.
     */
    public static boolean stringToFile(String fileName,String str) throws Exception{  
        byte[] buffer = str.getBytes("UTF-8");  
        FileOutputStream out = new FileOutputStream(fileName);  
        out.write(buffer);  
        out.close();  
        return  true;  
    }
    
    /**
     * Builds a new formatter on each call from a SimpleDateFormat pattern.
     */
    public static String fGet_Time(String stringFormat) {
        java.util.Date dCur = new java.util.Date();
        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(stringFormat);

        return formatter.format(dCur);
    }
    
     /**
      * Keeps the larger of the first two, then compares it with the third: (3, 7, 5) gives 7.
      */
     public static int fMax(int iA, int iB, int iC)
     {
         int iMax = 0;
         if(iA >= iB){iMax = iA;}else{iMax = iB;}
         if(iMax < iC){iMax = iC;}
         return iMax;
     }
     public static int fMin(int iA, int iB, int iC)
     {
         int iMin = 0;
         if(iA >= iB){iMin = iB;}else{iMin = iA;}
         if(iMin > iC){iMin = iC;}
         return iMin;
     }
}
