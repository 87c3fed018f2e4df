/*
 * Integration tests that write six records, dated relative to today, into a temporary CSV and
 * start LocalDataServer on a free port with two auth keys. The JVM's http proxy properties are
 * then pointed at that server so that ReceiveLocalDatas requests reach it. Each test calls the
 * client and checks result codes, message fragments, which record ids come back and total counts.
 * All tests share the static server and proxy settings, and one test briefly swaps the proxy port
 * and restores it.
 */
package kr.go.dordaro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import localdata.LocalDataServer;

/**
 * OPENAPI 서버 대체품(stubs/localdata)을 띄우고 ReceiveLocalDatas 로 호출한다.
 */
class ReceiveLocalDatasTest {

	/**
	 * Read once, so the record dates written at startup and every expected range are computed from
	 * the same day.
	 */
	private static final LocalDate TODAY = LocalDate.now();
	// id, apiType, 오늘부터 며칠 전
	private static final List<Object[]> RECORDS = List.of(new Object[] { 1, "GR0", 1 }, new Object[] { 2, "GR0", 1 },
			new Object[] { 3, "GR0", 1 }, new Object[] { 4, "TO0", 1 }, new Object[] { 5, "GR0", 3 },
			new Object[] { 6, "GR0", 0 });
	private static HttpServer server;
	private final ReceiveLocalDatas client = new ReceiveLocalDatas();

