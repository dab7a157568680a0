/*
 * Builds and posts a sign-up request for a new account from the login and password held in user
 * settings, then keeps the outcome for the caller to read. The constructor reads the credentials,
 * derives a hex digest from them and fixes the target host and path, so all of these are set
 * before run is called. run assembles the JSON body, hands it to the inherited post, and maps the
 * response or failure onto callResult and errorMessage. getAPIResult, getErrorMessage and
 * getCreateUbaAccountData only return what run leaves behind, so they are read after run has
 * finished.
 */
package com.rallerex.vyprvpn.app.service.apicalls;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.MobileAppTrackerManager;
import com.rallerex.vyprvpn.app.common.log.Logger;
import com.rallerex.vyprvpn.app.service.apicalls.pojo.CreateUbaAccountPOJO;
import com.rallerex.vyprvpn.app.service.data.UriConverter;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiIOException;
import com.rallerex.vyprvpn.app.service.data.httpclient.ApiUnexpectedStatusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call used to create a new VyprVPN user account via the VyprVPN API.
 */
public class CreateUbaAccountAPICall extends GFApiCall {
    protected final static String TAG = CreateUbaAccountAPICall.class.getSimpleName();

    private ApiResult callResult;
    private String errorMessage;
    private JSONObject responseJSONObject;
    private String hmac;

    private static final String JSON_USERNAME_KEY = "username";
    private static final String JSON_PASSWORD_KEY = "password";
    private static final String JSON_HMAC_KEY = "hmac";
    private static  final String JSON_HASMAT_KEY = "hasmat";

    public CreateUbaAccountAPICall(ApiProviderInteface apiProvider) {
        super(apiProvider);

        this.username = mUserSettingsWrapper.getLogin();
        this.password = mUserSettingsWrapper.getPassword();
        // The digest is computed once here from the stored credentials, so later changes to
        // settings do not reach this call; it is null if hashing fails.
        this.hmac = generateCreateAccountApiHMAC(username, password);
        this.hostname = UriConverter.getInstance().convertUri("api.vendor.example");
        mUserSettingsWrapper.setCurrentApiHostName(hostname);
        this.path = "/vyprvpn/accounts/new";
    }

    public ApiResult getAPIResult(){
        return callResult;
    }

