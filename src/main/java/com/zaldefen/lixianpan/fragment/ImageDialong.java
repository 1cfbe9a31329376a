/*
 * Shows one image, loaded from a URL, in a zoomable dialog fragment, and closes it when the user
 * taps outside the picture or on the surrounding layout. The URL travels through the fragment's
 * argument bundle and is read back when the view is created. It is then handed to Glide, which
 * fills the PhotoView after showing a loading drawable. A group of private helpers each start
 * another activity.
 */
package com.zaldefen.lixianpan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.zaldefen.lixianpan.AddDiaryActivity;
import com.zaldefen.lixianpan.AddFolderActivity;
import com.zaldefen.lixianpan.AddMagnetActivity;
import com.zaldefen.lixianpan.AddWebLableActivity;
import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.UploadPicActivity;

public class ImageDialong extends DialogFragment implements View.OnClickListener {
    String url;
    /**
     * Needed so the framework can recreate the fragment; it then restores the saved arguments,
     * which must still hold "url".
     */
    public ImageDialong() {
    }

    /**
     * Stores the address in the arguments rather than in a field, so it survives the fragment
     * being recreated.
     */
    public ImageDialong(String address ) {
        Bundle args = new Bundle();
        args.putString("url", address);
        setArguments(args);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must have been set, as the one-argument constructor does; with the no-argument
        // constructor alone, getArguments() returns null here.
        url = getArguments().getString("url");
        View root = inflater.inflate(R.layout.image_preview, container, false);
        LinearLayout rootLayout = (LinearLayout) root.findViewById(R.id.rootLayout);
        PhotoView photoView = root.findViewById(R.id.photo_view);
        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                // Pops the host activity's fragment back stack, the same step the click handler
                // takes.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        rootLayout.setOnClickListener(this);
        // The placeholder drawable shows until the image load finishes.
        Glide.with(this).load(url).placeholder(R.drawable.dkplayer_progress_loading).into(photoView);
        return root;
    }


    @Override
    public void onClick(View v) {
        // Both branches do the same pop; clicks from any other view are ignored.
        if (v.getId() == R.id.img_close) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (v.getId() == R.id.dialogroot || v.getId() == R.id.rootLayout) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void adddiary() {
        Intent intent = new Intent(getActivity(), AddDiaryActivity.class);
        // setFlags replaces any flags the intent had with FLAG_ACTIVITY_NEW_TASK alone; each
        // helper below does the same before starting its activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void addmagnet() {
        Intent intent = new Intent(getActivity(), AddMagnetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void addphoto() {
        Intent intent = new Intent(getActivity(), UploadPicActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void addcollect() {
        Intent intent = new Intent(getActivity(), AddWebLableActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void addfolder() {
        Intent intent = new Intent(getActivity(), AddFolderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
