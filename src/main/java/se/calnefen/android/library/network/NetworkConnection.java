package se.calnefen.android.library.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import se.calnefen.android.library.R;

/**
 * Use this class to make a HTTP connection on a background task.
 * 
 * Note:
 * The service layer should make calls in the right order and be ready to handle
 * errors.
 * 
 * The constructor is protected and user always calls the static method:
 * NetworkConnection.call(...)
 * 
 */
public class NetworkConnection {

	private static final String LOG_TAG = "NetworkConnection";

	private String url = null;
	private String method = null;
	private Object requestObject = null;
	private Map<String,String> params = null;
	private Header[] extraHeaders = null;
	private Context context = null;
	private ApiLayer apilayer = null;
	private boolean encode;

	/**
	 * Purpose built method for calling NetworkConnection.
	 * 
	 * @param url URL as string, may not contain escaped params.
	 * @param method HTTP method, e.g. "GET".
	 * @param requestObject An object to send with the request. Conversion into a request entity will be handled by the apilayer. May be null.
	 * @param params Map of GET parameters.
	 * @param extraHeaders Set of HTTP headers.
	 * @param layer Apilayer helper class with callbacks.
	 * @param ctx Context, may not be null.
	 * @param encode def. true
	 */

	protected NetworkConnection(String url, String method,
								Object requestObject, 
								Map<String,String> params, 
								Header[] extraHeaders, 
								ApiLayer layer, 
								Context ctx,
								Boolean encode){

		this.url = url;
		this.method = method;
		this.requestObject = requestObject;
		this.params = params;
		this.extraHeaders = extraHeaders;
		this.context = ctx;
		this.encode = encode;
		// A null layer falls back to the base ApiLayer, whose callbacks do nothing, so results are
		// dropped without a NullPointerException.
		this.apilayer = layer != null ? layer : new ApiLayer();

		// The request starts from the constructor, so every field above must be assigned first.
		send();
	}

    public static NetworkConnection call(
            String url, String method, 
            Object requestObject, 
            Map<String,String> params, 
            Header[] extraHeaders, 
            ApiLayer layer, 
            Context ctx){

		// encode defaults to true.
		return new NetworkConnection(url, method, requestObject, params, extraHeaders, layer, ctx, true);
	}	

    public static NetworkConnection call(
            String url, String method,
            Object requestObject,
            Map<String,String> params,
            Header[] extraHeaders,
            ApiLayer layer,
            Context ctx,
            Boolean encode){

		// encode must not be null, because it is unboxed into a boolean field in the constructor.
		return new NetworkConnection(url, method, requestObject, params, extraHeaders, layer, ctx, encode);
	}	
	
	/**
	 * Perform network request on a new thread.
	 */
	protected void send() {
		// execute() must be called on the main thread. Results then come back on that thread
		// through onPostExecute.
		try {
			NetworkTask task = new NetworkTask();
			task.execute();
		} catch (Exception e) {
			// a failure to start the task has no headers or response code
			serverError(e, -1, null);
		}
	}

