/*
 * Singleton HTTP helper built on the Apache client. One shared client with a thread-safe
 * connection pool and 30-second timeouts serves every request. The get, post, put and delete
 * methods all route through execute. execute picks a proxy from the current APN name, sends the
 * request asking for gzip, and returns the body as a UTF-8 string. getResponse and openStream skip
 * the proxy choice. They return the raw response, or a body stream that may be wrapped for gzip.
 */
package com.quavivio.app.bus.util;

import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkClient {
    private static final String TAG = NetworkClient.class.getSimpleName();
    public final static int TYPE_GET = 0;
    public final static int TYPE_POST = 1;
    public final static int TYPE_PUT = 2;
    
    /**
     * Request kinds understood by execute. KIND_UNKNOWN matches no switch case, so execute sends
     * nothing and returns null.
     */
    private final static int KIND_GET = 0;
    private final static int KIND_POST = 1;
    private final static int KIND_PUT = 2;
    private final static int KIND_DELETE = 3;
    private final static int KIND_UNKNOWN = 4;

    /**
     * Built during class initialization. The httpClient field initializer runs inside the
     * constructor, so the client exists before getInstance first returns.
     */
    private static NetworkClient sInstance = new NetworkClient();
    private HttpClient httpClient = createHttpClient();

    public static NetworkClient getInstance() {
        return sInstance;
    }

    private NetworkClient() {
    }

    private HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();

        // Values are in milliseconds: 30 * 1000 gives 30 seconds to connect and 30 seconds of read
        // inactivity.
        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe manager lets the single shared client serve calls from several threads
        // at once.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(cm, params);
    }

    public String get(String uri) throws Exception {
        return execute(KIND_GET,uri,null);
    }
    
    public String post(String uri, List<NameValuePair> params) throws Exception {
        return execute(KIND_POST,uri,params);
    }
    
    public String put(String uri, List<NameValuePair> params) throws Exception {
        return execute(KIND_PUT,uri,params);
    }

    public String delete(String uri) throws Exception {
        return execute(KIND_DELETE,uri,null);
    }

    /**
     * Goes through execute with KIND_UNKNOWN. That still sets the client-wide proxy, but sends no
     * request and returns null.
     */
    public String sendUnsupported(String uri, List<NameValuePair> params) throws Exception {
        return execute(KIND_UNKNOWN,uri,params);
    }
    
    /**
     * Sends a GET with at most one extra header, no proxy choice and no gzip request. Any failure
     * aborts the request and returns null instead of throwing. The response entity is left unread
     * for the caller to consume.
     */
    public HttpResponse getResponse(String uri, Header header) {
        HttpGet req = new HttpGet(uri);
        if (header != null) {
            req.setHeader(header);
        }
        HttpResponse response = null;
        try {
            response = httpClient.execute(req);
        } catch (Exception e) {
            req.abort();
            e.printStackTrace();
            response = null;
        }
        
        return response;
    }

    /**
     * Returns the body stream only for status 200, wrapped in GZIPInputStream when
     * Content-Encoding is gzip. The caller must close the stream. Any other status, or any
     * exception, aborts the request and returns null.
     */
    public InputStream openStream(String uri) {
        HttpGet req = new HttpGet(uri);
        try {
            HttpResponse response = httpClient.execute(req);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                boolean gzipped = false;
                Header encoding = response.getFirstHeader("Content-Encoding");
                if (encoding != null) {
                    gzipped = encoding.getValue().equalsIgnoreCase("gzip");
                }

                HttpEntity entity = response.getEntity();
                return gzipped
                        ? new GZIPInputStream(entity.getContent())
                        : entity.getContent();
            } 
        } catch (Exception e) {
            req.abort();
            e.printStackTrace();
        }

        // Reached on a non-200 status or after an exception. Aborting releases the connection,
        // since nothing reads the body.
        req.abort();
        return null;
    }
    
    private String execute(int kind, String uri, List<NameValuePair> params) throws Exception {

        String res = null;
        //网络类型
        String currentApn = NetworkMonitor.getInstance().getApnName();
        System.out.println(currentApn);
        HttpHost proxy = ConnRouteParams.NO_HOST;
        // APN names starting with cmwap or uniwap get one fixed proxy host, and names starting
        // with ctwap get another. The proxy is set both on the shared client and on each request
        // below.
        if (currentApn.startsWith("cmwap") || currentApn.startsWith("uniwap")) {
            proxy = new HttpHost("10.0.0.172", 80);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        else if (currentApn.startsWith("ctwap")) {
            proxy = new HttpHost("10.0.0.200", 80);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        else {
            // Clears any proxy an earlier WAP call left on the shared client. Without this, later
            // requests on other networks would still go through it.
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
        }
        HttpResponse response = null;
        HttpRequestBase req = null;
        switch (kind){
            case KIND_GET:
                req = new HttpGet(uri);
                ((HttpGet)req).setHeader("Accept-Encoding", "gzip");
                req.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                response = httpClient.execute((HttpGet)req);
                break;
            case KIND_POST:
                req = new HttpPost(uri);
                ((HttpPost)req).setHeader("Accept-Encoding", "gzip");
                ((HttpPost)req).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                req.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                response = httpClient.execute((HttpPost)req);
                break;
            case KIND_PUT:
                req = new HttpPut(uri);
                ((HttpPut)req).setHeader("Accept-Encoding", "gzip");
                ((HttpPut)req).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                req.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                response = httpClient.execute((HttpPut)req);
                break;

            case KIND_DELETE:
                req = new HttpDelete(uri);
                ((HttpDelete)req).setHeader("Accept-Encoding", "gzip");
                req.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                response = httpClient.execute((HttpDelete)req);
                break;
            default:
                break;
        }

        // The status code is not checked, so an error body is returned like a normal one. A null
        // result comes only from the unknown kind.
        if (response != null) {
            // Reads the whole body into memory. Gzip is detected from the Content-Encoding header,
            // not from the bytes, and the data is unpacked with AppUtils.gunzip before UTF-8
            // decoding.
            byte[] data = EntityUtils.toByteArray(response.getEntity());
            boolean gzipped = false;
            Header h = response.getFirstHeader("Content-Encoding");
            if (h != null) {
                gzipped = h.getValue().equalsIgnoreCase("gzip");
            }
            
            res = gzipped
                    ? new String(AppUtils.gunzip(data), "UTF-8")
                    : new String(data, "UTF-8");
        }
        return res;
    }
    
    /**
     * Shuts down the shared client's connection pool.
     */
    public void shutdown2() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
