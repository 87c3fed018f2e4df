/*
 * Shared checks for the OPENAPI client: one validates call inputs and records them on a
 * DatasReceive, the other translates a server status code into this client's result and J-code
 * pair. Both report only by changing the DatasReceive they are given.
 */
package kr.go.dordaro.client;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * OPENAPI 호출 유틸
 *  
 */
public class ReceiveUtil {

	/**
	 * <pre>
	 * data param체크
	 * </pre>
	 */
	static public int paramCheck(DatasReceive datasReceive, String api_type, String auth_key, String resultType, String lastModTsBgn, String lastModTsEnd, int pageIndex, int pageSize) {
		int result = 0;
		
		// Copies every input onto datasReceive first, so the request is recorded even when
		// validation fails.
		datasReceive.setReqApiType(api_type);
		datasReceive.setReqAuthKey(auth_key);
		datasReceive.setReqLastModTsBgn(lastModTsBgn);
		datasReceive.setReqLastModTsEnd(lastModTsEnd);
		datasReceive.setReqResultType(resultType);
		datasReceive.setReqPageIndex(pageIndex);
		datasReceive.setReqPageSize(pageSize);
		
		// check
		if(api_type == null || "".equals(api_type) || (!"TO0".equals(api_type)&!"GR0".equals(api_type))) {
			// api_type must be exactly TO0 or GR0. Checks do not stop at the first failure: each
			// failing one overwrites result and resultCode, so the last failure in the order J001,
			// J002, J003, J006, J004, J005 is the one reported. For example, a null api_type with
			// a null auth_key ends as 2/J002.
			datasReceive.setResult(1);
			datasReceive.setResultCode("J001");
			result = -1;
		}
		
		if(auth_key == null) {
			datasReceive.setResult(2);
			datasReceive.setResultCode("J002");
			result = -1;
		}
		
		// A null resultType passes; otherwise only exact uppercase XML or JSON is accepted.
		if(resultType != null && !"XML".equals(resultType) && !"JSON".equals(resultType)) {
			datasReceive.setResult(3);
			datasReceive.setResultCode("J003");
			result = -1;
		}
		
		// 날짜 조건이면, 
		if(lastModTsBgn != null && lastModTsEnd != null) {
			
			Calendar cal = Calendar.getInstance();
		    SimpleDateFormat today = new SimpleDateFormat("yyyyMMdd");
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			Calendar lastmon = Calendar.getInstance();
			lastmon.add(Calendar.MONTH, -1);
			// Lower bound for the begin date; e.g. run during March, it is February's yyyyMM
			// followed by "24".
			String lastMonth24 = sdf.format(lastmon.getTime())+"24"; // 전달 24일까지 위한 설정
			
			
			// Dates are compared as integers, so they must be all digits in yyyyMMdd form; a
			// non-numeric value throws NumberFormatException out of this method.
			if ( Integer.parseInt(lastModTsBgn) > Integer.parseInt(lastModTsEnd)) {
				datasReceive.setResult(6);
				datasReceive.setResultCode("J006");
				result = -1;
			}
					
			if( Integer.parseInt(lastMonth24) > Integer.parseInt(lastModTsBgn)) {
				datasReceive.setResult(4);
				datasReceive.setResultCode("J004");
				result = -1;
			}
	
			 if ( Integer.parseInt(today.format(cal.getTime())) < Integer.parseInt(lastModTsEnd)) {
				datasReceive.setResult(5);
				datasReceive.setResultCode("J005");
				result = -1;
			}
		}
		
		return result;
	}
	
	/**
	 * <pre>
	 * open api(localdatas) 호출 ResultCode 확인
	 * </pre>
	 */
	static public void openApiMsgCheck(DatasReceive datasReceive, String code, String message ) {
		
		// A null code, or any server code not listed here, falls to result 1000 with code "1000",
		// which getMsg shows as the generic error.
		if("007".equals(code)) {
			datasReceive.setResult(6);
			datasReceive.setResultCode("J006");
			
		} else if("015".equals(code)) {
			datasReceive.setResult(4);
			datasReceive.setResultCode("J004");
			
		} else if("016".equals(code)) {
			datasReceive.setResult(5);
			datasReceive.setResultCode("J005");
			
		} else if("014".equals(code)) {
			datasReceive.setResult(9999);
			datasReceive.setResultCode("J999");
			
		} else if("902".equals(code)) {
			datasReceive.setResult(7);
			datasReceive.setResultCode("J007");
			
		} else {
			datasReceive.setResult(1000);
			datasReceive.setResultCode("1000");
		}
	}

}
