/*
 * Checks only the lengths of passwords and codes; a null argument throws NullPointerException from
 * length().
 */
package com.velrobex.common;

public class InputValidator {
	/***********************************************************
		密碼输入要求：3-至少6位，其它-6到16位
	***********************************************************/	
    public static boolean isValidPasswordOfKind(int kind, String password) {
       int len = password.length();

       if (kind == 3)
       	return len >= 6;
       else
       	return (len >= 6 && len<= 16);
    }
    
    public static boolean isValidPassword(String password) {
       int len = password.length();
       return (len >= 6 && len<= 16);
    }
    
    /**
     * Any four characters pass, because only the length is compared.
     */
    public static boolean isFourDigits(String code) {
    	return code.length() == 4;
    }

}
