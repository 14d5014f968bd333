package com.jalvora.id_770933262200604040.enduser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvora.id_770933262200604040.R;

/**
 * Hosts the login form. Its result is RESULT_OK once a user has logged in.
 */
public class SocialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.socialActivityContainer, new SocialLoginFragment(), "social_login")
                    .commit();
        }
    }
}
