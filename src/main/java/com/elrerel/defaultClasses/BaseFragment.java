/*
 * On attach, the fragment takes its activity from SnappicModel rather than from the given context
 * and requires it to implement FragmentListener, failing with a ClassCastException that names the
 * activity. Both references are cleared in onDestroy.
 */
package com.elrerel.defaultClasses;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.elrerel.fotojans.mainClasses.SnappicModel;

@SuppressWarnings("WeakerAccess")
public class BaseFragment extends Fragment {

    protected BaseActivity activity;
    protected FragmentListener fragmentListener;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        activity = SnappicModel.getActivity();
        try{
            fragmentListener = (FragmentListener)activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public void onDestroy(){
        activity = null;
        fragmentListener = null;
        super.onDestroy();
    }
}
