/*
 * Holds the inputs, outcome and payload of one OPENAPI call: the request parameters recorded by
 * validation, a numeric result with a matching string result code, the raw response text and a
 * total count. Callers fill it in stages. A fresh instance reads as success ("00", result 0) until
 * a check or an error path overwrites the code. getMsg then turns whatever code is left into a
 * Korean message for display.
 */
package kr.go.dordaro.client;

import java.util.ArrayList;

/**
 *  OPENAPI ==> DatasReceive
 *  
 */
public class DatasReceive {
    
    /**
     * Starts at "00" so an instance that no check has touched reports success; every failure path
     * replaces it with a J-code or with "1000".
     */
    private String resultCode = "00";
    /**
     * The constructor always creates this list, so addList never meets null.
     */
    private ArrayList<DatasReceive> resultList;
    private String reqApiType;    
	private String reqAuthKey;
	private String reqLastModTsBgn;
	private String reqLastModTsEnd;
	private String reqResultType;
	/**
	 * Numeric companion to resultCode: 0 by default, 1 to 7 for validation and mapped server
	 * errors, -1 for network or parse failure, and 9999 or 1000 for other server codes.
	 */
	private int result;
	/**
	 * Whole response body as one string; line breaks are dropped because the reader appends each
	 * line without a separator.
	 */
	private String resultData;
	private int reqPageIndex ;
	private int reqPageSize;
	/**
	 * Set only by the count call: the parsed total, 0 when no totalCnt element appears, or -1 on
	 * any error.
	 */
	private int reqTotalCnt;


	/**
	 * 생성자
	 */
	public DatasReceive() {
		if ( resultList == null) {
			resultList = new ArrayList<DatasReceive>();
		}
	}
	
	public String getReqApiType() {
		return reqApiType;
	}

	public void setReqApiType(String reqApiType) {
		this.reqApiType = reqApiType;
	}

	public String getReqAuthKey() {
		return reqAuthKey;
	}


	public void setReqAuthKey(String reqAuthKey) {
		this.reqAuthKey = reqAuthKey;
	}


	public String getReqLastModTsBgn() {
		return reqLastModTsBgn;
	}


	public void setReqLastModTsBgn(String reqLastModTsBgn) {
		this.reqLastModTsBgn = reqLastModTsBgn;
	}


	public String getReqLastModTsEnd() {
		return reqLastModTsEnd;
	}


	public void setReqLastModTsEnd(String reqLastModTsEnd) {
		this.reqLastModTsEnd = reqLastModTsEnd;
	}


	public String getReqResultType() {
		return reqResultType;
	}


	public void setReqResultType(String reqResultType) {
		this.reqResultType = reqResultType;
	}


	public int getResult() {
		return result;
	}


	public void setResult(int result) {
		this.result = result;
	}


	public String getResultData() {
		return resultData;
	}


	public void setResultData(String resultData) {
		this.resultData = resultData;
	}

	public void addList(DatasReceive dr) {
		resultList.add(dr);
	}

	/**
	 * Returns the list itself, not a copy, so changes the caller makes show up here.
	 */
	public ArrayList<DatasReceive> getDatasReceive() {
		return resultList;
	}

	/**
	 * api결과 상태값
	 * @return 결과 코드
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * api결과 상태값
	 * @param resultCode 결과 코드
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public int getReqPageIndex() {
		return reqPageIndex;
	}

	public void setReqPageIndex(int reqPageIndex) {
		this.reqPageIndex = reqPageIndex;
	}

	public int getReqPageSize() {
		return reqPageSize;
	}

	public void setReqPageSize(int reqPageSize) {
		this.reqPageSize = reqPageSize;
	}

	public int getReqTotalCnt() {
		return reqTotalCnt;
	}

	public void setReqTotalCnt(int reqTotalCnt) {
		this.reqTotalCnt = reqTotalCnt;
	}

	
	/**
	 * Maps resultCode to a Korean message by exact match; a null code, or any code not listed such
	 * as the "1000" fallback, gets the generic error text.
	 */
	public String getMsg() {
		String msg = "";
		if ( "00".equals(resultCode)) {
			msg = "정상";
		} else if ("J001".equals(resultCode)) {
			msg = "API 타입 코드가 입력되지 않았습니다. 호출 시 api_type(API 유형 코드) 값을 입력하시기 바랍니다. ";
		} else if ("J002".equals(resultCode)) {
			msg = "API 인증키가 입력되지 않았습니다. 호출 시 auth_key(API 인증키) 값을 입력하시기 바랍니다. ";
		} else if ("J003".equals(resultCode))  {
			msg = "결과값 형태가 유효하지 않습니다. 호출 시 resultType(API 출력 형태 (XML/JSON)) 값을 입력하시기 바랍니다. ";
		} else if ("J004".equals(resultCode)) {
			msg = "전월 24일 이후만 호출 가능합니다. 호출 lastModTsBgn(시작날짜 : 형식(YYYYMMDD)) 값을 확인하시기 바랍니다.";
		} else if ("J005".equals(resultCode)) {
			msg = "현재 날짜보다 이전만 호출 가능합니다. 호출 lastModTsEnd(종료날짜 : 형식(YYYYMMDD)) 값을 확인하시기 바랍니다.";
		} else if ("J006".equals(resultCode)) {
			msg = "날짜 범위가 유효하지 않습니다. 호출 lastModTsBgn,lastModTsEnd : 형식(YYYYMMDD) 값을 확인하시기 바랍니다.";
		} else if ("J007".equals(resultCode)) {
			msg = "해당 OPENAPI의 서비스 권한이 존재하지 않습니다.  api_type(API 유형 코드),auth_key(API 인증키) 확인 바랍니다.";
		} else if ("J099".equals(resultCode)) {
			msg = "네트워크 상태를 확인하세요.";
		} else if ("J999".equals(resultCode)) {
			msg = "서버 응답 지연중입니다. 잠시후 다시 이용하세요.";
		} else {
			msg = "정의되지 않은 오류가 발생했습니다. 관리자에게 문의하시기 바랍니다. (문의 : 02-000-0000 월-금 오전 9시~ 오후 6시 ) ";
		}
		
		return msg;
	}
}
