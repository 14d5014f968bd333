/*
 * Fills the profile layout with the name and email of the SocialUser passed in the arguments; the
 * arguments must hold that user under "user" before the view is created.
 */
package com.jalvora.id_770933262200604040.enduser;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvora.id_770933262200604040.R;

/**
 * Shows the logged-in user given as the Parcelable argument "user".
 */
public class SocialProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_profile, container, false);
        // The user arrives as a Parcelable, so only the fields SocialUser writes to the parcel are
        // there to show.
        SocialUser user = getArguments().getParcelable("user");
        ((TextView) view.findViewById(R.id.socialProfileName)).setText(user.getName());
        ((TextView) view.findViewById(R.id.socialProfileEmail)).setText(user.getEmail());
        return view;
    }
}
