/*
 * Shows one image full screen in a crop view with a square frame, then runs an image search on the
 * cropped region. onCreateView decodes the image named by the "path" extra to fit the screen. The
 * crop button passes the cropped bitmap to a background thread, which writes it to two JPEG files
 * in the crop directory and then posts to a handler that starts a multipart upload of search.jpg.
 * The response opens either a result screen or a no-result screen, and each gets the preview
 * file's path. One progress dialog covers both the save and the upload, and cancelling it reaches
 * both through weak references.
 */
package com.norderio.shop.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.norderio.base.EventAgent;
import com.norderio.base.EventIdConfig;
import com.norderio.base.NorderioBundle;
import com.norderio.base.NorderioFragment;
import com.norderio.base.network.NorderioNetWorkParameter;
import com.norderio.base.network.NorderioNetwork;
import com.norderio.base.network.NorderioNetworkError;
import com.norderio.base.network.NetworkListener;
import com.norderio.base.network.UrlDeclaredEntity;
import com.norderio.cropper.CropImageView;
import com.norderio.shop.NorderioDirectory;
import com.norderio.shop.R;
import com.norderio.shop.result.SearchResult;
import com.norderio.shop.util.BitmapUtil;
import com.norderio.shop.util.WidgetDimension;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NorderioCrop extends NorderioFragment {
	private CropImageView mCropImageView;
	private Bitmap srcBitmap;
	private String mImagePath;
	/**
	 * Set by the crop view's change listener and reported as the "touch" value when the crop
	 * button is used, so it is true once the user has moved or resized the frame.
	 */
	private boolean mCropChanged = false;

	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final String SHAREDPREFERENCE_NAME_PROMPT = "prompt";
	private static final String SHAREDPREFERENCE_NAME = "masking";
	private WeakProgressDialog progressDialog;
	private File searchFile;
	private File previewFile;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fullscreen is added here, re-added in onResume and cleared in onPause, so only this
		// screen hides the status bar.
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Both files have fixed names in the same directory, so each crop overwrites the previous
		// search.jpg and preview.jpg.
		searchFile = new File(NorderioDirectory.getImageCropDirectory(activity),
				"search.jpg");
		previewFile = new File(NorderioDirectory.getImageCropDirectory(activity),
				"preview.jpg");
	}

	@Override
	public void onResume() {
		super.onResume();
		WindowManager.LayoutParams attrs = getActivity().getWindow()
				.getAttributes();
		// Masking with the flag gives either 0 or the flag's value, so a result of 0 means onPause
		// cleared it and it has to be set again.
		int windowsFullFlag = attrs.flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (windowsFullFlag <= 0) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (mCropImageView != null) {
			mCropImageView.postInvalidate();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_crop, null);
		mCropImageView = (CropImageView) view.findViewById(R.id.CropImageView);
		mCropImageView
				.setOnCropChangedListener(new CropImageView.OnCropChangedListener() {
					@Override
					public void onCropChanged() {
						mCropChanged = true;
					}
				});
		// Callers such as the gallery screen pass photoGraph as true, which decodes with rotation
		// only; any other caller gets the rotate-and-crop variant with the extra 0.75f argument.
		mImagePath = getExtras().getString("path");
		boolean photoGraph = getExtras().getBoolean("photoGraph");
		DisplayMetrics displayMetrics = getActivity().getResources()
				.getDisplayMetrics();
		if (!photoGraph)
			srcBitmap = BitmapUtil.decodeFileWithRotateAndCrop(mImagePath,
					displayMetrics.widthPixels, displayMetrics.heightPixels,
					0.75f);
		else
			srcBitmap = BitmapUtil.decodeFileWithRotate(mImagePath,
					displayMetrics.widthPixels, displayMetrics.heightPixels);
		mCropImageView.setImageBitmap(srcBitmap);
		// Equal width and height values give a 1:1 frame.
		mCropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
				DEFAULT_ASPECT_RATIO_VALUES);

		Button cropButton = (Button) view.findViewById(R.id.right);
		Button finish = (Button) view.findViewById(R.id.left);
		if (photoGraph) {
			finish.setText(R.string.reselect);
		} else {
			finish.setText(R.string.rephoto);
		}

		cropButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap searchImage = mCropImageView.getCroppedImage();
				Rect rect = mCropImageView.getActualCropRect();
				// The crop rectangle is passed along but never read again; only searchImage is
				// saved and uploaded.
				toResultList(searchImage, rect);

				Map<String, String> map = new HashMap<String, String>();
				map.put("touch", String.valueOf(mCropChanged));
				EventAgent.getInstance().eventClick(EventIdConfig.CropPageUse,
						map);
			}
		});

		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// srcBitmap is recycled after finish() so the bitmap the view was showing is freed
				// when the user goes back to pick again.
				recycle();

				EventAgent.getInstance().eventClick(
						EventIdConfig.CropPageReselect);
			}
		});

		view.findViewById(R.id.question).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertQuestionDialog();

						EventAgent.getInstance().eventClick(
								EventIdConfig.CropPageQuestion);
					}
				});
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
		// The help dialog opens by itself only the first time, and the flag stored afterwards
		// stops it from opening again; commit() writes the preference synchronously.
		if (!sharedPreferences.getBoolean(SHAREDPREFERENCE_NAME_PROMPT, false)) {
			alertQuestionDialog();
			sharedPreferences.edit()
					.putBoolean(SHAREDPREFERENCE_NAME_PROMPT, true).commit();

		}
		return view;
	}

	private void alertQuestionDialog() {
		PromptDialog promptDialog = new PromptDialog(getActivity());
		promptDialog.show();
	}

	ViewGroup.LayoutParams calculateParam(ViewGroup.LayoutParams param) {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		param.width = screenWidth;
		param.height = screenHeight - WidgetDimension.getRatioHeight(param.width);
		return param;
	}

	// Starts the search once the cropped bitmap has been saved
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			search(searchFile, previewFile.getAbsolutePath());
		}
	};

	private void toResultList(Bitmap searchBitmap, Rect framRect) {
		// The dialog is created before the thread so the thread's weak reference can be attached
		// before the thread starts.
		createProgress();
		SaveBitmapThread thread = new SaveBitmapThread(searchBitmap, framRect);
		if (progressDialog != null) {
			progressDialog.setThreadWeakReference(thread);
		}
		thread.start();
	}

	/**
	 * Saves the cropped bitmap off the UI thread; Stop() only suppresses the follow-up message and
	 * does not interrupt the file writes.
	 */
	class SaveBitmapThread extends Thread {
		private Bitmap searchBitmap;
		private Rect mFramRect;
		private boolean mStop = false;

		SaveBitmapThread(Bitmap bitmap, Rect rect) {
			searchBitmap = bitmap;
			mFramRect = rect;
		}

		public void Stop() {
			mStop = true;
		}

		@Override
		public void run() {
			BitmapUtil.saveBitmap(searchBitmap, searchFile, 10);
			BitmapUtil.saveBitmap(searchBitmap, previewFile, 100);
			// Recycled once both files are written; after that the bitmap is no longer needed,
			// because the upload and the result screens use the files.
			searchBitmap.recycle();
			if (mStop == false) {
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	private void search(final File searchFile, final String previewPath) {
		SearchEntity entity = new SearchEntity();
		// Requests up to 30 results, passed as a string like every other field of the entity.
		entity.limit = "30";
		entity.uploadFile = searchFile;
		NetworkListener.Cancelable cancelable = NorderioNetwork.getInstance()
				.connect(
						entity,
						new NetworkListener.JsonListener() {
							@Override
							public void onResult(JSONObject jsonObject) {
								dismissProgress();
								SearchResult result = new SearchResult()
										.generateFromJson(jsonObject);
								// A match needs at least one product and a positive
								// matchProbability(); if either is missing the no-result screen
								// opens, still carrying the preview path and the parsed result.
								if (result.getProducts().size() > 0
										&& result.matchProbability()) {
									NorderioBundle bundle = new NorderioBundle();
									bundle.putString("sourceImage", previewPath);
									bundle.putObj("result", result);
									startFragmentForResult(
											ResultFragment.class, bundle, 0);
								} else {
									NorderioBundle bundle = new NorderioBundle();
									bundle.putString("sourceImage", previewPath);
									bundle.putObj("result", result);
									startFragment(FragmentNoResult.class,
											bundle);
								}

							}

							@Override
							public void onError(NorderioNetworkError error) {
								dismissProgress();
								// Network failures show only a long toast; the user stays on the
								// crop screen and can try again.
								showToast("请检查网络后重试", Toast.LENGTH_LONG);
							}
						});
		// dismissProgress() nulls the field, so this check stops a crash if the listener has
		// already run and finished.
		if (progressDialog != null) {
			progressDialog.setCancelableWeakReference(cancelable);
		}
	}

	/**
	 * Holds the save thread and the network request only through weak references, so the dialog
	 * keeps neither of them alive.
	 */
	class WeakProgressDialog extends ProgressDialog {

		WeakReference<SaveBitmapThread> threadWeakReference;
		WeakReference<NetworkListener.Cancelable> cancelableWeakReference;

		public WeakProgressDialog(Context context) {
			super(context);
		}

		public void setThreadWeakReference(SaveBitmapThread thread) {
			this.threadWeakReference = new WeakReference<SaveBitmapThread>(
					thread);

		}

		public void setCancelableWeakReference(NetworkListener.Cancelable cancelable) {
			this.cancelableWeakReference = new WeakReference<NetworkListener.Cancelable>(
					cancelable);
		}

		public WeakReference<SaveBitmapThread> getThreadWeakReference() {
			return threadWeakReference;
		}

		public WeakReference<NetworkListener.Cancelable> getCancelableWeakReference() {
			return cancelableWeakReference;
		}
	}

	void createProgress() {
		// An existing dialog is reused, but the cancel listener is replaced on every call.
		if (progressDialog == null) {
			progressDialog = new WeakProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.loading));
		}
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling first stops the pending handler message, if the thread is still
				// reachable, and then cancels any request already started.
				WeakReference<SaveBitmapThread> w = progressDialog
						.getThreadWeakReference();
				if (w != null) {
					if (w.get() != null) {
						w.get().Stop();
					}
				}

				WeakReference<NetworkListener.Cancelable> weakReference = progressDialog
						.getCancelableWeakReference();
				if (weakReference != null) {
					if (weakReference.get() != null) {
						weakReference.get().cancel();
					}
				}
			}
		});
		progressDialog.show();
	}

	void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Setting the field to null makes the next crop build a new dialog with fresh
			// references.
			progressDialog = null;
		}
	}

	@Override
	public boolean onBackPressed() {
		recycle();
		return super.onBackPressed();
	}

	private void recycle() {
		// The check stops a second recycle, and setting the field to null marks the bitmap as
		// released.
		if (srcBitmap != null && srcBitmap.isRecycled() == false) {
			srcBitmap.recycle();
			srcBitmap = null;
		}
	}

	class PromptDialog extends AlertDialog {

		protected PromptDialog(Context context) {
			super(context);
		}

		protected PromptDialog(Context context, int theme) {
			super(context, theme);
		}

		protected PromptDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The dialog's whole content comes from the masking_crop layout; it has no buttons of
			// its own.
			setContentView(R.layout.masking_crop);
		}
	}

	/**
	 * The host and the multipart flag are declared by this annotation; the fields below hold the
	 * request values, and uploadFile carries the saved JPEG.
	 */
	@NorderioNetWorkParameter(host = "product_search", multipart = true)
	class SearchEntity implements UrlDeclaredEntity {
		String treeName = "tree4096";
		String limit;
		File uploadFile;
	}
}
