package com.sysalix.shengshi.fragment;

import com.sysalix.shengshi.activity.BaseFragment;

/**
 * The main screen's middle (service) tab, which has no content.
 */
public class ServiceFragment extends BaseFragment {
}
