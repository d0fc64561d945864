/*
 * Shows the searched image next to a set of radio buttons labelled with the result's categories,
 * plus one free-text choice, and sends the user's pick back as feedback. onCreateView reads the
 * image path and the SearchResult from the extras, labels the buttons and wires check listeners
 * that keep mCheckedIndex in step with the choice. The right button turns that index into a
 * FeedbackNoResultEntity and sends it. The request runs under a progress dialog whose cancel also
 * cancels the request. The text field is enabled only while the free-text choice is checked.
 */
package com.norderio.shop.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norderio.base.EventAgent;
import com.norderio.base.EventIdConfig;
import com.norderio.base.NorderioBundle;
import com.norderio.base.NorderioFragment;
import com.norderio.base.network.NorderioNetwork;
import com.norderio.base.network.NorderioNetworkError;
import com.norderio.base.network.NetworkListener;
import com.norderio.shop.R;
import com.norderio.shop.feedback.FeedbackNoResultEntity;
import com.norderio.shop.result.Category;
import com.norderio.shop.result.SearchResult;

import java.util.List;

import org.json.JSONObject;

public class FragmentNoResult extends NorderioFragment
        implements View.OnClickListener{

    RadioGroup mRadioGroup;

    SearchResult mSearchResult;

    /**
     * Categories of the result; entry i labels the radio button at child index i, so it needs at
     * least as many entries as mRadioGroup has children.
     */
    List<Category> mList;

    private ProgressDialog progressDialog;

    /**
     * Handle of the running feedback request, read by the progress dialog's cancel listener to
     * stop it.
     */
    private NetworkListener.Cancelable mCancelable;

    private EditText mEditText;

    /**
     * Free-text choice; its exclusion from the category buttons is kept by hand in the check
     * listeners below.
     */
    private RadioButton mOtherRadioButton;

    /**
     * Child index of the checked category in mRadioGroup, or -1 while the free-text choice is
     * checked; it starts at 0, so a send before any check reports the first category.
     */
    private int mCheckedIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_result_null, null);
        NorderioBundle bundle = getExtras();

        ImageView imageView = (ImageView) root.findViewById(R.id.preview);
        // The extras carry a file path under "sourceImage", decoded straight into the preview.
        imageView.setImageBitmap(BitmapFactory.decodeFile(bundle.getString("sourceImage")));

        ImageButton back = (ImageButton) root.findViewById(R.id.back);
        TextView main = (TextView) root.findViewById(R.id.main);
        View control = root.findViewById(R.id.control);
        Button right = (Button) control.findViewById(R.id.right);
        Button left = (Button) control.findViewById(R.id.left);
        mEditText = (EditText) root.findViewById(R.id.edit);
        mOtherRadioButton = (RadioButton) root.findViewById(R.id.radio_yellow);

        right.setText(R.string.no_result_teach);
        left.setText(R.string.no_result_no_teach);
        main.setVisibility(View.VISIBLE);
        main.setText(R.string.no_result_title);
        back.setVisibility(View.VISIBLE);

        back.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);

        mSearchResult = (SearchResult) bundle.getObj("result");
        mList = mSearchResult.getCategories();
        mRadioGroup = (RadioGroup) root.findViewById(R.id.radio_group);

        for(int i = 0; i < mRadioGroup.getChildCount(); i++){

            // A final copy lets each listener remember its own button position.
            final int index = i;

            RadioButton button = (RadioButton) mRadioGroup.getChildAt(i);
            button.setText(mList.get(i).getName());

            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checks matter; unchecks happen as a side effect of the other listener
                    // clearing this button.
                    if(isChecked){
                        mCheckedIndex = index;
                        mEditText.setEnabled(false);
                        // Enforces the single choice by hand: picking a category disables the text
                        // field and unchecks the free-text button.
                        mOtherRadioButton.setChecked(false);
                    }
                }
            });
        }

        mOtherRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mCheckedIndex = -1;
                    mEditText.setEnabled(true);
                    // Clears every category so the free-text choice is the only one checked.
                    mRadioGroup.clearCheck();

                    // Opens the keyboard and moves focus into the now-enabled field so the user
                    // can type at once.
                    showInputMethod();
                    mEditText.requestFocus();
                }
            }
        });

        return root;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                EventAgent.getInstance().eventClick(EventIdConfig.NoResultPageBack);
                break;
            // The decline button only records the event; the page stays open.
            case R.id.left:
                EventAgent.getInstance().eventClick(EventIdConfig.NoResultPageNo);
                break;
            case R.id.right:

                FeedbackNoResultEntity.FeedbackNoResultContent content = new FeedbackNoResultEntity.FeedbackNoResultContent();
                FeedbackNoResultEntity entity = new FeedbackNoResultEntity();
                // The feedback category id is fixed to "1" for every entity sent from this page.
                entity.categoryId = "1";
                entity.content = content;

                content.searchId = mSearchResult.getSearchId();

                // A category index takes its name from the button and its probability from the
                // list entry at the same index. For free text, the other button's label is the
                // name, the typed text is the value and the probability is empty.
                if(mCheckedIndex != -1){
                    RadioButton button = (RadioButton) mRadioGroup.getChildAt(mCheckedIndex);

                    content.categoryName = button.getText().toString();
                    content.categoryProbability = String.valueOf(mList.get(mCheckedIndex).getProbability());
                    content.categoryValue = "";
                }else{
                    content.categoryName = mOtherRadioButton.getText().toString();
                    content.categoryProbability = "";
                    content.categoryValue = mEditText.getText().toString();
                }

                // The dialog is shown before connect returns, so mCancelable may still be null if
                // it is cancelled at once; the cancel listener checks for that.
                createProgress();
                mCancelable = NorderioNetwork.getInstance().connect(entity, new NetworkListener.JsonListener() {
                    @Override
                    public void onResult(JSONObject jsonObject) {
                        // Success thanks the user and closes the page; on error the page stays
                        // open so the user can send again.
                        dismissProgress();
                        showToast(getString(R.string.feedback_thanks), Toast.LENGTH_LONG);
                        finish();
                    }

                    @Override
                    public void onError(NorderioNetworkError error) {
                        dismissProgress();
                        showToast(getString(R.string.check_network), Toast.LENGTH_LONG);
                    }
                });
                // Logged as soon as the request starts, whatever its outcome.
                EventAgent.getInstance().eventClick(EventIdConfig.NoResultPageTeach);
                break;
        }
    }


    /**
     * Reuses the existing dialog if one is open, but sets the cancel listener again each time.
     */
    void createProgress(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.no_result_loading));
        }
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(mCancelable != null)
                    mCancelable.cancel();
            }
        });
        progressDialog.show();
    }

    /**
     * Nulling the field makes the next createProgress build a fresh dialog.
     */
    void dismissProgress(){
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void showInputMethod(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard rather than forcing it open, so a keyboard that is already
        // shown would be hidden.
        imm.toggleSoftInputFromWindow(mEditText.getWindowToken(), 0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard when the page leaves the foreground, so it does not stay over the
        // next screen.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
