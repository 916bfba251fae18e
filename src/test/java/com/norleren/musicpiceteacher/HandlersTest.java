/*
 * Drives each network response handler directly and checks which items or error codes reach its
 * list callback. feed wraps a fresh Got recorder in the handler under test. It calls onSuccess
 * with status 200 and the body's UTF-8 bytes, or onFailure with an IOException when the body is
 * null, and returns the recorder. errors keeps only the recorded codes. env builds the response
 * envelope the handlers parse, and every call gets a new recorder and handler, so no state carries
 * between checks.
 */
package com.norleren.musicpiceteacher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norleren.musicpiceteacher.api2.ValueHolder;
import com.norleren.musicpiceteacher.callback.ListCallback;
import com.norleren.musicpiceteacher.model.ContactInfo;
import com.norleren.musicpiceteacher.model.LabeledValue;
import com.norleren.musicpiceteacher.model.OrderItem;
import com.norleren.musicpiceteacher.model.ProfileInfo;
import com.norleren.musicpiceteacher.model.TagCollection;
import com.norleren.musicpiceteacher.network.BankCardHandler;
import com.norleren.musicpiceteacher.network.BankListHandler;
import com.norleren.musicpiceteacher.network.BannerHandler;
import com.norleren.musicpiceteacher.network.ExpertHandler;
import com.norleren.musicpiceteacher.network.NotificationHandler;
import com.norleren.musicpiceteacher.network.OrderLoader;
import com.norleren.musicpiceteacher.network.RegionHandler;
import com.norleren.musicpiceteacher.network.SortLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The response handlers fed the bytes loopj would hand them; null stands for a failed request. */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
	/**
	 * A body that is not JSON at all, used to see whether each handler reports it as unparseable
	 * or as empty.
	 */
	private static final String HTML = "<html>502 Bad Gateway</html>";

	/**
	 * Recorder handed to a handler as its ListCallback: onSuccess keeps the last list given, while
	 * onError appends every code, so a test can assert that exactly one error was reported and
	 * which one.
	 */
	private static class Got<T> implements ListCallback<T> {
		final List<Integer> errors = new ArrayList<>();
		List<T> items;

		@Override
		public void onSuccess(List<T> items) {
			this.items = items;
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			errors.add(errorCode);
		}
	}

	/**
	 * The data text is inserted verbatim, so it must already be JSON; for example env(0, "[]")
	 * gives {"code":0,"msg":"m","data":[]}.
	 */
	private static String env(int code, String data) {
		return "{\"code\":" + code + ",\"msg\":\"m\",\"data\":" + data + "}";
	}

	/**
	 * A null body takes the failure path with status 0 and no headers or body, as a request that
	 * never reached the server.
	 */
	private static <T> Got<T> feed(Function<Got<T>, AsyncHttpResponseHandler> handler, String body) {
		Got<T> got = new Got<>();
		AsyncHttpResponseHandler h = handler.apply(got);
		if (body == null) {
			h.onFailure(0, null, null, new IOException("unreachable"));
		} else {
			h.onSuccess(200, null, body.getBytes(UTF_8));
		}
		return got;
	}

	private static <T> List<Integer> errors(Function<Got<T>, AsyncHttpResponseHandler> handler, String body) {
		return feed(handler, body).errors;
	}

	@Test
	public void orderLoaderParsesOrdersAndReportsEachFailureByItsCode() {
		Function<Got<OrderItem>, AsyncHttpResponseHandler> loader = g -> new OrderLoader(null, g);
		// class_detail may also come as a JSON object encoded in a string
		List<OrderItem> orders = feed(loader, env(0, "[{\"order_id\":\"o9\",\"quantity\":3,\"class_detail\":"
				+ "\"{\\\"no_0\\\":{\\\"no\\\":\\\"1\\\",\\\"status\\\":\\\"4\\\"},\\\"no_1\\\":{\\\"no\\\":\\\"2\\\",\\\"status\\\":\\\"1\\\"}}\"},"
				+ "{\"order_id\":\"o8\"}]")).items;
		// The first order's class_detail is a string holding two lesson entries, with statuses "4"
		// and "1"; the loader must unpack it and count one of them as finished.
		assertEquals("o9", orders.get(0).orderId);
		assertEquals(2, orders.get(0).classDetails.size());
		assertEquals(1, orders.get(0).finishedCount);
		// An order with no class_detail at all leaves classDetails null rather than an empty
		// collection.
		assertEquals(null, orders.get(1).classDetails);
		// For this loader, an empty array under code 0 gives 2, an object where an array belongs
		// or a non-JSON body gives 3, a non-zero code is passed on as itself (5024), and a failed
		// request gives 4.
		assertEquals(Arrays.asList(2), errors(loader, env(0, "[]")));
		assertEquals(Arrays.asList(3), errors(loader, env(0, "{}")));
		assertEquals(Arrays.asList(3), errors(loader, HTML));
		assertEquals(Arrays.asList(5024), errors(loader, env(5024, "\"\"")));
		assertEquals(Arrays.asList(4), errors(loader, null));
	}

	@Test
	public void messageBannerAndBankHandlersTurnEmptyBadOrFailedAnswersIntoErrors() {
		Function<Got<ValueHolder>, AsyncHttpResponseHandler> messages = g -> new NotificationHandler(null, g);
		Function<Got<LabeledValue>, AsyncHttpResponseHandler> banners = BannerHandler::new;
		Function<Got<ContactInfo>, AsyncHttpResponseHandler> card = BankCardHandler::new;
		Function<Got<ContactInfo>, AsyncHttpResponseHandler> banks = BankListHandler::new;
		// The four functions have different item types, so each is cast to a common Got<Object>
		// form for the shared loop; the recorder never looks at the items.
		for (Function<?, AsyncHttpResponseHandler> h : Arrays.asList(messages, banners, card, banks)) {
			@SuppressWarnings("unchecked")
			Function<Got<Object>, AsyncHttpResponseHandler> handler = (Function<Got<Object>, AsyncHttpResponseHandler>) h;
			assertEquals(Arrays.asList(4), errors(handler, null));
			// The card handler is fed an empty string as data, the others an empty array; all four
			// must report code 2.
			assertEquals(Arrays.asList(2), errors(handler, env(0, h == card ? "\"\"" : "[]")));
		}
		// Unlike the order loader, these handlers report a non-JSON body, rows lacking the fields
		// they need, and a refused code (400) all as 2 rather than 3 or the server's code.
		assertEquals(Arrays.asList(2), errors(banners, HTML));
		assertEquals(Arrays.asList(2), errors(messages, env(0, "[{\"type\":\"订单\",\"title\":\"t\"}]")));
		assertEquals(Arrays.asList(2), errors(banks, env(0, "[{\"name\":\"中国银行\"}]")));
		assertEquals(Arrays.asList(2), errors(banners, env(400, "[{\"img_url\":\"i\",\"link_url\":\"l\"}]")));
	}

	@Test
	public void regionAndListHandlersReportAnEmptyBadOrRefusedAnswerOnce() {
		Function<Got<TagCollection>, AsyncHttpResponseHandler> regions = RegionHandler::new;
		Function<Got<ProfileInfo>, AsyncHttpResponseHandler> experts = ExpertHandler::new;
		Function<Got<String>, AsyncHttpResponseHandler> sorts = SortLoader::new;
		for (Function<?, AsyncHttpResponseHandler> h : Arrays.asList(regions, experts, sorts)) {
			@SuppressWarnings("unchecked")
			Function<Got<Object>, AsyncHttpResponseHandler> handler = (Function<Got<Object>, AsyncHttpResponseHandler>) h;
			// For these three, an empty body gives 2, a non-JSON body gives 3, and a non-zero code
			// is passed on unchanged (400).
			assertEquals(Arrays.asList(2), errors(handler, ""));
			assertEquals(Arrays.asList(3), errors(handler, HTML));
			assertEquals(Arrays.asList(400), errors(handler, env(400, "\"\"")));
		}
	}

	@Test
	public void expertHandlerParsesTheExperts() {
		// The element type is left to inference here, so the item is cast; the server field
		// expert_real_name must come back as the nickname.
		ProfileInfo expert = (ProfileInfo) feed(g -> new ExpertHandler(g), env(0, "[{\"expert_real_name\":\"王教授\"}]")).items.get(0);
		assertEquals("王教授", expert.getNickname());
	}
}
