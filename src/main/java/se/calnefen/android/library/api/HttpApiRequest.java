/*
 * Performs one HTTP request as a background operation and reports the outcome to callbacks.
 * runOnServiceThread checks connectivity, builds the URI and request, sets headers and body,
 * executes through a shared thread-safe client, and decodes the response into fields. onFinished
 * then logs and calls onSuccess or onError from those fields. Subclasses change body encoding,
 * response decoding, error decoding and callbacks by overriding the protected hooks. An instance
 * carries the state of one request from the service thread into onFinished.
 */
package se.calnefen.android.library.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;

import se.calnefen.android.library.R;
import se.calnefen.android.library.network.listener.ConnectionListener;
import se.calnefen.android.library.services.BgOperation;

public abstract class HttpApiRequest extends BgOperation {

	public static final String LOG_TAG = "HttpApiRequest";

	private String url = null;
	private String method = null;
	private Object requestObject = null;
	private Map<String, String> requestParams = null;
	private Map<String, String> requestHeaders = null;
	private Context context = null;

	/**
	 * Chooses how buildUri turns url and requestParams into a URI; every caller in this package
	 * passes true.
	 */
	private boolean encode;

	private HttpUriRequest request = null;
	private HttpResponse response = null;

	/**
	 * Timings and status stay -1 until measured, so a logged -1 means that step was never reached.
	 */
	private long responseTime = -1;
	private int responseStatusCode = -1;
	private long totalTime = -1;

	private Object responseObject;
	private Header[] responseHeaders;

	/**
	 * One client shared by all requests, created lazily in getHttpClient.
	 */
	private static HttpClient client;

	/**
	 * Used only by the base onSuccess and onError; subclasses that override both pass null here.
	 */
	private ConnectionListener<Object> listener;

	public HttpApiRequest(String method, String url, Object requestObject, Map<String, String> requestParams, Map<String, String> requestHeaders, Context ctx, ConnectionListener<Object> listener, boolean encode) {

		super(ctx);
		
		this.url = url;
		this.method = method;
		this.requestObject = requestObject;
		this.requestParams = requestParams;
		this.requestHeaders = requestHeaders;
		this.context = ctx;
		this.encode = encode;
		
		this.listener = listener;
	}

	@Override
	protected void runOnServiceThread() throws Exception {

		// Timing covers everything from the connectivity check to decoding, and the finally block
		// records it even when a step throws.
		long startTime = System.currentTimeMillis();

		try {

			if (!isNetworkAvailable(context)) {
				throw new Exception(context.getString(R.string.errorNoNetwork));
			}

			URI uri = buildUri(url, requestParams, encode);
			request = createRequest(method, uri);
			
			// createRequest returns null for any method other than GET, PUT or POST.
			if (request == null) {
				throw new Exception(context.getString(R.string.errorUnsupportedHttpMethod));
			}

			// Must follow createRequest, because setupHeaders writes to this.request.
			setupHeaders();

			if (requestObject != null) {
				HttpEntity requestEntity = encodeRequestObject(requestObject);
				if (requestEntity != null) {
					// Of the three methods only HttpGet cannot carry an entity, so a body with GET
					// fails here before any network traffic.
					if (request instanceof HttpEntityEnclosingRequest) {
						((HttpEntityEnclosingRequest) request).setEntity(requestEntity);
					} else {
						throw new Exception("GET requests cannot have a body");
					}
				}
			}

			// performRequest fills responseTime; handleResponse fills responseHeaders,
			// responseStatusCode and responseObject for onFinished.
			response = performRequest(request);

			handleResponse(response);

		} finally {

			long finishTime = System.currentTimeMillis();
			totalTime = finishTime - startTime;
		}
	}

	@Override
	protected void onFinished() {
		
		logRequest();

		// When the exception field e is non-null the error path runs; otherwise responseObject is
		// delivered, which is null for a success without a body.
		if (e != null) {
			onError(e, this.responseStatusCode, responseHeaders);

		} else {
			onSuccess(this.responseObject, this.responseStatusCode, this.responseHeaders);
		}
	}
	
	public void onSuccess(Object responseObject, int responseStatusCode, Header[] responseHeaders) {
		this.listener.onSuccess(responseObject, responseStatusCode, responseHeaders);
	}

