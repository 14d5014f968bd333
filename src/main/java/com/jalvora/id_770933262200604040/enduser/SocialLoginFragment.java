/*
 * Runs the end-user login. A tap on the button calls login, which checks the fields and POSTs them
 * as JSON to the app's login endpoint on an IO thread. It then hands the answer to onLoginResponse
 * on the main thread. A 2xx answer is parsed into a SocialUser, stored under the app id and closes
 * the screen; any other code or a thrown error ends in a toast. The one pending request lives in
 * loginRequest, is replaced on each tap and is disposed with the view.
 */
package com.jalvora.id_770933262200604040.enduser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvora.id_770933262200604040.ApplicationSpottr;
import com.jalvora.id_770933262200604040.R;
import com.jalvora.id_770933262200604040.application.util.Log;
import com.jalvora.id_770933262200604040.application.util.Response;
import com.jalvora.id_770933262200604040.networking.Rest;
import com.jalvora.id_770933262200604040.translation.CommonLoginTranslation;
import com.jalvora.id_770933262200604040.translation.LoginTranslation;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form of an app's end users: email, password and a button. The backend answers a login
 * with the user, which is then kept by SocialUserManager.
 */
public class SocialLoginFragment extends Fragment {

    private static final String TAG = SocialLoginFragment.class.getSimpleName();

    private EditText editTextEmail;
    private EditText editTextPassword;
    /**
     * The login in flight, or null before the first tap; disposing it drops its result.
     */
    private Disposable loginRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_login, container, false);
        editTextEmail = (EditText) view.findViewById(R.id.socialLoginEmail);
        editTextPassword = (EditText) view.findViewById(R.id.socialLoginPassword);
        Button buttonLogin = (Button) view.findViewById(R.id.socialLoginButton);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing here keeps callbacks from reaching onLoginResponse, which uses getActivity and
        // getFragmentManager, after the view is gone.
        if (loginRequest != null) {
            loginRequest.dispose();
        }
        super.onDestroyView();
    }

    private void login() {
        // The app id picks the translations, the URL path and the preferences the user is saved
        // in.
        final String appID = ((ApplicationSpottr) getActivity().getApplication()).getHelper().getId();
        final LoginTranslation translation = CommonLoginTranslation.getInstance(getActivity(), appID);
        // Only the email is trimmed; a password made of spaces counts as filled in and is sent
        // unchanged.
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString();
        // Both fields are checked, so each empty one shows its error.
        if (email.isEmpty()) {
            editTextEmail.setError(translation.getErrorFieldEmpty());
        }
        if (password.isEmpty()) {
            editTextPassword.setError(translation.getErrorFieldEmpty());
        }
        if (email.isEmpty() || password.isEmpty()) {
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The URL is api_url, api_app_url, a slash, the app id and api_login_endpoint joined with
        // nothing else between them, so any other slashes have to be in the string resources.
        String url = getString(R.string.api_url) + getString(R.string.api_app_url) + "/" + appID
                + getString(R.string.api_login_endpoint);
        final Rest rest = new Rest.Builder(getActivity().getApplicationContext(), url, appID)
                .method("POST")
                .body(body)
                .build();

        // A second tap while a request runs discards the first, so only the latest answer is
        // handled.
        if (loginRequest != null) {
            loginRequest.dispose();
        }
        // rest.call blocks, so it runs on the IO scheduler; results and errors come back on the
        // main thread, where views and toasts may be touched.
        loginRequest = Single.fromCallable(new Callable<Response>() {
            @Override
            public Response call() {
                return rest.call();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) {
                        onLoginResponse(response, appID, translation);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Reached when rest.call throws; the user sees the generic login-failed
                        // text.
                        Log.e(TAG, "Login failed: " + throwable);
                        showError(translation.getErrorLoginFailed());
                    }
                });
    }

    private void onLoginResponse(Response response, String appID, LoginTranslation translation) {
        // Only codes 200 to 299 count as success; a 302 or 401, for example, is reported as a
        // failed login.
        if (response.getResponseCode() < 200 || response.getResponseCode() >= 300) {
            Log.e(TAG, "Login refused: " + response.getResponseCode());
            showError(translation.getErrorLoginFailed());
            return;
        }
        SocialUser user = new Gson().fromJson(response.getBody(), SocialUser.class);
        new SocialUserManager(getActivity(), appID).setCurrentUser(user);

        Activity activity = getActivity();
        // Started as its own SocialActivity, the login reports RESULT_OK to the caller and closes;
        // embedded elsewhere, it leaves by popping the back stack.
        if (activity instanceof SocialActivity) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void showError(String message) {
        Context context = getActivity();
        // getActivity is null once the fragment is detached, and then no toast is shown.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
