package com.action.hzzq.sporter.fragment;

import android.support.v4.app.Fragment;

/**
 * Parent of the fragments that live in the action details pager, the contacts pager, the
 * personal centre and the sliding menu.
 */
public class BaseFragment extends Fragment {
}