	public void onError(Exception e, int responseStatusCode, Header[] responseHeaders) {
		this.listener.onError(e, responseStatusCode, responseHeaders);
	}
	
	protected void logRequest() {
		
		// request stays null when the failure came before createRequest succeeded, so only the
		// exception is logged.
		if (request == null) {
			
			Log.w(LOG_TAG, e);
		} else {
			
			// Produces the request line followed by text such as ' => 200 - Response time: 120
			// msec (total: 135 msec)'.
			String logStr = request.getRequestLine().toString() + " => " + this.responseStatusCode + " - Response time: " + this.responseTime + " msec (total: " + this.totalTime
					+ " msec)";

			if (this.e == null) {
				Log.i(LOG_TAG, logStr);

			} else {
				Log.w(LOG_TAG, logStr, e);
			}
		}
	}
	
	/**
	 * The default accepts only a ready-made HttpEntity; null means no body, and any other type
	 * fails the request with UnsupportedEncodingException.
	 */
	protected HttpEntity encodeRequestObject(Object requestObject) throws UnsupportedEncodingException {
		
		HttpEntity entity;
		
		if (requestObject == null) {

			entity = null;
			
		} else if (requestObject instanceof HttpEntity) {

			entity = (HttpEntity) requestObject;
			
		} else {

			throw new UnsupportedEncodingException("HTTP request object " + requestObject.toString() + " of class '" + requestObject.getClass().getSimpleName() + "' is not encodable");
		}
		
		return entity;
	}
	
	/**
	 * The default decodes the whole body into a String; handleResponse has already unwrapped gzip.
	 */
	protected Object decodeResponseStream(InputStream responseStream) throws Exception {
		return HttpApiRequest.streamToString(responseStream);
	}
	
	/**
	 * Builds the exception thrown for a status of 400 or more. The body is discarded: the stream
	 * is closed, a failed close is returned instead of the status error, and otherwise the reason
	 * phrase becomes the message.
	 */
	protected Exception decodeResponseError(InputStream responseStream, StatusLine statusLine) {
		
		try {
			responseStream.close();
		} catch (IOException e) {
			return e;
		}
		
		return statusLine == null ? 
				new IOException("No status code from the server") : 
					new Exception(statusLine.getReasonPhrase());
	}
	
	/**
	 * synchronized so concurrent first calls build only one client.
	 */
	protected static synchronized HttpClient getHttpClient() {

		if (HttpApiRequest.client == null) {

			// This first client only supplies its default params and scheme registry; it is then
			// replaced by one whose ThreadSafeClientConnManager lets several threads execute
			// requests through the same shared instance.
			HttpApiRequest.client = new DefaultHttpClient();

			ClientConnectionManager mgr = HttpApiRequest.client.getConnectionManager();
			HttpParams params = HttpApiRequest.client.getParams();
			ThreadSafeClientConnManager tsccm = new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry());
			HttpApiRequest.client = new DefaultHttpClient(tsccm, params);
		}

