/*
 * Feedback form with a suggestion field, capped at 140 characters with a live count, and a contact
 * field. On submit, sendFeedback validates both, shows a progress dialog and posts a
 * FeedbackEntity; cancelling the dialog cancels that request. A successful reply thanks the user
 * and schedules finish one second later through a Timer whose task posts to mHandler. onPause
 * stops a pending close and hides the keyboard.
 */
package com.norderio.shop.page;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norderio.base.EventAgent;
import com.norderio.base.EventIdConfig;
import com.norderio.base.NorderioFragment;
import com.norderio.base.network.NorderioNetwork;
import com.norderio.base.network.NorderioNetworkError;
import com.norderio.base.network.NetworkListener;
import com.norderio.shop.R;
import com.norderio.shop.feedback.FeedbackEntity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FeedbackFragment extends NorderioFragment {

    /**
     * Used by both the LengthFilter and the " / 140" label, so one change updates both.
     */
    private static final int LIMIT_MAX_TEXT_LENGTH = 140;
    private EditText mSuggestion;
    private EditText mContact;

    NetworkListener.Cancelable mCancelable;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so finish
     * runs there and not on the Timer thread; any message closes the page.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };
    private TimerTask mTimerTask;
    private Timer mTimer;
    private ProgressDialog progressDialog;
    private TextView mCurrentTextLenght;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, null);
        mSuggestion = (EditText) view.findViewById(R.id.suggest);
        mContact = (EditText) view.findViewById(R.id.contact);
        Button submit = (Button) view.findViewById(R.id.submit);
        TextView title = (TextView) view.findViewById(R.id.main);
        TextView totalTextLength = (TextView) view.findViewById(R.id.total);
        mCurrentTextLenght = (TextView) view.findViewById(R.id.current);
        mCurrentTextLenght.setText("0");
        totalTextLength.setText(" / " + LIMIT_MAX_TEXT_LENGTH);

        // The filter trims typed or pasted text to the limit, so the count shown in
        // afterTextChanged never exceeds 140.
        InputFilter[] inputFilters = new InputFilter[]{new InputFilter.LengthFilter(LIMIT_MAX_TEXT_LENGTH)};

        mSuggestion.setFilters(inputFilters);

        mSuggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCurrentTextLenght.setText(String.valueOf(s.length()));
            }
        });

        title.setText(R.string.feed_back);
        title.setVisibility(View.VISIBLE);
        ImageButton back = (ImageButton) view.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventAgent.getInstance().eventClick(EventIdConfig.FeedbackPageBack);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback(mSuggestion.getText().toString(), mContact.getText().toString());
                EventAgent.getInstance().eventClick(EventIdConfig.FeedbackPageSubmit);
            }
        });

        return view;
    }

    void sendFeedback(String msg, String contact) {
        // The checks run in order, and only the first failure is shown, with nothing sent. The
        // text is not trimmed, so a message of only spaces passes.
        if (TextUtils.isEmpty(msg)) {
            showToast(getString(R.string.toast_input_suggestion), android.widget.Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(contact)) {
            showToast(getString(R.string.toast_input_contact), android.widget.Toast.LENGTH_LONG);
        } else if (!checkContact(contact)) {
            showToast(getString(R.string.toast_input_correct_contact), android.widget.Toast.LENGTH_LONG);
        } else {
            createProgress();
            FeedbackEntity.FeedbackContent content = new FeedbackEntity.FeedbackContent();
            content.feedbackContent = msg;
            content.contact = contact;
            FeedbackEntity entity = new FeedbackEntity();
            entity.categoryId = "3";
            entity.content = content;

            // The handle is kept so that cancelling the progress dialog can abort this request.
            mCancelable = NorderioNetwork.getInstance().connect(entity, new NetworkListener.JsonListener() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    dismissProgress();
                    showToast(getString(R.string.feedback_thanks), android.widget.Toast.LENGTH_LONG);
                    // As onPause stops a pending close, a reply after it closes nothing; an earlier
                    // close's timer is stopped before a new one starts.
                    if (isPaused()) {
                        return;
                    }
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    // A new Timer is made each time because a cancelled java.util.Timer throws
                    // IllegalStateException on any further schedule.
                    mTimer = new Timer();
                    mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The task runs on the Timer's own thread, so it only posts a message
                            // and leaves finish to mHandler.
                            mHandler.sendEmptyMessage(0);
                        }
                    };
                    mTimer.schedule(mTimerTask, 1000);
                }

                @Override
                public void onError(NorderioNetworkError error) {
                    // The form stays filled, so the user can submit again.
                    dismissProgress();
                    showToast(getString(R.string.check_network), android.widget.Toast.LENGTH_LONG);
                }
            });
        }
    }

    void createProgress() {
        // One dialog is reused while it exists; dismissProgress drops it, so the next submit
        // builds a fresh one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading));
        }
        // The listener reads mCancelable when the dialog is cancelled, not when the listener is
        // set, so it reaches the request that connect returns after this call.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != mCancelable) {
                    mCancelable.cancel();
                }
            }
        });
        progressDialog.show();
    }

    void dismissProgress() {
        // Does nothing when no dialog is open, so both reply callbacks can call it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops a close that onResult scheduled from firing while the page is paused; mTimer is
        // kept, and a later cancel on it has no effect.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSuggestion.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mContact.getWindowToken(), 0);
    }

    boolean checkContact(String contact) {
        // A match on any one of the three patterns is enough, and each must match the whole
        // string; for example, an 11-digit number starting with 13 passes both isQQ and isMobile.
        return isQQ(contact) || isEmail(contact) || isMobile(contact);
    }

    boolean isMobile(String phone) {
        // Accepts exactly eleven digits starting with 13, 15 or 18; a leading plus sign or any
        // space fails.
        return phone.matches("(13|15|18)[0-9]{9}");
    }

    /**
     * \w covers only letters, digits and underscore, so a hyphen or plus sign anywhere fails, and
     * the part after @ needs at least one dot.
     */
    boolean isEmail(String email) {
        // Dots may part the name and the domain: first.last@mail.example.com passes.
        return email.matches("\\w+([.]\\w+)*[@]\\w+([.]\\w+)+");
    }

    boolean isQQ(String qq) {
        // A non-zero first digit plus 4 to 10 more digits, so 5 to 11 digits in all: 10000 passes,
        // 01234 fails.
        return qq.matches("[1-9][0-9]{4,10}");
    }
}
