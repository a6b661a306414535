/*
 * Gson-mapped role profile reply holding birthday parts, gender, country code, phone, real name,
 * email and address, all as strings. Each getter except getCode turns a missing field into an
 * empty string, so callers can display or compare values without null checks. GameValue holds one
 * instance, which starts empty until setRoleInfo replaces it.
 */
package com.velrobex.model;

import com.google.gson.annotations.SerializedName;

/*
	"birthdayyear" 生日年份
	"birthdaymonth" 生日月份
	"birthdayday" 生日日期
	"gender" 性别
	"countrycode" 地区码
	"mobilephone" 手机
	"realname" 真实姓名
	"email" 邮箱
	"address" 地址
*/
public class RoleProfile {
	@SerializedName("error")
	private String error;
	@SerializedName("birthdayyear")
	private String birthdayYear;
	@SerializedName("birthdaymonth")
	private String birthdayMonth;
	@SerializedName("birthdayday")
	private String birthdayDay;
	@SerializedName("gender")
	private String gender;
	@SerializedName("countrycode")
	private String countryCode;
	@SerializedName("mobilephone")
	private String mobilePhone;
	@SerializedName("realname")
	private String realName;
	@SerializedName("address")
	private String address;
    @SerializedName("email")
    private String email;
	/**
	 * Returns the error field unchanged, so it can be null when the reply has none.
	 */
	public String getCode () {
		return error;
	}
	
	public String getBirthDay () {
		if (birthdayDay != null)
			return birthdayDay;
		else
			return "";
		
	}
	
	public String getBirthMonth () {
		if (birthdayMonth != null)
			return birthdayMonth;
		else
			return "";
		
	}
	
	public String getBirthYear () {
		if (birthdayYear != null)
			return birthdayYear;
		else
			return "";
		
	}
	
	public String getCountryCode () {
		if (countryCode != null)
			return countryCode;
		else
			return "";
	}
	
	public String getGender () {
		if (gender != null)
			return gender;
		else 
			return "";
	}
	
	public String getMobilePhone () {
		if (mobilePhone != null)
			return mobilePhone;
		else 
			return "";
	}
	public String getRealName () {
		if (realName != null)
			return realName;
		else 
			return "";
	}
	
	public String getAddress () {
		if (address != null)
			return address;
		else 
			return "";
	}
	
	public String getEmail() {
        if (email != null)
		    return email;
		else 
            return "";
	}
	/**
	 * Prints the raw fields rather than the getters' results, so any missing value appears as null
	 * here.
	 */
	public String toString() {
	
		return "Role [" + "error="+error+", realname="+realName+", birthdayyear="+birthdayYear+", birthdaymonth="+birthdayMonth+", birthdayday="+birthdayDay+", gender="+gender+", countrycode="+countryCode+", mobilephone="+mobilePhone+", email="+email+", address="+address+ "]\n\n";
	}
}
