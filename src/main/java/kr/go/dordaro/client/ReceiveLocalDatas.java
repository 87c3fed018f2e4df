/*
 * Calls the remote OPENAPI over HTTP in three ways: a paged fetch with no date filter, a paged
 * fetch over a date range, and a total-count query whose XML answer is parsed here. The two
 * fetches first run ReceiveUtil.paramCheck and, on failure, return the DatasReceive it filled.
 * Otherwise they build an authKey query string, open a GET connection and store the whole body as
 * resultData. The count call skips paramCheck, parses the response as XML and maps any non-success
 * server code through ReceiveUtil.openApiMsgCheck. Each call makes its own DatasReceive, but the
 * two fetches share the httpCon field of the instance.
 */
package kr.go.dordaro.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  OPENAPI 데이터 수신
 *  
 */
public class ReceiveLocalDatas {

	private final String url = "http://www.localdata.kr/platform/rest/";
	/**
	 * Reassigned by each of the two fetch methods; receiveTotalCnt does not use it.
	 */
	private HttpURLConnection httpCon ;
	
	/**
	 * <pre>
	 * - 인허가 api공통 정보
	 * - 일단위 호출
	 * </pre>
	 * @param api_type OPENAPI 유형 코드 ex)GR0 등
	 * @param auth_key OPENAPI 인증키
	 * @param resultType XML/JSON
	 * @return DatasReceive
	 * @exception Exception
	 */
	public DatasReceive receiveOpenDayDatas(String api_type, String auth_key, String resultType, int pageIndex, int pageSize)throws Exception {
		DatasReceive datasReceive = new DatasReceive();
		
		// Passing null dates makes paramCheck skip its date checks, so only api_type, auth_key and
		// resultType are validated; a nonzero return means the object already carries the error
		// code.
		int paramCheck = ReceiveUtil.paramCheck(datasReceive, api_type, auth_key,resultType, null, null, pageIndex, pageSize);
		if ( paramCheck != 0) {
			return datasReceive;
		}
		
		String param = "authKey="+auth_key;

		if (resultType != null) {
			param += "&resultType="+resultType;
		}
		// Page values of 0 or 1 are left out of the query entirely; e.g. pageIndex 3 with pageSize
		// 1 adds only "&pageIndex=3".
		if ( pageIndex > 1 ) {
			param += "&pageIndex=" + pageIndex;
		}
		if ( pageSize > 1 ) {
			param += "&pageSize=" + pageSize;
		}

		
		String urlInfo = url+api_type+"/openDataApi?"+param;
		
		// Only URL building and connection setup are guarded here; failures there give result -1
		// and J099, while errors from getInputStream or from reading propagate to the caller as
		// exceptions.
		try {
			URL url = new URL(urlInfo);
			httpCon = (HttpURLConnection) url.openConnection();

			httpCon.setRequestMethod("GET");
		} catch (Exception e){
			datasReceive.setResult(-1);
			datasReceive.setResultCode("J099");
			return datasReceive;
		}

		// 응답내용 저장
        BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
        StringBuffer sb = new StringBuffer();
        String tempStr = null;
        while(true){
            tempStr = br.readLine();
            if(tempStr == null) {
                    break;
            }
            sb.append(tempStr);                
        }
        br.close();
		datasReceive.setResultData(sb.toString());

		
		return datasReceive;
	}
	
	/**
	 * <pre>
	 * - 인허가 api공통 정보 
	 * - 월단위 or 조건 날짜타입 호출
	 * </pre>
	 * @param api_type OPENAPI 유형 코드 ex)GR0 등
	 * @param auth_key OPENAPI 인증키
	 * @param resultType XML/JSON
	 * @param lastModTsBgn 시작날짜 : 형식(YYYYMMDD)
	 * @param lastModTsEnd 종료날짜 : 형식(YYYYMMDD)
	 * @return DatasReceive 
	 * @exception Exception
	 */
	public DatasReceive receiveOpenMonthDatas(String api_type, String auth_key, String resultType, String lastModTsBgn, String lastModTsEnd, int pageIndex, int pageSize)throws Exception {
		DatasReceive datasReceive = new DatasReceive();
		
		// param Check
		int paramCheck = ReceiveUtil.paramCheck(datasReceive, api_type, auth_key,resultType, lastModTsBgn, lastModTsEnd, pageIndex, pageSize);
		// Here the dates reach paramCheck, so range order, the previous-month-24th floor and the
		// not-after-today limit are enforced, but only when both dates are given.
		if ( paramCheck != 0) {
			return datasReceive;
		}
		
		// url 주소
		String param = "authKey="+auth_key;
		if (resultType != null) {
			param += "&resultType="+resultType;
		}
		if ( pageIndex > 1 ) {
			param += "&pageIndex=" + pageIndex;
		}
		if ( pageSize > 1 ) {
			param += "&pageSize=" + pageSize;
		}

		
		Calendar cal = Calendar.getInstance();
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		
		// With either date missing, both are replaced by the first of this month through
		// yesterday, and this range is never validated. On the 10th the range is the 1st to the
		// 9th. On the 1st, yesterday falls in last month, so begin sorts after end and is pulled
		// back to give a single day.
		if ( lastModTsBgn == null || lastModTsEnd == null) {
			// 이번달 1일~ 어제까지
			cal.add(Calendar.DAY_OF_MONTH, -1);
			lastModTsEnd = dateFormat.format(cal.getTime()); // 어제
			cal.clear();
			cal.set(year, (month-1),1);
			lastModTsBgn = dateFormat.format(cal.getTime()); // 이번달 1일
			if ( lastModTsBgn.compareTo(lastModTsEnd) > 0 ) {
				lastModTsBgn = lastModTsEnd; // 1일이면 어제 하루
			}
		} 
		param += "&lastModTsBgn=" + lastModTsBgn + "&lastModTsEnd="+lastModTsEnd;
		

		String urlInfo = url+api_type+"/openDataApi?"+param;
		
		try {
			URL url = new URL(urlInfo);
			httpCon = (HttpURLConnection) url.openConnection();

			httpCon.setRequestMethod("GET");
		} catch (Exception e){
			datasReceive.setResult(-1);
			datasReceive.setResultCode("J099");
			return datasReceive;
		}
		// 응답내용 저장
        BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
        StringBuffer sb = new StringBuffer();
        String tempStr = null;
        while(true){
            tempStr = br.readLine();
            if(tempStr == null) {
                    break;
            }
            sb.append(tempStr);                
        }
        br.close();
		datasReceive.setResultData(sb.toString());

		
		return datasReceive;
	}
	