    @Override
    public void run() {
        try {

            JSONObject jsonToPost = new JSONObject();
            try {
                jsonToPost.put(JSON_USERNAME_KEY, username);
                jsonToPost.put(JSON_PASSWORD_KEY, password);
                jsonToPost.put(JSON_HMAC_KEY, hmac);

                // The extra flag is added only when the tracker manager reports tracking as
                // allowed; otherwise the key is absent from the body.
                if(!MobileAppTrackerManager.isNotAllowed()) {
                    jsonToPost.put(JSON_HASMAT_KEY, true);
                }
            } catch (JSONException e) {
                throw new ApiIOException(e);
            }

            // Host and path are joined and given an https scheme, then stored with the body on
            // this object so both travel with it into post.
            String apiURI = getRequestUrlHTTPS(hostname + path);
            setApiUrl(apiURI);
            setJsonToPost(jsonToPost);
            String jsonStringResponse = post();

            if(jsonStringResponse != null)
            {
                // A body that is not valid JSON throws JSONException here, which lands in the last
                // handler with RESULT_ERROR and no error message set.
                responseJSONObject = new JSONObject(jsonStringResponse);
                callResult = ApiResult.RESULT_OK;
            }
        } catch (ApiUnexpectedStatusException e) {
            // This handler runs ahead of the general ApiException one below. A 403 is read as an
            // existing account and shown with the bad user/password string; any other status keeps
            // the server's error string.
            switch (e.getErrorCode()) {
                case 403:
                    // Error : Account exists
                    errorMessage = VpnApplication.getInstance().getString(R.string.app_login_bad_user_pass);
                    callResult = ApiResult.RESULT_ACCOUNT_ALREADY_EXISTS;
                    break;
                default:
                    errorMessage = e.getErrorString();
                    callResult = ApiResult.RESULT_ERROR;
            }
        } catch (ApiException e) {
            errorMessage = e.getErrorString();
            callResult = ApiResult.RESULT_ERROR;
        }

        catch (JSONException e)
        {
            callResult = ApiResult.RESULT_ERROR;
        }
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Gets the CreateUbaAccountPOJO which encapsulates the values retrieved
     * from the response json string retrieved by the api call if it was
     * successful, else returns null
     */
    public CreateUbaAccountPOJO getCreateUbaAccountData(){
        CreateUbaAccountPOJO retval = null;
        // Only a RESULT_OK call builds the POJO; if its constructor rejects the stored response,
        // the failure is logged and null is returned.
        if (callResult == ApiResult.RESULT_OK){
            try{
                retval = new CreateUbaAccountPOJO(responseJSONObject);
            }
            catch(JSONException ex)
            {
                Logger.printStackTrace(ex);
            }
        }
        return retval;
    }

    /**
     * Returns 128 uppercase hex characters: the SHA-512 of the login bytes followed by an 8-byte
     * slice of the SHA-512 of login plus password. Any caught exception yields null.
     */
    private String generateCreateAccountApiHMAC(String login, String pwd) {
        String hmacDigest;
        try {
            // These have to be the UTF-8 version of whatever is String at this point.
            String loginUTF8 = new String(login.getBytes("UTF-8"), "UTF-8");
            String pwdUTF8 = new String(pwd.getBytes("UTF-8"), "UTF-8");

            String userPass = loginUTF8 + pwdUTF8;
            byte[] bytesOfUserPass = userPass.getBytes();

            // Hash that byte array.
            MessageDigest md = MessageDigest.getInstance("SHA-512"); // 64 bytes of hash data
            byte[] digestDataSHA512 = md.digest(bytesOfUserPass);

            // Calculate offset value
            int offset = digestDataSHA512[0] & 0x3F; // 6 bits only for offset

            //create a concatenated byte array of full hash results
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The offset is the low six bits of the first digest byte, 0 to 63; a first byte of
            // 0xC5 (197) gives 197 & 0x3F = 5, so bytes 5 to 12 are taken. Writing the digest
            // twice makes 128 bytes, so offsets 57 to 63 read their 8 bytes into the second copy
            // rather than off the end.
            baos.write( digestDataSHA512 ); // first 64 byte entry of combined temp key
            baos.write( digestDataSHA512 ); // second 64 byte entry of combined temp key
            byte combyteTempKey[] = baos.toByteArray( );

            // Calculate the TEMP_KEY by taking the combined temp key register at offset position (8 bytes)
            ByteArrayOutputStream baostempKey = new ByteArrayOutputStream( );
            baostempKey.write( combyteTempKey, offset, 8 );

            // Now to get the real HMAC_KEY...
            ByteArrayOutputStream baosFinal = new ByteArrayOutputStream();
            baosFinal.write(loginUTF8.getBytes());
            baosFinal.write(baostempKey.toByteArray());

            // MessageDigest.digest resets the instance, so reusing md here starts a fresh SHA-512
            // over the login bytes plus the 8-byte slice.
            byte[] hmacdigest = md.digest(baosFinal.toByteArray());
            int i;
            StringBuffer sb = new StringBuffer("");

            for (i = 0; i < hmacdigest.length; i++) {
                sb.append(String.format("%02X", hmacdigest[i] & 0xff));
            }
            hmacDigest = sb.toString();

        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            hmacDigest = null;
        } catch (NoSuchAlgorithmException gabonski) {
            gabonski.printStackTrace();
            hmacDigest = null;
        } catch (IOException tufonski) {
            tufonski.printStackTrace();
            hmacDigest = null;
        }
        return hmacDigest;
    }
}
