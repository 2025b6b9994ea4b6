/*
 * Shows the open-source license text bundled as an app asset. onCreateView shows an animated
 * progress layer; once the entry animation finishes, onAnimationEnd2 reads the whole asset on a
 * background thread, stores it in licenseText and sends an empty message. The handler then sets
 * the text and stops and hides the progress layer, so licenseText is written on the worker thread
 * and read only after that message arrives.
 */
package com.naver.android.pholar.setting;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;

import java.io.IOException;
import java.io.InputStream;

public class LegalNoticeFragment extends BaseFragment {
    private final String TAG = "LegalNoticeFragment";

    private View rootView;
    private TextView licenseTextView;
    private LinearLayout progressLayout;
    private String licenseText;

    public LegalNoticeFragment() {
        this.enabled = false;
        this.screenName = TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the root tag are not resolved
        // against any container.
        rootView = inflater.inflate(R.layout.opensource_license, null);

        bindBackButton();

        licenseTextView = (TextView)rootView.findViewById(R.id.opensource_license_text_view);
        progressLayout = (LinearLayout)rootView.findViewById(R.id.ol_progressbar);
        progressLayout.setVisibility(View.VISIBLE);
        ((AnimationDrawable)progressLayout.getBackground()).start();

        return rootView;
    }

    private void bindBackButton () {
        rootView.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeFragment(true);
            }
        });
    }

    @Override
    protected void onAnimationEnd2(boolean enter) {
        // Reading runs off the calling thread. The buffer is sized from available() and filled by
        // a single read, and the bytes become text with the platform default charset.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = activity.getAssets().open("License_NaverPholar_Android.txt");
                    int size = is.available();

                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();

                    licenseText = new String(buffer);
                    handler.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Built with the looper of the thread that constructs the fragment, so handleMessage runs
     * there rather than on the reading thread. The message's what value is not checked.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            licenseTextView.setText(licenseText);
            // Stopping and hiding the progress layer is posted to the text view's queue, so it
            // runs after the text set above.
            licenseTextView.post(new Runnable() {
                @Override
                public void run() {
                    ((AnimationDrawable)progressLayout.getBackground()).stop();
                    progressLayout.setVisibility(View.GONE);
                }
            });

            return true;
        }
    });
}