	/**
	 * 일자별 api 데이터건수 확인
	 * @param api_type OPENAPI 유형 코드 ex)GR0 등
	 * @param auth_key OPENAPI 인증키
	 * @param methodGun D : 일자별 호출, M : 조건 날짜으로 호출
	 * @param lastModTsBgn 시작날짜 : 형식(YYYYMMDD)
	 * @param lastModTsEnd 종료날짜 : 형식(YYYYMMDD)
	 * @return DatasReceive
	 */
	public DatasReceive receiveTotalCnt(String api_type, String auth_key, String methodGun, String lastModTsBgn, String lastModTsEnd) {
		
		Document xml = null;
		int totcnt = 0;
		DatasReceive datasReceive = new DatasReceive();
		
		String param = "authKey="+auth_key;
		
		// Any methodGun other than "M" sends no date parameters, the same as "D"; a null methodGun
		// throws before the try block.
		if(methodGun.equals("D")) {
			// 일자별 호출은 날짜 조건 없음
		} else if(methodGun.equals("M")) {
			Calendar cal = Calendar.getInstance();
		    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH)+1;
			
			if ( lastModTsBgn == null || lastModTsEnd == null) {
				// 이번달 1일~ 어제까지
				cal.add(Calendar.DAY_OF_MONTH, -1);
				lastModTsEnd = dateFormat.format(cal.getTime()); // 어제
				cal.clear();
				cal.set(year, (month-1),1);
				lastModTsBgn = dateFormat.format(cal.getTime()); // 이번달 1일
				if ( lastModTsBgn.compareTo(lastModTsEnd) > 0 ) {
					lastModTsBgn = lastModTsEnd; // 1일이면 어제 하루
				}
			} 

			param += "&lastModTsBgn=" + lastModTsBgn + "&lastModTsEnd="+lastModTsEnd;
		}
	
		
		// This endpoint gets authKey and, for "M", the dates, but never resultType or paging, and
		// api_type is not checked here; the response is always parsed as XML.
		String urlInfo = url+api_type+"/openDataApiTotCnt?"+param;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// DOCTYPE(외부 엔티티) 차단
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// parse(String) treats the string as a URI and fetches it itself, so connection, HTTP
			// and XML errors all land in the catch below.
			xml = documentBuilder.parse(urlInfo);

			String code = null;
			String message = null;
			
			// Walks header > process and keeps the text of code and message; if several appear,
			// the last one read wins.
			NodeList header = xml.getElementsByTagName("header");
			for(int a=0;a<header.getLength();a++) {
				for(Node node=header.item(a).getFirstChild();node!=null;node=node.getNextSibling()){
	    			if(node.getNodeName().equals("process")){
	    				for(Node node2=node.getFirstChild();node2!=null;node2=node2.getNextSibling()){
	    					if(node2.getNodeName().equals("code")){
	    						code = node2.getTextContent();
	    					} else if(node2.getNodeName().equals("message")){
	    						message = node2.getTextContent();
	    					}
	    				}
	    			}
				}
			}
			
			// Only an exact "00" reaches the body; a missing header leaves code null, and
			// openApiMsgCheck then files it under "1000".
			if(code!=null && !code.equals("") && code.equals("00")) {

				NodeList body = xml.getElementsByTagName("body");
				for(int a=0;a<body.getLength();a++) {
					for(Node node=body.item(a).getFirstChild();node!=null;node=node.getNextSibling()){
	        			if(node.getNodeName().equals("rows")){
	        				for(Node node2=node.getFirstChild();node2!=null;node2=node2.getNextSibling()){
	        					if(node2.getNodeName().equals("row")){
	    				            for(Node node3=node2.getFirstChild();node3!=null;node3=node3.getNextSibling()){
	    				            	if(node3.getNodeName().equals("totalCnt")){
	    				            		// The last totalCnt under body > rows > row wins; with
	    				            		// none present totcnt stays 0, and a non-numeric value
	    				            		// throws into the catch.
	    				            		totcnt = Integer.parseInt(node3.getTextContent());
	    				            	}
	    				            }
	    				        }
	        				} 
	        			} 
	        		}
				}
				
			} else {
				// message 확인 
				ReceiveUtil.openApiMsgCheck(datasReceive, code, message);
				totcnt = -1;
			}
			datasReceive.setReqTotalCnt(totcnt);
			return datasReceive;
		} catch (Exception e) {
			// Any failure here, including a bad totalCnt, reports network error J099 with a count
			// of -1.
			datasReceive.setResult(-1);
			datasReceive.setResultCode("J099");
			datasReceive.setReqTotalCnt(-1);
			return datasReceive;
		}
	}
}
