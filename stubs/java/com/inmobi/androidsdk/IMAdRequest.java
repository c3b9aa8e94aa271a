// Stand-in for the InMobi SDK (com.inmobi.androidsdk): the targeting of one request; the stand-in keeps it and
// sends nothing.
package com.inmobi.androidsdk;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IMAdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	public enum GenderType {
		NONE, MALE, FEMALE
	}

	public enum IMIDType {
		ID_LOGIN, ID_SESSION
	}

	public enum EducationType {
		Edu_None, Edu_HighSchool, Edu_SomeCollege, Edu_InCollege, Edu_BachelorsDegree, Edu_MastersDegree,
		Edu_DoctoralDegree, Edu_Other
	}

	public enum EthnicityType {
		Eth_None, Eth_Mixed, Eth_Asian, Eth_Black, Eth_Hispanic, Eth_NativeAmerican, Eth_White, Eth_Other
	}

	final Map<String, Object> targeting = new HashMap<String, Object>();

	public void setAge(int age) {
		targeting.put("age", age);
	}

	public void setAreaCode(String areaCode) {
		targeting.put("areaCode", areaCode);
	}

	public void setLocationWithCityStateCountry(String city, String state, String country) {
		targeting.put("location", city + "-" + state + "-" + country);
	}

	public void setDateOfBirth(Date dateOfBirth) {
		targeting.put("dateOfBirth", dateOfBirth);
	}

	public void setEducation(EducationType education) {
		targeting.put("education", education);
	}

	public void setEthnicity(EthnicityType ethnicity) {
		targeting.put("ethnicity", ethnicity);
	}

	public void addIDType(IMIDType type, String value) {
		targeting.put(type.name(), value);
	}

	public void setGender(GenderType gender) {
		targeting.put("gender", gender);
	}

	public void setIncome(int income) {
		targeting.put("income", income);
	}

	public void setInterests(String interests) {
		targeting.put("interests", interests);
	}

	public void setKeywords(String keywords) {
		targeting.put("keywords", keywords);
	}

	public void setPostalCode(String postalCode) {
		targeting.put("postalCode", postalCode);
	}

	public void setSearchString(String searchString) {
		targeting.put("searchString", searchString);
	}

	public void setDeviceIDMask(int mask) {
		targeting.put("deviceIDMask", mask);
	}

	public void setTestMode(boolean testMode) {
		targeting.put("testMode", testMode);
	}
}
