import kr.go.dordaro.client.DatasReceive;
import kr.go.dordaro.client.ReceiveLocalDatas;

/**
 * 사용 예 : 일단위, 월단위(이번달 1일 ~ 어제), 일자별 건수
 * java -cp target/classes -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT example/Example.java API유형 인증키
 */
public class Example {
	public static void main(String[] args) throws Exception {
		ReceiveLocalDatas client = new ReceiveLocalDatas();
		DatasReceive[] results = { client.receiveOpenDayDatas(args[0], args[1], "XML", 1, 10),
				client.receiveOpenMonthDatas(args[0], args[1], "JSON", null, null, 1, 10),
				client.receiveTotalCnt(args[0], args[1], "D", null, null) };
		for (DatasReceive dr : results) {
			System.out.println(dr.getResultCode() + " " + dr.getMsg() + " " + dr.getReqTotalCnt() + " " + dr.getResultData());
		}
	}
}
