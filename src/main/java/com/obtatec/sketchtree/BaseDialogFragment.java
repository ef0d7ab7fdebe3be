package com.obtatec.sketchtree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog fragment whose content is the layout of getLayoutResId(); the inflated view is handed to
 * initUI, when the dialog already exists.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @LayoutRes
    protected abstract int getLayoutResId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        initUI(view);
        return view;
    }

    protected void initUI(View container) {
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }
}
