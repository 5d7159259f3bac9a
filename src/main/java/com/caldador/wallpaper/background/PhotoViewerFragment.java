/*
 * Builds one pager page from its argument bundle: the title and caption text, the caption's
 * visibility and the photo, which the loader either returns at once or delivers later through an
 * ImageRequest. The bundle also serves as the page's state, since setCaptionVisibility writes each
 * choice back into it, so a view rebuilt by the pager shows the latest setting. The loader is
 * handed in by newInstance so pages can share one, and a page built any other way makes its own.
 */
package com.caldador.wallpaper.background;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, its title and its caption. A long press on the photo
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Keys of the argument bundle; newInstance writes them and onCreateView reads them back.
     */
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Not kept with the saved state: a page restored by the pager gets a loader of its own.
     */
    private AsyncBitmapLoader loader;

    private TextView caption;

    /**
     * Only plain values go in the bundle; the loader is set on the instance directly, since it
     * cannot be stored there.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, AsyncBitmapLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        caption = view.findViewById(R.id.caption);
        caption.setText(args.getString(CAPTION));
        // False applies the starting state without a fade.
        setCaptionVisibility(args.getBoolean(CAPTIONS_VISIBLE), false);

        ImageView photo = view.findViewById(R.id.photo);
        String assetPath = args.getString(ASSET_PATH);
        // A fragment that the system recreates comes through the no-argument constructor rather
        // than newInstance, so its loader is null here.
        if (loader == null) {
            loader = AsyncBitmapLoader.create(getActivity());
        }
        // The tag is set before load so a callback, whether it runs during load or later, finds
        // the view still waiting for this path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = loader.load(assetPath, new ImageRequest(photo, assetPath));
        // A drawable returned at once is shown now and the tag cleared, so a callback that fires
        // afterwards for the same path changes nothing.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // A long press on the photo raises the host activity's context menu, which the menu tests
        // drive.
        registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the caption, with a short fade when animated. A page whose view is not made
     * yet takes the state when it is.
     */
    public void setCaptionVisibility(boolean visible, boolean animated) {
        // Written even before a view exists, so the next onCreateView reads the latest state.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (caption != null) {
            caption.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (animated) {
                AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                fade.setDuration(300);
                caption.startAnimation(fade);
            }
        }
    }
}
