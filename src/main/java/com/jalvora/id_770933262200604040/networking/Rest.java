/*
 * Sends one HTTP request per Rest object, set up through Builder, and either returns a Response
 * holding the status code and body text or streams the body into a File. Both makeRequest variants
 * take the same path: open the connection, set the method, add the app headers and the pinned TLS
 * socket factory for matching hosts, add caller headers, write any JSON body, then read the status
 * and the body. The Response variant only logs the listed exceptions, while the File variant
 * rethrows them to the caller.
 */
package com.jalvora.id_770933262200604040.networking;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.application.util.KeyPinStore;
import com.jalvora.id_770933262200604040.application.util.Log;
import com.jalvora.id_770933262200604040.application.util.Response;
import com.jalvora.id_770933262200604040.application.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rest {

	private String endpoint;
	private Context context;
	private boolean isViewer;
	/**
	 * Used as given for setRequestMethod, so a value HttpURLConnection does not accept makes that
	 * call throw.
	 */
	private String method = "GET";
	private JSONObject bodyObject;
	private JSONArray bodyArray;
	private ContentValues headers;
	private boolean shouldSave = false;
	private String fileName;
	/**
	 * Sent as the X-JalvoRa-App-Id header to matching hosts, and passed with fileName to
	 * Util.saveJson when a response is cached.
	 */
	private String appID;

	public static class Builder {

		private String endpoint;
	    private final Context context;
		private String method = "GET";
		private JSONObject bodyObject;
		private JSONArray bodyArray;
		private ContentValues headers;
		private boolean shouldSave;
		private String fileName;
		private String appID;

	    /**
	     * An empty or null endpoint is allowed here; call() then returns a Response with code -1
	     * and makes no network request.
	     */
	    public Builder(Context context, String endpoint, String appID) {
	        this.context = context;
			this.endpoint = endpoint;
			this.appID = appID;
	    }

		public Builder method(String method) {
			this.method = method;
			return this;
		}

		public Builder body(JSONObject body) {
			this.bodyObject = body;
			return this;
		}

		public Builder headers(ContentValues headers) {
			this.headers = headers;
			return this;
		}

		/**
		 * Only call() with no File argument caches the body; call(File) ignores this flag.
		 */
		public Builder saveData(String fileName) {
			shouldSave = true;
			this.fileName = fileName;
			return this;
		}

		public Rest build() {
			return new Rest(this);
		}
	}

	private Rest(Builder builder) {
		context = builder.context;
		endpoint = builder.endpoint;
		method = builder.method;

		bodyObject = builder.bodyObject;
		bodyArray = builder.bodyArray;

		// Read once from resources at build time and sent later as the text true or false.
		isViewer = builder.context.getResources().getBoolean(R.bool.is_viewer);
		headers = builder.headers;

		shouldSave = builder.shouldSave;
		fileName = builder.fileName;

		appID = builder.appID;
	}

	/**
	 * The returned Response is never null, even when the request fails, because it is created
	 * before any step that can throw.
	 */
	public Response call() {
		return getResponse();
	}

	/**
	 * The endpoint is not checked for emptiness, so new URL on an empty string throws
	 * MalformedURLException, which is an IOException and is rethrown.
	 */
	public void call(File file) throws Exception {
		makeRequest(file, endpoint);
	}

	private Response getResponse() {
		// TextUtils.isEmpty treats null and an empty string alike.
		if (!TextUtils.isEmpty(endpoint)) {
			return makeRequest(endpoint);
		}
		Response response = new Response();
		response.setResponseCode(-1);
		return response;
	}

	private void makeRequest(File file, String endpoint) throws Exception {
		OutputStream outputStream = null;
		InputStream inputStream = null;
		FileOutputStream output = null;
		try {
			URL url = new URL(endpoint);
			String host = url.getHost();

			HttpURLConnection con;
			if (url.getProtocol().equals("https"))
				con = (HttpsURLConnection) url.openConnection();
			else
				con = (HttpURLConnection) url.openConnection();

			con.setRequestMethod(method);
			// This is a substring match, so a host such as api.backend.example.org also gets the
			// app headers and the pinned SSLContext. Other hosts use the platform default TLS
			// setup.
			if (host.contains("backend.example") || host.contains("172.17.0")) {
				con.addRequestProperty("X-JalvoRa-Viewer", Boolean.toString(isViewer));
				con.addRequestProperty("X-JalvoRa-App-Id", appID);

				if (con instanceof HttpsURLConnection) {
					SSLContext sslContext = KeyPinStore.getInstance(context).getSslContext();
					((HttpsURLConnection) con).setSSLSocketFactory(sslContext.getSocketFactory());
				}
			}
			// These are added after the app headers. addRequestProperty appends, so a caller
			// header with the same name gives the request two values.
			if (headers != null) {
				for (String header : headers.keySet()) {
					con.addRequestProperty(header, headers.getAsString(header));
				}
			}

			// 30000 ms is 30 seconds. Only the connect phase is bounded; reads have no timeout
			// here. It is set before getOutputStream below, which already connects.
			con.setConnectTimeout(30000);
			// bodyArray takes precedence over bodyObject when both are set.
			String body = null;
			if (bodyArray != null)
				body = bodyArray.toString();
			else if (bodyObject != null)
				body = bodyObject.toString();
			if (!TextUtils.isEmpty(body)) {
				con.setRequestProperty("Content-Type", "application/json");
				con.setDoOutput(true);
				// getBytes with no argument uses the platform default charset, which is UTF-8 on
				// Android.
				byte[] outputInBytes = body.getBytes();
				// getOutputStream opens the connection itself, so the connect call further down
				// only matters when there is no body.
				outputStream = con.getOutputStream();
				outputStream.write(outputInBytes);
				outputStream.close();
			}
			con.connect();
			int responseCode = con.getResponseCode();
			// A non-2xx error body is still written to the file before throwing, so the file holds
			// the error text. This Exception, like I/O and TLS failures, reaches the caller.
			if (responseCode < 200 || responseCode >= 300) {
	            inputStream = new BufferedInputStream(con.getErrorStream());

				// The loop copies 4096 bytes at a time until read returns -1 at end of stream.
				byte data[] = new byte[4096];
				int count;
				output = new FileOutputStream(file);
				while ((count = inputStream.read(data)) > 0) {
					output.write(data, 0, count);
				}
				output.close();

				Log.d("REACT", file.getPath() + " saved error");
				throw new Exception("Invalid response from server! (" + responseCode + ")");
			}
            inputStream = new BufferedInputStream(con.getInputStream());

			byte data[] = new byte[4096];
			int count;
			output = new FileOutputStream(file);
			while ((count = inputStream.read(data)) > 0) {
				output.write(data, 0, count);
			}
			output.close();

			Log.d("REACT", file.getPath() + " saved");
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		catch (KeyManagementException e) {
			e.printStackTrace();
			throw e;
		}
		catch (KeyStoreException e) {
			e.printStackTrace();
			throw e;
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw e;
		}
		catch (CertificateException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same request setup as the File variant, but the body is read into a String and the
	 * exceptions are not rethrown.
	 */
	private Response makeRequest(String endpoint) {
		Response response = null;
		InputStream inputStream = null;
		InputStreamReader reader = null;
		OutputStream outputStream = null;
		try {
			response = new Response();

			URL url = new URL(endpoint);
			response.setUrl(url);
			String host = url.getHost();

			HttpURLConnection con;
			if (url.getProtocol().equals("https"))
				con = (HttpsURLConnection) url.openConnection();
			else
				con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod(method);
			if (host.contains("backend.example") || host.contains("172.17.0")) {
				con.addRequestProperty("X-JalvoRa-Viewer", Boolean.toString(isViewer));
				con.addRequestProperty("X-JalvoRa-App-Id", appID);

				if (con instanceof HttpsURLConnection) {
					SSLContext sslContext = KeyPinStore.getInstance(context).getSslContext();
					((HttpsURLConnection) con).setSSLSocketFactory(sslContext.getSocketFactory());
				}
			}
			if (headers != null) {
				for (String header: headers.keySet()) {
					con.addRequestProperty(header, headers.getAsString(header));
				}
			}

			con.setConnectTimeout(30000);
			String body = null;
			if (bodyArray != null)
				body = bodyArray.toString();
			else if (bodyObject != null)
				body = bodyObject.toString();
			if (!TextUtils.isEmpty(body)) {
				con.setRequestProperty("Content-Type", "application/json");
				con.setDoOutput(true);
				byte[] outputInBytes = body.getBytes();
				outputStream = con.getOutputStream();
				outputStream.write(outputInBytes);
				outputStream.close();
			}
			con.connect();
			int responseCode = con.getResponseCode();
			// The code is stored before the body is read, so an IOException while reading still
			// leaves the status in the Response.
			response.setResponseCode(responseCode);
			if (responseCode >= 200 && responseCode < 300) {
				inputStream = new BufferedInputStream(con.getInputStream());
			}
			else {
				inputStream = new BufferedInputStream(con.getErrorStream());
			}
			reader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token. For an empty stream hasNext is false and the body becomes "".
			Scanner s = new Scanner(reader).useDelimiter("\\A");
			response.setBody(s.hasNext() ? s.next() : "");
			// Only successful responses are cached
			if (responseCode >= 200 && responseCode < 300
					&& shouldSave && !TextUtils.isEmpty(response.getBody())) {
				// Cached only when saveData was called, the status is 2xx and the body is
				// non-empty, so error bodies never overwrite the saved file.
				Util.saveJson(context, appID, fileName, response.getBody());
			}
		} catch (IOException e) {
			// Failures are only printed. If new URL throws, the Response is returned without a URL
			// or a response code set.
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}
}
