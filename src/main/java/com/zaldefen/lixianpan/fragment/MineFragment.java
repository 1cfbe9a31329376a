/*
 * Builds the profile ("mine") screen, showing either a logged-in header with the user's phone
 * number, membership badge, quota and album space, or a placeholder when nobody is logged in.
 * onCreateView inflates the layout, keeps the header and setting-row views in fields, and wires
 * clicks to activities. setviplabel fills those views from UserUtil.getCurrentUser and runs both
 * at view creation and on every onResume, so the header follows whatever user UserUtil holds at
 * that moment. onClick routes taps on the plain TextView items by view id, while the LSettingItem
 * rows use their own click callbacks.
 */
package com.zaldefen.lixianpan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.zaldefen.lixianpan.FeedbackActivity;
import com.zaldefen.lixianpan.HelpActivity;
import com.zaldefen.lixianpan.InviteFriendActivity;
import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.RechargeCenterActivity;
import com.zaldefen.lixianpan.SettingsActivity;
import com.zaldefen.lixianpan.SingUpActivity;
import com.zaldefen.lixianpan.po.User;
import com.zaldefen.lixianpan.util.MyToast;
import com.zaldefen.lixianpan.util.UserUtil;
import com.zaldefen.lixianpan.widget.LSettingItem;

public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned in onCreateView and read again in onResume, so setviplabel there relies on the view
     * having been created first.
     */
    ImageView usericon;
    TextView name, profile_name, profile_vip, item_vip, profile_subcontent;
    LSettingItem lixianmoney, space;

    public MineFragment() {

    }


    /**
     * Neither parameter is stored; the returned fragment has no arguments Bundle.
     */
    public static MineFragment newInstance(String param1, String param2) {
        MineFragment fragment = new MineFragment();

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the current user each time the fragment comes back to the foreground, so a
        // login or profile change made on another screen shows up without recreating the view.
        setviplabel(usericon, profile_name, profile_subcontent, name, profile_vip, lixianmoney, space);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only when a user is already stored locally does it ask UserUtil to fetch that user again
        // by phone number; the labels filled below use whatever getCurrentUser returns at that
        // point.
        if (UserUtil.getCurrentUser(getActivity()) != null) {
            UserUtil.fetchUser(getActivity(), UserUtil.getCurrentUser(getActivity()).getPhonenum());//刷新个人信息
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        CardView loginroot = (CardView) view.findViewById(R.id.loginroot);
        usericon = (ImageView) view.findViewById(R.id.profile_icon_content);
        profile_name = (TextView) view.findViewById(R.id.profile_name);
        profile_subcontent = (TextView) view.findViewById(R.id.profile_subcontent);
        name = (TextView) view.findViewById(R.id.name);
        profile_vip = (TextView) view.findViewById(R.id.profile_vip);
        item_vip = (TextView) view.findViewById(R.id.item_vip);
        TextView item_invite = (TextView) view.findViewById(R.id.item_invite);
        TextView item_invite_code = (TextView) view.findViewById(R.id.item_invite_code);
        TextView item_setting = (TextView) view.findViewById(R.id.item_setting);
        lixianmoney = (LSettingItem) view.findViewById(R.id.item_lixianmoney);
        space = (LSettingItem) view.findViewById(R.id.item_space);
        LSettingItem help = (LSettingItem) view.findViewById(R.id.item_help);
        LSettingItem feedback = (LSettingItem) view.findViewById(R.id.item_feedback);
        LSettingItem verision = (LSettingItem) view.findViewById(R.id.item_verision);
        // First fill of the header, so it is populated before the first onResume as well.
        setviplabel(usericon, profile_name, profile_subcontent, name, profile_vip, lixianmoney, space);
        item_vip.setOnClickListener(this);
        loginroot.setOnClickListener(this);
        item_invite.setOnClickListener(this);
        item_invite_code.setOnClickListener(this);
        item_setting.setOnClickListener(this);
        // The boolean passed by LSettingItem is ignored by all three row listeners here.
        help.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean newVersion) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        feedback.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean newVersion) {
                feedback();
            }
        });
        verision.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean newVersion) {
                // Shows a fixed "already the latest version" toast; no version check is made.
                MyToast.showInfo(getActivity(), "当前已是最新版");
            }
        });
        return view;
    }

    /**
     * Takes the views as parameters even though they are fields, so callers pass the fields in.
     * For a logged-in user the vip code picks the badge text, the quota denominator and the album
     * space: 1 gives /200 and 20GB, 2 gives /300 and 20GB, 3 gives /500 and 40GB, 4 gives /1000
     * and 200GB. Example: vip 3 with lixianmoney 120 shows "剩余配额 120/500" and "云相册空间 40GB".
     */
    private void setviplabel(ImageView imageView, TextView profile_name, TextView profile_subcontent, TextView name, TextView profile_vip, LSettingItem lixianmoney, LSettingItem space) {
        User user = UserUtil.getCurrentUser(getActivity());

        if (user != null) {
            imageView.setImageResource(R.drawable.usericon);
            profile_name.setVisibility(View.GONE);
            profile_subcontent.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
            name.setText(user.getPhonenum());
            profile_vip.setVisibility(View.VISIBLE);
            if (user.getVip() == 1) {
                profile_vip.setBackgroundResource(R.drawable.bg_user_vip);
                profile_vip.setText("月卡");
                lixianmoney.setLeftText("剩余配额 " + user.getLixianmoney() + "/200");
                space.setLeftText("云相册空间 20GB");
            } else if (user.getVip() == 2) {
                profile_vip.setBackgroundResource(R.drawable.bg_user_vip);
                profile_vip.setText("季卡");
                lixianmoney.setLeftText("剩余配额 " + user.getLixianmoney() + "/300");
                space.setLeftText("云相册空间 20GB");
            } else if (user.getVip() == 3) {
                profile_vip.setBackgroundResource(R.drawable.bg_user_vip);
                profile_vip.setText("年卡");
                lixianmoney.setLeftText("剩余配额 " + user.getLixianmoney() + "/500");
                space.setLeftText("云相册空间 40GB");
            } else if (user.getVip() == 4) {
                profile_vip.setBackgroundResource(R.drawable.bg_user_vip);
                profile_vip.setText("永V");
                lixianmoney.setLeftText("剩余配额 " + user.getLixianmoney() + "/1000");
                space.setLeftText("云相册空间 200GB");
            } else {
                profile_vip.setBackgroundResource(R.drawable.bg_user_normal);
                profile_vip.setText("普通会员");
                lixianmoney.setLeftText("剩余配额 " + user.getLixianmoney());
                space.setLeftText("云相册空间 1GB");
            }
        } else {
            // Logged-out branch only swaps which texts are visible; the icon and the quota and
            // space rows keep whatever they last showed.
            profile_name.setVisibility(View.VISIBLE);
            profile_subcontent.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            profile_vip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the header opens sign-up only when no user is stored; for a logged-in user the
        // tap does nothing.
        if (view.getId() == R.id.loginroot) {
            if (UserUtil.getCurrentUser(getActivity()) == null) {
                Intent intent = new Intent(getActivity(), SingUpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.item_vip) {
            Intent intent = new Intent(getActivity(), RechargeCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (view.getId() == R.id.item_invite) {
            Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (view.getId() == R.id.item_invite_code) {
            Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (view.getId() == R.id.item_setting) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    /**
     * Called from the feedback row's LSettingItem callback.
     */
    private void feedback() {
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
