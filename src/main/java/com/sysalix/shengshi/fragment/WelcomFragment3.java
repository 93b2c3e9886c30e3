/*
 * Final welcome page: shows a full-screen image loaded with Glide, and a tap on it ends the intro.
 * The tap clears the isfirst flag, then opens LoginActivity when the stored token is empty or
 * MainActivity1 otherwise. The host activity is finished in both cases, so back does not return to
 * the intro.
 */
package com.sysalix.shengshi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sysalix.shengshi.R;
import com.sysalix.shengshi.activity.LoginActivity;
import com.sysalix.shengshi.activity.MainActivity1;
import com.sysalix.shengshi.util.SpUtil;

public class WelcomFragment3 extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wecome3, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.welcom3_image);
        Glide.with(getActivity()).load(R.mipmap.wecom3).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before routing so the intro counts as seen whichever screen follows.
                SpUtil.putBoolean(getActivity(),"isfirst",false);
                // An empty token string is taken as not logged in.
                String user_token = SpUtil.getString(getActivity().getApplicationContext(), "token");
                if (user_token.length()==0) {
                    //未登录
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    getActivity().finish();
                }else {
                    startActivity(new Intent(getActivity(),MainActivity1.class));
                    getActivity().finish();
                }
            }
        });
        return view;
    }
}
