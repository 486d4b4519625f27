package com.branelor;

import android.support.v4.app.Fragment;

/**
 * Base class of the host's fragments.
 */
public class BaseFragment extends Fragment {
}
