/*
 * Talks to one networked device over plain HTTP: it logs in with Digest authentication against the
 * device's /jsonrpc endpoint, sends JSON-RPC and configuration requests, and downloads or uploads
 * configuration archives. Login takes two requests. getDigestHeaderFields sends an unauthenticated
 * POST and reads realm and nonce from the anweb-authenticate response header.
 * encodeResponseHeaderField then hashes the credentials with those values, and
 * buildDigestRequestHeader formats the Authorization value. That value is kept in responseHeader,
 * and cookies from successful responses are kept in msCookieManager; later calls reuse this shared
 * state, so a successful authenticateWithDigest or isLoggedIn must run first. Every public request
 * opens its own HttpURLConnection and reports failure as null or false instead of throwing checked
 * exceptions.
 */
package com.drarano.dcc.request.http;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.drarano.dcc.master.fragment.http.data.DigestFieldAuth;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to execute request.
 */
public class HttpConnector {
    private final String TAG = "HttpConnector";
    /**
     * URL templates whose %s is filled with the device IP by the constructor, so after
     * construction each holds a complete URL.
     */
    private String loginHost = "http://%s/dcc_auth";
    private String applyHost = "http://%s/dcc_apply";
    private String devInfo = "http://%s/devinfo";

    private final String username;
    private final String password;
    private final HttpClient client;
    private final String ipAddress;
    /**
     * Last Digest Authorization value built by authenticateWithDigest or jsonrpcRequest;
     * sendConfig and jsonRpcRequestWithAuthorisation send it again unchanged, so it stays null
     * until one of those logins has run.
     */
    private String responseHeader;
    /**
     * Cookie store shared by all requests of this instance: filled from 200 responses by
     * getCookieManager and sent as a Cookie header by setCookieManager.
     */
    CookieManager msCookieManager;

    static final String COOKIES_HEADER = "Set-Cookie";

    public HttpConnector(String ip, String username, String password) {
        this.ipAddress = ip;
        this.username = username;
        this.password = password;

        loginHost = String.format(loginHost, ip);
        applyHost = String.format(applyHost, ip);
        devInfo = String.format(devInfo, ip);

        client = new DefaultHttpClient();

        msCookieManager = new CookieManager();

    }

    /**
     * Retries authenticateWithDigest until it succeeds, for at most three attempts. Trace on total
     * failure: counter 0, 1 and 2 each run one attempt, counter 3 breaks, and false is returned,
     * so the log line appears four times. Each attempt repeats the full two-request handshake.
     */
    public boolean isLoggedIn() {
        int counter = 0;
        boolean status = false;

        while (true) {
            Log.e(TAG, String.format("try login count = %d", counter));
            if (counter == 3) break;
            status = authenticateWithDigest();

            if (status)  break;

            counter++;
        }
        return status;
    }

    /**
     * Wraps data in a StringEntity, marks the post as JSON and returns the same HttpPost object so
     * calls can be chained.
     */
    private HttpPost addDataIntoHeder(HttpPost post, String data) throws UnsupportedEncodingException {
        StringEntity entity = new StringEntity(data);
        post.setEntity(entity);
        post.setHeader("Content-type", "application/json");
        return post;
    }

    /**
     * POSTs data to the apply URL with the stored Authorization header and cookies, and returns
     * the response body only on HTTP 200. Any other status, or a protocol or I/O failure (logged
     * through DCCLog), returns null, so callers cannot tell a rejection from a network error.
     */
    public String sendConfig(String data) {

        try {

            URL obj = new URL(applyHost);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            con.setRequestMethod("POST");
            con.setRequestProperty("Accept", "application/json, text/plain, */*");
            con.setRequestProperty("Accept-Encoding","gzip, deflate");
            con.setRequestProperty("Connection","Keep-Alive");
            con.setRequestProperty("ContentType", "application/json;charset=utf-8");

            // The Authorization header is added only after a login has stored responseHeader;
            // without it the request goes out with cookies alone.
            if (!Utils.isEmpty(responseHeader)) {
                con.setRequestProperty("Authorization", responseHeader);
            }
            // setup send data
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            // and cookies
            setCookieManager(con);

            // Headers and cookies must be set before this point, because HttpURLConnection rejects
            // request properties once it is connected.
            con.connect();
            OutputStreamWriter out = new   OutputStreamWriter(con.getOutputStream());
            out.write(data);
            out.close();

            if(con.getResponseCode() == 200) {
                return readStream(con.getInputStream());
            }
        } catch (ProtocolException e) {
            DCCLog.appendLog("ProtocolException 487");
        } catch (IOException e) {
            DCCLog.appendLog("IOException 489");
        }
        return null;
    }

