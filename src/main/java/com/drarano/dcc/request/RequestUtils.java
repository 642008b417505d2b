/*
 * Talks HTTP to a device at a given IP address through two separate login flows. One flow logs
 * into index.cgi with the password. It keeps the session_num cookie as token and that cookie's
 * character-code sum as uslessToken, then uses both to run commands, fetch the config archive,
 * reboot, and upload the archive back as multipart. The other flow fetches uid and challenge as
 * JSON from authentication.cgi, posts an HMAC-MD5 digest, then sends the uid cookie with XML and
 * form posts to hedwig.cgi, pigwidgeon.cgi and getcfg.php. All state lives in instance fields, so
 * each flow's login call must run on the same object before its later calls; separate digest
 * helpers build a Digest header for /jsonrpc from a parsed challenge.
 */
package com.drarano.dcc.request;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.drarano.dcc.master.fragment.http.data.DigestFieldAuth;
import com.drarano.dcc.utils.DCCLog;
import com.drarano.dcc.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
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
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtils {

    /**
     * Key looked up in the map from getHeaderFields to find the cookies the device sets at login.
     */
    static final String COOKIES_HEADER = "Set-Cookie";
    private String username;
    private String password;
    private String ipAddress;
    /**
     * Value of the session_num cookie found by autenticationRequest; it is sent back as the
     * "session_num=" cookie on every later index.cgi call, and stays null until that login
     * succeeds.
     */
    private String token;
    /**
     * Decimal sum of the character codes of token, set together with it and passed as the tokenget
     * query parameter; if no login ran, string concatenation puts the text "null" into those URLs.
     */
    private String uslessToken;
    /**
     * Names the config archive; sendFileToDevice overwrites it with the colons removed, so later
     * calls on the same object see the stripped form.
     */
    private String mac;
    /**
     * Filled from the authentication.cgi JSON and sent as the "uid=" cookie on the
     * authentication.cgi, hedwig.cgi, pigwidgeon.cgi and getcfg.php posts.
     */
    private String uid;
    /**
     * Read together with uid and appended to username to form the HMAC input in
     * authenticateWithDigestChinese.
     */
    private String challenge;

    public static final String TAG = "RequestUtils";

    /**
     * Leaves username, password and mac null, so this instance cannot log in by itself and suits
     * only calls that read none of them.
     */
    public RequestUtils(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Only the authentication.cgi flow reads username; the index.cgi login always sends the fixed
     * name admin.
     */
    public RequestUtils(String ipAddres, String username, String password, String mac) {
        this.ipAddress = ipAddres;
        this.username = username;
        this.password = password;
        this.mac = mac;
    }

    /**
     * Username stays null here, which works for the index.cgi flow but not for
     * authenticateWithDigestChinese, whose form body needs a non-null id.
     */
    public RequestUtils(String ipAddres, String password, String mac) {
        this.ipAddress = ipAddres;
        this.password = password;
        this.mac = mac;
    }

    /**
     * This method is responsible for startting all HTTP requests
     */
    public boolean executeRequests() {
        boolean success = true;
        // Login must come first because it sets token and uslessToken, which both following URLs
        // and cookies depend on; each step runs only if the one before returned true, and the
        // first false is returned.
        success = autenticationRequest();
        if(success) {
            String url = "http://" + ipAddress + "/index.cgi?res_cmd=12&res_cmd_type=bl&rq=y&v2=y&proxy=y&tokenget=" + uslessToken;
            // Sends the res_cmd=12 command; its body is not kept, and only success matters before
            // the config is fetched.
            success = sendRequest(url, false);
            if(success) {
                url = "http://" + ipAddress + "/index.cgi?v2_action=givemeconfig&proxy=y&tokenget=" + uslessToken;
                // withParameters=true makes sendRequest hand the response stream on to be saved
                // under the mac-based name.
                success = sendRequest(url, true);
            }
        }
        return success;
    }

    /**
     * This method is responsible to do the GET request to index.cgi , also get the cookies
     * and get the session id from cookies.
     *
     */
    public boolean autenticationRequest() {
        DCCLog.appendLog("autenticationRequest");

        // Uri.encode percent-encodes the password so characters such as & or = cannot break the
        // query; the login name is always admin.
        String url = "http://" + ipAddress + "/index.cgi?update_login=admin&" +
                "update_password=" + Uri.encode(password) + "&" +
                "check_auth=y";
        URL obj = null;
        HttpURLConnection connection;
        try {
            obj = new URL(url);
            connection = (HttpURLConnection) obj.openConnection();
            // header
            try {
                connection.setRequestMethod("GET");
            } catch (ProtocolException e) {
                DCCLog.appendLog("autenticationRequest IOException 151");
                return false;
            }
            // A fresh cookie store is made on each call, so cookies from an earlier login never
            // mix into the token lookup.
            CookieManager msCookieManager = new CookieManager();

            // get cookies
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            // getHeaderFields sends the request and waits for the reply, so the login actually
            // happens here; the body is never read and the status code is not checked.
            List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);
            if (cookiesHeader != null) {
                for (String cookie : cookiesHeader) {
                    // Each Set-Cookie value is parsed and only its first cookie is kept; adding
                    // with a null URI stores it without tying it to a URI.
                    msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                }
            }
            // extract the token from cookies
            List<HttpCookie> cookies = msCookieManager.getCookieStore().getCookies();
            // Null when no session_num cookie came back.
            token = getSessionNumFromCookies(cookies);

            // A null token makes decodeToken throw NullPointerException, which the generic catch
            // below turns into false, so true here means a session_num cookie was received.
            uslessToken = decodeToken(token);

        } catch (MalformedURLException e) {
            return false;
        } catch (IOException e) {
            DCCLog.appendLog("autenticationRequest IOException 151");
            Log.e(TAG, "Exception " + 151);
            return false;
        }catch (Exception e) {
            DCCLog.appendLog("autenticationRequest Exception 156");
            Log.e(TAG, "Exception " + 154);
            return false;
        }

        return true;
    }

    /**
     * This method will return the session id from SET-COOKIE
     *
     * @param cookies
     * @return
     */
    public String getSessionNumFromCookies(List<HttpCookie> cookies) {
        // Linear search by exact, case-sensitive name; the first match wins, and null means no
        // match.
        String sessionNum = null;
        for (HttpCookie c : cookies) {
            if (c.getName().equals("session_num")) {
                sessionNum = c.getValue();
                break;
            }
        }
        return sessionNum;
    }

    /**
     * This method will return the uid from SET-COOKIE
     *
     * @param cookies
     * @return
     */
    public String getUIDFromCookies(List<HttpCookie> cookies) {
        // Same search as getSessionNumFromCookies, but for the cookie named uid; returns null if
        // it is absent.
        String sessionNum = null;
        for (HttpCookie c : cookies) {
            if (c.getName().equals("uid")) {
                sessionNum = c.getValue();
                break;
            }
        }
        return sessionNum;
    }

    /**
     * Decode the token (sum of its character codes)
     *
     * @param token
     * @return
     */
    public String decodeToken(String token) {
        // Adds each char's UTF-16 code as an int. For example, "ab" gives 97 + 98 = 195, returned
        // as "195"; an empty token gives "0", and a null token throws NullPointerException.
        int decodeTokenValue = 0;

        for (int i = 0; i < token.length(); i++) {
            decodeTokenValue += token.charAt(i);
        }
        return "" + decodeTokenValue;
    }

    /**
     * Sends a GET request with the session cookie; when withParameters is set,
     * the response is saved as the device's config .tar.gz.
     */
    public boolean sendRequest(String url, boolean withParameters) {
        DCCLog.appendLog("request " + url);
        URL obj;
        HttpURLConnection connection;
        try {
            obj = new URL(url);
            connection = (HttpURLConnection) obj.openConnection();
            try {
                connection.setRequestMethod("GET");
                // Because the request names its own Accept-Encoding, the stream from
                // getInputStream is not unpacked automatically, so a gzip body reaches createTarGz
                // as it was sent.
                connection.setRequestProperty("Accept-Encoding",
                        "gzip, deflate");
                connection.setRequestProperty("X-Csrf-Token", "token");
                // The session cookie from autenticationRequest is what authorises the call; the
                // X-Csrf-Token header is a fixed literal.
                connection.setRequestProperty("Cookie", "session_num=" + token);

                // getInputStream sends the request and throws IOException for error status codes,
                // which the inner catch turns into false.
                InputStream response = connection.getInputStream();
                if (!Utils.isNull(response)) {
                    // Only the config request keeps the body; for other calls the stream is left
                    // unread and true is still returned.
                    if (withParameters) {

                        Log.e(TAG, "Get Config file and save it to .tar.gz");
                        DCCLog.appendLog("get config file mac address " + mac);
                        DCCLog.createTarGz(mac, response);
                    }
                } else {
                    Log.e(TAG, "The response is empty");
                    DCCLog.appendLog("The response is empty");
                }
                // True only means a response stream was obtained; the empty-response branch above
                // also ends here with true.
                return true;
            } catch (Exception e) {
                DCCLog.appendLog("sendRequest Exception 212");
                Log.e(TAG, "Exception " + 203);
                return false;
            }

        } catch (MalformedURLException e) {
            // The outer catches handle failures from new URL and openConnection, before any
            // request is sent.
            return false;
        } catch (IOException e) {
            DCCLog.appendLog("sendRequest Exception 217");
            Log.e(TAG, "IOException " + 212);
           return false;
        } catch (Exception e) {
            DCCLog.appendLog("sendRequest Exception 221");
            Log.e(TAG, "Exception " + 215);
            return false;
        }
    }

    /**
     * Uploads the saved config .tar.gz back to the device.
     */
    public boolean sendFileToDevice() {
        boolean success = true;
        DCCLog.appendLog("sendFileToDevice");
        try {
            // For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", giving
            // config_AABBCCDDEEFF.tar.gz in the DCC folder of external storage; a null mac throws
            // here and the catch returns false.
            mac = mac.replaceAll(":", "");
            File uploadFile1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCC/config_" + mac + ".tar.gz");
            // Reuses uslessToken from the last autenticationRequest on this object; multipost adds
            // the matching session cookie.
            String urlServer = "http://" + ipAddress + "/index.cgi?proxy=y&tokenget=" + uslessToken ;
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            // The file goes as one multipart part named file_config; the builder picks the
            // boundary, which multipost copies into the Content-Type header.
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntityBuilder.addPart("file_config", new FileBody(uploadFile1));
            HttpEntity httpEntity = multipartEntityBuilder.build();
            success = multipost(urlServer, httpEntity);
        } catch (Exception e) {
            // Any failure, such as a missing mac or an error building the entity, becomes false.
            success = false;
            DCCLog.appendLog("sendRequest Exception 268");
        }
        return success;
    }

    private boolean multipost(String urlString, HttpEntity reqEntity) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts are each one minute: 1 * 60 * 1000 = 60000 ms.
            conn.setReadTimeout(1 * 60 * 1000);
            conn.setConnectTimeout(1 * 60 * 1000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Cookie", "session_num=" + token);
            // Length and content type, including the multipart boundary, come from the entity
            // itself, so the headers match the body that gets written.
            conn.addRequestProperty("Content-length", reqEntity.getContentLength()+"");
            conn.addRequestProperty(reqEntity.getContentType().getName(), reqEntity.getContentType().getValue());

            OutputStream os = conn.getOutputStream();
            // getOutputStream opens the connection itself, so the body is written at this point
            // and the later connect() has no further effect.
            reqEntity.writeTo(conn.getOutputStream());
            os.close();
            conn.connect();

            // Only status 200 counts; any other code, or any exception including one while writing
            // the body, gives false.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                return false;
            }

        }catch (Exception e) {
            DCCLog.appendLog("multipost Exception 353");
          return false;
        }
    }

    /**
     * Read the server's Response
     *
     * @param in
     * @return
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder response = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";

            // readLine drops line endings, so "a\nb" comes back as "ab"; bytes are decoded with
            // the platform default charset.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "readStram 363");
        } finally {
            // Closing the reader also closes the stream it wraps.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

    /**
     * Reads the body of a request that asked for "gzip, deflate" itself, which turns off the
     * automatic unpacking, so a gzip-compressed body is unpacked here.
     */
    private static String readResponse(HttpURLConnection client) throws IOException {
        InputStream in = client.getInputStream();
        // getContentEncoding is null when the header is absent, and equalsIgnoreCase then returns
        // false, so the stream is read unchanged; deflate bodies are not unpacked here.
        if ("gzip".equalsIgnoreCase(client.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        return readStream(in);
    }

    /**
     * Reboot the drivice
     */
    public boolean rebootRequest() {
        DCCLog.appendLog("rebootRequest");
        URL obj;
        HttpURLConnection connection;
        try {
            // Needs token and uslessToken from a prior autenticationRequest on this object;
            // res_cmd=6 is sent as a GET, like the commands in executeRequests.
            obj = new URL(
                    "http://" + ipAddress + "/" + "index.cgi?res_cmd=6&res_cmd_type=nbl&rq=y&v2=y&proxy=y&tokenget=" + uslessToken);
            connection = (HttpURLConnection) obj.openConnection();
            try {
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept-Encoding",
                        "gzip, deflate");
                connection.setRequestProperty("X-Csrf-Token", "token");
                connection.setRequestProperty("Cookie", "session_num=" + token);

                // Returning from getInputStream means a success status arrived, and the body is
                // never read; an error status surfaces as an IOException, which is logged with its
                // message and gives false.
                InputStream response = connection.getInputStream();
                if (!Utils.isNull(response)) {
                    Log.e(TAG, "The response is not empty");
                    DCCLog.appendLog("The response is not empty");
                } else {
                    Log.e(TAG, "The response is empty");
                    DCCLog.appendLog("The response is empty");
                }
                return true;
            } catch (ProtocolException e) {
                DCCLog.appendLog("ProtocolException 418");
                Log.e(TAG, "ProtocolException " + 409);
                return false;
            }

        } catch (MalformedURLException e) {
            return false;
        } catch (IOException e) {
            Log.e(TAG, "IOException " + 409 + " " + e.getMessage());
            DCCLog.appendLog("IOException " + 409 + " " + e.getMessage());
            return false;
        } catch (Exception e) {
            DCCLog.appendLog("IOException " + 427 + " ");
            Log.e(TAG, "Exception " + 416);
            return false;
        }
    }

    /**
     * Builds a URL-encoded form body from the given pairs.
     *
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // Pairs are joined with & in list order, with each name and value encoded as UTF-8 form
        // text. For example, id=admin plus a password "A B&C" gives "id=admin&password=A+B%26C".
        // An empty list gives "", and a null name or value makes URLEncoder.encode throw
        // NullPointerException.
        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Extracts realm and nonce from the anweb-authenticate header.
     *
     * @param headerFields
     * @return
     */
    public DigestFieldAuth getDigestFieldAuth(Map<String, List<String>> headerFields) {
        if (headerFields == null) {
            return null;
        }
        Set<String> headerFieldsSet = headerFields.keySet();
        Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();

        String realm = null;
        String nonce = null;
        // Walks the keys until the exact, case-sensitive key anweb-authenticate is found, skipping
        // keys that Utils.isEmpty rejects.
        while (headerFields != null && hearerFieldsIter.hasNext()) {
            String headerFieldKey = hearerFieldsIter.next();
            if (Utils.isEmpty(headerFieldKey)) {
                continue;
            }
            List<String> headerFieldValue = headerFields.get(headerFieldKey);
            if (headerFieldKey.equals("anweb-authenticate") && !Utils.isEmpty(headerFieldValue)) {
                // Only the first value is used; it is split on ", " with realm expected at index 1
                // and nonce at index 2. For example, Digest qop="auth", realm="R1", nonce="N1"
                // gives arr[1] = realm="R1", which splits on quotes into [realm=, R1], so realm is
                // R1 and nonce likewise N1.
                String[] arr = headerFieldValue.get(0).split(", ");
                String[] s1 = arr[1].split("\"");
                realm = s1[1];

                String[] s2 = arr[2].split("\"");
                nonce = s2[1];
                // Parts in another order yield the wrong fields, and fewer than three parts or an
                // unquoted value throw ArrayIndexOutOfBoundsException out of this method; with no
                // matching header the result is null.
                return new DigestFieldAuth(realm, nonce);
            }
        }
        return null;
    }

    /**
     * anweb-authenticate: Digest username="admin",realm="302DW",nonce="d812c3cca02a806f1f2acdb46fa55537",uri="/jsonrpc",response="4d14496980f8ad7d5489bd177de98bc6",qop=auth,nc=00000001,cnonce="a4307a3bdbd0a3bb"
     *
     * @param digestFieldAuth
     * @return
     */
    public String buildDigestRequestHeader(DigestFieldAuth digestFieldAuth) {
        // Expects username, realm, nonce, response and cnonce to be set already, so
        // encodeResponseHeaderField must run first. The uri, qop and nc written here must equal
        // the ones hashed there, or the server's response check fails. The output looks like
        // Digest username="u", realm="r", nonce="n", uri="/jsonrpc", response="h", qop=auth,
        // nc=00000001, cnonce="c".
        StringBuilder anwebAuthenticateStr = new StringBuilder();
        anwebAuthenticateStr.append("Digest ")
                .append("username=")
                .append("\"")
                .append(digestFieldAuth.getUsername())
                .append("\"")
                .append(", ")
                .append("realm=")
                .append("\"")
                .append(digestFieldAuth.getRealm())
                .append("\"")
                .append(", ")
                .append("nonce=")
                .append("\"")
                .append(digestFieldAuth.getNonce())
                .append("\"")
                .append(", ")
                .append("uri=")
                .append("\"")
                .append("/jsonrpc")
                .append("\"")
                .append(", ")
                .append("response=")
                .append("\"")
                .append(digestFieldAuth.getResponse())
                .append("\"")
                .append(", ")
                .append("qop=auth, ")
                .append("nc=00000001, ")
                .append("cnonce=")
                .append("\"")
                .append(digestFieldAuth.getCnonce())
                .append("\"");
        return anwebAuthenticateStr.toString();
    }

    /**
     * HA1 = MD5(username:realm:password)
     * HA2 = MD5(method:digestURI)
     * responce = MD5(HA1:nonce:nonceCount:ccnonce:qop:HA2)
     *
     * @param digestFieldAuth
     * @return
     */
    public DigestFieldAuth encodeResponseHeaderField(DigestFieldAuth digestFieldAuth) {
        StringBuilder HA1Builder = new StringBuilder();
        HA1Builder.append(digestFieldAuth.getUsername())
                .append(":")
                .append(digestFieldAuth.getRealm())
                .append(":")
                .append(digestFieldAuth.getPassword());
        // Hashes the colon-joined credentials, for example "admin:R1:pw", with Utils.md5.
        String HA1 = Utils.md5(HA1Builder.toString());

        StringBuilder HA2Builder = new StringBuilder();
        // The method is fixed to POST and the URI to /jsonrpc, so the result is valid only for a
        // POST to that path.
        HA2Builder.append("POST")
                .append(":")
                .append("/jsonrpc");
        String HA2 = Utils.md5(HA2Builder.toString());

        // DigestScheme.createCnonce makes a new random client nonce on each call; it is stored on
        // the object so the header built later carries the same value that was hashed.
        String cnonce = DigestScheme.createCnonce();
        digestFieldAuth.setCnonce(cnonce);
        StringBuilder HA3Builder = new StringBuilder();
        // Joins HA1, nonce, nonce count 00000001, cnonce, qop auth and HA2 with colons in exactly
        // this order to form the final digest input.
        HA3Builder.append(HA1)
                .append(":")
                .append(digestFieldAuth.getNonce())
                .append(":")
                .append("00000001")
                .append(":")
                .append(cnonce)
                .append(":")
                .append("auth")
                .append(":")
                .append(HA2);
        // The given object is changed in place and the same object is returned.
        digestFieldAuth.setResponse(Utils.md5(HA3Builder.toString()));

        return digestFieldAuth;
    }

    /**
     * This method is responsible to do the GET request to authentication.cgi
     * and read the uid and challenge from the JSON response.
     *
     */
    public boolean autenticationRequestChinese() {
        long timeStamp = System.currentTimeMillis();
        // The current time as the dummy parameter makes every URL different, so no cached reply to
        // an earlier request can be reused.
        String url = "http://" + ipAddress + "/authentication.cgi?captcha=&dummy=" + timeStamp;
        URL obj = null;
        HttpURLConnection connection;
        try {
            obj = new URL(url);
            connection = (HttpURLConnection) obj.openConnection();
            // header
            try {
                connection.setRequestMethod("GET");
                // Sets 15-second limits for both connecting and reading.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } catch (ProtocolException e) {
                DCCLog.appendLog("autenticationRequest IOException 151");
                return false;
            }

            // getResponseCode sends the request; any status other than 200 ends with false before
            // the body is read.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return false;
            }

            String res = readStream(connection.getInputStream());

            // An empty body skips parsing and still returns true, leaving uid and challenge as
            // they were.
            if (!Utils.isEmpty(res)) {
                // A body that is not JSON makes this constructor throw JSONException, which the
                // generic catch below turns into false; a missing uid or challenge key fails in
                // the inner catch instead.
                JSONObject jsonObject = new JSONObject(res);
                try {
                    uid = jsonObject.getString("uid");
                    challenge = jsonObject.getString("challenge");
                } catch (JSONException e) {
                    return false;
                }
            }
        } catch (MalformedURLException e) {
            return false;
        } catch (IOException e) {
            DCCLog.appendLog("autenticationRequest IOException 151");
            Log.e(TAG, "Exception " + 151);
            return false;
        } catch (Exception e) {
            DCCLog.appendLog("autenticationRequest Exception 156");
            Log.e(TAG, "Exception " + 154);
            return false;
        }

        return true;
    }

    /**
     * This method is responsible to do the AUTHENTICATION POST request.
     *
     * @return
     */
    public boolean authenticateWithDigestChinese() {
        HttpURLConnection client = null;
        try
        {
            URL url = new URL("http://" + ipAddress + "/authentication.cgi");
            client = (HttpURLConnection) url.openConnection();
            client.setReadTimeout(15000);
            client.setConnectTimeout(15000);
            client.setDoInput(true);
            client.setDoOutput(true);
            client.setRequestMethod("POST");
            client.setRequestProperty("Accept-Encoding", "gzip, deflate");
            client.setRequestProperty("Connection", "Keep-Alive");
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Relies on uid and challenge from autenticationRequestChinese on the same object;
            // without them, the cookie and the HMAC input contain the text "null".
            client.setRequestProperty("Cookie", "uid="+uid);
            // For example, username admin and challenge X1 give mix "adminX1";
            // Utils.stringToHMACMD5 hashes it with the password, and the result is uppercased
            // before sending.
            String mix = username + challenge;
            String digest = Utils.stringToHMACMD5(mix, password);
            String DIGEST = digest.toUpperCase();

            // body of the request
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The form body becomes id=username&password=uppercased digest, so username must be
            // non-null or getQuery throws.
            params.add(new BasicNameValuePair("id", username));
            params.add(new BasicNameValuePair("password", DIGEST));

            // The writer is flushed and closed before connect(), so the whole body has been sent
            // before the status is read.
            OutputStream os = client.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(params));
            writer.flush();
            writer.close();
            os.close();
            // read the response
            client.connect();
            // Success requires status 200 and a JSON body whose status field equals "ok"; a
            // non-JSON body only prints a stack trace, is logged, and gives false.
            if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String response = readResponse(client);
                boolean isJSON = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String isOk = jsonObject.getString("status");
                    if (!Utils.isEmpty(isOk)) {
                        isJSON = isOk.equals("ok");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isJSON) {
                    return true;
                }

                Log.e(TAG, "RESPONSE " + response);
                return false;
            } else {
                Log.e(TAG, "YAAAXQ");
                return false;
            }
        }
        catch (MalformedURLException error) {
            Log.e(TAG, error.getMessage(), error);
            return false;
        } catch (IOException error) {
            Log.e(TAG, error.getMessage(), error);
            return false;
        } finally {
            if (client != null) // Make sure the connection is not null.
                client.disconnect();
        }
    }

    /**
     * This method sends an XML request to hedwig.cgi
     * @param xmlBody
     * @return
     */
    public String setupRequest(String xmlBody) {
        HttpURLConnection client = null;
        try {
            URL url = new URL("http://" + ipAddress + "/hedwig.cgi");
            client = (HttpURLConnection) url.openConnection();
            client.setReadTimeout(15000);
            client.setConnectTimeout(15000);
            client.setDoInput(true);
            client.setDoOutput(true);
            client.setRequestMethod("POST");
            client.setRequestProperty("Accept-Encoding", "gzip, deflate");
            client.setRequestProperty("Connection", "Keep-Alive");
            client.setRequestProperty("Content-Type", "text/xml");
            // Uses the uid read by autenticationRequestChinese as the only credential on this
            // post.
            client.setRequestProperty("Cookie", "uid=" + uid);

            OutputStream os = client.getOutputStream();
            // getBytes() with no argument encodes the XML in the platform default charset, and the
            // Content-Type names no charset.
            os.write(xmlBody.getBytes());
            os.flush();
            os.close();

            // read the response
            client.connect();

            if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Returns the body, gunzipped if the device compressed it; null stands for every
                // failure (non-200 status, malformed URL or I/O error), so callers must check for
                // it.
                String response = readResponse(client);
                return response;
            } else {
                Log.e(TAG, "YAAAXQ");
                return null;
            }
        }
        catch (MalformedURLException error) {
            Log.e(TAG, error.getMessage(), error);
            return null;
        } catch (IOException error) {
            Log.e(TAG, error.getMessage(), error);
            return null;
        } finally {
            if (client != null) // Make sure the connection is not null.
                client.disconnect();
        }
    }

    /**
     * This method sends the ACTIONS request to pigwidgeon.cgi; the response is read but not returned
     * @param actionsStr
     * @return
     */
    public String actionsRequest(String actionsStr) {
        HttpURLConnection client = null;
        try
        {
            URL url = new URL("http://" + ipAddress + "/pigwidgeon.cgi");
            client = (HttpURLConnection) url.openConnection();
            client.setReadTimeout(15000);
            client.setConnectTimeout(15000);
            client.setDoInput(true);
            client.setDoOutput(true);
            client.setRequestMethod("POST");
            client.setRequestProperty("Accept-Encoding", "gzip, deflate");
            client.setRequestProperty("Connection", "Keep-Alive");
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            client.setRequestProperty("Cookie", "uid=" + uid);
            // body of the request
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The whole actions string goes in one form field named ACTIONS, URL-encoded by
            // getQuery.
            params.add(new BasicNameValuePair("ACTIONS", actionsStr));

            OutputStream os = client.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(params));
            writer.flush();
            writer.close();
            os.close();
            // read the response
            client.connect();
            if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
               // On 200 the body is read through readStream, without gzip handling, and then
               // dropped.
               readStream(client.getInputStream());
            }
            // The result is null on every path, so callers cannot tell success from failure by the
            // return value.
            return null;
        }
        catch (MalformedURLException error) {
            Log.e(TAG, error.getMessage(), error);
            return null;
        } catch (IOException error) {
            Log.e(TAG, error.getMessage(), error);
            return null;
        } finally {
            if (client != null) // Make sure the connection is not null.
                client.disconnect();
        }
    }

    /**
     * This method sends the SERVICES request to getcfg.php and returns the response
     * @param servicesStr
     * @return
     */
    public String getConfigXml(String servicesStr) {
        HttpURLConnection client = null;
        try
        {
            URL url = new URL("http://" + ipAddress + "/getcfg.php");
            client = (HttpURLConnection) url.openConnection();
            client.setReadTimeout(15000);
            client.setConnectTimeout(15000);
            client.setDoInput(true);
            client.setDoOutput(true);
            client.setRequestMethod("POST");
            client.setRequestProperty("Accept-Encoding", "gzip, deflate");
            client.setRequestProperty("Connection", "Keep-Alive");
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            client.setRequestProperty("Cookie", "uid=" + uid);
            // body of the request
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The services string is sent as the single form field SERVICES with the uid cookie,
            // the same way actionsRequest sends its field.
            params.add(new BasicNameValuePair("SERVICES", servicesStr));
            OutputStream os = client.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(params));
            writer.flush();
            writer.close();
            os.close();
            // read the response
            client.connect();
            if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // On 200 returns the body read through readResponse; otherwise null, as in
                // setupRequest.
                String response = readResponse(client);
                return response;
            } else {
                return null;
            }
        }
        catch (MalformedURLException error) {
            Log.e(TAG, error.getMessage(), error);
            return null;
        } catch (IOException error) {
            Log.e(TAG, error.getMessage(), error);
            return null;
        } finally {
            if (client != null) // Make sure the connection is not null.
                client.disconnect();
        }
    }
}