	/**
	 * Build the object to hold a correctly escaped URI.
	 */
	protected static URI buildUri(String url,
								  Map<String,String> params, boolean encode) 
									 throws UnsupportedEncodingException, 
											MalformedURLException, 
											URISyntaxException{
		// Append GET parameters; when encoding, they keep Uri.Builder's escapes and the URI
		// constructor below escapes the rest of the URL
		String query = null;
		if (params != null) {
			// Each pair is appended with its key and value escaped by Uri.Builder.
			Uri.Builder b = Uri.parse(url).buildUpon();
			for (Map.Entry<String,String> entry : params.entrySet()){
				b.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			if(encode){
			    // When encoding, only the base URL is decoded so the URI constructor below escapes
			    // it exactly once. The query is put back as Uri.Builder escaped it, so a value
			    // "a&b" stays "a%26b" instead of splitting in two.
			    url = URLDecoder.decode(url, "UTF-8");
			    query = b.build().getEncodedQuery();
			}else{
			    url = b.toString();
			}
		}
		
		// Build a proper URI that escapes the URL
		URL urlObj = new URL(url);
		URI uri;
		if(encode){
	    		// The multi-argument constructor quotes illegal characters in path, query and
	    		// fragment. Port -1 from URL means no port.
	    		uri = new URI(urlObj.getProtocol(), urlObj.getUserInfo(), urlObj.getHost(), urlObj.getPort(), urlObj.getPath(), urlObj.getQuery(), urlObj.getRef());
	    		if(query != null){
	    			uri = new URI(Uri.parse(uri.toString()).buildUpon().encodedQuery(query).build().toString());
	    		}
		}else{
	    		// Without encoding, the string must already be a valid URI, or URISyntaxException
	    		// is thrown.
	    		uri = new URI(url);
		}
		return uri;
	}

	/**
	 * Construct the HttpUriRequest object.
	 */
	protected static HttpUriRequest buildRequest(String method, URI uri){
	    // Only "GET", "PUT" and "POST" are matched, case-sensitively. Anything else gives null,
	    // which send() turns into an error.
	    return method.equals("GET") ? new HttpGet(uri)
									: method.equals("PUT") ? new HttpPut(uri)
										  : method.equals("POST") ? new HttpPost(uri) : null;
	}	

	/**
	 * Pass an error to the api layer. This may be a connection exception or
	 * a failure reported by the server, such as a 400 status code.
	 * 
	 * @param e             Exception
	 * @param httpStatus    int
	 * @param headers       Header[]
	 */
	protected void serverError(Exception e, int httpStatus, Header[] headers){
		apilayer.onError(e, httpStatus, headers);
	}

	protected void serverReturns(Object responseObject, int httpStatus, Header[] headers){
		apilayer.onSuccess(responseObject, httpStatus, headers);
	}

	
	/**
	 * Network task that peforms the connection.
	 */
	public class NetworkTask extends AsyncTask<Void, Void, Void> {

		// Network request vars
		private Exception         e               = null;
		/**
		 * -1 means no status was received, for example when offline or when the connection fails.
		 */
		private int               responseStatusCode = -1;
		private Header[]          responseHeaders = null;
		private Object            responseObject  = null;

		@Override
		protected Void doInBackground(Void... v) {
			// Try and do job
			try {
				// Any exception from URI building, sending or decoding is kept and delivered on
				// the main thread.
				URI uri = NetworkConnection.buildUri(url, params, encode);
				send(context, method, uri, extraHeaders, requestObject);
			} catch (Exception e) {
				this.e = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			logResponse(responseStatusCode, responseHeaders, responseObject, e);
			// Fields set before a failure are kept, so an error from a status of 400 or above
			// still carries its status code and headers.
			if (e != null) {
				serverError(e, responseStatusCode, responseHeaders);
			} else {
				serverReturns(responseObject, responseStatusCode, responseHeaders);
			}
			super.onPostExecute(v);
		}
		
		protected void send(Context context, 
                String method,
                URI uri,
                Header[] extraHeaders, 
                Object requestObject) 
                throws Exception {

			// Checked first, so an offline device fails with the localized message before any
			// request is built.
			if (!isNetworkAvailable(context)){
				throw new Exception(context.getString(R.string.errorNoNetwork));
			}
	
			HttpUriRequest r = buildRequest(method, uri);
			
			if (r == null) {
				throw new Exception(context.getString(R.string.errorUnsupportedHttpMethod));
			}
	
			if (extraHeaders != null){
				// setHeaders replaces every header, so it must run before addHeader below, or
				// Accept-Encoding would be lost.
				r.setHeaders(extraHeaders);
			}
	
			// Ask for compressed data; a gzipped response is unwrapped below
			r.addHeader("Accept-Encoding", "gzip");
			
			// Add content if not null
			if (requestObject != null) {
				// A layer that returns null sends no body, even for POST or PUT.
				HttpEntity requestEntity = apilayer.encodeRequestObject(requestObject);
				if (requestEntity != null){
					// A body on a GET is rejected rather than dropped.
					if (!(r instanceof HttpEntityEnclosingRequest))
						throw new Exception("GET requests cannot have a body");
					
					((HttpEntityEnclosingRequest)r).setEntity(requestEntity);
				}
			}
	
			logRequest(r);
	
			// Submit the request
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(r);
			if (httpResponse == null){
				throw new Exception("HttpResponse is null");
			}
	
			// Headers
			responseHeaders = httpResponse.getAllHeaders();
	
			// Check status code -- either get the response content or the error passage
			StatusLine statusLine = httpResponse.getStatusLine();
			// responseStatusCode stays -1 here, so this error is reported without a status.
			if (statusLine == null) {
				throw new Exception("No status code from the server");
			}
			
			final HttpEntity responseEntity = httpResponse.getEntity();
			// A reply without an entity is reported as an error, whatever its status.
			if (responseEntity == null){
				throw new Exception("No response entity from the server");
			}
	
			// Try to parse the response body
			InputStream instream = responseEntity.getContent();
	
			// Handle gzip
			Header[] contentEncodingHeaders = httpResponse.getHeaders("Content-Encoding"); 
			for (Header contentEncodingHeader: contentEncodingHeaders){
				// Each Content-Encoding header equal to gzip, ignoring case, adds one
				// decompression layer.
				if (contentEncodingHeader.getValue().equalsIgnoreCase("gzip")){
					instream = new GZIPInputStream(instream);
				}
			}
	
			// Send it to the apiLayer to decode
			responseStatusCode = statusLine.getStatusCode();
			// The exception returned by decodeResponseError is thrown, so it reaches onError with
			// this status. Below 400, including 3xx, the body is decoded as a success.
			if (responseStatusCode >= 400) { // Server error
				throw apilayer.decodeResponseError(instream, httpResponse.getStatusLine());
			} else {
				responseObject = apilayer.decodeResponseStream(instream);
			}
		}		
	}
	

	private void logRequest(HttpUriRequest request){
        Log.d(LOG_TAG, request.getRequestLine().toString());
		if (requestObject != null){
			// The body is logged at verbose level through its toString().
			Log.v(LOG_TAG, "BODY: " + requestObject.toString());
		}
	}

	private void logResponse(int httpStatus, Header[] headers, Object o, Exception e){
		Log.d(LOG_TAG, "HTTP RESPONSE: " + httpStatus);
		if (e != null) {
			Log.v(LOG_TAG, Log.getStackTraceString(e));
		}
	}
	

	/*
	 * Checks if network is connected
	 */
    private static boolean isNetworkAvailable(Context ctx){ 
    	ConnectivityManager connectivityManager = 
    			(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
    	
    	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); 
    	// Any active network counts, even one that is not yet connected.
    	return activeNetworkInfo != null;
    }
}
