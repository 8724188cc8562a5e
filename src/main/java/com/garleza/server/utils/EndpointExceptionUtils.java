package com.garleza.server.utils;

public class EndpointExceptionUtils {

    /**
     * Matching is by case-sensitive substring, so both spellings of "licence" and "license" are
     * listed.
     */
    public static final String [] BADREQUEST_EXCEPTION_MSGS = new String [] {"Invalid LicenceHash","Invalid IMEI and/or serialLicence","Invalid IMEI and/or serialUpgrade","No license found","No licence found"};

    /**
     * Checks whether or not you have an authentication Exception.
     * @param e
     *  the received exception
     * @return true if the specified exception is an authentication Exception.
     */
    public static boolean isAuthentificationException(Exception e){
        // A null exception or a null message gives false.
        return ( e!=null && e.getMessage() != null && e.getMessage().contains("Invalid Session ID") );
    }

    /**
     * Checks whether or not you have a bad Request Exception.
     * @param e
     *  the received exception
     * @return true if the specified exception is a bad request exception
     */
    public static boolean isBadRequestException(Exception e){
        // The first message found in the list is enough; a null exception or message gives false.
        boolean result = false;
        if (e != null && e.getMessage() != null){
            for (String msg:BADREQUEST_EXCEPTION_MSGS){
                if (e.getMessage().contains(msg)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
