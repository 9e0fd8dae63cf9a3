/*
 * Turns byte counts and epoch-millisecond timestamps into default-locale display strings for log
 * output.
 */
package com.valdavex.trafficdatamanager;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatHelper {
	
	/**
	 * Uses binary units, with the thresholds 1024, 1048576 and 1073741824, and shows at most one
	 * fraction digit. For example, 1,572,864 bytes gives "1.5 Mb" and 1,000 gives "1000 b".
	 * Negative values fall through to the plain byte branch.
	 */
	public static String formatData(long value){
		String output;
		NumberFormat formatter = NumberFormat.getNumberInstance();
        if((value/1073741824)>=1){
        	double Gb = value/1073741824d;
			formatter.setMinimumFractionDigits(0);
			formatter.setMaximumFractionDigits(1);
            output = formatter.format(Gb) +" Gb";
        }
        else
        	if((value/1048576)>=1){
        		double Mb = value/1048576d;
				formatter.setMinimumFractionDigits(0);
				formatter.setMaximumFractionDigits(1);
                output = formatter.format(Mb) +" Mb";
        	}
        	else
        		if(value>=1024){
                	double Kb = value/1024d;
					formatter.setMinimumFractionDigits(0);
					formatter.setMaximumFractionDigits(1);
                    output = formatter.format(Kb) +" Kb";
        		}
        		else{
                     output = (value +" b");    		
        		}
        return output;
	}
	
	public static String formatDateTime(long date){
		DateFormat format = SimpleDateFormat.getDateTimeInstance(); 		
		return format.format(new Date(date));
	}

}
