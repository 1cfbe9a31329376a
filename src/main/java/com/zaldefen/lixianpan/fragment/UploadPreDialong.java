/*
 * Shows an upload menu as a dialog fragment and sends each tap to one action. onCreateView
 * inflates the layout and makes this fragment the one click listener for five option labels, the
 * close icon and the root layout. onClick closes the dialog by popping the host activity's
 * fragment back stack. For an option tap it then calls a private helper that starts the matching
 * activity.
 */
package com.zaldefen.lixianpan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zaldefen.lixianpan.AddDiaryActivity;
import com.zaldefen.lixianpan.AddFolderActivity;
import com.zaldefen.lixianpan.AddMagnetActivity;
import com.zaldefen.lixianpan.AddWebLableActivity;
import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.UploadPicActivity;

public class UploadPreDialong extends DialogFragment implements View.OnClickListener {

    public UploadPreDialong() {

    }

    /**
     * Inflates with attachToRoot false, so the container only supplies layout parameters, and the
     * views are looked up inside the inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.pop_upload_dialog, container, false);
        ImageView img_close = view.findViewById(R.id.img_close);
        RelativeLayout dialogroot = view.findViewById(R.id.dialogroot);
        TextView up_photo = view.findViewById(R.id.up_photo);
        TextView up_magnet = view.findViewById(R.id.up_magnet);
        TextView up_diary = view.findViewById(R.id.up_diary);
        TextView up_collect = view.findViewById(R.id.up_collect);
        TextView up_new_folder = view.findViewById(R.id.up_new_folder);
        up_photo.setOnClickListener(this);
        up_magnet.setOnClickListener(this);
        up_diary.setOnClickListener(this);
        up_collect.setOnClickListener(this);
        up_new_folder.setOnClickListener(this);
        // Taps on the root layout only arrive here when they land outside the child views that
        // have their own listeners.
        dialogroot.setOnClickListener(this);
        img_close.setOnClickListener(this);
        return view;
    }

    /**
     * Branches on the tapped view's id, and ids matching none of the seven branches are ignored.
     * popBackStack only queues the pop, so the fragment is still attached when the helper calls
     * startActivity right after it.
     */
    @Override
    public void onClick(View view) {
        // The close icon and the root layout both just close the dialog without launching
        // anything.
        if (view.getId() == R.id.img_close) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (view.getId() == R.id.dialogroot) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (view.getId() == R.id.up_photo) {
            getActivity().getSupportFragmentManager().popBackStack();
            addphoto();
        } else if (view.getId() == R.id.up_magnet) {
            getActivity().getSupportFragmentManager().popBackStack();
            addmagnet();
        } else if (view.getId() == R.id.up_diary) {
            getActivity().getSupportFragmentManager().popBackStack();
            adddiary();
        } else if (view.getId() == R.id.up_collect) {
            getActivity().getSupportFragmentManager().popBackStack();
            addcollect();
        } else if (view.getId() == R.id.up_new_folder) {
            getActivity().getSupportFragmentManager().popBackStack();
            addfolder();
        }
    }

    /**
     * Each helper builds an explicit intent from the host activity. setFlags replaces any other
     * flags with FLAG_ACTIVITY_NEW_TASK alone, and the fragment then starts the activity.
     */
    private void adddiary() {
        Intent intent = new Intent(getActivity(), AddDiaryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reached from the up_magnet label.
     */
    private void addmagnet() {
        Intent intent = new Intent(getActivity(), AddMagnetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reached from the up_photo label, and starts UploadPicActivity.
     */
    private void addphoto() {
        Intent intent = new Intent(getActivity(), UploadPicActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reached from the up_collect label, and starts AddWebLableActivity.
     */
    private void addcollect() {
        Intent intent = new Intent(getActivity(), AddWebLableActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reached from the up_new_folder label.
     */
    private void addfolder() {
        Intent intent = new Intent(getActivity(), AddFolderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