    /**
     * GETs the devinfo URL with the area query parameter appended as given (not URL-encoded),
     * sending stored cookies but no Authorization header. Returns the body on 200, otherwise null.
     */
    public String getDevInfo(String area) {
        try {
            URL obj = new URL(devInfo + "?area=" + area);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");

            // and cookies
            setCookieManager(con);

            con.connect();

            if(con.getResponseCode() == 200) {
                return readStream(con.getInputStream());
            }
        } catch (ProtocolException e) {
            DCCLog.appendLog("ProtocolException 487");
        } catch (IOException e) {
            DCCLog.appendLog("IOException 489");
        }

        return null;
    }

    /**
     * Returns true only when the string parses as JSON and its "auth" field is boolean true. An
     * empty input, unparsable JSON or a missing or non-boolean "auth" key all yield false; JSON
     * errors are logged rather than thrown.
     */
    private boolean checkResponse(String stringResponse) {
        boolean result = false;
        if (Utils.isEmpty(stringResponse)) {
            return result;
        } else {
            try {
                JSONObject root = new JSONObject(stringResponse);
                boolean auth = root.getBoolean("auth");
                if (auth == true) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
            return result;
        }
    }
    ;
    /**
     * Reads the entity stream one byte at a time and appends each byte as a single char. An
     * IOException stops reading and returns whatever text was collected up to then.
     */
    private String getContent(HttpResponse response) {
        StringBuffer output = new StringBuffer();

        try {
            InputStream inputStream = response.getEntity().getContent();
            int data;

            while ((data = inputStream.read()) != -1) {
                output.append((char) data);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return output.toString();
    }

    /**
     * Writes two CRLF-terminated lines, a JSON Content-Type header line followed by the data, then
     * flushes so the bytes reach the stream immediately.
     */
    public void addFormField(String data, DataOutputStream out) throws IOException {
        String LINE_FEED = "\r\n";
        out.writeBytes("Content-Type: application/json; charset=UTF-8" + LINE_FEED);
        out.writeBytes(data + LINE_FEED);
        out.flush();
    }

    /**
     * Joins the pairs as URL-encoded name=value entries separated by '&'. For example, [("a","b
     * c"),("d","e")] gives "a=b+c&d=e", and an empty list gives "".
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (org.apache.http.NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Reads the stream line by line with the platform default charset. readLine drops line
     * terminators, so a body "a\nb" comes back as "ab". An I/O error returns the text read so far,
     * and the reader is always closed.
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder sb =new StringBuilder();
        try {

            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Despite its name, this stores cookies: every Set-Cookie header of the response is parsed and
     * added to msCookieManager. It must be called after the response code is read, because the
     * headers are only available then.
     */
    private void getCookieManager(final HttpURLConnection conn) {
        final String COOKIES_HEADER = "Set-Cookie";
        Map<String, List<String>> headerFields = conn.getHeaderFields();
        List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);

        if (cookiesHeader != null)
        {
            for (String cookie : cookiesHeader)
            {
                // HttpCookie.parse can return several cookies for one header, but only the first
                // is kept; a null URI stores the cookie without binding it to a host.
                msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }
        }
    }

    /**
     * Sends every stored cookie as one Cookie header, joining each cookie's string form with ';'.
     * Nothing is added while the store is empty, and it must run before the connection is opened.
     */
    private void setCookieManager(final HttpURLConnection connection) {
        if (!Utils.isNull(msCookieManager)) {
            if (msCookieManager.getCookieStore().getCookies().size() > 0) {
                connection.setRequestProperty("Cookie",
                        TextUtils.join(";", msCookieManager.getCookieStore().getCookies()));
            }
        }
    }

    /**
     * Fetches the Digest challenge: sends an unauthenticated POST to /jsonrpc with 15-second
     * timeouts and parses realm and nonce from the reply headers. Returns null when the request
     * fails or the reply has no anweb-authenticate header. The connection is always closed
     * afterwards.
     */
    public DigestFieldAuth getDigestHeaderFields() {

        HttpURLConnection httpConnection = null;
        try {
            URL object = new URL("http://" + ipAddress + "/jsonrpc");

            httpConnection = (HttpURLConnection) object.openConnection();
            httpConnection.setReadTimeout(15000);
            httpConnection.setConnectTimeout(15000);
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.setRequestMethod("POST");

            httpConnection.setRequestProperty("Accept-Encoding","gzip, deflate");
            httpConnection.setRequestProperty("Accept", "application/json, text/plain, */*");
            httpConnection.setRequestProperty("Connection","Keep-Alive");

            // getHeaderFields implicitly connects and sends the request, so no explicit connect or
            // body write is needed here.
            Map<String, List<String>> headerFields = httpConnection.getHeaderFields();
            DigestFieldAuth fieldAuth = getDigestFieldAuth(headerFields);
            return fieldAuth;

        }  catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * One full login attempt. First it fetches a fresh challenge, then it POSTs a fixed JSON-RPC
     * read request carrying the computed Authorization header. It returns true only for HTTP 200
     * with result.status equal to 20. Non-200 replies, malformed JSON and network errors all give
     * false. On success, responseHeader and the cookie store keep the session for later calls.
     */
    public boolean authenticateWithDigest() {

        DigestFieldAuth digestFieldAuth =  getDigestHeaderFields();
        int returnCode = 0;
        HttpURLConnection httpConnection = null;

        if (!Utils.isNull(digestFieldAuth)){
            try {
                URL object = new URL("http://" + ipAddress + "/jsonrpc");
                httpConnection = (HttpURLConnection) object.openConnection();
                httpConnection.setReadTimeout(15000);
                httpConnection.setConnectTimeout(15000);
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.setRequestMethod("POST");

                httpConnection.setRequestProperty("Accept","application/json, text/plain, */*");
                httpConnection.setRequestProperty("Accept-Encoding","gzip, deflate");
                httpConnection.setRequestProperty("Connection" , "Keep-Alive");
                httpConnection.setRequestProperty("ContentType" , "application/json;charset=utf-8");

                // The credentials are copied into the challenge object because
                // encodeResponseHeaderField reads username and password from it, not from this
                // class.
                digestFieldAuth.setUsername(username);
                digestFieldAuth.setPassword(password);
                DigestFieldAuth newDigestFieldAuth = encodeResponseHeaderField(digestFieldAuth,"jsonrpc");
                // Stored in the shared field before the request is sent, so it is overwritten even
                // when this attempt later fails.
                responseHeader = buildDigestRequestHeader(newDigestFieldAuth, "jsonrpc");
                httpConnection.setRequestProperty("Authorization" , responseHeader);

                List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
                params.add(new BasicNameValuePair("id", "72"));
                params.add(new BasicNameValuePair("jsonrpc", "2.0"));
                params.add(new BasicNameValuePair("method", "read"));
                params.add(new BasicNameValuePair("params", "{ id=187 }"));

                // The body is written as raw JSON bytes; the params list built above is never
                // serialized into the request.
                String params_str = "{\"jsonrpc\":\"2.0\",\"method\":\"read\",\"params\":{\"id\":187},\"id\":72}";
                OutputStream os = httpConnection.getOutputStream();
                os.write(params_str.getBytes("UTF-8"));
                os.close();

                // getOutputStream has already opened the connection, so this connect call has no
                // further effect.
                httpConnection.connect();

                returnCode = httpConnection.getResponseCode();
                if (returnCode == 200) {

                    // Cookies are captured only on a 200 reply, before the body is read.
                    getCookieManager(httpConnection);

                    String s = readStream(httpConnection.getInputStream());
                    JSONObject root = null;
                    try {
                        root = new JSONObject(s);
                        JSONObject data = root.getJSONObject("result");
                        int code = data.getInt("status");

                        // Any status other than 20, including a missing "result" or "status" key
                        // that throws JSONException, ends the attempt with false.
                        if (code == 20) {
                            return true;
                        } else {
                            return false;
                        }

                    } catch (JSONException e) {
                        return false;
                    }

                } else {
                    Log.e(TAG, "YAAAXQ");
                }
            }  catch (MalformedURLException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
        }

        return false;
    }

    /**
     * Scans the header map for the key "anweb-authenticate" and builds a DigestFieldAuth from the
     * realm and nonce in its first value. Keys that Utils.isEmpty rejects are skipped;
     * HttpURLConnection stores the status line under a null key. Returns null if the header is
     * absent.
     */
    public DigestFieldAuth getDigestFieldAuth(Map<String, List<String>> headerFields) {

        if (headerFields != null) {
            Set<String> headerFieldsSet = headerFields.keySet();
            Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();

            while (hearerFieldsIter.hasNext()) {
                String headerFieldKey = hearerFieldsIter.next();

                if (!Utils.isEmpty(headerFieldKey)) {
                    List<String> headerFieldValue = headerFields.get(headerFieldKey);

                    // Matches the key exactly and case-sensitively.
                    if ( headerFieldKey.equals("anweb-authenticate") && !Utils.isEmpty(headerFieldValue)) {
                        // Assumes the value has at least three ", "-separated parts, with realm
                        // second and nonce third, each quoted. For example, Digest qop="auth",
                        // realm="R", nonce="N" splits into three parts; splitting realm="R" on
                        // quotes gives ["realm=", "R"], so index 1 yields R.
                        String[] arr = headerFieldValue.get(0).split(", ");

                        String[] s = arr[1].split("\"");
                        String realm = s[1];

                        s = arr[2].split("\"");
                        String nonce = s[1];

                        return  new DigestFieldAuth(realm, nonce);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Formats the Authorization value from fields set by encodeResponseHeaderField, for example
     * Digest username="u", realm="R", nonce="N", uri="/jsonrpc", response="…", qop=auth,
     * nc=00000001, cnonce="C". The uri, qop and nc written here must equal the values that were
     * hashed, or the server's recomputed response will not match.
     */
    public String buildDigestRequestHeader(DigestFieldAuth digestFieldAuth ,String req) {

            StringBuilder anwebAuthenticateStr = new StringBuilder();

            anwebAuthenticateStr.append("Digest username=").append("\"").append(digestFieldAuth.getUsername()).append("\"")
                    .append(", ").append("realm=").append("\"").append(digestFieldAuth.getRealm()).append("\"")
                    .append(", ").append("nonce=").append("\"").append(digestFieldAuth.getNonce()).append("\"")
                    .append(", ").append("uri=").append("\"").append("/").append(req).append("\"")
                    .append(", ").append("response=").append("\"").append(digestFieldAuth.getResponse()).append("\"")
                    .append(", ").append("qop=auth, ")
                    .append("nc=00000001, ")
                    .append("cnonce=").append("\"").append(digestFieldAuth.getCnonce()).append("\"");

        return anwebAuthenticateStr.toString();
    }

    /**
     * Computes the Digest response and writes it into the same object, which is also returned. HA1
     * hashes username:realm:password, HA2 hashes POST:/url, and the response hashes
     * HA1:nonce:00000001:cnonce:auth:HA2, each with Utils.md5. Because HA2 always uses POST, the
     * result only fits POST requests to that URL.
     */
    public DigestFieldAuth encodeResponseHeaderField(DigestFieldAuth digestFieldAuth, String url) {

        //------------------- Calculate HA1
        StringBuilder HA1Builder = new StringBuilder();
        HA1Builder.append(digestFieldAuth.getUsername()).append(":")
                .append(digestFieldAuth.getRealm()).append(":")
                .append(digestFieldAuth.getPassword());

        String HA1 = Utils.md5(HA1Builder.toString());
        // -------------------Calculate HA2 (only for auth)

        String HA2 = Utils.md5("POST" + ":" + "/" + url);

        // ----------------- Calculate response
        String cnonce = DigestScheme.createCnonce();

        // A new cnonce is generated on every call and stored so that buildDigestRequestHeader
        // sends the same value that was hashed.
        digestFieldAuth.setCnonce(cnonce);

        StringBuilder HA3Builder = new StringBuilder();
        // The fixed nonce count 00000001 and qop auth here must match the literals
        // buildDigestRequestHeader writes into the header.
        HA3Builder.append(HA1).append(":")
                .append(digestFieldAuth.getNonce()).append(":")
                .append("00000001").append(":")
                .append(cnonce).append(":")
                .append("auth").append(":")
                .append(HA2);

        String responseMd5 = Utils.md5(HA3Builder.toString());

        digestFieldAuth.setResponse(responseMd5);
        return digestFieldAuth;
    }

    /**
     * Same handshake as authenticateWithDigest, but the body is a JSON-RPC cmd call without a
     * top-level id. It also replaces responseHeader and stores cookies on success, and returns
     * true only for HTTP 200 with result.status equal to 20.
     */
    public boolean jsonrpcRequest() {

        DigestFieldAuth digestFieldAuth =  getDigestHeaderFields();
        int returnCode = 0;
        HttpURLConnection httpConnection = null;

        if (!Utils.isNull(digestFieldAuth)){
            try {
                URL object = new URL("http://" + ipAddress + "/jsonrpc");
                httpConnection = (HttpURLConnection) object.openConnection();
                httpConnection.setReadTimeout(15000);
                httpConnection.setConnectTimeout(15000);
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.setRequestMethod("POST");

                httpConnection.setRequestProperty("Accept","application/json, text/plain, */*");
                httpConnection.setRequestProperty("Accept-Encoding","gzip, deflate");
                httpConnection.setRequestProperty("Connection" , "Keep-Alive");
                httpConnection.setRequestProperty("ContentType" , "application/json;charset=utf-8");

                digestFieldAuth.setUsername(username);
                digestFieldAuth.setPassword(password);
                DigestFieldAuth newDigestFieldAuth = encodeResponseHeaderField(digestFieldAuth,"jsonrpc");
                responseHeader = buildDigestRequestHeader(newDigestFieldAuth, "jsonrpc");
                httpConnection.setRequestProperty("Authorization" , responseHeader);

                String params_str = "{\"jsonrpc\":\"2.0\",\"method\":\"cmd\",\"params\":{\"id\":12}}";
                OutputStream os = httpConnection.getOutputStream();
                os.write(params_str.getBytes("UTF-8"));
                os.close();

                httpConnection.connect();

                returnCode = httpConnection.getResponseCode();
                if (returnCode == 200) {

                    getCookieManager(httpConnection);

                    InputStream instr = httpConnection.getInputStream();
                    String s = readStream(instr);
                    if(!Utils.isNull(instr)) {

                        JSONObject root = null;
                        try {
                            root = new JSONObject(s);
                            JSONObject data = root.getJSONObject("result");
                            int code = data.getInt("status");

                            if (code == 20) {
                                return true;
                            } else {
                                return false;
                            }

                        } catch (JSONException e) {
                            return false;
                        }
                    }
                }
            }  catch (MalformedURLException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
        }

        return false;
    }

    /**
     * Downloads the configuration archive from /config_load with 60-second timeouts, sending
     * stored cookies. On 200 it stores any new cookies and hands the body stream to
     * DCCLog.createTarGz under macAddress. The finally block disconnects as soon as that call
     * returns, so createTarGz must read the stream fully before returning.
     */
    public boolean config_load(final String macAddress) {

        HttpURLConnection httpConnection = null;
        int returnCode = 0;

        try {
            URL url = new URL("http://" + ipAddress + "/config_load");
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setReadTimeout(60000);
            httpConnection.setConnectTimeout(60000);
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.setRequestMethod("GET");

            httpConnection.setRequestProperty("Accept-Encoding","gzip, deflate, sdch");
            httpConnection.setRequestProperty("Connection" , "Keep-Alive");
            httpConnection.setRequestProperty("ContentType" , "application/json;charset=utf-8");
            // Cookies are attached before getResponseCode, which sends the request.
            setCookieManager(httpConnection);
            returnCode = httpConnection.getResponseCode();

            if (returnCode == 200) {

                getCookieManager(httpConnection);
                InputStream instr = httpConnection.getInputStream();

                if (!Utils.isNull(instr)) {
                    Log.e(TAG, "Get Config file and save it to .tar.gz");
                    DCCLog.appendLog("get config file mac address " + macAddress);
                    DCCLog.createTarGz(macAddress, instr);
                    return true;
                }

            } else {
                // A non-200 reply returns false immediately; exceptions fall through to the final
                // false.
                return false;
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        return false;
    }

    /**
     * Uploads config_<mac>.tar.gz from the DCC folder on external storage to /config_restore as a
     * multipart form field named "file", sending cookies but no Authorization header. It returns
     * true only on HTTP 200.
     */
    public boolean config_restore(String macAddress) {

        DCCLog.appendLog("sendFileToDevice");

        try {
            // Colons are stripped so the name matches the archive saved earlier: "AA:BB:CC"
            // becomes config_AABBCC.tar.gz.
            macAddress = macAddress.replaceAll(":","");
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCC/config_" + macAddress + ".tar.gz");
            HttpEntity httpEntity = null;
            MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
            multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            FileBody file1 = new FileBody(file);
            multipartEntity.addPart("file", file1);
            httpEntity = multipartEntity.build();

            int returnCode = 0;
            HttpURLConnection httpConnection = null;

            try {
                URL url = new URL("http://" + ipAddress + "/config_restore");
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setReadTimeout(60000);
                httpConnection.setConnectTimeout(60000);
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.setRequestMethod("POST");

                httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                httpConnection.setRequestProperty("Connection" , "Keep-Alive");
                // Length and Content-Type, which carries the multipart boundary, are copied from
                // the built entity so the headers describe exactly the body written below.
                httpConnection.addRequestProperty("Content-length", httpEntity.getContentLength()+"");
                httpConnection.addRequestProperty(httpEntity.getContentType().getName(), httpEntity.getContentType().getValue());

                setCookieManager(httpConnection);

                OutputStream os = httpConnection.getOutputStream();
                // The entity streams the file contents into the request body; sending happens when
                // the response code is requested.
                httpEntity.writeTo(httpConnection.getOutputStream());
                os.close();

                httpConnection.connect();

                returnCode = httpConnection.getResponseCode();

                if (returnCode == 200) {
                    return true;
                } else {
                    return false;
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }

        } catch (Exception e) {
            // Catches failures outside the inner try, such as building the multipart entity, and
            // logs them through DCCLog before returning false.
            DCCLog.appendLog("sendRequest Exception 268");
        }

        return false;
    }

    /**
     * Sends an arbitrary JSON-RPC request string, UTF-8 encoded, with the Authorization value from
     * the last login reused unchanged, so the same nonce, cnonce and response are resent. Returns
     * true for HTTP 200 with result.status equal to 20. JSON errors and other statuses give false.
     */
    public boolean jsonRpcRequestWithAuthorisation(String request) {

        HttpURLConnection httpConnection = null;

        try {

            URL url = new URL("http://" + ipAddress + "/jsonrpc");
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setReadTimeout(15000);
            httpConnection.setConnectTimeout(15000);
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.setRequestMethod("POST");

            httpConnection.setRequestProperty("Accept", "application/json, text/plain, */*");
            httpConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            httpConnection.setRequestProperty("Connection", "Keep-Alive");
            httpConnection.setRequestProperty("ContentType", "application/json;charset=utf-8");
            // No header is rebuilt here; a prior authenticateWithDigest or jsonrpcRequest must
            // have set responseHeader.
            httpConnection.setRequestProperty("Authorization", responseHeader);

            OutputStream os = httpConnection.getOutputStream();
            os.write(request.getBytes("UTF-8"));
            os.close();

            httpConnection.connect();

            if (httpConnection.getResponseCode() == 200) {

                getCookieManager(httpConnection);
                InputStream instr = httpConnection.getInputStream();
                String s = readStream(instr);

                if (!Utils.isNull(instr)) {
                    try {
                        JSONObject root = new JSONObject(s);
                        JSONObject data = root.getJSONObject("result");
                        int code = data.getInt("status");

                        if (code == 20) {
                            return true;
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // a timeout is treated as success
            return true;
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        // Reached for non-200 replies, a status other than 20, swallowed JSON errors and logged
        // I/O failures.
        return false;
    }
}
