/*
 * Home screen fragment that inflates the default layout, shows the title, and turns on the title
 * bar's right-hand slot as a feedback button. It wires three buttons to open the camera,
 * photo-picker and feedback fragments. Each click starts its fragment with startFragment and then
 * logs a click event through EventAgent under that button's own event id.
 */
package com.norderio.shop.page;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norderio.base.EventAgent;
import com.norderio.base.EventIdConfig;
import com.norderio.base.NorderioFragment;
import com.norderio.shop.R;

public class DefaultFragment extends NorderioFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout attributes on the layout's root are not
        // applied against any container.
        View view = inflater.inflate(R.layout.fragment_default, null);

        ImageButton btnCamera = (ImageButton) view.findViewById(R.id.camera);
        ImageButton btnPhoto = (ImageButton) view.findViewById(R.id.photo);
        View right = view.findViewById(R.id.right);
        TextView rightText = (TextView) view.findViewById(R.id.right_text);
        // The right slot is reused as the feedback entry: its text view gets the feedback icon as
        // background, and the slot is then made visible.
        rightText.setBackgroundResource(R.drawable.home_feedback);
        right.setVisibility(View.VISIBLE);

        TextView titleText = (TextView) view.findViewById(R.id.main);
        titleText.setText(R.string.default_title);
        titleText.setVisibility(View.VISIBLE);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either branch opens NorderioCamera, so the SDK check does not change where the
                // button leads.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startFragment(NorderioCamera.class);
                } else {
                    startFragment(NorderioCamera.class);
                }
                EventAgent.getInstance().eventClick(EventIdConfig.DefaultPageCamera);
            }
        });

        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(NorderioPhotoGraph.class);
                EventAgent.getInstance().eventClick(EventIdConfig.DefaultPagePhotoGraph);
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(FeedbackFragment.class);
                EventAgent.getInstance().eventClick(EventIdConfig.DefaultPageFeedback);
            }
        });

        return view;
    }
}