		return HttpApiRequest.client;
	}
	
	/**
	 * Adds gzip to the caller's own map, so the map must be non-null and modifiable and keeps the
	 * header afterwards.
	 */
	protected void setupHeaders() {
		requestHeaders.put("Accept-Encoding", "gzip");
		this.request.setHeaders(toHeaderArray(requestHeaders));
	}
	
	protected HttpResponse performRequest(HttpUriRequest request) throws ClientProtocolException, IOException {
		
		HttpClient client = getHttpClient();
		
		// Times only the execute call, so responseTime excludes URI building and decoding.
		long startTime = System.currentTimeMillis();
		HttpResponse response = client.execute(request);
		long finishTime = System.currentTimeMillis();
		
		responseTime = finishTime - startTime;
		
		return response;
	}
	
	protected void handleResponse(HttpResponse response) throws Exception {
		
		if (response == null) {
			throw new Exception("HttpResponse is null");
		}
		
		// Headers are stored before any check below can throw, so onError receives them too.
		responseHeaders = response.getAllHeaders();
		
		StatusLine statusLine = response.getStatusLine();
		if (statusLine == null) {
			throw new Exception("No status code from the server");
		}
		
		HttpEntity responseEntity = response.getEntity();
		if (responseEntity == null) {
			// A success without a body, such as 204 No Content, succeeds with no response object.
			if (statusLine.getStatusCode() < 400) {
				responseStatusCode = statusLine.getStatusCode();
				return;
			}
			throw new Exception("No response entity from the server");
		}

		InputStream instream = responseEntity.getContent();
		
		try {
			// Wraps the stream once for each gzip Content-Encoding header, matching the
			// Accept-Encoding sent by setupHeaders.
			for (Header contentEncodingHeader: response.getHeaders("Content-Encoding")) {

				if (contentEncodingHeader.getValue().equalsIgnoreCase("gzip")) {
					instream = new GZIPInputStream(instream);
				}
			}
			
			responseStatusCode = statusLine.getStatusCode();
			
			// Example: a 404 goes to decodeResponseError and its result is thrown; a 200 or 302 is
			// decoded as a body. The thrown exception is caught below like any decoding failure.
			if (responseStatusCode >= 400) {

				throw decodeResponseError(instream, response.getStatusLine());

			} else {
				responseObject = decodeResponseStream(instream);
			}
		} catch (Exception e) {
			// The body is read out and closed, so the pooled connection is released.
			responseEntity.consumeContent();
			throw e;
		}
	}

	/**
	 * Header order follows the map's iteration order.
	 */
	protected static Header[] toHeaderArray(Map<String, String> headersMap) {

		Header[] headers = new Header[headersMap.size()];

		int i = 0;
		for (String key : headersMap.keySet()) {
			headers[i] = new BasicHeader(key, headersMap.get(key));
			i++;
		}

		return headers;
	}

	/**
	 * Helper method to convert an InputStream into a String object
	 * 
	 * @return String object
	 * @throws IOException
	 */
	protected static String streamToString(InputStream content) throws IOException {

		// Decodes with the platform default charset, 4096 chars at a time; closing the reader also
		// closes the stream.
		InputStreamReader input = new InputStreamReader(content);
		BufferedReader reader = new BufferedReader(input);
		StringBuilder builder = new StringBuilder();

		char[] buffer = new char[4096];
		int length;
		while ((length = reader.read(buffer)) != -1) {
			builder.append(buffer, 0, length);
		}

		reader.close();

		return builder.toString();
	}

	protected static boolean isNetworkAvailable(Context ctx) {

		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// Asks only whether an active network exists, not whether it is connected.
		return activeNetworkInfo != null;
	}

	protected static URI buildUri(String baseUrl, Map<String, String> requestParams, boolean encode) throws UnsupportedEncodingException, MalformedURLException, URISyntaxException {

		String urlWithGet;
		String query = null;
		
		if (requestParams != null) {

			Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();

			for (Map.Entry<String, String> entry : requestParams.entrySet()) {
				uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
			}

			// Only the base URL is decoded here, to be re-encoded by the multi-argument URI
			// constructor, which quotes illegal characters. The query keeps Uri.Builder's escapes
			// and is put back below, so a value "a&b" stays "a%26b" instead of splitting in two.
			if (encode) {
				urlWithGet = URLDecoder.decode(baseUrl, "UTF-8");
				query = uriBuilder.build().getEncodedQuery();
			} else {
				urlWithGet = uriBuilder.toString();
			}
			
		} else {
			
			// Without params nothing is decoded, but with encode true the base URL still passes
			// through the multi-argument URI constructor below.
			urlWithGet = baseUrl;
		}
		
		URL url = new URL(urlWithGet);
		
		URI uri;
		
		if (encode) {
			
			uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			if (query != null) {
				uri = new URI(Uri.parse(uri.toString()).buildUpon().encodedQuery(query).build().toString());
			}
		} else {
			
			uri = new URI(urlWithGet);
		}

		return uri;
	}
	
	protected static HttpUriRequest createRequest(String method, URI uri) {
		
		// Names are matched case-sensitively: 'get' yields null, which runOnServiceThread turns
		// into the unsupported-method error.
		if (method.equals("GET")) {
			return new HttpGet(uri);
			
		} else if (method.equals("PUT")) {
			return new HttpPut(uri);
			
		} else if (method.equals("POST")) {
			return new HttpPost(uri);
			
		} else {
			return null;
		}
	}

}
