package com.norderio.shop.page;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norderio.base.EventAgent;
import com.norderio.base.EventIdConfig;
import com.norderio.base.NorderioBundle;
import com.norderio.base.NorderioFragment;
import com.norderio.imageloader.core.DisplayImageOptions;
import com.norderio.imageloader.core.ImageLoader;
import com.norderio.shop.R;
import com.norderio.shop.media.PhotoGraph;
import com.norderio.shop.media.item.NorderioAlbum;
import com.norderio.shop.media.item.NorderioPhoto;
import com.norderio.shop.widget.SquareRelativeLayout;

import java.io.File;
import java.util.List;

/**
 * Gallery screen. It shows one album's photos in a grid and opens NorderioCrop with "photoGraph" set
 * to true for the tapped photo.
 */
public class NorderioPhotoGraph extends NorderioFragment {
	private GridView mGridView;
	private ImageView mImageView;
	private TextView mTitle;
	private PhotoGraph photoGraph;
	/**
	 * Stays null until the load listener runs; the folder picker is only opened once it holds at
	 * least one album.
	 */
	private List<NorderioAlbum> albums;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photograph, null);
		mGridView = (GridView) view.findViewById(R.id.gridView);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mImageView = (ImageView) view.findViewById(R.id.image);
		mTitle = (TextView) view.findViewById(R.id.current_page);
		view.findViewById(R.id.pick_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before the albums load, or when none exist, the dialog is not shown, but
						// the click event is still logged.
						if (albums != null && albums.size() > 0) {
							// The arrow points up while the dialog is open; the dialog's cancel
							// listener sets it back to the down arrow.
							mImageView
									.setBackgroundResource(R.drawable.album_picker_arrow_up);
							alertPickPthoFolderDialog();
						}

						EventAgent.getInstance().eventClick(
								EventIdConfig.PhotoGraphPageSwitch);
					}
				});
		view.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						releaseAndFinish();
					}
				});
		photoGraph = new PhotoGraph();
		// The listener is set before initAlbum so the results are not missed.
		photoGraph
				.setOnLoadAlbumCompleteListener(new PhotoGraph.OnLoadAlbumCompleteListener() {
					@Override
					public void onLoadComplete(List<NorderioAlbum> list) {
						albums = list;

						List<NorderioPhoto> photos = null;
						String title = "";
						// Matching compares only the last path segment, ignoring case. If nothing
						// matches, title keeps the last album's name until the fallback below
						// replaces it.
						for (NorderioAlbum album : list) {
							title = getFileNameFromFolder(album.getFolderName());
							if (title.equalsIgnoreCase(getString(R.string.photograph_all))) {
								photos = album.getPhotos();
								break;
							}
						}
						if (photos == null) {
							if (albums.size() > 0) {
								photos = albums.get(0).getPhotos();
								title = getFileNameFromFolder(albums.get(0)
										.getFolderName());
							}
						}
						// With an empty album list both lookups fail, the title falls back to
						// photograph_null and the adapter gets a null list, which it reports as
						// zero items.
						if (photos == null) {
							title = getString(R.string.photograph_null);
						}
						mTitle.setText(title);
						ThumbPhotoAdapter adapter = new ThumbPhotoAdapter(
								photos);
						mGridView.setAdapter(adapter);

					}
				});
		photoGraph.initAlbum(getActivity());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The photo is read from whichever adapter is current, so a tap follows the album
				// that the picker selected.
				NorderioPhoto photo = (NorderioPhoto) mGridView.getAdapter()
						.getItem(position);
				NorderioBundle bundle = new NorderioBundle();
				bundle.putString("path", photo.getPath());
				bundle.putBoolean("photoGraph", true);
				startFragment(NorderioCrop.class, bundle);
			}
		});
		return view;
	}

	/**
	 * Returns the text after the last separator, for example "/storage/DCIM/Camera" gives
	 * "Camera"; a path with no separator comes back whole, and one ending in a separator gives "".
	 */
	private String getFileNameFromFolder(String folderPath) {
		int index = folderPath.lastIndexOf(File.separator);
		if (index >= 0) {
			return folderPath.substring(index + 1, folderPath.length());
		}
		return folderPath;
	}

	private void alertPickPthoFolderDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		Display display = dialog.getWindow().getWindowManager()
				.getDefaultDisplay();
		dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		// The window is anchored at the top left and offset by the two margins; subtracting twice
		// each margin centres it, for example with a 1080-pixel width and a 40-pixel x it becomes
		// 1000 wide.
		lp.x = getResources().getDimensionPixelOffset(R.dimen.margin_20);
		lp.y = getResources().getDimensionPixelOffset(R.dimen.margin_48);
		lp.width = display.getWidth() - lp.x * 2;
		lp.height = display.getHeight() - lp.y * 2;
		dialog.getWindow().setAttributes(lp);

		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(Color.WHITE);
		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		PickPhotoFolderAdapter adapter = new PickPhotoFolderAdapter();
		listView.setAdapter(adapter);
		dialog.setContentView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// cancel() is used rather than dismiss() so the cancel listener below also resets
				// the arrow icon.
				dialog.cancel();
				// The list position indexes albums directly because PickPhotoFolderAdapter uses
				// the same list in the same order.
				NorderioAlbum album = albums.get(position);
				List<NorderioPhoto> photos = album.getPhotos();
				String title = getFileNameFromFolder(album.getFolderName());
				mTitle.setText(title);
				ThumbPhotoAdapter adapter = new ThumbPhotoAdapter(photos);
				mGridView.setAdapter(adapter);
			}
		});
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mImageView
						.setBackgroundResource(R.drawable.album_picker_arrow);
			}
		});
		dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		releaseAndFinish();
		// Returns true because the fragment has already finished itself, so nothing else should
		// handle the back press.
		return true;
	}

	private void releaseAndFinish() {
		if (photoGraph != null) {
			photoGraph.release();
		}
		finish();
	}

	class ThumbPhotoAdapter extends BaseAdapter {
		private List<NorderioPhoto> thumbPhotos;
		int maxWidth;
		DisplayImageOptions options;

		ThumbPhotoAdapter(List<NorderioPhoto> photos) {
			thumbPhotos = photos;
			// Each thumbnail's maximum size is capped at a quarter of the screen width.
			maxWidth = getActivity().getResources().getDisplayMetrics().widthPixels / 4;
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.showImageOnLoading(R.drawable.white_background).build();
		}

		@Override
		public int getCount() {
			// No albums found leaves the photo list null
			return thumbPhotos == null ? 0 : thumbPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			// Only called for positions below getCount(), so a null list never gets here.
			return thumbPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells keep their ImageView in the tag, so only new cells create views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = new SquareRelativeLayout(getActivity());
				holder.iv = new ImageView(getActivity());
				holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.iv.setMaxHeight(maxWidth);
				holder.iv.setMaxWidth(maxWidth);
				((SquareRelativeLayout) convertView).addView(holder.iv,
						new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NorderioPhoto photo = thumbPhotos.get(position);
			// Adding the prefix to an absolute path builds the file URI that ImageLoader expects.
			String uri = "file:///" + photo.getPath();
			ImageLoader.getInstance().displayImage(uri, holder.iv, options);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv;
	}

	class PickPhotoFolderAdapter extends BaseAdapter {
		private final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.showImageOnLoading(R.drawable.white_background).build();

		@Override
		public int getCount() {
			// Assumes albums is non-null; this adapter is only created from the picker dialog,
			// which opens only after albums load.
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PickPhotoFolderViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.pick_photo_folder, null);
				holder = new PickPhotoFolderViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (PickPhotoFolderViewHolder) convertView.getTag();
			}
			NorderioAlbum album = albums.get(position);
			List<NorderioPhoto> photos = album.getPhotos();

			String photoPath = null;
			// An empty album passes null instead of a URI, so its row keeps no cover image from
			// this album.
			if (photos.size() > 0) {
				photoPath = "file:///" + photos.get(0).getPath();
			}
			ImageLoader.getInstance().displayImage(photoPath, holder.iv,
					options);

			// The label is the folder name followed by the photo count, for example "Camera(12)".
			holder.tv.setText(getFileNameFromFolder(album.getFolderName())
					+ "(" + photos.size() + ")");
			return convertView;
		}
	}

	class PickPhotoFolderViewHolder {
		ImageView iv;
		TextView tv;
	}
}
