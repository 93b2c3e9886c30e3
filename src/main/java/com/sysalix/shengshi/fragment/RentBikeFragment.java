package com.sysalix.shengshi.fragment;

import com.sysalix.shengshi.activity.BaseFragment;

/**
 * The rent page that HomeFragment puts under its tabs, which has no content.
 */
public class RentBikeFragment extends BaseFragment {
}