	@BeforeAll
	static void startServer(@TempDir Path dir) throws Exception {
		// The stub needs the apiType and lastModTs columns and reads the column names from this
		// header line.
		StringBuilder csv = new StringBuilder("id,apiType,lastModTs,name\n");
		for (Object[] r : RECORDS) {
			// lastModTs is the yyyyMMdd day followed by 120000, and the stub compares only its
			// first 8 characters.
			csv.append(r[0]).append(',').append(r[1]).append(',').append(day((Integer) r[2])).append("120000,이름").append(r[0]).append('\n');
		}
		Path file = Files.writeString(dir.resolve("records.csv"), csv);
		// Port 0 takes any free port; test-key may call GR0 and TO0, while gr-key may call only
		// GR0, which the refusal test relies on.
		server = LocalDataServer.start(0, file, "test-key=GR0,TO0", "gr-key=GR0");
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@AfterAll
	static void stopServer() {
		// Cleared so that later code in the same JVM is not routed to the stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/**
	 * Produces the yyyyMMdd form the stub compares; a negative argument gives a future day.
	 */
	private static String day(int daysAgo) {
		return TODAY.minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/**
	 * Each record's id must appear exactly when it is listed, so both missing and extra rows fail;
	 * the tag match only fits XML data.
	 */
	private static void assertIds(String data, Integer... ids) {
		for (Object[] r : RECORDS) {
			assertEquals(List.of(ids).contains(r[0]), data.contains("<id>" + r[0] + "</id>"), data);
		}
	}

	private static void assertCode(String code, String msgPart, DatasReceive dr) {
		assertEquals(code, dr.getResultCode());
		assertTrue(dr.getMsg().contains(msgPart), dr.getMsg());
	}

	@Test
	void dayDataHoldsYesterdaysRecordsOfTheApiType() throws Exception {
		// With no dates the stub returns yesterday's GR0 rows: ids 1, 2 and 3. Id 4 is TO0, id 5
		// is three days old and id 6 is today.
		assertIds(client.receiveOpenDayDatas("GR0", "test-key", "XML", 1, 10).getResultData(), 1, 2, 3);

		// Page 2 of size 2 starts at index 2, which is id 3 in CSV order.
		assertIds(client.receiveOpenDayDatas("GR0", "test-key", "XML", 2, 2).getResultData(), 3);

		String json = client.receiveOpenDayDatas("GR0", "test-key", "JSON", 1, 10).getResultData();
		assertTrue(json.startsWith("{") && json.contains("\"id\":\"2\""), json);
	}

	@Test
	void periodDataHoldsTheRangeAskedOrThisMonthToYesterday() throws Exception {
		// The range is inclusive, so ids 1, 2, 3 and 5 match; id 6 (today) and id 4 (TO0) do not.
		assertIds(client.receiveOpenMonthDatas("GR0", "test-key", "XML", day(3), day(1), 1, 10).getResultData(), 1, 2, 3, 5);

		// 날짜가 없으면 이번달 1일 ~ 어제 (1일이면 어제 하루), 기간 건수도 같다
		LocalDate bgn = TODAY.getDayOfMonth() == 1 ? TODAY.minusDays(1) : TODAY.withDayOfMonth(1);
		// Expected rows are derived per record: GR0, on or after bgn, before today. On the 2nd of
		// a month bgn is the 1st, so id 5, three days old, drops out.
		String data = client.receiveOpenMonthDatas("GR0", "test-key", "XML", null, null, 1, 10).getResultData();
		int inRangeCnt = 0;
		for (Object[] r : RECORDS) {
			LocalDate d = TODAY.minusDays((Integer) r[2]);
			boolean inRange = r[1].equals("GR0") && !d.isBefore(bgn) && d.isBefore(TODAY);
			assertEquals(inRange, data.contains("<id>" + r[0] + "</id>"), data);
			inRangeCnt += inRange ? 1 : 0;
		}
		assertEquals(inRangeCnt, client.receiveTotalCnt("GR0", "test-key", "M", null, null).getReqTotalCnt());
	}

	@Test
	void totalCountOfTheDayAndOfThePeriod() {
		assertEquals(3, client.receiveTotalCnt("GR0", "test-key", "D", null, null).getReqTotalCnt());
		// The day(3) to day(1) range holds 4 GR0 records, the same ones as the listing above.
		assertEquals(4, client.receiveTotalCnt("GR0", "test-key", "M", day(3), day(1)).getReqTotalCnt());
	}

	@Test
	void requestChecksAndServerCodes() throws Exception {
		// The 23rd of the previous month is one day before the earliest start the server accepts.
		String before24th = TODAY.minusMonths(1).withDayOfMonth(23).format(DateTimeFormatter.BASIC_ISO_DATE);
		DatasReceive[] checks = { client.receiveOpenDayDatas("XX0", "test-key", "XML", 1, 10),
				client.receiveOpenDayDatas("GR0", null, "XML", 1, 10),
				client.receiveOpenDayDatas("GR0", "test-key", "CSV", 1, 10),
				client.receiveOpenMonthDatas("GR0", "test-key", "XML", before24th, day(1), 1, 10),
				client.receiveOpenMonthDatas("GR0", "test-key", "XML", day(1), day(-1), 1, 10),
				client.receiveOpenMonthDatas("GR0", "test-key", "XML", day(1), day(3), 1, 10) };
		// Pairs one-to-one with checks: code, then a message fragment.
		String[][] expected = { { "J001", "api_type" }, { "J002", "auth_key" }, { "J003", "resultType" },
				{ "J004", "전월 24일" }, { "J005", "현재 날짜보다" }, { "J006", "날짜 범위" } };
		for (int i = 0; i < checks.length; i++) {
			assertCode(expected[i][0], expected[i][1], checks[i]);
			assertNull(checks[i].getResultData());
		}

		// Server codes are fed to ReceiveUtil.openApiMsgCheck directly, without HTTP; for example
		// 007 is expected to become J006, and the undefined 099 to become 1000.
		String[][] serverCodes = { { "007", "J006", "날짜 범위" }, { "015", "J004", "전월 24일" },
				{ "016", "J005", "현재 날짜보다" }, { "014", "J999", "서버 응답 지연" }, { "902", "J007", "서비스 권한" },
				{ "099", "1000", "정의되지 않은" } };
		for (String[] c : serverCodes) {
			DatasReceive dr = new DatasReceive();
			ReceiveUtil.openApiMsgCheck(dr, c[0], "");
			assertCode(c[1], c[2], dr);
		}
	}

	@Test
	void totalCountWhenTheServerRefuses() {
		// The stub answers 902 because gr-key lacks TO0, and the count is expected to stay -1.
		DatasReceive noRight = client.receiveTotalCnt("TO0", "gr-key", "D", null, null);
		assertCode("J007", "서비스 권한", noRight);
		assertEquals(-1, noRight.getReqTotalCnt());
	}

	@Test
	void totalCountWhenNoServerAnswers() throws Exception {
		int closedPort;
		// The socket is bound and then closed to get a port that nothing listens on, so the
		// connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		try {
			DatasReceive dr = client.receiveTotalCnt("GR0", "test-key", "D", null, null);
			assertCode("J099", "네트워크", dr);
			assertEquals(-1, dr.getReqTotalCnt());
		} finally {
			// Restored in finally so that later tests still reach the server when an assertion
			// fails.
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
	}
}
