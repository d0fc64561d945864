/*
 * Loads every image in external media storage through a support CursorLoader and groups the images
 * into albums by parent folder. initAlbum saves the application context and starts loader 0, and
 * the loader manager then calls onCreateLoader to build the query. onLoadFinished parses the
 * cursor into a list headed by an all-photos album, sorts it by size and hands it to the listener.
 * The listener must be set before the load finishes, because without one the result is dropped;
 * release clears it.
 */
package com.norderio.shop.media;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.norderio.shop.R;
import com.norderio.shop.media.item.NorderioAlbum;
import com.norderio.shop.media.item.NorderioPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoGraph implements LoaderManager.LoaderCallbacks {
    /**
     * Application context set by initAlbum; onCreateLoader and parseAlbumCursor read it, so
     * initAlbum must run first.
     */
    private Context context;
    private CursorLoader mLoader;

    private OnLoadAlbumCompleteListener mListener;

    public PhotoGraph() {
    }

    public void setOnLoadAlbumCompleteListener(OnLoadAlbumCompleteListener listener) {
        this.mListener = listener;
    }

    public void release() {
        mListener = null;
    }

    public void initAlbum(FragmentActivity context) {
        // Stored before initLoader because the loader manager can call onCreateLoader during that
        // call, and the application context outlives the activity.
        this.context = context.getApplicationContext();
        context.getSupportLoaderManager().initLoader(0, null, this);
    }

    private List<NorderioAlbum> parseAlbumCursor(final Cursor cursor) {
        List<NorderioAlbum> albumList = new ArrayList<NorderioAlbum>();

        NorderioAlbum allAlbum = new NorderioAlbum();
        allAlbum.setFolderName(context.getString(R.string.photograph_all));
        albumList.add(allAlbum);

        List<NorderioPhoto> photos = null;
        // Each photo goes into its folder's list and into this list as the same object, so the all
        // album counts every row.
        List<NorderioPhoto> allPhotoList = allAlbum.getPhotos();
        if (cursor.moveToFirst()) {
            int _idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                int photoID = cursor.getInt(_idColumn);
                // The album is the image's parent directory path, so a file at dir/sub/a.jpg joins
                // the album named dir/sub.
                String image_path = cursor.getString(dataColumn);

                //将该张图片装载到正确的相册
                String folder = new File(image_path).getParent();
                boolean hasFolder = false;
                // Linear search over the albums found so far, so parsing costs rows times folders;
                // the all album at index 0 is compared too.
                for (int i = 0; i<albumList.size(); i++) {
                    NorderioAlbum tempGalleryFolder = albumList.get(i);
                    if (tempGalleryFolder.getFolderName().equals(folder)) {
                        hasFolder = true;
                        photos = tempGalleryFolder.getPhotos();
                        break;
                    }
                }
                if (!hasFolder) {
                    NorderioAlbum tempGalleryFolder = new NorderioAlbum();
                    tempGalleryFolder.setFolderName(folder);
                    photos = tempGalleryFolder.getPhotos();
                    albumList.add(tempGalleryFolder);
                }

                //加入相册
                NorderioPhoto galleryImage = new NorderioPhoto();
                galleryImage.setPath(image_path);
                photos.add(galleryImage);

                //加入全部
                allPhotoList.add(galleryImage);
            } while (cursor.moveToNext());
        }

        return albumList;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // 赋予需要的数据
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
        };

        mLoader = new CursorLoader(
                context,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC"
        );
        // The loader manager starts the query off the main thread and closes its cursor.
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cursor is parsed only when a listener is set; with no listener it is left untouched.
        if (mListener != null) {
            final List<NorderioAlbum> albums = parseAlbumCursor((Cursor) data);

            Collections.sort(albums, new Comparator<NorderioAlbum>() {
                @Override
                public int compare(NorderioAlbum lhs, NorderioAlbum rhs) {
                    // Sorts by photo count, largest first; sizes are non-negative, so the
                    // subtraction cannot overflow. The all album holds every photo, and the stable
                    // sort keeps it first on ties: one folder of 3 photos gives counts 3 and 3,
                    // and the order stays all, then folder.
                    return rhs.getPhotos().size() - lhs.getPhotos().size();
                }
            });

            mListener.onLoadComplete(albums);
        }
    }

    /**
     * Parsing copies the paths into new objects and keeps no reference to the cursor, so there is
     * nothing to drop.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    public interface OnLoadAlbumCompleteListener {
        void onLoadComplete(List<NorderioAlbum> albums);
    }
}
