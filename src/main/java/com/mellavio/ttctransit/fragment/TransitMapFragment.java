/*
 * Shows one transit map in a zoomable SubsamplingScaleImageView. When imageFileName is
 * "ttc_subway" the map comes from a bundled drawable; any other name comes from a JPEG file in the
 * app's external images directory, and a download button appears if that file does not exist. The
 * button leads to downloadMap, which asks for storage permission if needed; loadMapImage then
 * fetches the image through Picasso, and bitmapTarget writes it to the same path on a new thread
 * before showing it. setupImageView must run first because it sets imageDirectory, and the file
 * name and zoom state survive recreation through the saved instance state.
 */
package com.mellavio.ttctransit.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mellavio.transitprediction.util.ServerAddress;
import com.mellavio.ttctransit.R;
import com.mellavio.ttctransit.Util.UiHelper;
import com.mellavio.ttctransit.base.BaseFragment;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TransitMapFragment extends BaseFragment {

    /**
     * The URL-encoded file name is appended after name=.
     */
    private static String mapDownloadUrl = "https://api.transit-maps.example/api/transitMap/download?name=";
    private SubsamplingScaleImageView imageView;
    private String imageFileName;
    private String imageDirectory;
    /**
     * Kept in a field because Picasso holds targets only weakly, so a target created inline could
     * be collected before the download finishes. Its callbacks switch the download button and
     * progress bar between the loading, done and failed states.
     */
    private Target bitmapTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // imageDirectory ends in a slash, so plain concatenation forms the file path.
                    File file = new File(imageDirectory + imageFileName);
                    try {
                        file.createNewFile();
                        FileOutputStream ostream = new FileOutputStream(file);
                        try {
                            // Saved as JPEG at quality 80 under imageDirectory + imageFileName, the
                            // same path isMapCached checks to skip a later download.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                        } finally {
                            ostream.close();
                        }
                        // Picasso calls onBitmapLoaded on the main thread, so the JPEG encoding
                        // and file write run on this thread and only the view updates go back to
                        // the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // imageView is null after onDestroyView. The saved file is
                                    // then picked up by isMapCached the next time the view is set
                                    // up.
                                    if (imageView != null) {
                                        imageView.setImage(ImageSource.uri(imageDirectory + imageFileName));
                                        imageView.setVisibility(View.VISIBLE);
                                        getView().findViewById(R.id.btnDownload).setVisibility(View.INVISIBLE);
                                        getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        // On the UI thread, a failed save brings the download button back.
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onBitmapFailed(null);
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    } finally {
                        // The progress bar is hidden whether the save succeeded or failed.
                        try {
                            getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                        } catch (Exception ex) {
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            try {
                getView().findViewById(R.id.btnDownload).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                UiHelper.showToast(getContext(), R.string.server_error);
            } catch (Exception ignored) {
            }

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            try {
                getView().findViewById(R.id.btnDownload).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        }
    };

    private void loadMapImage() {
        try {
            Picasso picasso = buildPicasso();
            // The file name is URL-encoded before it is appended; for example, a name "north york"
            // becomes "north+york". The full URL then goes through ServerAddress.resolve before
            // loading.
            String url = ServerAddress.resolve(mapDownloadUrl + URLEncoder.encode(imageFileName));
            picasso.load(url).into(bitmapTarget);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new OkHttp client and Picasso instance on each call.
     */
    private Picasso buildPicasso() {
        // Every map download request carries the auth header
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Request newRequest = originalRequest.newBuilder()
                                .addHeader("AuthToken", "YOUR_AUTH_TOKEN")
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();

        return new Picasso.Builder(getContext())
                .downloader(new OkHttp3Downloader(client))
                .build();
    }

    /**
     * Reports false when the check itself throws, which leads to the download button being shown.
     */
    private Boolean isMapCached() {
        boolean exists = false;
        try {
            exists = new File(imageDirectory + imageFileName).exists();
        } catch (Exception ignored) {
        }
        return exists;

    }

    /**
     * The name is stored in a field rather than in arguments. After recreation it comes back from
     * the "mFilename" entry that onSaveInstanceState writes.
     */
    public static TransitMapFragment newInstance(String filename) {
        TransitMapFragment fragment = new TransitMapFragment();
        fragment.imageFileName = filename;
        return fragment;
    }

    /**
     * Request code matched in onRequestPermissionsResult to recognise this fragment's storage
     * request.
     */
    int storagePermissionRequestCode = 100;

    public void downloadMap() {
        // Without write access the download waits for the permission result instead of starting.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
        } else {
            loadMapImage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == storagePermissionRequestCode) {
            // Exactly one granted result is needed. A denial, or an empty array from an
            // interrupted request, shows the permission toast instead.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadMapImage();
            } else {
                UiHelper.showToast(getContext(), R.string.require_access_image);
            }
        }
    }

    public void setupImageView(Bundle savedInstanceState) {
        try {
            // Every file path is built from this value, so cache checks and downloads work only
            // after this has run.
            imageDirectory = getActivity().getExternalFilesDir("images").getPath() + "/";
            ImageViewState state = null;
            // A zoom and pan state saved earlier is passed to setImage, so after recreation the
            // view keeps its place.
            if (savedInstanceState != null && savedInstanceState.containsKey("ImageViewState")) {
                state =
                        (ImageViewState) savedInstanceState.getSerializable("ImageViewState");
            }
            imageView = (SubsamplingScaleImageView) getView().findViewById(R.id.imageView);
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            // The name "ttc_subway" is served from a bundled drawable and never downloaded; any
            // other name needs the cached file.
            if (imageFileName.equals("ttc_subway")) {
                imageView.setImage(ImageSource.resource(R.drawable.ttc_subway), state);
            } else {
                if (isMapCached()) {
                    imageView.setImage(ImageSource.uri(imageDirectory + imageFileName), state);
                } else {
                    // The empty image view is hidden, and the button starts the download through
                    // downloadMap.
                    imageView.setVisibility(View.INVISIBLE);
                    Button btn = (Button) getView().findViewById(R.id.btnDownload);
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadMap();
                        }
                    });
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The file name is restored before setupImageView reads it.
            if (savedInstanceState != null) {
                imageFileName = savedInstanceState.getString("mFilename");
            }
            setupImageView(savedInstanceState);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (imageView != null) {
                imageView.destroyDrawingCache();
                // recycle frees the image's bitmaps, and nulling the field makes a later save
                // callback skip the display update.
                imageView.recycle();
                imageView = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            savedInstanceState.putString("mFilename", imageFileName);
            // The file name is always saved; the view state is saved only while a view exists and
            // the image reports one.
            if (getView() != null && imageView.getState() != null) {
                savedInstanceState.putSerializable("ImageViewState", imageView.getState());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            setToolbarTitle(R.string.offline_maps);
        } catch (Exception ignored) {
        }
    }

}
